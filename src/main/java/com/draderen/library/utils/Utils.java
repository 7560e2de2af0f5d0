/*
 * Gathers static helpers used across the library, backed by a few shared formatter fields. Most
 * methods are independent, but toHexString and toByteArray reverse each other and carry the AES
 * ciphertext for EncryptionUtils. getClosestMatchIndex ranks candidates with
 * getLevenshteinDistance. The two date formatters are static and get a new pattern on every call,
 * so both date methods that touch them are synchronized.
 */
package com.draderen.library.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;

import com.google.android.maps.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Uppercase digits indexed by nibble value, so toHexString emits uppercase while the hashes in
	 * EncryptionUtils emit lowercase.
	 */
	private static final String HEX = "0123456789ABCDEF";
	/**
	 * The pattern is applied on each call in parseDate; because the formatter is shared, only the
	 * synchronized methods touch it.
	 */
	private static final SimpleDateFormat DATE_PARSING = new SimpleDateFormat();
	private static final SimpleDateFormat DATE_FORMATTING = new SimpleDateFormat();
	/**
	 * At least two integer digits: 5 prints as "05", so formatTime(9, 5) gives "09:05".
	 */
	private static final DecimalFormat TIME_FORMAT = new DecimalFormat( "#00.###" );
	static {
		TIME_FORMAT.setDecimalSeparatorAlwaysShown( false );
	}

	/**
	 * Every formatDecimal call overwrites its fraction limit, so each call sets the limit before
	 * formatting.
	 */
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();

	private Utils() {
	}

	/**
     * Checks if an intent action is available on the system
     *
     * @param c
     * @param action
     * @return true if the action is available
     */
	public static boolean isIntentAvailable( Context c, String action ) {
		Intent i = new Intent( action );
		return isIntentAvailable( c, i );
	}

	/**
     * Checks if an intent action is available on the system
     *
     * @param c
     * @param i
     * @return true if the action is available
     */
	public static boolean isIntentAvailable( Context c, Intent i ) {
		final PackageManager manager = c.getPackageManager();
		final List< ResolveInfo > list = manager.queryIntentActivities( i, PackageManager.MATCH_DEFAULT_ONLY );
		// True when at least one activity accepts the intent as a default-category match.
		return list.size() > 0;
	}

	/**
     * Set defaults locale programatically
     *
     * @param c
     * @param locale
     */
	public static void changeAndForceNewLocale( Context c, String locale ) {
		// The whole string is taken as the language, so a value like "en_US" is not split into
		// language and country.
		Locale destLoc = new Locale( locale );
		// Both the JVM default and the resources configuration change, so formatting code and
		// resource lookups agree on the locale.
		Locale.setDefault( destLoc );
		Configuration config = c.getResources().getConfiguration();
		config.locale = destLoc;
		c.getResources().updateConfiguration( config, null );
	}

	/**
     *
     * @param number
     * @param decimals
     * @return
     */
	public static String formatDecimal( double number, int decimals ) {
		// Uses the default locale's separators and grouping; formatDecimal(3.14159, 2) gives
		// "3.14".
		DECIMAL_FORMAT.setMaximumFractionDigits( decimals );
		return DECIMAL_FORMAT.format( number );
	}

	/**
     *
     * @param h
     * @param m
     * @return
     */
	public static String formatTime( int h, int m ) {
		return new StringBuffer( TIME_FORMAT.format( h ) ).append( ":" ).append( TIME_FORMAT.format( m ) ).toString();
	}

	/**
     *
     * @param d
     * @return
     */
	public static String formatDate( Date d ) {
		return formatDate( d, null );
	}

	/**
     *
     * @param d
     * @param format
     * @return
     */
	public static synchronized String formatDate( Date d, String format ) {
		if( d == null )
			return null;
		// The pattern stays on the shared formatter, so it is applied again on every call, with
		// yyyy-MM-dd HH:mm:ss when none is given.
		if( format != null )
			DATE_FORMATTING.applyPattern( format );
		else
			DATE_FORMATTING.applyPattern( "yyyy-MM-dd HH:mm:ss" );
		return DATE_FORMATTING.format( d );
	}

	/**
     *
     * @param s
     * @return
     * @throws ParseException
     */
	public static Date parseDate( String s ) throws ParseException {
		return parseDate( s, null );
	}

	/**
     * Safe parse of the date
     *
     * @param s
     * @param format
     * @return
     * @throws ParseException
     */
	public static synchronized Date parseDate( String s, String format ) throws ParseException {
		// Null or empty text gives null instead of an exception; text that does not parse still
		// throws ParseException.
		if( s == null || s.length() == 0 )
			return null;
		if( format != null )
			DATE_PARSING.applyPattern( format );
		else
			DATE_PARSING.applyPattern( "yyyy-MM-dd HH:mm:ss" );
		return DATE_PARSING.parse( s );
	}

	/**
     * Validate the format of an email address
     *
     * @param emailStr
     * @return
     */
	public static boolean validateEmail( String emailStr ) {
		Pattern emailPattern = Pattern.compile( "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+" );
		Matcher matcher = emailPattern.matcher( emailStr );
		return matcher.matches();
	}

	/**
     * Function to decode an encoded path making it readable to the GMaps SDK.
     * @param encoded The google encoded path
     * @return a list of geopoints
     */
	public static List< GeoPoint > decodePolyline( String encoded ) {
		List< GeoPoint > poly = new LinkedList< GeoPoint >();
		return decodePolylineAppend( encoded, poly );
	}

	/**
     * Decodes a polyline and adds it to an existing list
     * @param encoded
     * @param poly
     * @return
     */
	public static List< GeoPoint > decodePolylineAppend( String encoded, List< GeoPoint > poly ) {

		int index = 0, len = encoded.length();
		int lat = 0, lng = 0, indexPoint = 0;
		// Read before decoding starts, because adding points changes the size.
		final boolean notEmptyPoly = poly.size() != 0;
		while( index < len ) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 gives 6 bits. The low 5 are data, least significant
				// chunk first, and 0x20 means another chunk follows. For "A" (65) the value is 2
				// with no continuation.
				b = encoded.charAt( index++ ) - 63;
				result |= ( b & 0x1f ) << shift;// extract the last 5 bits of b
				shift += 5;
			} while( b >= 0x20 );
			// Zigzag decoding: an even result is a positive delta and an odd one is negative, so 2
			// becomes 1, and 1 ("@") becomes ~0 = -1. The deltas add up in lat and lng.
			int dlat = ( ( result & 1 ) != 0 ? ~( result >> 1 ) : ( result >> 1 ) );
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				// Input that ends partway through a value throws StringIndexOutOfBoundsException
				// from charAt.
				b = encoded.charAt( index++ ) - 63;
				result |= ( b & 0x1f ) << shift;
				shift += 5;
			} while( b >= 0x20 );
			int dlng = ( ( result & 1 ) != 0 ? ~( result >> 1 ) : ( result >> 1 ) );
			lng += dlng;

			// When appending to an existing path, the first decoded point is skipped
			if( notEmptyPoly && indexPoint == 0 ) {
				// Do nothing, we don't want to add a point here
			} else {
				// Encoded values are in 1E5 degrees, GeoPoint takes 1E6 degrees
				GeoPoint p = new GeoPoint( lat * 10, lng * 10 );
				poly.add( p );
			}
			// Counts every decoded point, added or skipped, so when appending only the very first
			// one is dropped.
			indexPoint++;
		}

		return poly;
	}

	/**
     * Safe int parse
     *
     * @param numberToParse
     * @return
     */
	public static int safeParseInt( String numberToParse ) {
		// Truncates toward zero after the lenient double parse: "3.9" gives 3, and anything that
		// does not parse gives 0.
		return (int)safeParseDouble( numberToParse );
	}

	/**
     * Safe double parse
     *
     * @param numberToParse
     * @return The number if valid or 0 if a format exception is thrown
     */
	public static double safeParseDouble( String numberToParse ) {
		double returnValue = 0;
		try {
			// A comma is turned into a decimal point first, then every character other than
			// digits, dots and minus is removed, so "12 kg" gives 12.
			String toParse = numberToParse.replace( ',', '.' );
			toParse = toParse.replaceAll( "[^\\d\\.-]", "" );
			int index = toParse.indexOf( '.' );
			if( index != -1 ) {
				// Everything from a second dot on is dropped: "1,234.56" becomes "1.234.56" and
				// then "1.234", which parses as 1.234.
				index = toParse.indexOf( '.', index + 1 );
				if( index != -1 )
					toParse = toParse.substring( 0, index );
			}
			// A null input, an empty remainder or a misplaced minus all throw here and leave the
			// result at 0.
			returnValue = Double.parseDouble( toParse );
		} catch( Exception e ) {
			/** Nothing to do, return value will be still 0 **/
		}

		return returnValue;
	}

	/**
     * Removes the html tags from a string
     *
     * @param o
     * @return
     */
	public static String stringByRemovingHtmlTags( String o ) {
		// Order matters here. Entities are decoded before tags are stripped, so "&lt;b&gt;"
		// becomes a tag and is removed as well. Trim runs before the strip, so "<p>x</p>" ends as
		// "x" without its trailing blank lines.
		return o.replaceAll( "&lt;", "<" ).replaceAll( "&gt;", ">" ).replaceAll( "<br>", "\n\n" ).replaceAll( "<br/>", "\n\n" ).replaceAll( "<br />", "\n\n" ).replaceAll( "</p>", "\n\n" ).replaceAll( "</P>", "\n\n" ).trim().replaceAll( "<(.|\n)*?>", "" );
	}

	/**
     * Convenience method to convert a hex string to a byte array.
     *
     * @param hexString the hex string
     * @return the byte array
     */
	public static byte[] toByteArray( String hexString ) {
		// An odd trailing character is ignored: "0A1" gives one byte, 0x0A.
		int arrLength = hexString.length() >> 1;
		byte buf[] = new byte[arrLength];

		for( int ii = 0; ii < arrLength; ii++ ) {
			int index = ii << 1;
			String l_digit = hexString.substring( index, index + 2 );
			// Either case is accepted. "FF" parses to 255, which byteValue wraps to -1, and a
			// non-hex pair throws NumberFormatException.
			buf[ii] = Integer.valueOf( l_digit, 16 ).byteValue();
		}
		return buf;
	}

	/**
     * Convenience method to convert an array of bytes into a hex string
     *
     * @param byteArray the byte array
     * @return hex string representation
     */
	public static String toHexString( byte byteArray[] ) {
		// Null gives an empty string rather than null.
		if( byteArray != null ) {
			int readBytes = byteArray.length;
			StringBuilder hexData = new StringBuilder( 2 * readBytes );
			for( int i = 0; i < readBytes; i++ )
				appendHex( hexData, byteArray[i] );
			return hexData.toString();
		} else
			return "";
	}

	/**
     * Method that appends a String representation of a byte to the current StringBuilder.
     * Convert a byte value to hexstring
     */
	private static void appendHex( StringBuilder sb, byte b ) {

		// The mask after the shift removes sign extension: for b = -1 the shift gives -1 and the
		// mask gives 15, printed as "F".
		sb.append( HEX.charAt( ( b >> 4 ) & 0x0f ) ).append( HEX.charAt( b & 0x0f ) );

	}

	/**
     * Returns the index of the closest match to the provided string from a list of strings or -1 if no
     * similar match is found. The similarity is determined by the Levenshtein distance.
     *
     * @param test    The string to find the closest match
     * @param matches The list of match candidates
     * @return The index of the closest match or -1 if not found
     */
	public static int getClosestMatchIndex( final String test, final List< String > matches ) {
		// An empty test string throws at charAt(0), and so does any empty candidate whose first
		// character is checked.
		int total = matches.size();
		if( total == 0 )
			return -1;
		int i = 0, matchesStart = 0;
		char testFirstChar = test.charAt( 0 );
		// Check if we find someone with the same first character
		for( i = 0; i < total; i++ ) {
			if( matches.get( i ).charAt( 0 ) == testFirstChar ) {
				matchesStart = i;
				break;
			}
		}
		// The scan visits every candidate once, wrapping around. With 5 candidates and a
		// first-character match at 2 it visits 2, 3, 4, 0, 1; with no such match it runs 0 to 4.
		int matchesEnd = matchesStart == 0 ? total - 1 : matchesStart - 1;

		int minDistance = Integer.MAX_VALUE;
		int minIndex = -1;
		int calculatedDistance = 0;
		i = matchesStart;// start at the first candidate sharing the first character
		// test all strings from matchesStart, wrapping around, up to matchesEnd
		while( true ) {
			// On a tie the candidate reached first is kept. The limit truncates half the
			// candidate's length: for "apple", 5 / 2.0 = 2.5 becomes 2, so only distances 0 and 1
			// qualify, and a one-character candidate can never be chosen.
			calculatedDistance = Utils.getLevenshteinDistance( test, matches.get( i ) );
			// candidates differing in half or more of their characters are discarded,
			// this is to avoid matching completely different strings
			if( calculatedDistance < minDistance && calculatedDistance != -1 && calculatedDistance < (int)( matches.get( i ).length() / 2.0 ) ) {
				minDistance = calculatedDistance;
				minIndex = i;
			}
			if( minDistance == 0 || i == matchesEnd )
				break;// break now, we have found the best or tested all candidates
			i = ( i + 1 ) % total;// When reaching the end, start again from beginning so the currentIndex becomes 0
		}

		return minIndex;

	}

	/***
     * The Levenshtein distance, or edit distance, between two words is the
     * minimum number of single-character edits (insertions, deletions
     * or substitutions) required to reach one word from the other.
     * Implementation uses dynamic programming (Wagner-Fischer algorithm), with
     * only 2 rows of data. The space requirement is thus O(m) and the algorithm
     * runs in O(mn).
     *
     * @param s The first string to compare.
     * @param t The second string to compare.
     * @return The Levenshtein distance (0 indicates equality).
     */
	public static int getLevenshteinDistance( final String s, final String t ) {
		// Check for null pointers
		if( s == null || t == null )
			return -1;

		final int n = s.length(); // length of s
		final int m = t.length(); // length of t
		// Check for empty strings
		if( n == 0 )
			return m;
		// Either empty string short-circuits, and the distance is the other string's length.
		if( m == 0 )
			return n;

		int p[] = new int[n + 1]; // 'previous' cost array, horizontally
		int d[] = new int[n + 1]; // cost array, horizontally
		int tempArr[]; // placeholder to assist in swapping p and d

		// fill in starting table values
		for( int i = 0; i <= n; i++ )
			p[i] = i;

		// Each pass fills d from p, where p is the previous row of the table.
		for( int j = 1; j <= m; j++ ) {
			final char t_j = t.charAt( j - 1 ); // ''jth'' character of t
			// The distance from the empty prefix of s to the first j characters of t.
			d[0] = j;

			for( int i = 1; i <= n; i++ ) {
				final int cost = s.charAt( i - 1 ) == t_j ? 0 : 1;
				// minimum of cell to the left+1, to the top+1,
				// diagonally left+cost. Cost of letter substitution is always 1
				d[i] = Math.min( Math.min( d[i - 1] + 1, p[i] + 1 ), p[i - 1] + cost );
			}

			// copy current distance counts to 'previous row' distance counts
			tempArr = p;
			// After the swap p holds the row just computed, which is why the result is read from p
			// and not d.
			p = d;
			d = tempArr;
		}

		// For "kitten" and "sitting" this returns 3.
		return p[n];
	}

	/**
     * Reads a binary file from the RAW folder. The file must not be compressed for this method to work
     *
     * @param c
     * @param rawFile
     * @return The byte array read
     */
	public static byte[] readRawBinaryFile( final Context c, int rawFile ) {
		// An unknown resource id throws Resources.NotFoundException here, outside the try.
		final InputStream is = c.getResources().openRawResource( rawFile );
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Reads one byte at a time until read returns -1 at end of stream.
			int b = is.read();
			while( b != -1 ) {
				baos.write( b );
				b = is.read();
			}
		} catch( IOException e ) {
			// A read error returns null once the finally block has closed the stream, so callers
			// must handle null.
			return null;
		} finally {
			try {
				is.close();
			} catch( IOException e ) {
			}
		}
		return baos.toByteArray();
	}

	public static boolean canMakeCalls( Context con ) {
		// True on devices that declare telephony hardware; no other condition is checked.
		return con.getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY );
	}
}
