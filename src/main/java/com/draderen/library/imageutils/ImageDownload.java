package com.draderen.library.imageutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.draderen.library.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL on its own thread and tags each target view with a status under
 * downloadStatusId. Every result reaches the listener through the main looper.
 * Thread.start can run only once, so each instance serves a single download.
 */
public class ImageDownload extends Thread {
	// Download states stored as view tags.
	public static final Integer IMAGE_DOWNLOAD_STATUS_IDLE = 0;
	public static final Integer IMAGE_DOWNLOAD_STATUS_DOWNLOADING = 1;
	public static final Integer IMAGE_DOWNLOAD_STATUS_DOWNLOADED = 2;
	public static final Integer IMAGE_DOWNLOAD_STATUS_ERROR = 3;
	
	// The identifier to know which image is being downloaded on the listener
	private int identifier = 0;
	
	// Where to apply the downloaded image, typically ImageView.
	private ImageView[] imageViewsToApplyImage = null;
	
	// URL source for the image.
	private String sourceUrl = null;
	
	// Return a decoded Bitmap or the raw bytes.
	private boolean returnDecodedImage = false;
	
	// Class that is waiting of us for return messages
	private ImageDownloadListener imageDownloadListener = null;
	
	// Indicates if we should use the caching instead of a newer version.
	private boolean useCache = true;
	
	// Indicates whether a download has been started and has not finished yet.
	private volatile boolean downloading = false;

	// Will hold the downloaded image bytes.
	private byte[] downloadedImageData = null;
	private Bitmap decodedImage = null;
	
	// Messages must pass thru a handler to be attended by the UI Thread.
	private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
	
	// We define this runnables here, and reuse them.
	private Runnable finishedBitmapRunnable = new Runnable() {
		// Runs on the main thread. The fields are cleared after the callback, so this object stops
		// holding the result. The listener keeps whatever reference it was passed.
		public void run() {
			if (imageDownloadListener != null)
				imageDownloadListener.imageDownloadFinished(identifier, sourceUrl, imageViewsToApplyImage, decodedImage);
			
			downloadedImageData = null;
			decodedImage = null;			
		}			
	};
	
	private Runnable finishedDataRunnable = new Runnable() {
		public void run() {
			if (imageDownloadListener != null)
				imageDownloadListener.imageDownloadFinished(identifier, sourceUrl, imageViewsToApplyImage, downloadedImageData);
			
			downloadedImageData = null;
			decodedImage = null;			
		}			
	};
	
	private Runnable failedRunnable = new Runnable() {
		public void run() {
			if (imageDownloadListener != null)
				imageDownloadListener.imageDownloadFailed(identifier, sourceUrl, imageViewsToApplyImage);
			
			downloadedImageData = null;
			decodedImage = null;			
		}			
	};
	
	/**
	 * This is the key for View.setTag(int, Object). Android requires it to be an application
	 * resource id.
	 */
	private int downloadStatusId;
	
	/**
	 * Creates a new ImageDownload thread. The remaining values are set through the setters.
	 * @param downloadStatusId An unique ID for the Tag of View, so you can distinguish
	 * 							the currently downloading status
	 */
	public ImageDownload(int downloadStatusId) {
		this.downloadStatusId = downloadStatusId;
	}
	
	/**
	 * Creates a new ImageDownload thread.
	 * @param downloadStatusId An unique ID for the Tag of View holding the download status.
	 * @param identifier Just an identifier the user can use to track the download.
	 * @param imageViewsToApplyImage Where to apply the image, when listener is called.
	 * @param sourceUrl The URL of the image.
	 * @param returnDecodedImage Indicates the listener if the image should be decoded or not.
	 * @param imageDownloadListener The class that will receive the callbacks when download finishes.
	 */
	public ImageDownload(int downloadStatusId, int identifier, ImageView[] imageViewsToApplyImage, String sourceUrl, boolean returnDecodedImage, ImageDownloadListener imageDownloadListener) {
		this.downloadStatusId = downloadStatusId;
		this.identifier = identifier;
		this.imageViewsToApplyImage = imageViewsToApplyImage;
		// The array must not be null. Each view starts as IDLE.
		for (ImageView imageView : this.imageViewsToApplyImage)
			imageView.setTag(downloadStatusId, IMAGE_DOWNLOAD_STATUS_IDLE);
		
		this.sourceUrl = sourceUrl;
		this.returnDecodedImage = returnDecodedImage;
		this.imageDownloadListener = imageDownloadListener;
		this.downloading = false;
	}
	
