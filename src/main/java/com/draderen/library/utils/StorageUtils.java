/*
 * Allows access to the app's external files directory only when external storage is in a suitable
 * state. Writing needs the media fully mounted; reading also accepts a read-only mount. The
 * boolean checks feed the ensure methods, which throw IOException naming the current state, and
 * those in turn guard the directory lookups.
 */
package com.draderen.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

	/**
	 * Private, so the class only holds static helpers.
	 */
	private StorageUtils() {
	}

	/**
     * Checks if external storage is available for read and write
     *
     * @return true if available
     */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state return false.
		if( Environment.MEDIA_MOUNTED.equals( state ) )
			return true;
		return false;
	}

	/**
     * Checks if external storage is available to at least read
     *
     * @return
     */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
			return true;
		return false;
	}

	/**
     * Fails if external storage is not writable
     *
     * @throws IOException
     */
	public static void ensureExtenalStorageWritable() throws IOException {
		// The message reads the state again, so if it changed in between it may differ from the
		// state that failed the check.
		if( !isExternalStorageWritable() )
			throw new IOException( "External storage not writable, current state: " + Environment.getExternalStorageState() );
	}

	/**
     * Fails if external storage is not readable
     *
     * @throws IOException
     */
	public static void ensureExtenalStorageReadable() throws IOException {
		if( !isExternalStorageReadable() )
			throw new IOException( "External storage not readable, current state: " + Environment.getExternalStorageState() );
	}

	/**
     * @param app
     * @param subfolder
     * @return
     * @throws IOException Ensures the existence of a custom subfolder of the app external storage folder retrieved
     *                     by {@link Context#getExternalFilesDir(String)}. Fails if external storage not available.
     */
	public static File ensureWritableExternalStorageAppDir( Context app, String subfolder ) throws IOException {
		// The check must come first so that an unmounted volume raises IOException before the
		// lookup runs; a state change between the two is not checked again.
		ensureExtenalStorageWritable();
		return app.getExternalFilesDir( subfolder );
	}

	/**
     * @param app
     * @return
     * @throws IOException
     * @see #ensureWritableExternalStorageAppDir(Context, String)
     */
	public static File ensureWritableExternalStorageAppDir( Context app ) throws IOException {
		ensureExtenalStorageWritable();
		// A null subfolder asks for the root of the app's external files directory.
		return app.getExternalFilesDir( null );
	}

	/**
     * @param app
     * @param subfolder
     * @return
     * @throws IOException
     */
	public static File ensureReadableExternalStorageAppDir( Context app, String subfolder ) throws IOException {
		// Read-only mounts pass this check, so the returned directory may not accept writes.
		ensureExtenalStorageReadable();
		return app.getExternalFilesDir( subfolder );
	}

	/**
     * @param app
     * @return
     * @throws IOException
     * @see #ensureReadableExternalStorageAppDir(Context, String)
     */
	public static File ensureReadableExternalStorageAppDir( Context app ) throws IOException {
		ensureExtenalStorageReadable();
		return app.getExternalFilesDir( null );
	}
}
