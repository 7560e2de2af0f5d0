/*
 * Sends log calls to Android's Log under one shared tag, and drops them unless the static enabled
 * flag is on and the platform reports that tag loggable at the level. Every call that carries a
 * message goes through getTracedMessage. That method walks the current thread's stack to the code
 * that called the public method, then prefixes the message with a timestamp and that code's class,
 * method and line. The tag, flag, formatter and Date are static and shared by all callers, so
 * setTag and setLogEnabled change every later call across the app.
 */
package com.draderen.library.utils;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DLog {

	/**
	 * Every level method checks this before the platform level test; heap never reads it.
	 */
	private static boolean enabled = true;
	private static String tag = "DRADEREN";
	/**
	 * Shared with date by all threads; getTracedMessage is synchronized because it changes and
	 * reads both on every call.
	 */
	private static SimpleDateFormat dateFormatting = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
	private static Date date = new Date();

    /**
     * Set the enabled status of the DLog
     *
     * @param enabled
     */
	public static void setLogEnabled( boolean enabled ) {
		DLog.enabled = enabled;
	}

    /**
     * Set the tag of the DLog
     * @param tag
     */
	public static void setTag( String tag ) {
		DLog.tag = tag;
	}

	/**
     * Logcat WTF
     */
	public static void wtf() {
		if ( enabled && Log.isLoggable( tag, Log.ASSERT ) ) {
			// Depth 4 is the caller's frame only when reached through exactly one public DLog
			// method; calling getTracedMessage from a deeper helper would need a larger depth.
			Log.wtf( tag, getTracedMessage( "", 4 ) );
		}
	}

	/**
     *  Logcat WTF
     * @param msg
     */
	public static void wtf( String msg ) {
		// A null message is dropped silently instead of being logged as an empty line.
		if ( enabled && Log.isLoggable( tag, Log.ASSERT ) && msg != null ) {
			Log.wtf( tag, getTracedMessage( msg, 4 ) );
		}
	}

	/**
     * Logcat WTF
     * @param t
     */
	public static void wtf( Throwable t ) {
		if ( enabled && Log.isLoggable( tag, Log.ASSERT ) && t != null ) {
			// The Throwable-only variants for wtf and e pass an empty message with no time or
			// caller prefix, unlike w(Throwable), which adds the trace.
			Log.wtf( tag, "", t );
		}
	}

	/**
     *  Logcat WTF
     * @param msg
     * @param t
     */
	public static void wtf( String msg, Throwable t ) {
		// Both the message and the throwable must be non-null, otherwise nothing is logged.
		if ( enabled && Log.isLoggable( tag, Log.ASSERT ) && msg != null && t != null ) {
			Log.wtf( tag, getTracedMessage( msg, 4 ), t );
		}
	}

	/**
     * Logcat debug
     */
	public static void d() {
		if ( enabled && Log.isLoggable( tag, Log.DEBUG ) ) {
			Log.d( tag, getTracedMessage( "", 4 ) );
		}
	}

	/**
     *  Logcat debug
     * @param msg
     */
	public static void d( String msg ) {
		if ( enabled && Log.isLoggable( tag, Log.DEBUG ) && msg != null ) {
			Log.d( tag, getTracedMessage( msg, 4 ) );
		}
	}

	/**
     *  Logcat info
     */
	public static void i() {
		if ( enabled && Log.isLoggable( tag, Log.INFO ) ) {
			Log.i( tag, getTracedMessage( "", 4 ) );
		}
	}

	/**
     *  Logcat info
     * @param msg
     */
	public static void i( String msg ) {
		if ( enabled && Log.isLoggable( tag, Log.INFO ) && msg != null ) {
			Log.i( tag, getTracedMessage( msg, 4 ) );
		}
	}

	/**
     * Logcat error
     */
	public static void e() {
		if ( enabled && Log.isLoggable( tag, Log.ERROR ) ) {
			Log.e( tag, getTracedMessage( "", 4 ) );
		}
	}

	/**
     *  Logcat error
     * @param msg
     */
	public static void e( String msg ) {
		if ( enabled && Log.isLoggable( tag, Log.ERROR ) && msg != null ) {
			Log.e( tag, getTracedMessage( msg, 4 ) );
		}
	}

	/**
     *  Logcat Error
     * @param t
     */
	public static void e( Throwable t ) {
		if ( enabled && Log.isLoggable( tag, Log.ERROR ) && t != null ) {
			Log.e( tag, "", t );
		}
	}

	/**
     *  Logcat error
     * @param msg
     * @param t
     */
	public static void e( String msg, Throwable t ) {
		if ( enabled && Log.isLoggable( tag, Log.ERROR ) && msg != null && t != null ) {
			Log.e( tag, getTracedMessage( msg, 4 ), t );
		}
	}

	/**
     *  Logcat verbose
     */
	public static void v() {
		if ( enabled && Log.isLoggable( tag, Log.VERBOSE ) ) {
			Log.v( tag, getTracedMessage( "", 4 ) );
		}
	}

	/**
     *  Logcat verbose
     * @param msg
     */
	public static void v( String msg ) {
		if ( enabled && Log.isLoggable( tag, Log.VERBOSE ) && msg != null ) {
			Log.v( tag, getTracedMessage( msg, 4 ) );
		}
	}

	/**
     *  Logcat warning
     */
	public static void w() {
		if ( enabled && Log.isLoggable( tag, Log.WARN ) ) {
			Log.w( tag, getTracedMessage( "", 4 ) );
		}
	}

	/**
     *  Logcat warning
     * @param msg
     */
	public static void w( String msg ) {
		if ( enabled && Log.isLoggable( tag, Log.WARN ) && msg != null ) {
			Log.w( tag, getTracedMessage( msg, 4 ) );
		}
	}

	/**
     *  Logcat warning
     * @param t
     */
	public static void w( Throwable t ) {
		if ( enabled && Log.isLoggable( tag, Log.WARN ) && t != null ) {
			Log.w( tag, getTracedMessage( "", 4 ), t );
		}
	}

	/**
     *  Logcat warning
     * @param msg
     * @param t
     */
	public static void w( String msg, Throwable t ) {
		if ( enabled && Log.isLoggable( tag, Log.WARN ) && msg != null && t != null ) {
			Log.w( tag, getTracedMessage( msg, 4 ), t );
		}
	}

	/**
     * Prefixes the message with the current time and the caller's class, method and line
     *
     * @param message
     * @param traceDepth
     * @return
     */
	private static synchronized String getTracedMessage( String message, int traceDepth ) {
		// On Android the trace starts with the VMStack and Thread.getStackTrace frames, so index 2
		// is this method, 3 the public DLog method and 4 its caller. On a JVM index 3 is already
		// the caller; its class is not DLog, so the depth drops to 3.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// A JVM's trace has no VMStack frame on top, so the caller sits one frame higher than on Dalvik
		if( trace.length > traceDepth && !trace[traceDepth - 1].getClassName().equals( DLog.class.getName() ) ) traceDepth--;
		// The one shared Date is reset to now on each call instead of allocating a new one.
		date.setTime( System.currentTimeMillis() );

		// A trace with no frame at the depth index gets an _undefined_ caller in place of class,
		// method and line.
		return trace.length > traceDepth
			? "[" + dateFormatting.format( date ) + "] [" + trace[traceDepth].getClassName() + " " + trace[traceDepth].getMethodName() + " " + trace[traceDepth].getLineNumber() + "] " + message
			: new StringBuffer( "[" ).append( dateFormatting.format( date ) ).append( "] [_undefined_] " )
				.append( message ).toString();
	}

	/**
     * Heap logcat
     * @param clazz
     */
	public static void heap( Class clazz ) {
		// Byte counts become megabytes by dividing by 1048576; 3145728 bytes prints as 3.00.
		Double allocated = Double.valueOf( Debug.getNativeHeapAllocatedSize() ) / Double.valueOf( ( 1048576 ) );
		Double available = Double.valueOf( Debug.getNativeHeapSize() ) / 1048576.0;
		Double free = Double.valueOf( Debug.getNativeHeapFreeSize() ) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits( 2 );
		df.setMinimumFractionDigits( 2 );
		Log.e( tag, "debug. =================================" );
		Log.e( tag, "debug.heap native: allocated " + df.format( allocated ) + "MB of " + df.format( available ) + "MB (" + df.format( free ) + "MB free) in [" + clazz.getName().replaceAll( "com.myapp.android.", "" ) + "]" );
		// Here the division runs on longs before conversion, so these three figures are whole
		// megabytes shown with .00.
		Log.e( tag, "debug.memory: allocated: " + df.format( Double.valueOf( Runtime.getRuntime().totalMemory() / 1048576 ) ) + "MB of " + df.format( Double.valueOf( Runtime.getRuntime().maxMemory() / 1048576 ) ) + "MB (" + df.format( Double.valueOf( Runtime.getRuntime().freeMemory() / 1048576 ) ) + "MB free)" );
		// Collection is requested only after the figures are logged, so they show memory before
		// it.
		System.gc();
		System.gc();
	}
}
