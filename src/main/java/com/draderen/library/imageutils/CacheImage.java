/*
 * Describes one cached image by id, source, size, timestamp and download flag. Equality and
 * hashing depend on idImage alone, so two entries with the same id are treated as one in hashed
 * collections.
 */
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
		// Only idImage, the one field equals compares, goes into the hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((idImage == null) ? 0 : idImage.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CacheImage other = (CacheImage) obj;
		// Two null ids count as equal.
		if (idImage == null) {
			if (other.idImage != null)
				return false;
		} else if (!idImage.equals(other.idImage))
			return false;
		return true;
	}
	
}
