/*
 * Shows one page of a coupon pager: up to four coupon cards, each with an image, a title and an
 * amount split into a whole part and a two-digit part, read from the coupons database starting at
 * the page's first row. Widgets must exist before data is bound, so initViews finds and styles
 * every widget and then calls initCouponData. That method fills the slots from a cursor and hides
 * cards the page does not use. The three-argument constructor binds at once into a view the caller
 * supplies. When the system recreates the fragment through the empty constructor, onCreateView
 * finds no context and restarts CouponsActivity. getCouponTitle and getCouponImage read one column
 * of an absolute row.
 */
package com.draderen.nestlecompra.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderen.imageloader.ImageLoader;
import com.draderen.library.data.DeviceInfo;
import com.draderen.nestlecompra.CouponsActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.data.Coupon;
import com.cydeza.barcodescanner.database.Fonts;

@SuppressLint("ValidFragment")
public class CouponsItemPageAdapter extends Fragment{
	
	/**
	 * Widgets numbered 1 to 4 belong to the four card slots in order, filled from cursor rows
	 * currentPage*4 up to currentPage*4+3.
	 */
	private RelativeLayout coupon1_layout,coupon2_layout,coupon3_layout,coupon4_layout;
	private LinearLayout parent_bottom_lists_layout;
	private TextView product_title1,product_title2,product_title3,product_title4,
					 price_big1,price_big2,price_big3,price_big4,
					 price_small1,price_small2,price_small3,price_small4;
	private ImageView product_image1,product_image2,product_image3,product_image4;
	/**
	 * Zero-based page index; this page's first coupon is cursor row currentPage*4.
	 */
	public int   currentPage=0;
	private Context context;
	private View view;
	private ImageLoader imageLoader;
	
	/**
	 * Used when the system recreates the fragment; context stays null, which onCreateView detects.
	 */
	public CouponsItemPageAdapter(){
		
	}
	
	/**
	 * view must already hold the pager layout, because initViews looks widgets up in it straight
	 * away.
	 */
	public CouponsItemPageAdapter(Context context,int current_page,View view) {
		this.context=context;
		this.currentPage=current_page;
		this.view=view;
		initViews();
        
        // initCouponData creates its own ImageLoader for each coupon and stores it here, so this
        // assignment replaces the last loader made during binding.
        this.imageLoader=new ImageLoader(context);
	}
	
