/*
 * Loads four typefaces from font files in the app's assets into static fields shared app-wide; the
 * fields stay null until init runs, so init must be called with a Context before any reader uses
 * them.
 */
package com.cydeza.barcodescanner.database;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
	
	public static Typeface GOTHAM_MEDIUM;
	public static Typeface GOTHAM_BOLD;
	public static Typeface GOTHAM_BOOK;
	public static Typeface JOURNAL;
	
	public static void init(Context c){
		GOTHAM_MEDIUM = Typeface.createFromAsset(c.getAssets(),
	            "fonts/Gotham/Gotham-Medium.ttf");
		GOTHAM_BOLD = Typeface.createFromAsset(c.getAssets(),
	            "fonts/Gotham/Gotham-Bold.ttf");
		GOTHAM_BOOK = Typeface.createFromAsset(c.getAssets(),
	            "fonts/Gotham/Gotham-Book.ttf");
		JOURNAL = Typeface.createFromAsset(c.getAssets(),
	            "fonts/Journal/JOURNAL.TTF");
	}


}
