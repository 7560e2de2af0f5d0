package com.draderen.library.imageutils;

import android.widget.ImageView;

import com.draderen.library.utils.EncryptionUtils;

/**
 * This callback implementation fades in a image after being decoded, and also adds the raw data to the cache.
 */
public class SaveAndFadeInImageDownloadDisplayer extends FadeInImageDownloadDisplayer {

	public SaveAndFadeInImageDownloadDisplayer(int downloadIdentifierId, int downloadStatusId) {
		super(downloadIdentifierId, downloadStatusId);
	}

	public SaveAndFadeInImageDownloadDisplayer(int downloadIdentifierId, int downloadStatusId, int fadeDurationMs) {
		super(downloadIdentifierId, downloadStatusId, fadeDurationMs);
	}
	
	@Override
	public void imageDownloadFinished(int identifier, String sourceUrl, ImageView[] imageViewsToApplyImage, byte[] imageData) {
		// The cache key is the MD5 of the URL, so repeated downloads of one URL share an entry.
		// The data is stored before the parent displays it.
		ImageCache.addImage(EncryptionUtils.hashMD5(sourceUrl), imageData);
		super.imageDownloadFinished(identifier, sourceUrl, imageViewsToApplyImage, imageData);
	}
}