	/**
	 * Marks this download as running and starts the thread.
	 * @return this instance
	 */
	public ImageDownload startDownload() {
		// This is set before start(), so isDownloading() is already true when this method returns,
		// even before run() begins.
		this.downloading = true;
		start();
		return this;
	}
	
	@Override
	public void run() {
		HttpURLConnection urlConnection = null;
		DataInputStream dataInputStream;
		
		try {
			// There should be a status of downloading be applied before any downloading.
			for (ImageView imageView : imageViewsToApplyImage)
				imageView.setTag(downloadStatusId, IMAGE_DOWNLOAD_STATUS_DOWNLOADING);
			
			// Connect and get whole image.
			urlConnection = (HttpURLConnection) new URL(sourceUrl).openConnection();
			// This must be set before getInputStream(), because that call opens the connection.
			urlConnection.setUseCaches(useCache);
		    
		    dataInputStream = new DataInputStream(urlConnection.getInputStream());
		    // Returns -1 when the server sends no length. In that case the completeness check
		    // below is skipped.
		    int contentLength = urlConnection.getContentLength();
		    ByteArrayOutputStream imageDataStream = new ByteArrayOutputStream();
		    byte []readBuffer = new byte[8192];
		    int bytesRead;
		    while ((bytesRead = dataInputStream.read(readBuffer)) != -1)
		    	imageDataStream.write(readBuffer, 0, bytesRead);
		    dataInputStream.close();
		  	byte []imageDataBuffer = imageDataStream.toByteArray();
		  	// If the header says 5000 but only 4096 bytes arrived, the download is treated as
		  	// truncated and reported as failed.
		  	if (contentLength >= 0 && imageDataBuffer.length < contentLength)
		  		throw new EOFException();

			// In case the server is sending an empty byte array.
			if (imageDataBuffer.length > 0) {
				if (returnDecodedImage) {
					// Returns null for data it cannot decode, which takes the failure path.
					decodedImage = BitmapFactory.decodeByteArray(imageDataBuffer, 0, imageDataBuffer.length);
					
					if (decodedImage != null) {
						uiThreadHandler.post(finishedBitmapRunnable);
					}
					else
						uiThreadHandler.post(failedRunnable);
				} else {
					downloadedImageData = imageDataBuffer;
					uiThreadHandler.post(finishedDataRunnable);
				}
			}
			else {
				uiThreadHandler.post(failedRunnable);
			}
		} catch (OutOfMemoryError err) {
			DLog.e(err.getMessage(), err);
			if (imageDownloadListener != null)
				uiThreadHandler.post(failedRunnable);
				
		} catch (Throwable err) {
			DLog.e(err.getMessage(), err);
			if (imageDownloadListener != null)
				uiThreadHandler.post(failedRunnable);
		} finally {
			// Errors while disconnecting are ignored so the failure path still completes.
			if (urlConnection != null) try {urlConnection.disconnect();} catch (Exception e) {}
		}
		// The posted callbacks may run before or after this flag clears.
		downloading = false;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public int getIdentifier() {
		return identifier;
	}

	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}
	
	public boolean isReturnDecodedImage() {
		return returnDecodedImage;
	}
	
	public void setReturnDecodedImage(boolean returnDecodedImage) {
		this.returnDecodedImage = returnDecodedImage;
	}
	
	public boolean isUseCache() {
		return useCache;
	}
	
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}
	
	public ImageView[] getImageViewsToApplyImage() {
		return imageViewsToApplyImage;
	}

	public void setImageViewsToApplyImage(ImageView[] imageViewsToApplyImage) {
		this.imageViewsToApplyImage = imageViewsToApplyImage;
		// Every new view is reset to IDLE. A null array throws.
		for (ImageView imageView : imageViewsToApplyImage)
			imageView.setTag(downloadStatusId, IMAGE_DOWNLOAD_STATUS_IDLE);
	}
	
	public void setImageViewToApplyImage(ImageView imageViewToApplyImage) {
		ImageView []imageViewsToApplyImages = {imageViewToApplyImage};
		setImageViewsToApplyImage(imageViewsToApplyImages);
	}
	
	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	
	public ImageDownloadListener getImageDownloadListener() {
		return imageDownloadListener;
	}

	public void setImageDownloadListener(ImageDownloadListener imageDownloadListener) {
		this.imageDownloadListener = imageDownloadListener;
	}

}
