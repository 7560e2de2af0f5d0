/*
 * Base activity that builds the app's shared slide, grow and fade animations, two short sound
 * players and a Spanish text-to-speech engine, and acts as the listener for all three. onCreate
 * must run before any helper here is used, since it fills the static instance and app-context
 * fields and creates the talker. The animation callbacks reach into the live HomeActivity and
 * ProductsListActivity instances through their static fields to show, hide or enable views. The
 * class also provides helpers for voice recognition, contact e-mail lookup, registration error
 * alerts, recursive enabling of a view tree, drawable scaling, a connectivity check and an input
 * filter.
 */
package com.draderen.nestlecompra;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.draderen.library.activity.DraderenFragmentActivity;
import com.draderen.library.data.DeviceInfo;
import com.draderen.library.utils.AlertUtils;
import com.draderen.nestlecompra.data.NestleCompraAppContext;
import com.draderen.nestlecompra.views.ActionItem;
import com.draderen.nestlecompra.views.QuickAction;

import java.util.Locale;

public class TopActivity extends DraderenFragmentActivity implements TextToSpeech.OnInitListener, Animation.AnimationListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Request code for the speech recognizer launched in startVoiceRecognitionActivity, so its
	 * result can be told apart from the TTS data check, which uses MY_DATA_CHECK_CODE (0).
	 */
	protected static final int REQUEST_CODE = 1234;

	protected Animation showListRibbon;
	protected Animation shareAnimation;
	protected Animation shareAnimationClose;
	protected Animation editItemAnimation;
	protected Animation editItemAnimationHide;
	protected Animation editCategoryAnimation;
	public Animation editCategoryAnimationHide;
	protected Animation configAnimationIn;
	protected Animation configAnimationOut;
	protected Animation configAnimationBackIn;
	protected Animation configAnimationBackOut;
	protected Animation showConfig;
	protected Animation hideConfig;
	protected Animation showSpeak;
	protected Animation hideSpeak;
	protected Animation showCategories;
	protected Animation hideCategories;
	protected Animation hideCoupons;
	protected Animation fade_in;
	public Animation fade_out;
	
	protected MediaPlayer mp;
	protected MediaPlayer soundZap;
	protected MediaPlayer soundZip;

	/**
	 * Set in onCreate and cleared in onDestroy; being static, it points at the most recently
	 * created instance.
	 */
	public static TopActivity shareinstance;
	public static NestleCompraAppContext nestlecompraContext;
	public TextToSpeech talker;
	public String emailTo;
	
	private int MY_DATA_CHECK_CODE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		shareinstance = this;
		nestlecompraContext = (NestleCompraAppContext)getApplicationContext();

		// TranslateAnimation takes fromX, toX, fromY, toY in pixels, so this slides the view down
		// from 100 px above its place to its place in 350 ms.
		showListRibbon = new TranslateAnimation(0, 0, -100, 0);
		showListRibbon.setDuration(350);
		
		editItemAnimation = new TranslateAnimation(0, 0, -50, 0);
		editItemAnimation.setDuration(350);

		editItemAnimationHide = new TranslateAnimation(0, 0, 0, -50);
		editItemAnimationHide.setDuration(350);

		// Starts 60 px short of a full screen height below the view, so the category panel rises
		// from near the bottom edge; editCategoryAnimationHide reverses it.
		editCategoryAnimation = new TranslateAnimation(0, 0, DeviceInfo.screenHeight - 60, 0);
		editCategoryAnimation.setDuration(350);

		editCategoryAnimationHide = new TranslateAnimation(0, 0, 0, DeviceInfo.screenHeight - 60);
		editCategoryAnimationHide.setDuration(350);

		shareAnimation = new TranslateAnimation(0, 0, 0, 5);
		shareAnimation.setDuration(350);
		
		shareAnimationClose = new TranslateAnimation(0, 0, 5, 0);
		shareAnimationClose.setDuration(350);
		
		// The four config slides move by a full screen width: Out leaves to the left, In enters
		// from the right, and the Back pair does the mirror image for returning.
		configAnimationOut = new TranslateAnimation(0, -DeviceInfo.screenWidth, 0, 0);
		configAnimationOut.setDuration(350);
		
		configAnimationIn = new TranslateAnimation(DeviceInfo.screenWidth, 0, 0, 0);
		configAnimationIn.setDuration(350);
		
		configAnimationBackIn = new TranslateAnimation(-DeviceInfo.screenWidth, 0, 0, 0);
		configAnimationBackIn.setDuration(350);
		
		configAnimationBackOut = new TranslateAnimation(0, DeviceInfo.screenWidth, 0, 0);
		configAnimationBackOut.setDuration(350);
		
		showConfig = AnimationUtils.loadAnimation(this, R.anim.grow_from_topleft_to_bottomright);

		hideConfig = AnimationUtils.loadAnimation(this, R.anim.shrink_from_bottomright_to_topleft);

		showSpeak = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottomleft_to_topright);

		hideSpeak = AnimationUtils.loadAnimation(this, R.anim.shrink_from_topright_to_bottomleft);
		
		showCategories = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);

		hideCategories = AnimationUtils.loadAnimation(this, R.anim.shrink_from_top);
		
		hideCoupons = AnimationUtils.loadAnimation(this, R.anim.hide_btn_coupons);

		fade_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fade_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		// Only the animations registered here report to this activity's onAnimationStart,
		// onAnimationRepeat and onAnimationEnd, which compare the instance to decide what to do.
		shareAnimation.setAnimationListener(this);
		editItemAnimation.setAnimationListener(this);
		editItemAnimationHide.setAnimationListener(this);
		configAnimationOut.setAnimationListener(this);
		configAnimationIn.setAnimationListener(this);
		showConfig.setAnimationListener(this);
		hideConfig.setAnimationListener(this);
		showSpeak.setAnimationListener(this);
		hideSpeak.setAnimationListener(this);
		hideCoupons.setAnimationListener(this);
		fade_in.setAnimationListener(this);
		fade_out.setAnimationListener(this);
		
		soundZap = MediaPlayer.create(this, R.raw.zap_destachar);
		soundZip = MediaPlayer.create(this, R.raw.zip_tachar);
		
		// Each player is released by onCompletion as soon as it finishes playing.
		soundZap.setOnCompletionListener(this);
		soundZip.setOnCompletionListener(this);
		
		
		/* TALKER */
		talker = new TextToSpeech(this, this);
		// Pitch 1.05 is slightly above the engine's normal 1.0, and the rate stays at normal
		// speed; the language is set again in onInit once the engine is ready.
		talker.setPitch(1.05f);
		talker.setSpeechRate(1.0f);
		talker.setLanguage(new Locale("es"));
		
		try
		{
		    Intent checkIntent = new Intent();
		    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		    startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		} catch (ActivityNotFoundException e)
		{
		    // No TTS data checker available: offer the TTS data installer if there is one
		    PackageManager pm = getPackageManager();
		    Intent installIntent = new Intent();
		    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		    ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
		    if (resolveInfo != null)
		    {
		        startActivity(installIntent);
		    }
		}
	}
	
	/**
	 * Case-insensitive linear search that returns the index of the first entry equal to command,
	 * or -1; for {"añadir","borrar"} and "BORRAR" it returns 1, and an empty array gives -1. A
	 * null command throws NullPointerException, and resultCode and command_event do not affect the
	 * result.
	 */
	public int isVoiceCommand(String[] array_commands, String command, int resultCode, int command_event)
	{
		int i = 0;
		for(;i < array_commands.length;i++)
		{
			if(command.equalsIgnoreCase(array_commands[i]))
				break;
		}
		
		if(i < array_commands.length)
		{
			if(command.equalsIgnoreCase(array_commands[i]))
			{
				//we have the command in the list					
				return i;
			
			}
		}
	
		return -1;
	}
	
	public void say(String text2say)
	{
		// QUEUE_FLUSH drops whatever is being spoken or queued, so each call replaces earlier
		// speech.
		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	public void shareApp(View v)
	{
		nestlecompraContext.showSharingDialog(this);
	}	
	
	public void speakButtonClicked(View v)
	{
		// Does nothing unless a HomeActivity instance is live; otherwise it clears both tutorial
		// overlays before building the voice command list.
		if(HomeActivity.shareInstance!=null)
		{
			HomeActivity.shareInstance.tuto_home.setVisibility(View.GONE);
			HomeActivity.shareInstance.tuto_list.setVisibility(View.GONE);
			
			HomeActivity.shareInstance.initVoiceCommandsList();
		}
	}

	public Cursor getContactsWithEmail()
	{	
		Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		// Query every e-mail address of the visible contacts
		String[] PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Email.DATA 
			};
		// Keeps rows whose contact is in a visible group; the query returns one row per e-mail
		// address, so a contact with two addresses appears twice.
		String SELECTION = ContactsContract.Contacts.IN_VISIBLE_GROUP + "='"
						   + ("1") + "'";
		String SORT_ORDER = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC";
		String[] SELECTION_ARGS = null;
		
		// managedQuery ties the cursor to this activity's lifecycle, so callers should not close
		// it themselves.
		return managedQuery(uri, PROJECTION, SELECTION,
						SELECTION_ARGS, SORT_ORDER);
	}

     public void startVoiceRecognitionActivity()
     {
     	// Stops any speech in progress before the recognizer opens.
     	if(talker!=null)
     		talker.stop();
     	try 
     	{
     		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
     		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
     		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
     		// The recognized text comes back through onActivityResult with REQUEST_CODE; if no
     		// recognizer app exists, a Spanish alert is shown.
     		startActivityForResult(intent, REQUEST_CODE);
     	} 
     	catch (ActivityNotFoundException e)
     	{
     		AlertUtils.showAlert(TopActivity.this, getResources().getString(R.string.alert), "Lo sentimos, tu dispositivo no admite reconocimiento de voz", getResources().getString(R.string.ok), null);
     	}
     }
     
 	public void showErrorMessage(String error)
 	{
 		// An empty string shows nothing; a non-numeric string makes parseInt throw
 		// NumberFormatException and null throws NullPointerException.
 		if(!error.equals(""))
 		{
	 		int iError = Integer.parseInt(error);
	 		
	 		// Codes 0 to 3 each map to their register_error_N string; any other number is ignored
	 		// without an alert.
	 		switch (iError) {
		 		case 0:
		 			
		 			AlertUtils.showAlert(TopActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.register_error_0), getResources().getString(R.string.ok), null);
		 			break;
		 			
		 		case 1:
		 			
		 			AlertUtils.showAlert(TopActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.register_error_1), getResources().getString(R.string.ok), null);
		 			break;
		 			
		 		case 2:
		 			
		 			AlertUtils.showAlert(TopActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.register_error_2), getResources().getString(R.string.ok), null);
		 			break;
		 			
		 		case 3:
		 			
		 			AlertUtils.showAlert(TopActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.register_error_3), getResources().getString(R.string.ok), null);
		 			break;
	 		}
 		}
 	}
 	
 	
 	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	
	/**
	 * Builds one action item with the given title and icon and appends it to q's list; items
	 * appear in the order of the calls.
	 */
	public void initActionItem(QuickAction q, String title, Drawable d)
	{
		ActionItem ai;
	
		//create a new action item
		ai = new ActionItem();
		//set the action title
		ai.setTitle(title);
		//set the action icon
		ai.setIcon(d);
		//add the action item to our action list
		q.addActionItem(ai);
	}
	
	/**
	 * Walks the tree depth-first, setting state on every descendant view; mainLayout itself is
	 * left unchanged.
	 */
	public void setMainLayoutEnabled(boolean state, ViewGroup mainLayout)
    {
        View child = null;

        for (int i = 0; i < mainLayout.getChildCount(); i++)
        {
            child = mainLayout.getChildAt(i);

            child.setEnabled(state);

            if(child instanceof ViewGroup)
            {
                setMainLayoutEnabled(state, (ViewGroup)child);
            }
        }
    }
	
	@Override
	public void onDestroy()
	{
		// Don't forget to shutdown tts!
		if (talker != null)
		{
			talker.stop();
			talker.shutdown();
		}
		soundZap.release();
		soundZip.release();
		// Clears the static instance before super.onDestroy so the other screens no longer reach
		// this finished activity.
		nestlecompraContext.trackPageView("/Exit");
		shareinstance = null;
		super.onDestroy();
	}	

	
	@Override
	public void onAnimationStart(Animation animation)
	{
		// Makes the add-item view visible at the start so it is seen sliding in; requires a live
		// ProductsListActivity instance.
		if(animation==editItemAnimation)
			ProductsListActivity.shareInstance.addItem.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
		if(animation==showConfig)
			HomeActivity.pager.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// Each branch acts on one animation instance once it finishes, hiding a panel after it
		// slides or shrinks away, or enabling one after it arrives; other animations fall through
		// unhandled.
		if(animation==hideConfig)
		{
			HomeActivity.shareInstance.config_layout.setVisibility(View.GONE);
		}
		else if(animation==editItemAnimation)
		{
			ProductsListActivity.shareInstance.productsSuggestionsList.setVisibility(View.GONE);
		}
		else if(animation==editCategoryAnimation)
		{
			// The new-category panel accepts input only once it has fully slid in, and is disabled
			// again when the hide slide ends.
			ProductsListActivity.shareInstance.newCategoryLayout.setEnabled(true);
		}
		else if(animation==editCategoryAnimationHide)
		{
			ProductsListActivity.shareInstance.newCategoryLayout.setVisibility(View.GONE);
			ProductsListActivity.shareInstance.newCategoryLayout.setEnabled(false);
		}
		else if(animation==showConfig)
		{
			// When the config menu has fully grown, its shadow is shown and the list, share and
			// pager views behind it are hidden.
			HomeActivity.shareInstance.config_menu_shadow.setVisibility(View.VISIBLE);
			HomeActivity.shareInstance.new_list.setVisibility(View.GONE);
			
			HomeActivity.share.setVisibility(View.GONE);
			HomeActivity.pager.setVisibility(View.GONE);
		}
		else if(animation==fade_out)
		{
			// The end of fade_out closes every tutorial and the contacts panel and brings the
			// pager back.
			HomeActivity.shareInstance.tutorials_layout.setVisibility(View.GONE);
			HomeActivity.shareInstance.tuto_home.setVisibility(View.GONE);
			HomeActivity.shareInstance.tuto_list.setVisibility(View.GONE);
			HomeActivity.contacts_layout.setVisibility(View.GONE);
			HomeActivity.pager.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onInit(int status) {
		// The engine takes its language once it is ready.
		if (status == TextToSpeech.SUCCESS) talker.setLanguage(new Locale("es"));
	}
	
    public static Drawable resize(Resources res, Drawable image, int width, int height)
    {
    	// The drawable must be a BitmapDrawable or the cast throws ClassCastException;
    	// filter=false scales without smoothing.
    	Bitmap scaledBitmap = Bitmap.createScaledBitmap(((BitmapDrawable)image).getBitmap(), width, height, false);
    	return new BitmapDrawable(res, scaledBitmap);
    } 
    
    
    public static boolean isInternetConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // True only when the system's active network is connected.
        return ni != null && ni.isConnected();
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releases whichever of the two players just finished.
		mp.release();
	}

	
	/**
	 * Rejects a whole inserted chunk if any character is neither a letter, digit nor space: typing
	 * or pasting "ab c" is kept, "ab-c" inserts nothing. Returning null keeps the source as is,
	 * and Unicode letters such as ñ or á pass.
	 */
	InputFilter filter = new InputFilter() {	
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        for (int i = start; i < end; i++) { 
	            if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != ' ') { // Accept only letters, digits and spaces
	                return ""; 
	            } 
	        } 
	        return null;
	    } 
	};
}
