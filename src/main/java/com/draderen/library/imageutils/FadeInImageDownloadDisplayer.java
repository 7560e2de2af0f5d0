/*
 * Shows the result of an image download in one or more ImageViews, fading each in with an
 * accelerate-decelerate alpha animation. The byte-array callback decodes the data and hands the
 * Bitmap to the Bitmap callback, or reports a failure if decoding yields nothing or throws. Both
 * paths only touch a view whose tag under downloadIdentifierId equals the download's identifier,
 * so a view reused for a newer request is left alone. The status tag under downloadStatusId then
 * records downloaded or error. Errors on one view are swallowed, so the loop moves on to the next
 * view.
 */
package com.draderen.library.imageutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Muestra las imágenes descargadas en sus ImageView con una animación de fundido.
 */
public class FadeInImageDownloadDisplayer implements ImageDownloadListener {

	public static final int DEFAULT_FADEIN_DURATION = 1000;

	
	/**
	 * Key for the view tag that holds the identifier of the download a view is waiting for.
	 */
	private int downloadIdentifierId;
	/**
	 * Key for the view tag that receives the final download status.
	 */
	private int downloadStatusId;
	
	private int fadeInDurationMillis = DEFAULT_FADEIN_DURATION;
	/**
	 * 0 keeps whatever image the view already shows when a download fails.
	 */
	private int errorImageResourceId = 0;
	private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
	
	
	
	/**
	 * Constructor.
	 */
	public FadeInImageDownloadDisplayer(int downloadIdentifierId, int downloadStatusId) {
		this.downloadIdentifierId = downloadIdentifierId;
		this.downloadStatusId = downloadStatusId;
	}
	
	/**
	 * Constructor.
	 */
	public FadeInImageDownloadDisplayer(int downloadIdentifierId, int downloadStatusId, int fadeInDurationMillis) {
		this.downloadIdentifierId = downloadIdentifierId;
		this.downloadStatusId = downloadStatusId;
		this.fadeInDurationMillis = fadeInDurationMillis;
	}
	
	/**
	 * Constructor.
	 */
	public FadeInImageDownloadDisplayer(int downloadIdentifierId, int downloadStatusId, int fadeInDurationMillis, 
			int errorImageResourceId) {
		this.downloadIdentifierId = downloadIdentifierId;
		this.downloadStatusId = downloadStatusId;
		this.fadeInDurationMillis = fadeInDurationMillis;
		this.errorImageResourceId = errorImageResourceId;
	}
	
	
	
	
	
	@Override
	public void imageDownloadFinished(int identifier, String sourceUrl, ImageView[] imageViews, byte[] downloadedImageData) {
		try {
			// A null data array throws here and ends up in the failure path as well.
			Bitmap bm = BitmapFactory.decodeByteArray(downloadedImageData, 0, downloadedImageData.length);
			if (bm != null) {
				imageDownloadFinished(identifier, sourceUrl, imageViews, bm);
				return;
			}
		}
		catch(OutOfMemoryError oome) {
		}
		catch(Throwable t) {
		}
		imageDownloadFailed(identifier, sourceUrl, imageViews);
	}

	
	
	
	@Override
	public void imageDownloadFinished(int identifier, String sourceUrl, ImageView[] imageViews, Bitmap downloadedImage) {
		if (imageViews == null) {
			return;
		}

		for (ImageView imageView : imageViews) {
			final AlphaAnimation fadein;
			try {
				// A view without an Integer tag under this key throws during unboxing, and the
				// catch skips that view.
				if (identifier == (Integer)imageView.getTag(downloadIdentifierId)) {
					imageView.setImageBitmap(downloadedImage);
					fadein = new AlphaAnimation(0f, 1f);
					fadein.setInterpolator(interpolator);
					fadein.setDuration(fadeInDurationMillis);
					// Keeps the view fully opaque after the animation ends instead of reverting.
					fadein.setFillAfter(true);
					// Stops any fade still running on the view so the new one starts from
					// transparent.
					imageView.clearAnimation();
					imageView.startAnimation(fadein);
					
					imageView.setTag(downloadStatusId, ImageDownload.IMAGE_DOWNLOAD_STATUS_DOWNLOADED);
				}
			}
			catch (OutOfMemoryError oome) {
			}
			catch (Throwable t) {
			}
		}
	}
	
	@Override
	public void imageDownloadFailed(int identifier, String sourceUrl, ImageView[] imageViews) {
		if (imageViews == null) {
			return;
		}

		for (ImageView imageView : imageViews) {
			final AlphaAnimation fadein;
			try {
				if (identifier == (Integer)imageView.getTag(downloadIdentifierId)) {
					if (errorImageResourceId != 0) {
						imageView.setImageResource(errorImageResourceId);
					}
					fadein = new AlphaAnimation(0f, 1f);
					fadein.setInterpolator(interpolator);
					fadein.setDuration(fadeInDurationMillis);
					fadein.setFillAfter(true);
					imageView.clearAnimation();
					imageView.startAnimation(fadein);

					imageView.setTag(downloadStatusId, ImageDownload.IMAGE_DOWNLOAD_STATUS_ERROR);
				}
			}
			catch (Throwable t) {
			}
		}
	}
	
}
