/*
 * Shows coupons as swipeable pages and tracks which one is on screen. onCreate picks the start
 * page from a numeric coupon code in the screen data or from the page saved under
 * "CouponDetailPage". It builds one pager page per coupon and attaches a switch listener that
 * keeps currentPage and the "n/total" label in step. getCouponToPrint mails the current coupon and
 * saves its page, and onResume restores that page when no coupon code was passed. The microphone
 * button toggles a command panel that starts speech recognition, and onActivityResult acts on the
 * first recognized phrase.
 */
package com.draderen.nestlecompra;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draderen.imageloader.ImageLoader;
import com.draderen.library.mmm.MMM;
import com.draderen.library.mmm.MMMSavedPreferences;
import com.draderen.library.utils.AlertUtils;
import com.draderen.nestlecompra.adapters.VoiceCommandListItemsAdapter;
import com.draderen.nestlecompra.data.Coupon;
import com.cydeza.barcodescanner.database.Fonts;
import com.draderen.nestlecompra.views.RealViewSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CouponsDetailsActivity extends TopActivity implements TextToSpeech.OnInitListener{

	/**
	 * Points at the live instance from onCreate until onDestroy and is null otherwise, so code
	 * outside this class can reach the open screen.
	 */
	public static CouponsDetailsActivity shareInstance = null;
	private TextView cuponPage;
	private RealViewSwitcher mPager;
	/**
	 * Index of the starting page, which is also the coupon's row in the coupons cursor; -1 means
	 * no code matched and no page was saved.
	 */
	private int couponPosition;
	private Button getCoupon;
	private ImageLoader imageLoader;
	/**
	 * Coupon titles in page order, appended by initCouponData, so couponNames.get(currentPage) is
	 * the title on screen.
	 */
	private List<String> couponNames = new ArrayList<String>(); 
	/**
	 * Page now shown; updated by the switch listener, logoPressed and onResume, and read when the
	 * coupon is mailed and its page saved.
	 */
	private int currentPage = 0;
	
	private ToggleButton speakButton;
	private FrameLayout speakLayout;
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		

		// A positive screen id in the launching intent starts a new analytics session; 0 or a
		// missing extra skips it.
		int screenId = getIntent().getIntExtra( "mmm.screenid", 0);
		if ( screenId> 0)
		{
			nestlecompraContext.startNewSession("YOUR_ANALYTICS_TRACKING_ID",30,this);
		}
		
		String campaignId = getIntent().getStringExtra( "mmm.campaignid" );
		// Cleared on every resume so a campaign from an earlier intent is not reported again; it
		// is set again only when this intent carries a campaign id.
		nestlecompraContext.setReferrer(null);
		if ( campaignId != null)
		{
			nestlecompraContext.setReferrer(MMM.generateCampaignUrlFromCampaignId(campaignId));

			nestlecompraContext.trackEvent("MMMCampaignClicked", campaignId, MMMSavedPreferences.getMID(this),-1);
		}
		
		if(SplashActivity.NestlelistaCompraSharedPreferences != null && getIntent().getStringExtra("mmm.screendata") == null){
			// -1 is the "no saved page" marker. It is checked before the stored value is applied
			// to the pager; a pushed coupon (screen data) keeps its own page.
			if( SplashActivity.NestlelistaCompraSharedPreferences.getInt("CouponDetailPage", -1) != -1){
				couponPosition = SplashActivity.NestlelistaCompraSharedPreferences.getInt("CouponDetailPage", -1);
				mPager.setCurrentScreen(couponPosition);
				currentPage = mPager.getCurrentScreen();
				// The label is 1-based, so a saved page 2 with 5 coupons shows "3/5".
				cuponPage.setText((mPager.getCurrentScreen() + 1) + "/" + SplashActivity.coupons.size());
			}
		}
		Log.e("ON RESUME", "CUPONS DETAILS: " + couponPosition);
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		
		shareInstance = this;
		imageLoader = new ImageLoader(this);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_couponsdetails);

		ImageButton conf = (ImageButton) findViewById(R.id.configuration);
		conf.setVisibility(View.INVISIBLE);
		ImageButton share = (ImageButton) findViewById(R.id.share);
		share.setVisibility(View.GONE);
		
		ToggleButton voiceTutorial = (ToggleButton) findViewById(R.id.voice_tutorial);
		voiceTutorial.setVisibility(View.VISIBLE);
		voiceTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				say(getResources().getString(R.string.voice_tutorial_coupons));
				((ToggleButton)findViewById(R.id.voice_tutorial)).setChecked(false);
				((ToggleButton)findViewById(R.id.voice_tutorial)).setBackgroundResource(R.drawable.nuevo_icono_ayuda_por_voz);
			}

		});	
		
		cuponPage = (TextView) findViewById(R.id.cupon_page);
		cuponPage.setTypeface(Fonts.GOTHAM_BOLD);
		
		// Screen data, when present, is a numeric coupon code that findCouponPosition maps to its
		// row index.
		String screenData = getIntent().getStringExtra( "mmm.screendata" );
		
		if ( screenData != null && !screenData.equals("")  )
		{
			try
			{
				couponPosition = findCouponPosition( Integer.parseInt( screenData) );
				
			}catch(NumberFormatException ex)
			{
				// On an unparsable code couponPosition keeps its default 0, so the first coupon is
				// shown.
				Log.e("NumberFormatException", "cannot parse screenData",ex);
			}
			
		}
		else
		{
			// Without a code, the page saved by getCouponToPrint is used, or -1 when none was
			// saved.
			couponPosition = SplashActivity.NestlelistaCompraSharedPreferences.getInt("CouponDetailPage", -1);
		}
		
		Log.e("oncreate COUPON POSITION: " + couponPosition, "SCREENDATA " + screenData);
		
		// -1 here means the code matched no row, or no code was given and no page was saved.
		if(couponPosition==-1){
			finish();
		}
		
		currentPage = couponPosition;

		mPager = (RealViewSwitcher) findViewById(R.id.pager);
		
		speakLayout = (FrameLayout) findViewById(R.id.speak_commands_layout);
		speakButton = (ToggleButton) findViewById(R.id.speakButton);
		
		// Coupons are loaded from the database only when the shared list is empty; its size is the
		// total shown in every label.
		if ( SplashActivity.coupons.size() == 0 )
		{
			SplashActivity.coupons = getAllCoupon();
		}
		// The label is 1-based: position 2 with 5 coupons shows "3/5".
		cuponPage.setText((couponPosition + 1)+ "/" + SplashActivity.coupons.size());
		// Page i is filled from cursor row i, so the row index returned by findCouponPosition is
		// also the page index.
		for (int i = 0; i < SplashActivity.coupons.size(); i++) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.view_couponsdetails_pager, null);
			RelativeLayout coupon_layout = (RelativeLayout) v.findViewById(R.id.coupon_layout);
			ImageView product_image = (ImageView) v.findViewById(R.id.product_image);
			TextView price_big = (TextView) v.findViewById(R.id.price_big);
			TextView price_small = (TextView) v.findViewById(R.id.price_small);
			TextView product_title = (TextView) v.findViewById(R.id.product_title);
			TextView product_description = (TextView) v.findViewById(R.id.product_description);
			TextView comma = (TextView) v.findViewById(R.id.comma);
			
			comma.setTypeface(Fonts.GOTHAM_BOLD);
			product_title.setTypeface(Fonts.GOTHAM_BOLD);
			price_big.setTypeface(Fonts.GOTHAM_BOLD);
			price_small.setTypeface(Fonts.GOTHAM_BOLD);
			product_description.setTypeface(Fonts.GOTHAM_BOOK);

			// Fills the page's views and appends the title to couponNames, keeping that list in
			// page order.
			initCouponData(i, product_image, product_title, price_big, price_small, product_description, comma);
			mPager.addView(coupon_layout);
		}
		
		mPager.setCurrentScreen(couponPosition);
		// Each swipe updates the label and currentPage, and getCouponToPrint uses currentPage to
		// pick the coupon name.
		mPager.setOnScreenSwitchListener(new RealViewSwitcher.OnScreenSwitchListener() {

			@Override
			public void onScreenSwitched(int screen) {

				cuponPage.setText((screen + 1) + "/"
						+ SplashActivity.coupons.size());
				currentPage = screen;
			}
		});

		getCoupon = (Button) findViewById(R.id.get_coupon);
		getCoupon.setTypeface(Fonts.GOTHAM_BOLD);
	}

	/**
	 * Scans the coupons in cursor order and returns the row index of the first coupon whose code
	 * equals couponCode, closing the cursor before it returns. For example, codes 10, 42, 7 and
	 * couponCode 42 give 1. It returns -1 when nothing matches, and when the table is empty it
	 * also shows an alert whose OK button finishes the activity.
	 */
	public int findCouponPosition(int couponCode)
	{
		Cursor c = nestlecompraContext.databaseCoupons.getAllCoupons();
		
		if( c.getCount()> 0)
		{
			c.moveToFirst();
			
			do
			{
				Coupon coupon = new Coupon(0,c.getString(0),c.getString(1),c.getString(4),c.getString(3),c.getInt(5), c.getInt(2));
				Log.e("COUPONG CODE: "+coupon.code, "BUSCO: "+couponCode);
				if ( coupon.code == couponCode)
				{
					try { return c.getPosition(); } finally { c.close(); }
				}
			}while(c.moveToNext());
		}
		else
		{
			AlertUtils.showAlert(this, getResources().getString(R.string.alert),
    				getResources().getString(R.string.cannot_go_coupons),
    				getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						finish();		
    					}
    				});
		}
		c.close();
		return -1;
	}

	/**
	 * Reads each coupon row in cursor order into a new list; an empty table gives an empty list.
	 */
	public ArrayList<Coupon> getAllCoupon(){
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();

		Cursor c = nestlecompraContext.databaseCoupons.getAllCoupons();
		
		if( c.getCount()> 0)
		{
			c.moveToFirst();
		
			do{
				Coupon coupon = new Coupon(0,c.getString(0),c.getString(1),c.getString(4),c.getString(3),c.getInt(5), c.getInt(2));
				coupons.add(coupon);
			}while(c.moveToNext());
		}
		c.close();
		return coupons;
 	}
	
	/**
	 * Opens its own cursor and fills one page from the row at position. When that row does not
	 * exist, the views stay empty and nothing is added to couponNames. The Coupon built here gets
	 * -1 where the other readers pass the column-5 value.
	 */
	public void initCouponData(int position, ImageView product_image,
			TextView product_title, TextView price_big, TextView price_small, TextView product_description, TextView comma) {

		Coupon coupon = null;
		Cursor c = nestlecompraContext.databaseCoupons.getAllCoupons();

		if( c != null && c.moveToPosition(position))
		{
			coupon = new Coupon(0,c.getString(0),c.getString(1),c.getString(4),c.getString(3),-1, c.getInt(2));
			imageLoader.DisplayImage(coupon.big_image_url, product_image, null);
			product_title.setText(coupon.title);
			couponNames.add(coupon.title);
			comma.setText(",");

			// discount is in hundredths and uses integer division: 1250 shows "12" big and "50"
			// small, and 305 shows "3" and, after padding, "05".
			price_big.setText(coupon.discount/100 + "");
			price_small.setText(getFormattedSmallText((coupon.discount % 100) + "") + getResources().getString(R.string.euro) );
			product_description.setText(coupon.offerDescription);
			c.close();
		}
			
	}

	/**
	 * Pads a one-character string with a leading zero, so "5" becomes "05". Longer strings are
	 * returned unchanged.
	 */
	public String getFormattedSmallText(String text)
	{
		if (text.length() == 1)
			text = "0" + text;
		return text;
	}
	
	/**
	 * Jumps straight to the first coupon and resets the label to "1/total".
	 */
	public void logoPressed(View v)
	{
		mPager.setCurrentScreen(0);
		currentPage = 0;
		cuponPage.setText( "1/" + SplashActivity.coupons.size());
	}
	
	/**
	 * Builds an HTML mail that names the coupon on screen and hands it to shareByMail, then saves
	 * the page so onResume returns to this coupon.
	 */
	public void getCouponToPrint(View v)
	{
		nestlecompraContext.trackEvent("cupones","cupon detalle", "obtener cupon", 1);
		
		String emailText = getResources().getString(R.string.email_text_hello)+"<br/>"
				+ getResources().getString(R.string.email_text) + " " + couponNames.get(currentPage) + " "
				+ getResources().getString(R.string.email_text_cont) + "<br/>" + "<b>"
				+ "<a href="+"http://www.promo-site.example/promociones/cupones/Pages/default.aspx?utm_source=APP_ListaCompra&utm_medium=Banner&utm_content=Cupones&utm_campaign=ListaCompra_Cupones_1211"+">"+ getResources().getString(R.string.email_text_link_coupon) + "</b></a>"
				+ "<br/>" + getResources().getString(R.string.email_text_continue) + "<br/>"
				+ getResources().getString(R.string.email_text_download_ios) + " " +"<a href="+"https://itunes.apple.com/us/app/id575904971?mt=8"+">"+getResources().getString(R.string.email_text_download_click_here) + "</a>" + "<br/>"
				+ getResources().getString(R.string.email_text_download_android) + " " + "<a href="+"https://play.google.com/store/apps/details?id=com.draderen.nestlecompra"+">" + getResources().getString(R.string.email_text_download_click_here) + "</a>"
				+ "<br/>" + getResources().getString(R.string.email_text_end_bye) + ".";
		

		// couponNames is indexed by page, so currentPage must be one of the pages built in
		// onCreate.
		nestlecompraContext.shareByMail(this, null, getResources().getString(R.string.email_subject) + " " + couponNames.get(currentPage), emailText);
		
		// commit stores the value at once, so the page is available to onResume when the user
		// comes back.
		SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("CouponDetailPage", currentPage); 
		SplashActivity.NestlelistaCompraSharedPreferences_editor.commit(); 
		
	}
	
	@Override
	public void speakButtonClicked(View v)
	{
		initVoiceCommandsList();
	}
	
	/**
	 * Hides the command panel and its background and shows the microphone as off.
	 */
	public void hideSpeakLayout()
	{
		findViewById(R.id.speak_commands_layout_bg).setVisibility(View.GONE);
		speakLayout.startAnimation(hideSpeak);
		speakButton.setBackgroundResource(R.drawable.micro_button_off);
		speakLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the panel and fills its list with the coupon screen's command phrases. It then starts
	 * speech recognition 1500 ms later through a Handler on this thread.
	 */
	public void showSpeakLayout()
	{
		findViewById(R.id.speak_commands_layout_bg).setVisibility(View.VISIBLE);
		speakLayout.startAnimation(showSpeak);
		speakLayout.setVisibility(View.VISIBLE);
		speakButton.setBackgroundResource(R.drawable.micro_button_on);
		
		((TextView)findViewById(R.id.commands_title)).setTypeface(Fonts.GOTHAM_BOLD);
		
        ArrayList<String> commands = new ArrayList<String>();              
        Collections.addAll(commands, getResources().getStringArray(R.array.coupons_list_voice_commands));

        ((ListView) findViewById(R.id.commands_list)).setAdapter( new VoiceCommandListItemsAdapter(this, R.layout.cell_voice_list_commands, commands));
        
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startVoiceRecognitionActivity();
            }
        }, 1500);
	}
	
    /**
     * The panel's visibility decides the toggle: when visible, the off sound plays and the panel
     * hides; when hidden, the on sound plays and the panel shows. The activity receives the
     * player's completion callback.
     */
    public void initVoiceCommandsList(){

        if(speakLayout.getVisibility() == View.VISIBLE) {
        	mp = MediaPlayer.create(this, R.raw.off_voz_nestle);
        	mp.setOnCompletionListener(this);
        	mp.start();
        	hideSpeakLayout();
        }
        else {
        	mp = MediaPlayer.create(this, R.raw.on_voz_nestle);
        	mp.setOnCompletionListener(this);
        	mp.start();
        	showSpeakLayout();
        }
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //If Voice recognition is successful
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            //Store recognized words in ArrayList
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The panel is hidden as soon as a successful result arrives, before the phrase is
            // checked.
            hideSpeakLayout();

            // Only the top match is checked, and isVoiceCommand returns -1 when it is not one of
            // the new-list phrases.
            if(isVoiceCommand(this.getResources().getStringArray(R.array.new_list_commands),matches.get(0), resultCode, 0) != -1)
            {
            	// A new list is only offered while fewer than 40 lists exist, counted in the
            	// database, as the home screen may not be open.
            	if(nestlecompraContext.databaseLists.getListCount()<40){
        			Intent intent_new_list = new Intent(this, HomeActivity_.class);
        			// CLEAR_TOP reuses a home screen already in the task and closes the activities
        			// above it, this one included.
        			intent_new_list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intent_new_list.putExtra("showNewList", true);
        			intent_new_list.putExtra("giveAccessToList", false);
        			startActivity(intent_new_list);
        		}else{
        			say(getResources().getString(R.string.reach_max_lists));
        		}
            }
            else
            	say(getResources().getString(R.string.notfound));
        }
    }
	
	/**
	 * Starts recognition directly, without showing the panel or playing the sounds.
	 */
	public void startTalk(View v){
		startVoiceRecognitionActivity();
	}
	
	@Override
	public void onDestroy() {
		// Cleared so the static field does not keep a destroyed activity.
		shareInstance = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Stops any speech in progress so it does not go on after the screen closes.
		if (talker.isSpeaking())
			talker.stop();

		finish();
		// Called after finish so the fade applies to the exit.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
}