	public void initViews(){
		parent_bottom_lists_layout=(LinearLayout)view.findViewById(R.id.parent_bottom_lists_layout);
		// The margin set below is 80 dp scaled by screen density, e.g. 160 px at a density of 2.0.
		// The changed params are then set back so the layout applies them.
		LinearLayout.LayoutParams parent_bottom_lists_params=(LinearLayout.LayoutParams)parent_bottom_lists_layout.getLayoutParams();
		// keep the coupon rows clear of the bottom menu
		parent_bottom_lists_params.bottomMargin=(int) (80.0F*DeviceInfo.screenDensity);
		parent_bottom_lists_layout.setLayoutParams(parent_bottom_lists_params);
		
        coupon1_layout=(RelativeLayout)view.findViewById(R.id.coupon1_layout);
        coupon2_layout=(RelativeLayout)view.findViewById(R.id.coupon2_layout);
        coupon3_layout=(RelativeLayout)view.findViewById(R.id.coupon3_layout);
        coupon4_layout=(RelativeLayout)view.findViewById(R.id.coupon4_layout);
        
        product_image1=(ImageView)view.findViewById(R.id.product_image1);
        product_image2=(ImageView)view.findViewById(R.id.product_image2);
        product_image3=(ImageView)view.findViewById(R.id.product_image3);
        product_image4=(ImageView)view.findViewById(R.id.product_image4);
        
        price_big1=(TextView)view.findViewById(R.id.price_big1);
        price_big2=(TextView)view.findViewById(R.id.price_big2);
        price_big3=(TextView)view.findViewById(R.id.price_big3);
        price_big4=(TextView)view.findViewById(R.id.price_big4);
        
        price_small1=(TextView)view.findViewById(R.id.price_small1);
        price_small2=(TextView)view.findViewById(R.id.price_small2);
        price_small3=(TextView)view.findViewById(R.id.price_small3);
        price_small4=(TextView)view.findViewById(R.id.price_small4);
 		
		product_title1=(TextView)view.findViewById(R.id.product_title1);
		product_title2=(TextView)view.findViewById(R.id.product_title2);
		product_title3=(TextView)view.findViewById(R.id.product_title3);
		product_title4=(TextView)view.findViewById(R.id.product_title4);
		
 		product_title1.setTypeface(Fonts.GOTHAM_BOLD);
 		product_title2.setTypeface(Fonts.GOTHAM_BOLD);
 		product_title3.setTypeface(Fonts.GOTHAM_BOLD);
 		product_title4.setTypeface(Fonts.GOTHAM_BOLD);
 		
 		price_big1.setTypeface(Fonts.GOTHAM_BOLD);
 		price_big2.setTypeface(Fonts.GOTHAM_BOLD);
 		price_big3.setTypeface(Fonts.GOTHAM_BOLD);
 		price_big4.setTypeface(Fonts.GOTHAM_BOLD);
           		
 		((TextView)view.findViewById(R.id.comma1)).setTypeface(Fonts.GOTHAM_BOLD);
 		((TextView)view.findViewById(R.id.comma2)).setTypeface(Fonts.GOTHAM_BOLD);
 		((TextView)view.findViewById(R.id.comma3)).setTypeface(Fonts.GOTHAM_BOLD);
 		((TextView)view.findViewById(R.id.comma4)).setTypeface(Fonts.GOTHAM_BOLD); 		
 		
 		price_small1.setTypeface(Fonts.GOTHAM_BOLD);
 		price_small2.setTypeface(Fonts.GOTHAM_BOLD);
 		price_small3.setTypeface(Fonts.GOTHAM_BOLD);
 		price_small4.setTypeface(Fonts.GOTHAM_BOLD);
        
 		// Binding runs last, after every slot's widgets are found and styled.
 		initCouponData(currentPage,context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflates a fresh layout each time, so even a fragment built with the three-argument
		// constructor is looked up and bound again into this new view.
		view=inflater.inflate(R.layout.view_coupons_pager, null);
		
		// recreated by the system without a context: restart the coupons screen
        if (getActivity() != null && context == null) {
    		context = getActivity().getApplicationContext();
    		getActivity().finish();
    		Intent i = new Intent(context, CouponsActivity.class);
    		
    		// CLEAR_TOP with SINGLE_TOP reuses a CouponsActivity already in the task and drops the
    		// activities above it, instead of stacking a new one.
    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
    				   Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	    
    	    startActivity(i);
        }
        
        initViews();
        
		return view;
	}
	
	/**
	 * Takes View visibility constants for slots 1 to 4 in order. INVISIBLE keeps a hidden card's
	 * space, so the cards that are shown stay in place.
	 */
	public void setListLayoutsVisibility(int visibility1stlist,int visibility2ndlist,int visibility3thlist,int visibility4thlist){
		coupon1_layout.setVisibility(visibility1stlist);
		coupon2_layout.setVisibility(visibility2ndlist);
		coupon3_layout.setVisibility(visibility3thlist);
		coupon4_layout.setVisibility(visibility4thlist);		
	}
	
	public View initCouponData(int page,Context context){
        Cursor c=CouponsActivity.nestlecompraContext.databaseCoupons.getAllCoupons();
        int NUM_ITEMS=4;
        Coupon coupon;
        int j=0;
    	// Page 2 starts at row 8; if that row does not exist, moveToPosition fails and no slot is
    	// filled.
    	int i=page*NUM_ITEMS;
    	if(c!=null){
	    	if(c.moveToPosition(i)){
	    		// Reads at most four rows. The loop ends when the cursor runs out or j reaches
	    		// NUM_ITEMS, so j%NUM_ITEMS equals j here.
	    		do{		    			
	    			coupon=new Coupon(c.getString(0),c.getString(1), c.getString(4), c.getString(3), -1, c.getInt(2));
	    			imageLoader=new ImageLoader(context);
	    			switch (j%NUM_ITEMS) {
		    			case 0:
		    				product_title1.setText(coupon.title);
		    				// Integer division and remainder by 100 split the discount: 1250 shows
		    				// 12 and 50, while 305 shows 3 and, after padding, 05, with the euro
		    				// string after the small part.
		    				price_big1.setText(coupon.discount/100+"");
		    				imageLoader.DisplayImage(coupon.big_image_url, product_image1, null);
		    				price_small1.setText(getFormattedSmallText(""+coupon.discount%100)+context.getResources().getString(R.string.euro));	
		    				((TextView)view.findViewById(R.id.comma1)).setText(",");
		    				break;
		    			case 1:
		    				product_title2.setText(coupon.title);
		    				imageLoader.DisplayImage(coupon.big_image_url, product_image2, null);
		    				price_big2.setText(coupon.discount/100+"");
		    				price_small2.setText(getFormattedSmallText(""+coupon.discount%100)+context.getResources().getString(R.string.euro));
		    				((TextView)view.findViewById(R.id.comma2)).setText(",");
		    				break;
		    			case 2:
		    				product_title3.setText(coupon.title);
		    				imageLoader.DisplayImage(coupon.big_image_url, product_image3, null);
		    				price_big3.setText(coupon.discount/100+"");
		    				price_small3.setText(getFormattedSmallText(""+coupon.discount%100)+context.getResources().getString(R.string.euro));
		    				((TextView)view.findViewById(R.id.comma3)).setText(",");
		    				break;
		    			case 3:
		    				product_title4.setText(coupon.title);
		    				imageLoader.DisplayImage(coupon.big_image_url, product_image4, null);
		    				price_big4.setText(coupon.discount/100+"");
		    				price_small4.setText(getFormattedSmallText(""+coupon.discount%100)+context.getResources().getString(R.string.euro));
		    				((TextView)view.findViewById(R.id.comma4)).setText(",");
		    				break;
	    			}
	    			j++;
	    			
	    		}while (c.moveToNext() && j<NUM_ITEMS);
                c.close();
	        }
	    	
    	}
    	
    	// totalItems is the count of all coupons; it decides how full the last page is and which
    	// page-zero case applies below.
    	int totalItems=c.getCount();
    	c.close();
    	int slotsOnLastPage=0;
    	
    	// Page zero with one to four coupons takes the else branch; every other case goes through
    	// the last-page remainder.
    	if(page>0 || totalItems<=0 || totalItems>4){
    		
	    	// Only the last page can be partly filled: with 10 coupons on 3 pages it shows 10 % 4
	    	// = 2 slots. Other pages keep slotsOnLastPage at 0 and show all four.
	    	if(page==CouponsActivity.mNumFragments-1){
	    		slotsOnLastPage=totalItems%NUM_ITEMS;
	    	}
            switch (slotsOnLastPage) {
	    		case 0:
	    			// Remainder 0 covers a full page and also an empty table; the empty table
	    			// hides every card.
	    			if(totalItems==0){
	    				setListLayoutsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
	        		}else{
	        			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
	        		}
	    			break;
	    		case 1:
	    			setListLayoutsVisibility(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
	    			break;
	    		case 2:
	    			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
	    			break;
	    		case 3:
	    			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
	    			break;
	    			
	    		default:
	    			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
	    	}
    	
    	}else{
    		
    		// Page zero with 1 to 4 coupons shows the first totalItems cards, e.g. 3 coupons show
    		// slots 1 to 3.
    		if(totalItems==4){
    			
    			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
    		
    		}else{
    			
    			switch (totalItems) {
		      		case 1:
		      			setListLayoutsVisibility(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
		      			break;
		      		case 2:
		      			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		      			break;
		      		case 3:
		      			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		      			break;				    		
		      		default:
		      			setListLayoutsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
    			}
    		}
    	
    		
    	}
    	
    	return view;
	}

	/**
	 * Opens a new cursor over all coupons on each call and returns column 0 of the absolute row
	 * position, not a page-relative index. The finally block closes the cursor after the value is
	 * read. A null cursor or an out-of-range position returns an empty string.
	 */
	public String getCouponTitle(int position){
		Cursor c=CouponsActivity.nestlecompraContext.databaseCoupons.getAllCoupons();
		if(c!=null){
			if(c.moveToPosition(position)){
	    			try { return c.getString(0); } finally { c.close(); }
			}		
			c.close();
		}
		return "";
	}
	
	/**
	 * Works like getCouponTitle but reads column 4 of the row.
	 */
	public String getCouponImage(int position){
		Cursor c=CouponsActivity.nestlecompraContext.databaseCoupons.getAllCoupons();
		if(c!=null){
			if(c.moveToPosition(position)){
	    			try { return c.getString(4); } finally { c.close(); }
			}		
			c.close();
		}
		return "";
	}
	
	/**
	 * Puts a zero before one-digit text, so "5" becomes "05".
	 */
	public String getFormattedSmallText(String text){
		// Remainders below 10 come out as one digit, so only one-character text gets the zero; 10
		// to 99 pass through unchanged.
		if(text.length()==1){
			return "0"+text;
		}
		return text;
	}
}
