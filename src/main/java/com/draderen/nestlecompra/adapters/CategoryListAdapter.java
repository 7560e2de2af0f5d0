/*
 * Backs a category picker in which each row shows a category name and a toggle; switching a row on
 * adds that category to the shopping list shown by ProductsListActivity, and switching it off
 * removes it. A predefined category is inserted at a slot chosen by that activity, while any other
 * category is stored in the list database and appended. After each change the product list adapter
 * is rebuilt over the activity's shared items list and scrolled to the affected entry. The shared
 * preference flag addCategoryToList decides whether the change listener acts, and it is set back
 * to true after each change.
 */
package com.draderen.nestlecompra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draderen.nestlecompra.ProductsListActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.SplashActivity;
import com.draderen.nestlecompra.data.Category;
import com.cydeza.barcodescanner.database.Fonts;
import com.draderen.nestlecompra.data.ListItem;
import com.draderen.nestlecompra.utils.STROKE_VALUES;

import java.util.ArrayList;

public class CategoryListAdapter  extends ArrayAdapter<String> {
	
	private Context context;
	private ArrayList<Category> list = new ArrayList<Category>();
	/**
	 * Row index the product list scrolls to after a change. For a predefined category it is the
	 * slot returned by addCategoryAtPosition; for a new one it is the old item count, the index
	 * the appended item lands at.
	 */
	private int scrollPosition;
	
	public CategoryListAdapter(Context context, int layoutResourceId,ArrayList<Category> categories_list) {
        super(context, layoutResourceId);
        this.context = context;
        list=categories_list;
    }
	
	@Override
    public int getCount() {
      return list.size();
    }
    
    /**
     * Giving each position its own view type means ListView only hands back a recycled row for
     * that same position, so a row is built and bound once and then reused unchanged.
     */
    @Override
    public int getViewTypeCount() {
      return list.size();
    }
    
    @Override
    public int getItemViewType(int position) {
      return position;
    }
    
    static class CategoryHolder {
		TextView name;
		ToggleButton checked;
	}
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // The holder is filled only when a new row is inflated; a reused row keeps the texts and
        // listeners it was first bound with.
        final CategoryHolder holder = new CategoryHolder();
        if(row == null) {          
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.cell_productlist_category_dialog_list_items, parent, false);           
            holder.name = (TextView)row.findViewById(R.id.category_name);
            holder.checked = (ToggleButton)row.findViewById(R.id.check_category);
            row.setTag(holder);
            
            holder.name.setTypeface(Fonts.GOTHAM_MEDIUM);
            holder.name.setText(list.get(position).getName().toUpperCase());
            
            holder.checked.setChecked(list.get(position).isChecked);
            
            // Tapping the name flips the toggle, which in turn runs the change listener below.
            holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.checked.setChecked(!holder.checked.isChecked());
				}
			});
            
            holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					ListItem selectedCategory=new ListItem(list.get(position).getName(), list.get(position).isPredefined(),list.get(position).getBgColor());
					// When the flag is false the list is left untouched, but the flag is still
					// reset to true at the end.
					if(SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("addCategoryToList",true)){
						if(isChecked){
							ProductsListActivity.shareInstance.hideListTuto(null);
							
							if(list.get(position).isPredefined()==1){
								int pos=ProductsListActivity.shareInstance.addCategoryAtPosition(list.get(position));
								scrollPosition=pos;
								ProductsListActivity.nestlecompraContext.trackEvent("lista", "introducir categoría", "categoría predefinida", 1);
							}else{
								ProductsListActivity.nestlecompraContext.trackEvent("lista", "introducir categoría", "crear categoría nueva", 1);
								
								scrollPosition=ProductsListActivity.shareInstance.items.size();
								// Saves the category as a list item with the UNDONE stroke value
								// and keeps the returned row id on the in-memory item before it
								// joins the shared list.
								long id=ProductsListActivity.nestlecompraContext.databaseLists.addListProductItem(selectedCategory, ProductsListActivity.listName,STROKE_VALUES.UNDONE.getStrokeValue(),-1);
								selectedCategory.id=(int)id;
										
								ProductsListActivity.shareInstance.items.add(selectedCategory);
								ProductsListActivity.nestlecompraContext.databaseLists.updateItemsPosition(ProductsListActivity.listName,ProductsListActivity.shareInstance.items,-1);
							}
						}else{
							ProductsListActivity.shareInstance.items.remove(selectedCategory);
							boolean uncheck=ProductsListActivity.shareInstance.deleteCategory(false,selectedCategory.name);
							
							if(list.get(position).isPredefined()==0){
								// If deleteCategory returns false for a category that is not
								// predefined, the toggle is switched back on. That setChecked call
								// runs this listener again with isChecked true.
								if(!uncheck){
									buttonView.setChecked(true);
									
									SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("addCategoryToList", false);
									SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
								}
							}
						}
						// A new adapter over the shared items list is built and set on every
						// change, then the list scrolls to scrollPosition.
						ProductsListActivity.shareInstance.adapterProductList = new ProductListAdapter(ProductsListActivity.shareInstance, ProductsListActivity.listName, ProductsListActivity.shareInstance.items, R.layout.cell_productlist_category_item, R.layout.cell_productlist_list_product_item);
						ProductsListActivity.shareInstance.productsList.setAdapter(ProductsListActivity.shareInstance.adapterProductList);
						ProductsListActivity.shareInstance.productsList.smoothScrollToPosition(scrollPosition);
						ProductsListActivity.shareInstance.productsList.setSelection(scrollPosition);
					}
					// Reached on every change, including when the flag was already false, so the
					// next toggle acts again.
					SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("addCategoryToList", true);
					SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
				}
			});
        }
        
        return row;
    }
}
