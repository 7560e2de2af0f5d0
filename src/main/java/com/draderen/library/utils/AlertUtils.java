/*
 * Builds and shows Android picker dialogs, alert dialogs and toasts from either literal strings or
 * resource ids. Short overloads fill in defaults and forward to one full-parameter method for each
 * kind. Each full method checks isUIThread. Off the main thread, it posts its work through a
 * Handler on the main Looper, so the call returns before anything appears and the Context must
 * still be usable when the posted Runnable runs. The alert methods share the static alert field so
 * that a new alert replaces one still showing; pickers and toasts keep no state. A value of 0 or
 * null for title, icon, message or a button leaves that part out.
 */
package com.draderen.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AlertUtils {

	/**
	 * Holds the last dialog created by either full showAlert method. It is only read and written
	 * on the main thread, because both methods reach it only after isUIThread is true or from a
	 * Runnable posted to the main Looper.
	 */
	static AlertDialog alert = null;

	/**
	 * These match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so either set can be passed as
	 * duration to the showToast overloads that take one.
	 */
	public final static int LENGTH_SHORT = 0;
	public final static int LENGTH_LONG = 1;

	/***************************
	 * 
	 * ALERT UTILS
	 * 
	 * All methods can be called from any thread, when
	 * called outside the main thread they are posted
	 * to it and displayed there
	 * 
	 **************************/

	private AlertUtils(){

	}

	/**
	 * PICKER - STRING
	 */

	public static void showPicker(final Context c, final String title,final int iconResourceId, final String[] options, final OnClickListener selectionListener, final boolean cancellable, final OnCancelListener cancelListener){
		// On the main thread the dialog is built and shown at once. Otherwise the same builder
		// steps are repeated inside a Runnable posted to the main Looper, and the method returns
		// before the picker is shown.
		if(isUIThread()){
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setCancelable(cancellable);
			if(iconResourceId != 0)builder.setIcon(iconResourceId);
			if(title != null)builder.setTitle(title);
			// A tap on an item calls selectionListener with the tapped item's index as which; for
			// example, 2 for the third string in options.
			builder.setItems(options, selectionListener);
			// This runs only when the dialog is cancelled, which setCancelable(false) prevents for
			// the back key.
			builder.setOnCancelListener(cancelListener);
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setCancelable(cancellable);
				if(iconResourceId != 0)builder.setIcon(iconResourceId);
				if(title != null)builder.setTitle(title);
				builder.setItems(options, selectionListener);
				builder.setOnCancelListener(cancelListener);
				AlertDialog dialog = builder.create();
				dialog.show();
			}});}
	}

	public static void showPicker(Context c, String title,int iconResourceId, String[] options, OnClickListener selectionListener){
		// cancellable is derived from the listener: null gives a cancellable picker, while a
		// listener gives one that back cannot close, so an item must be picked. The other short
		// picker overloads follow the same rule.
		showPicker(c, title, iconResourceId, options, selectionListener, selectionListener == null, null);
	}

	public static void showPicker(Context c, String title, String[] options, OnClickListener selectionListener){
		showPicker(c, title, 0, options, selectionListener, selectionListener == null, null);
	}

	public static void showPicker(Context c, String[] options, OnClickListener selectionListener){
		showPicker(c, null, 0, options, selectionListener, selectionListener == null, null);
	}

	/**
	 * This is the only short string overload that lets the caller set cancellable and a cancel
	 * listener; it shows no title or icon.
	 */
	public static void showPicker(Context c, String[] options, OnClickListener selectionListener, boolean cancellable, OnCancelListener cancelListener){
		showPicker(c, null, 0, options, selectionListener, cancellable, cancelListener);
	}

	/**
	 *  PICKER - RESOURCE ID
	 */

	public static void showPicker(final Context c, final int titleResourceId,final int iconResourceId, final int optionsResourceId, final OnClickListener selectionListener, final boolean cancellable, final OnCancelListener cancelListener){
		// Same flow as the string picker; here 0 for titleResourceId or iconResourceId leaves the
		// title or icon out.
		if(isUIThread()){
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setCancelable(cancellable);
			if(iconResourceId != 0)builder.setIcon(iconResourceId);
			if(titleResourceId != 0)builder.setTitle(titleResourceId);
			// optionsResourceId names an array resource whose entries become the picker items.
			builder.setItems(optionsResourceId, selectionListener);
			builder.setOnCancelListener(cancelListener);
			AlertDialog dialog = builder.create();
			dialog.show();}else{
				new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					builder.setCancelable(cancellable);
					if(iconResourceId != 0)builder.setIcon(iconResourceId);
					if(titleResourceId != 0)builder.setTitle(titleResourceId);
					builder.setItems(optionsResourceId, selectionListener);
					builder.setOnCancelListener(cancelListener);
					AlertDialog dialog = builder.create();
					dialog.show();
				}});}
	}

	public static void showPicker(Context c, int titleResourceId,int iconResourceId, int optionsResourceId, OnClickListener selectionListener){
		showPicker(c, titleResourceId, iconResourceId, optionsResourceId, selectionListener, selectionListener == null, null);
	}

	public static void showPicker(Context c, int titleResourceId, int optionsResourceId, OnClickListener selectionListener){
		showPicker(c, titleResourceId, 0, optionsResourceId, selectionListener, selectionListener == null, null);
	}

	public static void showPicker(Context c, int optionsResourceId, OnClickListener selectionListener){
		// Shows only the items of optionsResourceId, with no title or icon, and is cancellable
		// only when selectionListener is null.
		showPicker(c, 0, 0, optionsResourceId, selectionListener, selectionListener == null, null);
	}

	/**
	 * ALERTS - STRING
	 */

	public static void showAlert(final Context c, final String title, final String text, final String button1, final OnClickListener listener1, final String button2, final OnClickListener listener2, final boolean cancellable, final OnCancelListener cancelListener){
		// Off the main thread, this method posts a call to itself to the main Looper. There
		// isUIThread is true, so the second pass builds the dialog.
		if(isUIThread()){
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setCancelable(cancellable);
			if(title != null)builder.setTitle(title);
			if(text != null)builder.setMessage(text);
			// With one button, it goes to the neutral slot; with two, button1 is positive and
			// button2 neutral. For example, ("OK", null) gives a neutral OK, and ("Yes", "No")
			// gives a positive Yes and a neutral No.
			if(button1 != null){
				if(button2 == null){
					builder.setNeutralButton(button1, listener1);
				}else{
					builder.setPositiveButton(button1, listener1);
				}
			}
			// This also runs when button1 is null, so button1 null with button2 "Close" shows a
			// single neutral Close.
			if(button2 != null){
				builder.setNeutralButton(button2, listener2);
			}
			builder.setOnCancelListener(cancelListener);
			// An earlier alert that is still showing is dismissed first, so successive showAlert
			// calls replace each other rather than stack; an already dismissed one is left alone.
			if(alert != null){
				if(alert.isShowing()){
					// Its activity may be gone, and its window with it.
					try { alert.dismiss(); } catch (IllegalArgumentException e) { }
				}
			}
			// Kept in alert so the next showAlert call can dismiss it.
			alert = builder.create();
			alert.show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){AlertUtils.showAlert(c, title, text, button1, listener1, button2, listener2, cancellable, cancelListener);}});
		}
	}

	public static void showAlert(final Context c, final String title, final String text, final String button1, final OnClickListener listener1, final String button2, final OnClickListener listener2){
		// The dialog is cancellable only when both listeners are null; one listener is enough to
		// make back do nothing.
		showAlert(c, title, text, button1, listener1, button2, listener2, listener1 == null && listener2 == null, null);
	}

	public static void showAlert(final Context c, final String title, final String text, final String button, final OnClickListener listener){
		// Single-button form: since button2 is null, the one button lands in the neutral slot.
		showAlert(c, title, text, button, listener, null, null, listener == null, null);
	}

	public static void showAlert(final Context c, final String text, final String button, final OnClickListener listener){
		// Same as the five-argument string form, with no title.
		showAlert(c, null, text, button, listener, null, null, listener == null, null);
	}

	/**
	 * ALERTS - RESOURCE ID
	 */

	public static void showAlert(final Context c, final int titleResourceId, final int textResourceId, final int button1ResourceId, final OnClickListener listener1, final int button2ResourceId, final OnClickListener listener2, final boolean cancellable, final OnCancelListener cancelListener){
		// Resource twin of the string showAlert: 0 means absent in place of null. Button placement
		// and replacement of the previous alert follow the same steps.
		if(isUIThread()){
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setCancelable(cancellable);
			if(titleResourceId != 0)builder.setTitle(titleResourceId);
			if(textResourceId != 0)builder.setMessage(textResourceId);
			// For example, button1ResourceId set with button2ResourceId 0 gives one neutral
			// button; with both set, the result is positive then neutral.
			if(button1ResourceId != 0){
				if(button2ResourceId == 0){
					builder.setNeutralButton(button1ResourceId, listener1);
				}else{
					builder.setPositiveButton(button1ResourceId, listener1);
				}
			}
			if(button2ResourceId != 0){
				builder.setNeutralButton(button2ResourceId, listener2);
			}
			builder.setOnCancelListener(cancelListener);
			if(alert != null){
				if(alert.isShowing()){
					// Its activity may be gone, and its window with it.
					try { alert.dismiss(); } catch (IllegalArgumentException e) { }
				}
			}
			alert = builder.create();
			alert.show();
		}else{
			// Posts a call to itself with the same arguments; that call runs on the main thread
			// and takes the branch above.
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){AlertUtils.showAlert(c, titleResourceId, textResourceId, button1ResourceId, listener1, button2ResourceId, listener2, cancellable, cancelListener);}});
		}
	}

	public static void showAlert(final Context c, final int titleResourceId, final int textResourceId, final int button1ResourceId, final OnClickListener listener1, final int button2ResourceId, final OnClickListener listener2){
		showAlert(c, titleResourceId, textResourceId, button1ResourceId, listener1, button2ResourceId, listener2, listener1 == null && listener2 == null, null);
	}

	public static void showAlert(final Context c, final int titleResourceId, final int textResourceId, final int buttonResourceId, final OnClickListener listener){
		// One-button resource form: passing 0 and null for the second button routes the first to
		// the neutral slot.
		showAlert(c, titleResourceId, textResourceId, buttonResourceId, listener, 0, null, listener == null, null);
	}

	public static void showAlert(final Context c, final int textResourceId, final int buttonResourceId, final OnClickListener listener){
		showAlert(c, 0, textResourceId, buttonResourceId, listener, 0, null, listener == null, null);
	}

	/**
	 * TOASTS - STRING
	 */

	public static void showToast(final Context c, final String text){
		if(isUIThread()){
			// The overloads without a duration use Toast.LENGTH_LONG.
			Toast.makeText(c, text, Toast.LENGTH_LONG).show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){AlertUtils.showToast(c, text);}});
		}
	}

	public static void showToast(final Context c, final String text, final int duration){
		if(isUIThread()){
			// duration goes straight to Toast.makeText, so LENGTH_SHORT or LENGTH_LONG from either
			// this class or Toast fits.
			Toast.makeText(c, text, duration).show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){AlertUtils.showToast(c, text, duration);}});
		}
	}

	public static void showToast(final Context c, final String text, final int gravity, final int xOffset, final int yOffset){
		if(isUIThread()){
			final Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
			// gravity takes Gravity flags, and the offsets are pixels that shift the toast from
			// that position.
			toast.setGravity(gravity, xOffset, yOffset);
			toast.show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){ 
				AlertUtils.showToast(c, text, gravity, xOffset, yOffset);}});
		}
	}

	public static void showToast(final Context c, final String text, final int duration, final int gravity, final int xOffset, final int yOffset){
		if(isUIThread()){
			final Toast toast = Toast.makeText(c, text, duration);
			toast.setGravity(gravity, xOffset, yOffset);
			toast.show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
				AlertUtils.showToast(c, text, duration, gravity, xOffset, yOffset);
			}});
		}
	}

	/**
	 * TOASTS - RESOURCE ID
	 */


	public static void showToast(final Context c, final int textResourceId){
		if(isUIThread()){
			// Toast.makeText resolves textResourceId to its string; the duration is long, as in
			// the string form.
			Toast.makeText(c, textResourceId, Toast.LENGTH_LONG).show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){AlertUtils.showToast(c, textResourceId);}});
		}
	}

	public static void showToast(final Context c, final int textResourceId, final int duration){
		if(isUIThread()){
			Toast.makeText(c, textResourceId, duration).show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){AlertUtils.showToast(c, textResourceId, duration);}});
		}
	}

	public static void showToast(final Context c, final int textResourceId, final int gravity, final int xOffset, final int yOffset){
		if(isUIThread()){
			final Toast toast = Toast.makeText(c, textResourceId, Toast.LENGTH_LONG);
			toast.setGravity(gravity, xOffset, yOffset);
			toast.show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){ 
				AlertUtils.showToast(c, textResourceId, gravity, xOffset, yOffset);}});
		}
	}

	public static void showToast(final Context c, final int textResourceId, final int duration, final int gravity, final int xOffset, final int yOffset){
		if(isUIThread()){
			final Toast toast = Toast.makeText(c, textResourceId, duration);
			toast.setGravity(gravity, xOffset, yOffset);
			toast.show();
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
				AlertUtils.showToast(c, textResourceId, duration, gravity, xOffset, yOffset);
			}});
		}
	}

	//Checks Current Thread Identity
	public static boolean isUIThread()
	{
		// myLooper returns null on a thread without a Looper, which counts as off the main thread;
		// only the main thread's Looper equals getMainLooper.
		return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
	}

}
