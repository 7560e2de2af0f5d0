/*
 * Feeds the rows of one shopping list, products and category headers, and applies the list's
 * edits: marking a product done or not done, moving, dropping and removing entries. getView
 * inflates a new row on every call and tags it with its position as a string. State is shared with
 * ProductsListActivity through static fields: clickedItem picks the entry for getSelectedItemName
 * and getCurrentProduct, and the quick action menus are shown from here. Edits to items are
 * written back through the activity's databaseLists, which stores each product's state and the
 * whole order.
 */
package com.draderen.nestlecompra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderen.library.utils.AlertUtils;
import com.draderen.nestlecompra.ProductsListActivity;
import com.draderen.nestlecompra.R;
import com.cydeza.barcodescanner.database.Fonts;
import com.draderen.nestlecompra.data.ListItem;
import com.draderen.nestlecompra.utils.Item;
import com.draderen.nestlecompra.utils.STROKE_VALUES;
import com.draderen.nestlecompra.views.DragStrikeableTextFitTextView;
import com.draderen.nestlecompra.views.QuickAction;
import com.draderen.nestlecompra.views.TouchListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductListAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;
	private int layoutCat, layoutProd;
	String listName;

	/**
	 * These hold the views of the product row most recently built by getView; getProductText and
	 * doneItem act on those views, not on a row chosen by position.
	 */
	RelativeLayout product_list_row_layout;
	DragStrikeableTextFitTextView product_name;
	TextView product_quantity;
	MediaPlayer soundZipZap;

	/**
	 * Category backgrounds cached by bgColor resource name, loaded once each and shared by all
	 * headers.
	 */
	private final Map<String, Drawable> categoriesBgs = new HashMap<String,Drawable>();

	private static final int PRODUCT_VIEW_TYPE = 0;
	private static final int CATEGORY_VIEW_TYPE = 1;

	private static final int CATEGORY_TEXT_COLOR = Color.argb(180, 75, 75, 75);

	float oldTouch;

	public ProductListAdapter(Context context,String name,ArrayList<Item> items, int layout_cat, int layout_prod) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		this.layoutCat = layout_cat;
		this.layoutProd = layout_prod;
		this.listName = name;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(ArrayList<Item> new_items) {
		this.items = new_items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Item i = items.get(position);
		return ((ListItem)i).isCategory ? CATEGORY_VIEW_TYPE : PRODUCT_VIEW_TYPE;
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Item i = items.get(position);
		final int viewType = getItemViewType(position);
		View v = null;

		switch (viewType) {
		case PRODUCT_VIEW_TYPE:
			ListItem p = (ListItem) i;
			// A fresh row is inflated every time and convertView is ignored, so no state from
			// another item carries over.
			v = vi.inflate(layoutProd, null);
			v.setBackgroundColor(Color.TRANSPARENT);
			product_name = (DragStrikeableTextFitTextView) v.findViewById(R.id.product_name);
			product_quantity = (TextView) v.findViewById(R.id.product_quantity);
			product_list_row_layout = (RelativeLayout) v.findViewById(R.id.product_list_row_layout);

			if (p.getStrokedValue() == STROKE_VALUES.DONE.getStrokeValue()) {

				product_name.setTextColor(Color.parseColor("#bababa"));
				// OR sets only the strike-through bit; the else branch clears just that bit with
				// AND of its complement.
				this.getProductText().setPaintFlags(this.getProductText().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				product_quantity.setTextColor(Color.parseColor("#bababa"));
			}else{
				product_name.setTextColor(Color.parseColor("#645959"));
				this.getProductText().setPaintFlags(this.getProductText().getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				product_quantity.setTextColor(Color.parseColor("#645959"));
			}

			product_name.setText(" "+p.getName());
			product_name.setTypeface(Fonts.JOURNAL);
			product_quantity.setTypeface(Fonts.GOTHAM_BOOK);
			product_quantity.setText(String.valueOf(p.getQuantity()));
			break;

		case CATEGORY_VIEW_TYPE:
			final ListItem category = (ListItem) i;

			v = vi.inflate(layoutCat, null);
			v.setOnLongClickListener(null);
			v.setLongClickable(false);

			LinearLayout categoryLayout = (LinearLayout) v.findViewById(R.id.header_layout);
			TextView categoryName = (TextView) v.findViewById(R.id.header_text);

			// This drawable is cached and used at its own size, with no resizing.
			if (!categoriesBgs.containsKey(category.bgColor)) {
				int resID = context.getResources().getIdentifier("drawable/" + category.bgColor, null, context.getPackageName());
				Drawable d = context.getResources().getDrawable(resID);
				categoriesBgs.put(category.bgColor, d);
			}

			Drawable bg = categoriesBgs.get(category.bgColor);
			categoryLayout.setBackgroundDrawable(bg);

			categoryName.setTextColor(CATEGORY_TEXT_COLOR);
			categoryName.setTypeface(Fonts.GOTHAM_MEDIUM);

			// position is captured here, so the handler reads whatever entry is at that index when
			// the tap happens.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					ListItem updateItem = (ListItem) items.get(position);
					TouchListView.isSwipe = false;
					TouchListView.isItemLongClick = false;
					// Only entries whose isPredefined is not 1 get the menu; predefined categories
					// show an alert instead.
					if (updateItem.isPredefined != 1) {
						// On the first tap the menu is only created, not shown; later taps show it
						// anchored to this header.
						if (ProductsListActivity.mCategoryQuickAction!=null) {
							ProductsListActivity.mCategoryQuickAction.show(v,R.anim.list_quickaction);
						}else{
							ProductsListActivity.mCategoryQuickAction = new QuickAction(context, 2);
						}
						// Marks the category menu as open and the product menu as closed, and
						// records the tapped index for getSelectedItemName and getCurrentProduct.
						ProductsListActivity.mCategoryQuickAction.isShown = true;
						ProductsListActivity.mProductQuickAction.isShown = false;
						ProductsListActivity.clickedItem = position;
					}else{
						AlertUtils.showAlert(context, context.getResources().getString(R.string.alert), context.getResources().getString(R.string.no_click_predefined_category), context.getResources().getString(R.string.ok), null);
					}
				}
			});
			TextView categoryName1 = (TextView) v.findViewById(R.id.header_text);
			categoryName1.setText(category.getName().toUpperCase());
			break;

		default:
			// Reached only if getItemViewType returned something other than the two types.
			throw new IllegalArgumentException("Unsupported view type: "+viewType);
		}

		// Position stored as a string tag, so a row view can be mapped back to its entry.
		v.setTag(""+position);
		return v;
	}

	/**
	 * Removes the entry at initPos, flips its done state and inserts it at endPos counted in the
	 * shortened list; an initPos outside the list does nothing.
	 */
	public void doneItem(int initPos, int endPos) {
		if ((initPos >= 0 && initPos < items.size())) {
			ListItem p = (ListItem) items.remove(initPos);
			// An undone entry becomes done with grey, struck-through text and the zip sound; a
			// done entry goes back to dark text without strike-through and the other sound.
			if (p.getStrokedValue() == STROKE_VALUES.UNDONE.getStrokeValue()) {
				ProductsListActivity.nestlecompraContext.trackEvent("lista", "submenú item", "hecho", 1);
				items.add(endPos,p);

				// These styles go to the row views last built by getView; notifyDataSetChanged
				// below rebuilds all rows from each entry's state.
				this.getProductText().setTextColor(Color.parseColor("#bababa"));
				this.getProductText().setPaintFlags(getProductText().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				p.setStrokedValue(STROKE_VALUES.DONE.getStrokeValue());
				product_quantity.setTextColor(Color.parseColor("#bababa"));

				soundZipZap = MediaPlayer.create(context,R.raw.zip_tachar);
				soundZipZap.start();  
			}else{
				ProductsListActivity.nestlecompraContext.trackEvent("lista", "submenú item", "añadir", 1);
				items.add(endPos,p);

				p.setStrokedValue(STROKE_VALUES.UNDONE.getStrokeValue());
				this.getProductText().setTextColor(Color.parseColor("#645959"));
				this.getProductText().setPaintFlags(this.getProductText().getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				product_quantity.setTextColor(Color.parseColor("#645959"));

				soundZipZap = MediaPlayer.create(context,R.raw.zap_destachar);
				soundZipZap.start();  
			}

			// Each call creates a new MediaPlayer; releasing it on completion frees it once its
			// sound ends.
			soundZipZap.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});	
			notifyDataSetChanged();
			// The new state is stored by product id, then the whole order is written, since the
			// entry moved.
			ProductsListActivity.nestlecompraContext.databaseLists.updateProductState(p.id, p.getStrokedValue());
			ProductsListActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName,items, -1);
			TouchListView.isSwipe = false;
		}
	}

	/**
	 * @return the listName
	 */
	public String getListName() {
		return listName;
	}


	/**
	 * Moves an entry so it lands right after the entry that was at endPos. Down: [A,B,C,D,E] from
	 * 1 to 3 inserts B at 4, giving [A,B,C,D,B,E], then removes index 1, giving [A,C,D,B,E]. Up:
	 * from 3 to 1 removes D, giving [A,B,C,E], then inserts at 2, giving [A,B,D,C,E].
	 */
	public void moveItemToPosition(int initPos, int endPos) {
		if ((initPos >= 0 && endPos <= items.size() - 1)) {
			ListItem p;
			// When moving down, inserting first keeps endPos+1 measured in the original list, and
			// the later remove at initPos still hits the old copy because the insert happened
			// after it.
			if (initPos < endPos) {
				p = (ListItem) items.get(initPos);
			}else{
				p = (ListItem) items.remove(initPos);
			}
			items.add(endPos+1, p);
			if (initPos < endPos) {
				items.remove(initPos);
			}
			notifyDataSetChanged();
			ProductsListActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, items, -1);
			// Scrolls the list to endPos+1, next to where the entry landed.
			ProductsListActivity.shareInstance.productsList.smoothScrollToPosition(endPos+1);
		}
	}

	/**
	 * Ignores indexes outside the list; the removal is stored as a new order, with no adapter
	 * refresh here.
	 */
	public void onRemove(int which) {
		if (which < 0 || which >= items.size())
			return;
		items.remove(which);
		ProductsListActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName,items, -1);
	}

	/**
	 * Moves an entry in memory only, with to counted after the removal: [A,B,C] from 0 to 2 gives
	 * [B,C,A]. Neither the database nor the view is updated here.
	 */
	public void onDrop(int from, int to) {
		Item i = items.get(from);
		ListItem temp = (ListItem) i;
		items.remove(from);
		items.add(to, temp);
	}

	public TextView getProductText() {
		return product_name;
	}

	public String getSelectedItemName(){
		// Uses the index in ProductsListActivity.clickedItem, which the category tap handler above
		// sets; it must be a valid index into items.
		return ((ListItem)items.get(ProductsListActivity.clickedItem)).name;
	}

	public ListItem getCurrentProduct(){
		return ((ListItem)items.get(ProductsListActivity.clickedItem));
	}
}
