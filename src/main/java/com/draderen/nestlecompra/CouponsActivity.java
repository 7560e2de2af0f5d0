/*
 * Shows the coupons held in SplashActivity.coupons in a ViewPager, four per page, with a PagerView
 * of bullets kept in step with the current page. Tapping a coupon saves the current page and the
 * coupon's overall index to shared preferences, then opens CouponsDetailsActivity. The plus
 * buttons first record the coupon index in coupon_clicked and open a three-item share menu;
 * onItemClick then shares that coupon by email, Facebook or Twitter. onResume also reacts to
 * screen and campaign extras in the launching intent. A voice panel runs speech recognition, and a
 * recognised "new list" command opens HomeActivity_.
 */
package com.draderen.nestlecompra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draderen.library.mmm.MMM;
import com.draderen.library.mmm.MMMSavedPreferences;
import com.draderen.library.sharing.FacebookLink;
import com.draderen.library.utils.GoogleShortener;
import com.draderen.nestlecompra.adapters.CouponsItemPageAdapter;
import com.draderen.nestlecompra.adapters.VoiceCommandListItemsAdapter;
import com.draderen.nestlecompra.data.Coupon;
import com.cydeza.barcodescanner.database.Fonts;
import com.draderen.nestlecompra.views.PagerView;
import com.draderen.nestlecompra.views.QuickAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CouponsActivity extends TopActivity implements QuickAction.OnActionItemClickListener {

	/**
	 * Page count worked out by CouponPagerAdapter.setup and read by its getCount and initPages. It
	 * is static, so the value last computed by any instance is the one every instance sees.
	 */
	public static int mNumFragments = 0;
	/**
	 * Set by setup to the number of coupons per page, or to DEFAULT_NUM_ITEMS when setup has no
	 * data.
	 */
	public int mNumItems = 0;
	/**
	 * Fallback values that setup uses when the coupon list or the resources are null.
	 */
	private static final int DEFAULT_NUM_FRAGMENTS = 1;
	private static final int DEFAULT_NUM_ITEMS = 4;
	/**
	 * The share menu opened by shareCoupon; onCreate assigns it, and its item order sets the
	 * positions that onItemClick switches on.
	 */
	public static QuickAction mCouponsQuickAction;
	public static ViewPager mPager;
	private CouponPagerAdapter mAdapter;
	private PagerView pagerBull;
	/**
	 * Overall coupon index, computed as page * 4 + slot (0 to 3), or -1 until a coupon or plus
	 * button has been tapped. Example: slot 3 on page 2 gives 2 * 4 + 2 = 10.
	 */
	private int coupon_clicked = -1;
	private ToggleButton speakButton;
	public FrameLayout speak_layout;
	boolean startsbyVoice = false;

	
	
	@Override
	public void onResume()
	{ 
		super.onResume();

		// To control the screen keyboard popup
		getWindow().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
				
		
		//Start showing MMMScreen If received
		int sid = getIntent().getIntExtra("mmm.screenid", 0);
		// A positive screen id opens the details screen at once and hands it the screen data.
		if (sid > 0)
		{
			//Start a session
			nestlecompraContext.startNewSession("UA-00000000-0", 30, this);
			
			//Create Activity
			Intent myIntent = new Intent(this, CouponsDetailsActivity.class);
			myIntent.putExtra("mmm.screendata", getIntent().getStringExtra("mmm.screendata"));
			// Resets the stored extra to 0 so a later onResume of this same intent does not open
			// the details screen again.
			getIntent().putExtra("mmm.screenid", 0);

			//Load Activity
			startActivity(myIntent);
		}

		//Start showing Campaign If received
		String cid = getIntent().getStringExtra("mmm.campaignid");
		// The referrer is cleared on every resume and set again only when a campaign id is
		// present, so an old campaign URL does not carry over.
		nestlecompraContext.setReferrer(null);
		if (cid != null){
			
			String url = MMM.generateCampaignUrlFromCampaignId(cid);
			
			//Add Campaign trackEvent
			nestlecompraContext.setReferrer(url);
			nestlecompraContext.trackEvent("MMMCampaignClicked", cid, MMMSavedPreferences.getMID(this), -1);
				
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate so the activity opens with a fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_coupons);
		
		//TOP MENU
		ImageButton configuration = (ImageButton) findViewById(R.id.configuration);
		configuration.setVisibility(View.INVISIBLE);
		
		ImageButton share = (ImageButton) findViewById(R.id.share);
		share.setVisibility(View.GONE);
		
		ToggleButton voiceTutorial = (ToggleButton) findViewById(R.id.voice_tutorial);
		voiceTutorial.setVisibility(View.VISIBLE);
		// Reads the coupon tutorial text aloud, then unchecks the toggle and restores its icon so
		// it acts as a plain button.
		voiceTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				nestlecompraContext.trackEvent("cupones", "ribbon", "", 1);
				
				say(getResources().getString(R.string.voice_tutorial_coupons));
				
				((ToggleButton) findViewById(R.id.voice_tutorial)).setChecked(false);
				((ToggleButton) findViewById(R.id.voice_tutorial)).setBackgroundResource(R.drawable.nuevo_icono_ayuda_por_voz);
			}
		});
		
		pagerBull = (PagerView) findViewById(R.id.pager_bull);
				
		startsbyVoice = getIntent().getBooleanExtra("startsbyVoice", false);
		
		
		//INIT SHARE QUICKACTION		
		mCouponsQuickAction = new QuickAction(this, 3);		
		
		// Items are added in the order Email, Facebook, Twitter, which gives onItemClick positions
		// 0, 1 and 2. This menu is replaced further down by one built through shareinstance.
		initActionItem(mCouponsQuickAction, getResources().getString(R.string.Email), getResources().getDrawable(R.drawable.mail_icon_menu_cupones));
		initActionItem(mCouponsQuickAction, getResources().getString(R.string.Facebook), getResources().getDrawable(R.drawable.submenu_redes_sociales_faacebook_icon));
		initActionItem(mCouponsQuickAction, getResources().getString(R.string.Twitter), getResources().getDrawable(R.drawable.submenu_redes_sociales_twitter_icon));		
		
		mCouponsQuickAction.setOnActionItemClickListener(this);
		
		mAdapter = new CouponPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin(16);		
		
		// Rounds up to whole pages of four, as setup does. Example: 9 coupons gives 9 / 4 = 2
		// pages, and the remainder 1 adds a third. SplashActivity.coupons must be non-null here.
		int numPages = SplashActivity.coupons.size()/4;
		if(SplashActivity.coupons.size()%4>0)
			numPages++;
		
		for(int i=0;i<numPages;i++)
		{
			// Only the first bullet is created with true.
			pagerBull.increaseItemsCount(i==0);
		}
		
		// couponClicked saves the page before opening the details screen and onBackPressed resets
		// it to 0, so coming back from a detail view restores the same page.
		int page = SplashActivity.NestlelistaCompraSharedPreferences.getInt("couponLastPage", 0);
		pagerBull.setSelectedIndex(page);
		mPager.setCurrentItem(page);
		// Only page selection matters here; it moves the bullet highlight to the new page.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				pagerBull.setSelectedIndex(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// This rebuilt menu, with the same three items in the same order, is the one that
		// shareCoupon shows and whose clicks reach onItemClick.
		mCouponsQuickAction = new QuickAction(this, 3);		

		shareinstance.initActionItem(mCouponsQuickAction, getResources().getString(R.string.Email), getResources().getDrawable(R.drawable.mail_icon_menu_cupones));
		shareinstance.initActionItem(mCouponsQuickAction, getResources().getString(R.string.Facebook), getResources().getDrawable(R.drawable.submenu_redes_sociales_faacebook_icon));
		shareinstance.initActionItem(mCouponsQuickAction, getResources().getString(R.string.Twitter), getResources().getDrawable(R.drawable.submenu_redes_sociales_twitter_icon));		
		
		mCouponsQuickAction.setOnActionItemClickListener(this);
		
		
		
		//SPEAK
		speak_layout = (FrameLayout) findViewById(R.id.speak_commands_layout);
		
		speakButton = (ToggleButton) findViewById(R.id.speakButton);
		
		// Commits any pending preference edits.
		if (SplashActivity.NestlelistaCompraSharedPreferences_editor != null)
			SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();		
	}
	
	/**
	 * Maps the plus button of slot 1 to 4 on the current page to the coupon index, and sets where
	 * the menu opens and which animation it uses. Slots 1 and 2 (top row) pass false and use top
	 * animations; slots 3 and 4 pass true and use bottom ones. If the view matches no slot,
	 * coupon_clicked is left as it was and grow_from_top is used.
	 */
	public void shareCoupon(View src){

		int direction = R.anim.grow_from_top;
		
		if(src.getId() == R.id.plus_coupon_small1)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 0; 
			mCouponsQuickAction.setSubmenuPositionTop(false, 1);
			direction = R.anim.home_quickaction_top_left;
		}
		else if(src.getId() == R.id.plus_coupon_small2)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 1; 
			mCouponsQuickAction.setSubmenuPositionTop(false, 2);
			direction = R.anim.home_quickaction_top_right;
		}
		else if(src.getId() == R.id.plus_coupon_small3)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 2; 
			mCouponsQuickAction.setSubmenuPositionTop(true, 3);
			direction = R.anim.home_quickaction_bottom_left;
		}
		else if(src.getId() == R.id.plus_coupon_small4)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 3; 
			mCouponsQuickAction.setSubmenuPositionTop(true, 4);
			direction = R.anim.home_quickaction_bottom_right;
		}
		mCouponsQuickAction.show (src, direction);
	}
	
	/**
	 * Jumps to the first page and moves the bullets with it.
	 */
	public void logoPressed(View src){

		mPager.setCurrentItem(0);
		pagerBull.setSelectedIndex(0);
	}
	
	/**
	 * Shares the coupon last chosen through shareCoupon. The title and image come from the
	 * fragment of the current page, looked up with coupon_clicked.
	 */
	@Override
	public void onItemClick(int pos) {
		switch(pos){
		
		case 0:

			//GOOGLE ANALYTICS TRACKING ACTION
			nestlecompraContext.trackEvent("cupones", "cupon +", "enviar cupon por email", 1);
	
			// Builds an HTML body holding the coupon title, a link to the coupon page and links to
			// the app in both stores.
			String message = getResources().getString(R.string.email_text_hello)+"<br/>"+
							 getResources().getString(R.string.email_text)+" "+
					 		 ((CouponsItemPageAdapter)(mAdapter.getItem(mPager.getCurrentItem()))).getCouponTitle(coupon_clicked)+" "+
					 		 getResources().getString(R.string.email_text_cont)+
							"<br/><b><a href="+
							 "http://www.coupons.example/promociones/cupones/Pages/default.aspx?utm_source=APP_ListaCompra&utm_medium=Banner&utm_content=Cupones&utm_campaign=ListaCompra_Cupones_1211"+">"+
							 getResources().getString(R.string.email_text_link_coupon)+"</b></a>"+
							 "<br/>"+
							 getResources().getString(R.string.email_text_continue)+"<br/>"+
							 getResources().getString(R.string.email_text_download_ios)+" "+
							 "<a href="+
							 "https://itunes.apple.com/us/app/id575904971?mt=8"+">"+
							 getResources().getString(R.string.email_text_download_click_here)+"</a>"+
							 "<br/>"+
							 getResources().getString(R.string.email_text_download_android)+" "+
							 "<a href="+
						 "https://play.google.com/store/apps/details?id=com.draderen.nestlecompra"+">"+
						 getResources().getString(R.string.email_text_download_click_here)+"</a>"+
							 "<br/>"+
						getResources().getString(R.string.email_text_end_bye)+".";
			
			// The subject is the email subject string followed by the coupon title.
			nestlecompraContext.shareByMail(this,
											null,
											getResources().getString(R.string.email_subject)+" "+ ((CouponsItemPageAdapter)(mAdapter.getItem(mPager.getCurrentItem()))).getCouponTitle(coupon_clicked),
											message);				
			break;

		case 1:

			//GOOGLE ANALYTICS TRACKING ACTION	
			nestlecompraContext.trackEvent("cupones", "cupon +", "enviar cupon por FB", 1);
	
			// The Facebook post carries the coupon image and one link to the coupon page.
			String image = ((CouponsItemPageAdapter)(mAdapter.getItem(mPager.getCurrentItem()))).getCouponImage(coupon_clicked);
			
			Vector<FacebookLink> links = new Vector<FacebookLink>(1);
			links.add( new FacebookLink(getString(R.string.found), getString(R.string.here), "http://www.coupons.example/promociones/cupones/Pages/default.aspx?utm_source=APP_ListaCompra&utm_medium=Banner&utm_content=Cupones&utm_campaign=ListaCompra_Cupones_1211"));
			
			nestlecompraContext.shareByFacebook(this,
												image,
												getResources().getString(R.string.share_coupon),
												links);
			break;

		case 2:

			//GOOGLE ANALYTICS TRACKING ACTION
			nestlecompraContext.trackEvent("cupones", "cupon +", "enviar cupon por TW", 1);
			
			// The URL shortener is a network call, so it runs in a background task and the tweet
			// is posted when the task finishes.
			ShortURLTask surlt = new ShortURLTask(this);
			surlt.execute();
			
			break;
		}
	}
	
	/**
	 * doInBackground stores the shortened URL in coupon_short_url and returns null. onPostExecute
	 * ignores its argument and reads that field, which works because it runs on the main thread
	 * only after doInBackground has finished.
	 */
	public class ShortURLTask extends AsyncTask<Void,Void,String> {
		  
		Activity activity;
		String coupon_short_url;
		
	  public ShortURLTask(Activity activity){
	      this.activity=activity;
	  }
	      
	  @Override
	  protected String doInBackground(Void... params) {
		  
		  coupon_short_url = GoogleShortener.shorten("http://www.coupons.example/promociones/cupones/Pages/default.aspx?utm_source=APP_ListaCompra&utm_medium=Banner&utm_content=Cupones&utm_campaign=ListaCompra_Cupones_1211");
	    
	      return null;
	  }

	  @Override
	  protected void onPostExecute(String feed) {
		  
		  // The tweet text is the share text, the "found" string, " en " and the short URL.
		  String twitter_text = getResources().getString(R.string.share_coupon)+" "+
				  				getResources().getString(R.string.found)+" en "+
				  				coupon_short_url;
		  
		  	nestlecompraContext.shareByTwitter(CouponsActivity.this,
  			twitter_text);
	  }
	  
	}

	
	/**
	 * Each slot has seven tappable views (layout, two prices, image, title, inner price layout and
	 * button), and every one of them maps to the same slot index.
	 */
	public void couponClicked(View src){
		
		if(src.getId() == R.id.coupon1_layout || src.getId() == R.id.price_big1 || src.getId() == R.id.price_small1 
				|| src.getId() == R.id.product_image1 || src.getId() == R.id.product_title1
				|| src.getId() == R.id.price_in_layout1 || src.getId() == R.id.coupon_clicked_btn1)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 0; 	
		}
		else if(src.getId() == R.id.coupon2_layout || src.getId() == R.id.price_big2 || src.getId() == R.id.price_small2 
				|| src.getId() == R.id.product_image2 || src.getId() == R.id.product_title2
				|| src.getId() == R.id.price_in_layout2 || src.getId() == R.id.coupon_clicked_btn2)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 1;
		}
		else if(src.getId() == R.id.coupon3_layout || src.getId() == R.id.price_big3 || src.getId() == R.id.price_small3 
				|| src.getId() == R.id.product_image3 || src.getId() == R.id.product_title3
				|| src.getId() == R.id.price_in_layout3 || src.getId() == R.id.coupon_clicked_btn3)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 2;
		}
		else if(src.getId() == R.id.coupon4_layout || src.getId() == R.id.price_big4 || src.getId() == R.id.price_small4 
				|| src.getId() == R.id.product_image4 || src.getId() == R.id.product_title4
				|| src.getId() == R.id.price_in_layout4 || src.getId() == R.id.coupon_clicked_btn4)
		{
			coupon_clicked = (mPager.getCurrentItem()*4) + 3;
		}
		
		//GOOGLE ANALYTICS TRACKING ACTION
		nestlecompraContext.trackEvent("cupones", "cupon detalle", "", 1);

		
		// Saves the current page so this screen reopens on it when the user comes back from the
		// details screen.
		if (SplashActivity.NestlelistaCompraSharedPreferences_editor != null){
			SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("couponLastPage", mPager.getCurrentItem());
			SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
		}
		// The details screen is started without extras; the chosen index is stored only in the
		// CouponDetailPage preference.
		SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("CouponDetailPage", coupon_clicked);
		SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
		Intent intentProductDetail = new Intent(this,CouponsDetailsActivity.class);
		startActivity(intentProductDetail);
	}
	
	/** Coupon Adapter (el adapter de cupones se utiliza a nivel de Item por lo cual se tiene que tener este adapter) **/
	class CouponPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Holds one fragment per page. getItem returns these stored instances instead of creating
		 * new ones, so onItemClick can cast the current page's fragment and query it.
		 */
		public List<Fragment> pages = new ArrayList<Fragment>();

		/**
		 * setup has to run before initPages, because initPages loops up to the mNumFragments value
		 * that setup computes.
		 */
		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
			
			//Set up page items
			setup(SplashActivity.coupons,getResources());
			
			//Inits the pages
			initPages();
		}

		public Fragment getItem(int index) {
			return pages.get(index);
		}
		
		private void initPages() {
			pages = new ArrayList<Fragment>(); 
			// Each page fragment gets its page index and its own freshly inflated pager view.
			for ( int i = 0; i < mNumFragments; i++ )
				pages.add( new com.draderen.nestlecompra.adapters.CouponsItemPageAdapter( CouponsActivity.this, i, getLayoutInflater().inflate(R.layout.view_coupons_pager, null) ) );
				
		}

		public int getCount() {
			return mNumFragments;
		}

		/**
		 * Setup Pages from List 
		 */
		void setup(List<Coupon> coupons_list, Resources res)
		{
			// With no list or resources, the pager falls back to one page of four.
			if (coupons_list == null || res == null )
			{
				mNumFragments = DEFAULT_NUM_FRAGMENTS;
				mNumItems = DEFAULT_NUM_ITEMS;			
				return;
			}
			
			int rows = 2, cols = 2;
			int perPage = rows * cols;
			
			//Calculate fragments
			int size = coupons_list.size();
			int fragments = size / perPage;
			// Rounds the page count up. Example: 0 coupons gives 0 pages and 5 coupons gives 2.
			mNumFragments = (size % perPage != 0) ? (fragments + 1) : fragments;
			mNumItems = perPage;
		}
	}
	
	@Override
	public void speakButtonClicked(View src){
		
		// Opens or closes the voice panel depending on whether it is visible now.
		initVoiceCommandsList();
	}
	
	/**
	 * Hides the backdrop and the panel, runs the hide animation and switches the mic icon off.
	 */
	public void hideSpeakLayout(){
				
		findViewById(R.id.speak_commands_layout_bg).setVisibility(View.GONE);
		speak_layout.startAnimation(hideSpeak);
		speakButton.setBackgroundResource(R.drawable.micro_button_off);
		speak_layout.setVisibility(View.GONE);
	}
	
	public void showSpeakLayout(){
		
		// Stops any speech in progress before the panel opens and listening starts.
		if (talker!=null){
			talker.stop();
		}
			
		findViewById(R.id.speak_commands_layout_bg).setVisibility(View.VISIBLE);
		speak_layout.startAnimation(showSpeak);
		speak_layout.setVisibility(View.VISIBLE);
		speakButton.setBackgroundResource(R.drawable.micro_button_on);
		((TextView)findViewById(R.id.commands_title)).setTypeface(Fonts.GOTHAM_BOLD);

		VoiceCommandListItemsAdapter listadaptor;
		ListView commands_list = (ListView)findViewById(R.id.commands_list);

		ArrayList<String> list_commands = new ArrayList<String>();
		// Loads the commands listed in the panel from the coupon voice-command string array.
		Collections.addAll(list_commands,getResources().getStringArray(R.array.coupons_list_voice_commands));
		
		listadaptor = new VoiceCommandListItemsAdapter(this, R.layout.cell_voice_list_commands, list_commands);
		commands_list.setAdapter(listadaptor);
		
		(new Handler()).postDelayed( new Runnable(){@Override public void run() { startVoiceRecognitionActivity();}}, 1500 ); 
	}
	
	/**
	 * Plays the off sound and hides the panel when it is visible; otherwise plays the on sound and
	 * shows it. Each press toggles the state, and this activity is set as the MediaPlayer's
	 * completion listener.
	 */
	public void initVoiceCommandsList(){
	
		if (speak_layout.getVisibility() == View.VISIBLE){

			mp = MediaPlayer.create(this, R.raw.off_voz_nestle);
			mp.setOnCompletionListener(this);
			mp.start();

			hideSpeakLayout();
		}
		else
		{
			mp = MediaPlayer.create(this, R.raw.on_voz_nestle);
			mp.setOnCompletionListener(this);
			mp.start();
		
			showSpeakLayout();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {        
		// Only successful results for REQUEST_CODE are handled. Entry 0 of EXTRA_RESULTS is
		// the recognizer's best match.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);					
			
			// A result other than -1 means the best match is one of the "new list" commands.
			// matches must hold at least one entry.
			if(isVoiceCommand(getResources().getStringArray(R.array.new_list_commands), matches.get(0), resultCode, 0) != -1)
			{
				// New lists are allowed only while fewer than 40 lists exist; otherwise the limit
				// message is spoken.
				if(nestlecompraContext.databaseLists.getListCount() < 40)
				{
					hideSpeakLayout();

					Intent intent_new_list = new Intent(this, HomeActivity_.class);
					// With CLEAR_TOP, if HomeActivity_ is already in the task, the activities
					// above it are closed and it receives the new-list extras.
					intent_new_list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent_new_list.putExtra("showNewList", true);
					intent_new_list.putExtra("giveAccessToList", false);
					startActivity(intent_new_list);				
				}
				else
				{
					say(getResources().getString(R.string.reach_max_lists));
				}
			}
			else
			{
				// Spoken when the recognised phrase matches none of the new-list commands.
				say(getResources().getString(R.string.notfound));
			}
		}
	}
	
	public void startTalk(View v){

		// Starts listening straight away, without the panel and sounds used by speakButtonClicked.
		startVoiceRecognitionActivity();
	}
	
	@Override 
	public void onBackPressed() {
		
		//Prevents to continue spoken by TTS if the screen was closed.
		if ( talker.isSpeaking() )
		    talker.stop();
		
		// Resets the saved page so the next time the coupon screen opens it starts on the first
		// page.
		if (SplashActivity.NestlelistaCompraSharedPreferences_editor != null){
			SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("couponLastPage", 0);
			SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
		}
		
		finish();
		// Applies the same fade as on entry when the screen closes.
		CouponsActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
