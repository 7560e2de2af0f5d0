package com.draderen.library.imageutils;

public class CacheImage {

	public String idImage = null;
	public String src = null;
	public int width = 0;
	public int height = 0;
	public long timestamp = 0;
	public boolean downloaded = false;
	
	
	
	@Override
	public int hashCode() {
		// Every field goes into the hash with multiplier 31. A boolean contributes 1231 or 1237.
		final int prime = 31;
		int result = 1;
		result = prime * result + (downloaded ? 1231 : 1237);
		result = prime * result + height;
		result = prime * result + ((idImage == null) ? 0 : idImage.hashCode());
		result = prime * result + ((src == null) ? 0 : src.hashCode());
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + width;
		return result;
	}

	/**
	 * Only idImage decides equality, and two null ids are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CacheImage other = (CacheImage) obj;
		if (idImage == null) {
			if (other.idImage != null)
				return false;
		} else if (!idImage.equals(other.idImage))
			return false;
		return true;
	}
	
}
