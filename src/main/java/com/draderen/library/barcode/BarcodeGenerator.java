/*
 * Builds EAN-8 and EAN-13 barcode drawables from digit strings. Every public overload funnels into
 * the eight-argument String version. That version appends a check digit when given 7 or 12 digits,
 * turns each digit into seven module bits from the two static tables, wraps the groups in guard
 * patterns and passes the resulting boolean array to Barcode1D. Codes of any other length give
 * null.
 */
package com.draderen.library.barcode;

import android.graphics.drawable.Drawable;

public class BarcodeGenerator {

    /**
     * The type constants only set the length addEANChecksum expects; the encoding itself is chosen
     * by code length (8 or 13).
     */
    public static final int TYPE_EAN8 = 1;
    public static final int TYPE_EAN13 = 0;

	/**
	 * Row is the digit; column 0 encodes the EAN-8 left group, column 2 every right group, and
	 * ean_first picks the column for the EAN-13 left group.
	 */
	private static String[][] ean_encoding = {
	    {"0001101", "0100111", "1110010"}, // 0
	    {"0011001", "0110011", "1100110"}, // 1
	    {"0010011", "0011011", "1101100"}, // 2
	    {"0111101", "0100001", "1000010"}, // 3
	    {"0100011", "0011101", "1011100"}, // 4
	    {"0110001", "0111001", "1001110"}, // 5
	    {"0101111", "0000101", "1010000"}, // 6
	    {"0111011", "0010001", "1000100"}, // 7
	    {"0110111", "0001001", "1001000"}, // 8
	    {"0001011", "0010111", "1110100"}, // 9
	};

	/**
	 * Row is the first EAN-13 digit; entry i - 1 is the column used for digit i of the left group.
	 */
	private static int[][] ean_first = {
	    {0, 0, 0, 0, 0, 0},
	    {0, 0, 1, 0, 1, 1},
	    {0, 0, 1, 1, 0, 1},
	    {0, 0, 1, 1, 1, 0},
	    {0, 1, 0, 0, 1, 1},
	    {0, 1, 1, 0, 0, 1},
	    {0, 1, 1, 1, 0, 0},
	    {0, 1, 0, 1, 0, 1},
	    {0, 1, 0, 1, 1, 0},
	    {0, 1, 1, 0, 1, 0},
	};

	private static String addEANChecksum(String code, int type) {
		int len = code.length();

		// A length that does not match the type, such as 7 digits with TYPE_EAN13, yields null.
		if ((type == TYPE_EAN8 && len != 7) || 
			(type == TYPE_EAN13 && len != 12)) {
			return null;
		}

		int checksum = 0;
		boolean isFirst = true;

		for (int i = len - 1; i >= 0; i--) {
			int n = Integer.parseInt(code.substring(i, i + 1));

			// Weights alternate 3, 1 starting from the rightmost digit; "1234567" gives
			// 21+6+15+4+9+2+3 = 60.
			checksum += n * (isFirst ? 3 : 1);

			if (isFirst) {
				isFirst = false;
			} else {
				isFirst = true;
			}
		}

		// Rounds up to the next multiple of ten: 60 gives 0 and 57 gives 3, so "1234567" becomes
		// "12345670".
		checksum = (10 - checksum % 10) % 10;

		return code.concat(String.valueOf(checksum));
	}

	/**
	 * String.valueOf drops leading zeros, so 0123456 arrives as six digits and the result is null.
	 */
	public static Drawable generateEANBarcode(int code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor) {
		return generateEANBarcode(String.valueOf(code), type, barsHeight, lineThickness, lineColor, backgroundColor, 0, false);
	} /* generateEANBarcode() */

	public static Drawable generateEANBarcode(String code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor) {
		return generateEANBarcode(code, type, barsHeight, lineThickness, lineColor, backgroundColor, 0, false);
	} /* generateEANBarcode() */
	
	public static Drawable generateEANBarcode(int code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor, int textSize, boolean showText) {
		return generateEANBarcode(String.valueOf(code), type, barsHeight, lineThickness, lineColor, backgroundColor, textSize, showText);
	} /* generateEANBarcode() */

	/**
	 * Codes of 8 or 13 digits are used as given, without checking their check digit; a non-digit
	 * character makes parseInt throw NumberFormatException.
	 */
	public static Drawable generateEANBarcode(String code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor, int textSize, boolean showText) {
		// calculate checksum (if it is necessary).
		if (code.length() == 7 || code.length() == 12) {
			code = addEANChecksum(code, type);

			if (code == null) {
				return null;
			}
		}

		// internal vars.
		StringBuffer buffer = new StringBuffer();
		String barcode = "";

		// generate binary array.
		buffer.append("101");

		switch (code.length()) {
		case 8:
			// process left group.
			for (int i = 0; i < 4; i++) {
				int number = Integer.parseInt(code.substring(i, i + 1));
				buffer.append(ean_encoding[number][0]);
			} /* for */

			// add center zebra.
			buffer.append("01010");

			// process right group.
			for (int i = 4; i < 8; i++) {
				int number = Integer.parseInt(code.substring(i, i + 1));
				buffer.append(ean_encoding[number][2]);
			} /* for */
			break;
		case 13:
			// the first digit selects the parity table for the left group.
			int[] code_table = ean_first[Integer.parseInt(code.substring(0, 1))];

			// process left group.
			for (int i = 1; i < 7; i++) {
				buffer.append(ean_encoding[Integer.parseInt(code.substring(i, i + 1))][code_table[i - 1]]);
			} /* for */

			// add center zebra.
			buffer.append("01010");

			// process right group.
			for (int i = 7; i < 13; i++) {
				buffer.append(ean_encoding[Integer.parseInt(code.substring(i, i + 1))][2]);
			} /* for */
			break;
		default:
			return null;
		} /* switch */

		// add last zebra.
		buffer.append("101");

		// convert to boolean array.
		barcode = buffer.toString();
		// 67 modules for EAN-8 (3+28+5+28+3) or 95 for EAN-13.
		int len = barcode.length();
		boolean[] array = new boolean[len];

		for (int i = 0; i < len; i++) {
			array[i] = (barcode.charAt(i) == '1');
		} /* for */

		// create the barcode.
		return new Barcode1D(array, barsHeight, lineThickness, lineColor, backgroundColor,
		        code, textSize, showText);
	} /* generateEANBarcode() */

}
