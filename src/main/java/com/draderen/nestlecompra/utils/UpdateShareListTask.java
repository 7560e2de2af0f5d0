/*
 * Sends the open product list to the server and stores the update stamp that comes back.
 * doInBackground reads the list's categories from the local database and builds JSON from them
 * together with the activity's items. It posts that JSON with the saved email and token, stores
 * the returned stamp in ProductsListActivity.shareInstance.update, and then writes that stamp into
 * the local list record. All inputs come from static activity members.
 */
package com.draderen.nestlecompra.utils;

import android.os.AsyncTask;

import com.draderen.nestlecompra.ProductsListActivity;
import com.draderen.nestlecompra.SplashActivity;
import com.draderen.nestlecompra.data.Category;

import java.util.ArrayList;

public class UpdateShareListTask extends AsyncTask<Integer, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(Integer... params) {
		ArrayList<Category> categories = ProductsListActivity.nestlecompraContext.databaseLists.getCategoriesInList(ProductsListActivity.listName,ProductsListActivity.shareInstance);
		// The returned stamp must be assigned here before the next line, because the database
		// write reads it from the same field.
		ProductsListActivity.shareInstance.update = Functions.updateShareList(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""), SplashActivity.NestlelistaCompraSharedPreferences.getString("token", ""), Functions.createListJSON(ProductsListActivity.listName, ProductsListActivity.shareInstance.items, categories, ProductsListActivity.nestlecompraContext, ProductsListActivity.shareInstance), ProductsListActivity.shareInstance.idLista,ProductsListActivity.shareInstance);
		// The list name is looked up by id, so the record is rewritten under the name it is
		// already stored with.
		ProductsListActivity.nestlecompraContext.databaseLists.updateList(ProductsListActivity.nestlecompraContext.databaseLists.getListNameById(ProductsListActivity.shareInstance.idLista),ProductsListActivity.shareInstance.idLista,ProductsListActivity.shareInstance.update,1);

		return null;
	}

}
