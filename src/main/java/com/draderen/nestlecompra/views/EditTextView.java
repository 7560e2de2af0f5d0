/*
 * Catches the Back key before the soft keyboard handles it and uses it to close whichever overlay
 * is open, falling back to leaving the products screen. On Back release it checks these in order:
 * HomeActivity's new-list dialog; then, when hosted by ProductsListActivity, the suggestions list,
 * the quantity editor, the new-category panel and the add-item view, otherwise saving item
 * positions and calling onBackPressed; for any other host, HomeActivity's contacts layout and
 * list-name field. Every branch reaches the screens through their static fields, so
 * HomeActivity.shareInstance must be set whenever Back is released here. mContext decides which
 * branch runs, and it can be replaced by setContext or by the TopActivity branch.
 */
package com.draderen.nestlecompra.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draderen.nestlecompra.HomeActivity;
import com.draderen.nestlecompra.ProductsListActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.TopActivity;

public class EditTextView extends EditText {
	/**
	 * Used to find the hosting screen. It is cast to Activity in the ProductsListActivity check,
	 * so it must be an Activity when that check runs.
	 */
	private Context mContext;
	public EditTextView(Context context) {
		super(context);
		mContext=context;
	}
	public EditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}
	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release does anything; the press falls through to the return below and is
		// consumed without action.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Checked first, whichever activity hosts this field, so HomeActivity.shareInstance
			// and its dialog must exist.
			if(HomeActivity.shareInstance.dialogNewListName.isShowing()){
				HomeActivity.shareInstance.dialogNewListName.cancel();
				HomeActivity.shareInstance.dialogNewListName.dismiss();
				HomeActivity.newListBg.setVisibility(View.GONE);
				HomeActivity.titlebar_header_view.setVisibility(View.GONE);
			} else if(mContext!= null&&((Activity)mContext).getLocalClassName().equalsIgnoreCase(ProductsListActivity.class.getSimpleName())){
				if(ProductsListActivity.shareInstance.productsSuggestionsList.getVisibility()==View.VISIBLE ){
					ProductsListActivity.shareInstance.productsSuggestionsList.setVisibility(View.GONE);
					ProductsListActivity.shareInstance.backgroundSuggestionsImage.setVisibility(View.GONE);
					ProductsListActivity.shareInstance.productsList.setEnabled(true);

				} else if(ProductsListActivity.shareInstance.scanProductBtn.getVisibility()!=View.VISIBLE){
						ProductsListActivity.shareInstance.addQuantityLayout.setVisibility(View.GONE);
						ProductsListActivity.shareInstance.scanProductBtn.setVisibility(View.VISIBLE);
						ProductsListActivity.shareInstance.UpdateQuantityLayoutParams();	
						ProductsListActivity.isEdittingProduct=false;
						ProductsListActivity.shareInstance.addProductEt.setText("");
				} else if(ProductsListActivity.shareInstance.newCategoryLayout.getVisibility() == View.VISIBLE){
					// Closes the new-category panel, restores the add-categories button's normal
					// look, clears the tick marks and category field, and re-enables the main
					// layout.
					ProductsListActivity.shareInstance.newCategoryLayout.startAnimation(ProductsListActivity.shareInstance.editCategoryAnimationHide);
					ProductsListActivity.shareInstance.newCategoryLayout.setVisibility(View.GONE);
					ProductsListActivity.shareInstance.addCategoriesBtn.setBackgroundResource(R.drawable.button_off);
					ProductsListActivity.shareInstance.addCategoriesBtn.setTextColor(Color.parseColor("#5c4432"));
					ProductsListActivity.shareInstance.addCategoriesBtn.setShadowLayer(1, 1, 1, Color.parseColor("#fef5ea"));
					ProductsListActivity.shareInstance.addCategoriesBtn.setText(this.getResources().getString(R.string.addCategories));
					ProductsListActivity.shareInstance.gridAdapter.resetTick();
					ProductsListActivity.shareInstance.productsList.setEnabled(true);
					// Hides the keyboard using the product field's window token, which belongs to
					// the same window as the category field.
					imm.hideSoftInputFromWindow(ProductsListActivity.shareInstance.addProductEt.getWindowToken(),0);
					ProductsListActivity.shareInstance.newCategoryName.clearFocus();
					ProductsListActivity.isEdittingCategory=false;
					ProductsListActivity.shareInstance.newCategoryName.setText("");

					ProductsListActivity.shareInstance.setMainLayoutEnabled(true,ProductsListActivity.shareInstance.addItem);
					ProductsListActivity.shareInstance.bottomLayout.setVisibility(View.VISIBLE);
					ProductsListActivity.shareInstance.speakButton.setVisibility(View.VISIBLE);
					ProductsListActivity.shareInstance.productsList.setEnabled(true);
				}else if(ProductsListActivity.shareInstance.backgroundSuggestionsImage.getVisibility() == View.VISIBLE){
					ProductsListActivity.shareInstance.closeAddItemView(null);
				}
				else{
					imm.hideSoftInputFromWindow(ProductsListActivity.shareInstance.addProductEt.getWindowToken(),0);

					ProductsListActivity.shareInstance.bottomLayout.setVisibility(View.VISIBLE);
					ProductsListActivity.shareInstance.speakButton.setVisibility(View.VISIBLE);
					ProductsListActivity.shareInstance.productsList.setEnabled(true);
					// Saves the current item order to the database before the screen is left.
					ProductsListActivity.nestlecompraContext.databaseLists.updateItemsPosition(ProductsListActivity.listName, ProductsListActivity.shareInstance.items,-1);
					// Called explicitly because this method consumes Back and the activity would
					// not otherwise see it.
					ProductsListActivity.shareInstance.onBackPressed();
				}
			} else{

				// Closing the contacts overlay does not stop the list-name check below, so both
				// can run on the same Back release.
				if(HomeActivity.contacts_layout.getVisibility()==View.VISIBLE){
					HomeActivity.contacts_layout.startAnimation(HomeActivity.shareInstance.fade_out);
					HomeActivity.contacts_layout.setVisibility(View.GONE);
					HomeActivity.shareInstance.configuration.setVisibility(View.VISIBLE);
					HomeActivity.shareInstance.voice_tutorial.setVisibility(View.GONE);
					HomeActivity.share.setVisibility(View.VISIBLE);
					HomeActivity.pager.setVisibility(View.VISIBLE);
				}

				// This branch needs a non-null mContext; otherwise the else branch below runs.
				if(mContext!= null&&HomeActivity.shareInstance.listName.getVisibility() ==View.VISIBLE){
					InputMethodManager imm2 = (InputMethodManager)HomeActivity.shareInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm2.hideSoftInputFromWindow(HomeActivity.shareInstance.listName.getWindowToken(),0);
					HomeActivity.shareInstance.speakButton.setVisibility(View.VISIBLE);
					HomeActivity.shareInstance.new_list.setVisibility(View.VISIBLE);
				}else{ //desde top activity
					// Later Back releases will use TopActivity.shareinstance for the host check.
					// The keyboard is hidden using this field's own window token.
					mContext = TopActivity.shareinstance;
					InputMethodManager imm2 = (InputMethodManager)HomeActivity.shareInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm2.hideSoftInputFromWindow(getWindowToken(),0);
				}
			}
		}

		// Back (its press and its release, handled on release) goes no further; other keys reach the field.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
	}

	/**
	 * Lets the hosting screen rebind this field, which changes which Back branch runs next.
	 */
	public void setContext(Context context){
		mContext=context;
	}
}
