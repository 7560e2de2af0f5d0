/*
 * Holds one cached image's bytes, size and last-access time in milliseconds.
 */
package com.draderen.library.imageutils;

public class ImageCacheObject {

    public long                timestamp;

    public int                 size;

    public byte[]              imageData;


    public void resetTimeStamp() {
        this.timestamp = System.currentTimeMillis();
    }
}
