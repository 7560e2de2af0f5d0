/*
 * Shows a remote image in an ImageView. The image comes straight from ImageCache when it is there;
 * otherwise an ImageDownload fetches it, and its listener handles the result, which by default
 * means saving it to the cache and fading it in. The first loader created sets up the cache for
 * the whole process.
 */
package com.draderen.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.draderen.library.imageutils.ImageCache;
import com.draderen.library.imageutils.ImageDownload;
import com.draderen.library.imageutils.ImageDownloadListener;
import com.draderen.library.imageutils.SaveAndFadeInImageDownloadDisplayer;
import com.draderen.nestlecompra.R;

/**
 * Muestra imágenes remotas en sus ImageView: desde la caché si ya están en ella, si no las
 * descarga, las guarda en la caché y las muestra con un fundido.
 */
public class ImageLoader {

	/**
	 * 2 * 1024 * 1024 = 2,097,152, passed to ImageCache.init as the cache's size limit.
	 */
	private static final int MAX_CACHE_SIZE = 2 * 1024 * 1024;

	// ImageCache.init empties the memory cache, so it runs once per process, not per loader.
	private static boolean cacheReady = false;
	// Identifies the latest download of each view, so an older one finishing later is ignored.
	private static int lastDownload = 0;

	/**
	 * A single displayer is shared by every call that passes no listener, and it reads the same
	 * two view tags that DisplayImage and ImageDownload use.
	 */
	private final ImageDownloadListener displayer = new SaveAndFadeInImageDownloadDisplayer(
			R.id.image_download_identifier, R.id.image_download_status);

	/**
	 * Constructor.
	 * @param context Contexto Android.
	 */
	public ImageLoader(Context context) {
		if (!cacheReady) {
			ImageCache.init(context, true, true, MAX_CACHE_SIZE);
			cacheReady = true;
		}
	}

	/**
	 * Muestra la imagen de una URL en un ImageView.
	 * @param url URL de la imagen.
	 * @param imageView Vista en la que se muestra.
	 * @param listener Quien recibe la descarga; null para guardarla en la caché y mostrarla con
	 * un fundido.
	 */
	public void DisplayImage(String url, ImageView imageView, ImageDownloadListener listener) {
		// The number is assigned before the cache check, so even a cache hit makes any download
		// still running for this view out of date.
		imageView.setTag(R.id.image_download_identifier, ++lastDownload);
		Bitmap cached = ImageCache.getImageBySourceUrl(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The download carries the number just assigned, which lets the displayer compare it with
		// the view's current tag.
		new ImageDownload(R.id.image_download_status, lastDownload, new ImageView[] { imageView }, url, false,
				listener != null ? listener : displayer).startDownload();
	}

}
