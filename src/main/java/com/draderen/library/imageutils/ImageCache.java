package com.draderen.library.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.draderen.library.utils.DLog;
import com.draderen.library.utils.EncryptionUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Process-wide image store: a memory cache of encoded bytes evicted by oldest access time, plus an
 * optional copy on external storage.
 */
public class ImageCache {

    // ///////////////////////////////////////////////////////////////////////
    // Attributes
    // ///////////////////////////////////////////////////////////////////////

    private static String path;
    private static boolean saveToSD = false;
    private static boolean saveToCache = true;
    /**
     * Sum of size over the entries in cachehastable, in bytes.
     */
    private static int currentCacheSize = 0;
    /**
     * Default 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private static int maxCacheSize = 2 * 1024 * 1024;
    private static Hashtable<String, ImageCacheObject> cachehastable = new Hashtable<String, ImageCacheObject>();
    /**
     * Holders evicted from the table, reused by addImage instead of allocating new ones.
     */
    private static Stack<ImageCacheObject> refurbishedstack = new Stack<ImageCacheObject>();

    // ///////////////////////////////////////////////////////////////////////
    // Public
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Iniciailiza el gector de caché de imágenes,
     * @param context Contexto Android.
     * @param caching Indica si se guardan las imágenes en la caché en memoria.
     * @param tosd Indica si se guardan las imágenes en la tarjeta SD.
     * @param maxcachesize Tamaño máximo de la caché en memoria, en bytes.
     */
    public static void init(Context context, boolean caching, boolean tosd, int maxcachesize) {
        // Example: <external storage>/Android/data/<package name>/files.
        path = new StringBuffer(
                Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/Android/data/").append(context.getPackageName())
                .append("/files").toString();
        ImageCache.saveToSD = tosd;
        ImageCache.saveToCache = caching;
        ImageCache.maxCacheSize = maxcachesize;
        // Only the memory entries are dropped. Files on external storage remain.
        clearCache();
    }

    /**
     * Limpia la cache.
     */
    public static void clearCache() {
        ImageCacheObject obj;
        Enumeration<ImageCacheObject> enume = cachehastable.elements();
        while (enume.hasMoreElements()) {
            obj = enume.nextElement();
            // Releases each byte array before the table is emptied. refurbishedstack is not
            // cleared here.
            obj.imageData = null;
        }
        cachehastable.clear();
        currentCacheSize = 0;
        System.gc();
    }

    /**
     * Obtiene una imagen por su URL de origen.
     * @param src URL de origen de la imagen.
     * @return La imagen o null si no se encuentra.
     */
    public static Bitmap getImageBySourceUrl(String src) {
        // Looks up the hashMD5 of the URL, so entries must be stored under that same hashed form
        // to be found this way.
        return getImage(EncryptionUtils.hashMD5(src));
    }

    /**
     * Obtiene una imagen por su nombre.
     * @param imagename Nombre de la imagen.
     * @return La imagen o null si no se encuentra.
     */
    public static Bitmap getImage(String imagename) {
        Bitmap image = null;
        try {
            if (saveToCache) {
                ImageCacheObject objectimagen = cachehastable.get(imagename);
                if (objectimagen != null) {
                    // Reading refreshes the timestamp, and eviction picks the oldest timestamp, so
                    // recently read images stay longest.
                    objectimagen.resetTimeStamp();
                    // Bytes are decoded on every read, because the cache holds encoded data rather
                    // than Bitmaps.
                    image = BitmapFactory.decodeByteArray(objectimagen.imageData, 0, objectimagen.imageData.length);
                }
            }
            // External storage is tried only on a memory miss. A hit there is not copied back into
            // memory.
            if (saveToSD && image == null) {
                String state = Environment.getExternalStorageState();
                // Reading accepts a read-only mount, while the write and delete methods require
                // MEDIA_MOUNTED.
                if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    File f = new File(path + "/" + imagename);
                    if (f.exists()) {
                        FileInputStream fis = new FileInputStream(f);
                        try {
                            // The whole file is read with one read call into a buffer sized from
                            // the file length.
                            byte[] buffer = new byte[(int) f.length()];
                            fis.read(buffer);
                            image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        } finally {
                            fis.close();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError er) {
        	DLog.e(er.getMessage(), er);
            image = null;
        } catch (Throwable e) {
        	DLog.e(e.getMessage(), e);
            image = null;
        }
        return image;
    }

    /**
     * Añade una imagen a la cache.
     * @param id Identificador de la imagen.
     * @param imagen Imagen en formato de bytes.
     * @return "true" si la imagen se ha añadido a la cache, "false" en caso contrario.
     */
    public static boolean addImage(String id, byte[] imagen) {
        boolean savedInMemory = saveToCache;    	
        if (saveToCache) {
            ImageCacheObject objectToSave = null;
            // Reuses an evicted holder when one is available.
            if (refurbishedstack.size() > 0) {
                try {
                    objectToSave = refurbishedstack.pop();
                } catch (EmptyStackException e) {}
            } 
            if (objectToSave == null) {
                objectToSave = new ImageCacheObject();
            }
            objectToSave.imageData = imagen;
            objectToSave.size = imagen.length;
            objectToSave.resetTimeStamp();
            // Execute GC only if really refree memory.
            boolean freemem = false;
            // Evicts the oldest entries until the new one fits. Example: with a 2,097,152 limit,
            // 1,900,000 in use and a 300,000 image, entries go until usage is at most 1,797,152.
            while ( (currentCacheSize + objectToSave.size) > maxCacheSize ) {
            	
                String olderimage = null;
                // Only entries strictly older than now qualify. If none remain, the loop stops and
                // the new entry is stored even when it exceeds the limit.
                long olderstamp = System.currentTimeMillis();
                long tmpstamp;
                for (Enumeration<String> en = cachehastable.keys(); en.hasMoreElements();) {
                    String k = en.nextElement();
                    ImageCacheObject obj = cachehastable.get(k);

                    if ((tmpstamp = obj.timestamp) < olderstamp) {
                        olderstamp = tmpstamp;
                        olderimage = k;
                        // Marks that memory was actually freed, so System.gc() is requested only
                        // in that case.
                        freemem = true;
                    }
                }
                if (olderimage == null)
                    break;

                ImageCacheObject obj = cachehastable.get(olderimage);

                obj.imageData = null;
                currentCacheSize -= obj.size;
                // The holder goes back to the stack only after its data reference is cleared.
                refurbishedstack.push(obj);
                cachehastable.remove(olderimage);
            }

           // Replacing an existing id subtracts the old size, so currentCacheSize keeps matching
           // the stored entries.
           ImageCacheObject previous = cachehastable.put(id, objectToSave);
           if (previous != null)
        	   currentCacheSize -= previous.size;
           currentCacheSize += objectToSave.size;
           if (freemem)
        	   System.gc();
        }    
        
        boolean res = true;    	
        // The copy on external storage is written whether or not memory caching is on.
        if (saveToSD)
        	res = saveImageToSD(id, imagen);
        
        return savedInMemory || res;
    }

    /**
     * Borra una imagen de la memoria (tarjeta SD).
     * @param imagename Nombre de la imagen.
     * @return "true" si la imagen se ha borrado, "false" en caso contrario.
     */
    public static boolean deleteImageFromSD(String imagename) {
        // Deleting needs a writable mount. mkdirs creates the folder as a side effect.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = new File(path);
            f.mkdirs();
            File f1 = new File(f, imagename);
            boolean deleted = false;
            try {
	            if (f1.exists()) {
	            	DLog.i("EXISTS!");
	                deleted = f1.delete();
	                if (deleted) {
	                	DLog.i("DELETED!");
	                }
	                // A missing file returns false.
	                return deleted;
	            }
            }
            catch (OutOfMemoryError er) {
            	DLog.e(er.getMessage(), er);
            }
            catch (Throwable e) {
            	DLog.e(e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Indica si una imagen existe en la memoria SD.
     * @param imagename Nombre de la imagen.
     * @return "true" si la imagen existe, "false" en caso contrario.
     */
    public static boolean imageExistsInSD(String imagename) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File f = new File(new StringBuffer(path).append("/").append(imagename).toString());
            return f.exists();
        }
        return false;
    }

    /**
     * Guarda una imagen en la memoria (tarjeta SD).
     * @param imagename Nombre de la imagen.
     * @param imagen Imagen a guardar, en JPEG.
     * @return "true" si la imagen se ha guardado, "false" en caso contrario.
     */
    public static boolean saveImageToSD(String imagename, Bitmap imagen) {
    	boolean result = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = new File(path);
            f.mkdirs();
            File f1 = new File(f, imagename);
            boolean s = true;
            try {
            	// An existing file is deleted first. If that fails, FileOutputStream still
            	// truncates and overwrites it.
            	if (f1.exists()) {
            		s = f1.delete();
            	}
            	if (s) {
            		f1.createNewFile();
            	}
            	FileOutputStream fout = new FileOutputStream(f1);
            	try {
            		// Always re-encodes as JPEG at quality 80, whatever the source format was.
            		s = imagen.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            	} finally {
            		fout.close();
            	}
            	if (s) {
            		result = true;
            	}
            	else {
            		DLog.e("Image write failed, but without an explanation.");
            	}
            }
            catch(OutOfMemoryError e) {
            	DLog.e(e.getMessage(), e);
            }
            catch (Throwable e) {
            	DLog.e(e.getMessage(), e);
            }
        }
        return result;
    }

    
    
    /**
     * Guarda una imagen en la memoria (tarjeta SD).
     * @param imageName Nombre de la imagen.
     * @param imageData Imagen en formato de bytes.
     * @return "true" si la imagen se ha guardado, "false" en caso contrario.
     */
    public static boolean saveImageToSD(String imageName, byte[] imageData) {
    	boolean result = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = new File(path);
            f.mkdirs();
            
            File f1 = new File(f, imageName);
            boolean s = true;
            try {
            	if (f1.exists()) {
            		s = f1.delete();
            	}
            	if (s) {
            		f1.createNewFile();
            	}
            	
	            // Writes the bytes unchanged, so the file keeps the downloaded format.
	            FileOutputStream fout = new FileOutputStream(f1);
	            DataOutputStream dout = new DataOutputStream(fout);
	            try {
	            	dout.write(imageData);
	            } finally {
	            	dout.close();
	            	fout.close();
	            }
	            result = true;
            }
            catch(Exception e) {
            	DLog.e(e.getMessage(), e);
            }  
        }
        return result;
    }
    
}
