/*
 * Feeds a list with two row kinds, product rows and category header rows, both built from ListItem
 * entries in items. getView reuses convertView through a holder kept in the view tag, so each call
 * must reset every visual property a previous item may have left. Category backgrounds are loaded
 * once per bgColor name, resized and kept in categoriesBgs for later rows. A tap on any row
 * commits finishActivity=false to the shared preferences editor held by SplashActivity, then asks
 * HomeActivity to animate to the page whose list name matches listName.
 */
package com.draderen.nestlecompra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draderen.nestlecompra.HomeActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.SplashActivity;
import com.cydeza.barcodescanner.database.Fonts;
import com.draderen.nestlecompra.data.ListItem;
import com.draderen.nestlecompra.utils.Item;
import com.draderen.nestlecompra.utils.STROKE_VALUES;
import com.draderen.nestlecompra.views.DragStrikeableTextFitTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeListItemAdapter extends ArrayAdapter<Item>{

	private Context context; 
	private ArrayList<Item> items;
	private LayoutInflater vi;
	private int layoutCat,layoutProd;
	private String listName;
	
	/**
	 * Cache keyed by the drawable resource name in ListItem.bgColor and shared by all category
	 * rows of this adapter, so each name is resolved and resized once.
	 */
	private final Map<String,Drawable> categoriesBgs = new HashMap<String,Drawable>(); 

	private static final int PRODUCT_VIEW_TYPE = 0;
	private static final int CATEGORY_VIEW_TYPE = 1;

	/**
	 * Grey 75,75,75 at alpha 180 of 255, about 70% opaque.
	 */
	private static final int CATEGORY_TEXT_COLOR = Color.argb(180, 75, 75, 75);

	float oldTouch;

	public HomeListItemAdapter(Context context,String name,ArrayList<Item> items, int layout_cat, int layout_prod) {
		super(context, 0, items); 
		this.context = context;
		this.items = items;
		this.layoutCat = layout_cat;
		this.layoutProd = layout_prod;
		this.listName = name;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * getCount, getItemViewType and getView read this field, so the new list shows on the next
	 * redraw; this method does not call notifyDataSetChanged itself.
	 */
	public void setItems(ArrayList<Item> new_items){
		this.items = new_items;
	}

	@Override
	public int getCount() {
		return items.size(); 
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type constants 0 and 1, since a ListView keeps one recycling pool per
		// type and expects every type to be below this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Item i = items.get(position);
		// Every entry must be a ListItem or this cast throws; isCategory alone picks the row kind.
		return ((ListItem)i).isCategory ? CATEGORY_VIEW_TYPE : PRODUCT_VIEW_TYPE;
	};

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Item i = items.get(position);
		final int viewType = getItemViewType(position);
		final ListItem item = (ListItem)i;
		View v = convertView; 
		final ProductsHolder holderProducts;
		CategoriesHolder	 holderCategories; 
		switch (viewType) {
		case PRODUCT_VIEW_TYPE:	
			// convertView comes only from the pool of the same type, so a recycled product row
			// carries a ProductsHolder tag.
			if (convertView == null) {
				v = vi.inflate(layoutProd, null);
				v.setBackgroundColor(Color.TRANSPARENT);
				holderProducts = new ProductsHolder();
				holderProducts.productName = (DragStrikeableTextFitTextView) v.findViewById(R.id.product_name);
				holderProducts.productQuantity = (TextView) v.findViewById(R.id.product_quantity);
				v.setTag(holderProducts);
			} else {
				holderProducts = (ProductsHolder) v.getTag();
			}
			// Both branches set colour and the strike-through flag because a recycled row may
			// still show the state of the item it held before.
			if (item.getStrokedValue() == STROKE_VALUES.DONE.getStrokeValue()) {
				holderProducts.productName.setTextColor(Color.parseColor("#bababa"));
				// OR sets only the strike-through bit and AND with its complement clears only that
				// bit, leaving the other paint flags as they were.
				holderProducts.productName.setPaintFlags(holderProducts.productName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holderProducts.productQuantity.setTextColor(Color.parseColor("#bababa"));
			}else{
				holderProducts.productName.setTextColor(Color.parseColor("#645959"));
				holderProducts.productName.setPaintFlags(holderProducts.productName.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holderProducts.productQuantity.setTextColor(Color.parseColor("#645959"));
			}

			holderProducts.productName.setText(" "+item.getName());
			holderProducts.productName.setTypeface(Fonts.JOURNAL);
			holderProducts.productQuantity.setTypeface(Fonts.GOTHAM_BOOK);
			holderProducts.productQuantity.setText(String.valueOf(item.getQuantity()));


			// Set on every bind rather than only at inflation; the handler uses only the
			// adapter-wide listName, so which item the row holds does not matter.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("finishActivity", false);
					SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
					// The page index is looked up by name when the tap happens, not when the row
					// was drawn.
					int listPosition = HomeActivity.shareInstance.mAdapter.getCurrentItems().getListPosition(listName);
					HomeActivity.shareInstance.initAnimation(listPosition);
				}
			});

			break;

		case CATEGORY_VIEW_TYPE:

			if (convertView == null) {
				v = vi.inflate(layoutCat, null);
				// Category headers are made not long-clickable, so only plain taps reach them.
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				holderCategories = new CategoriesHolder();
				holderCategories.categoryName = (TextView) v.findViewById(R.id.header_text);
				v.setTag(holderCategories);

				// Attached once per inflated header; recycled headers keep it, which works because
				// it depends only on listName.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("finishActivity", false);
						SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
						int listPosition = HomeActivity.shareInstance.mAdapter.getCurrentItems().getListPosition(listName);
						HomeActivity.shareInstance.initAnimation(listPosition);
					}
				});
			} else {
				holderCategories = (CategoriesHolder) v.getTag();
			}



			if (!categoriesBgs.containsKey(item.bgColor)) {
				// getIdentifier turns the name in bgColor into a drawable id in this app's package
				// at run time.
				int resID = context.getResources().getIdentifier("drawable/" + item.bgColor, null, context.getPackageName());
				Drawable d = context.getResources().getDrawable(resID);
				// Keeps the drawable's own width and sets the height to 15 through
				// HomeActivity.resize; the resized copy is what gets cached.
				d = HomeActivity.resize(context.getResources(),d,d.getIntrinsicWidth(),15);
				categoriesBgs.put(item.bgColor, d);
			}

			holderCategories.categoryName.setText(item.getName().toUpperCase());
			holderCategories.categoryName.setTextColor(CATEGORY_TEXT_COLOR);
			holderCategories.categoryName.setTypeface(Fonts.GOTHAM_MEDIUM);
			Drawable bg = categoriesBgs.get(item.bgColor);
			// Every header with the same bgColor gets the same cached Drawable instance.
			holderCategories.categoryName.setBackgroundDrawable(bg);
			break;

		default:
			break;
		}

		return v;
	}

	/**
	 * Holders keep the looked-up child views so a recycled row skips findViewById.
	 */
	static class ProductsHolder{
		DragStrikeableTextFitTextView productName;
		TextView productQuantity; 
	}

	static class CategoriesHolder{
		TextView categoryName; 
	}

}
