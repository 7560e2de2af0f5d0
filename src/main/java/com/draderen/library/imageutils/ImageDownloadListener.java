package com.draderen.library.imageutils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An interface for image downloads.
 */
public interface ImageDownloadListener {
	/**
	 * This callback is called when a decoded image has finished downloading.
	 * 
	 * @param identifier
	 * @param sourceUrl
	 * @param imageViewsToApplyImage
	 * @param decodedImage
	 */
	public void imageDownloadFinished(int identifier, String sourceUrl, ImageView []imageViewsToApplyImage, Bitmap decodedImage);
	
	/**
	 * This callback is called when a image data (raw byte array) has finished downloading.
	 * 
	 * @param identifier
	 * @param sourceUrl
	 * @param imageViewsToApplyImage
	 * @param imageData
	 */
	public void imageDownloadFinished(int identifier, String sourceUrl, ImageView []imageViewsToApplyImage, byte []imageData);

	/**
	 * This callback is called when an image has failed to be downloaded.
	 * 
	 * @param identifier
	 * @param sourceUrl
	 * @param imageViewsToApplyImage
	 */
	public void imageDownloadFailed(int identifier, String sourceUrl, ImageView []imageViewsToApplyImage);
}
