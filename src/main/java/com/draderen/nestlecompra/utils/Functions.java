/*
 * Wraps the shopping-list web service and a push service as static calls, and converts shared
 * lists to and from JSON. Each server call first checks connectivity through TopActivity. When
 * offline it shows a toast and returns an empty string; otherwise it sends a GET with a client
 * that has NTLM credentials set, returns the first line of the body, and logs and swallows any
 * exception. createListJSON builds the payload that shareList and updateShareList send, while
 * unparseJSON writes a list fetched with getSharedList into the local databases, placing empty
 * predefined categories through addCategoryAtPosition. shareList, updateShareList and sendPush
 * also act on HomeActivity's static instance and database, so those must be set before these
 * methods are called.
 */
package com.draderen.nestlecompra.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.draderen.library.utils.AlertUtils;
import com.draderen.library.utils.EncryptionUtils;
import com.draderen.nestlecompra.HomeActivity;
import com.draderen.nestlecompra.HomeActivity_;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.TopActivity;
import com.draderen.nestlecompra.data.Category;
import com.draderen.nestlecompra.data.ListItem;
import com.draderen.nestlecompra.data.NestleCompraAppContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import net.maxters.android.ntlm.NTLM;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no state of its own; every method is static and reaches shared state only through
 * TopActivity and HomeActivity statics.
 */
public class Functions {
	
	
	/**
	 * String.valueOf turns a null value into the text "null" before encoding, so a null argument
	 * is sent as that word instead of failing; the one-argument URLEncoder.encode uses the
	 * platform default charset.
	 */
	private static String encodeParam(String value) {
		return URLEncoder.encode(String.valueOf(value));
	}
	
	//SERVER CALLS
	//Registers the user on the server and returns the first line of the response
	public static String addUser(String emailIn, String deviceId, Context c, int notifyOnNewList){
		// Stays empty when offline or when the request throws; readLine below sets it to null if
		// the body is empty.
		String result = "";

		if (TopActivity.isInternetConnected(c)) {
			
			// Email and device id are URL-encoded, but notifyOnNewList is an int and is appended
			// as plain digits.
			String url = "http://shop-lists.example/mobile_shoppinglists/listservice.svc/add_user?email=" + encodeParam(emailIn) + "&mmm_id=" + encodeParam(deviceId) + "&send_email=" + notifyOnNewList;
			try {
				URL urlWSCall = new URL(url);

				DefaultHttpClient client = new DefaultHttpClient();
				// Every call builds a new client and sets the credentials on it before executing,
				// so no connection state carries over between calls.
				NTLM.setNTLM(client, "NTLM_USER", "NTLM_PASSWORD", "NTLM_DOMAIN");

				HttpGet request = new HttpGet(urlWSCall.toURI());
				HttpResponse response;
				
				response = client.execute(request);
			
				InputStream in = response.getEntity().getContent();
	
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
							
				// Only the first line is read; any later lines of the body are ignored.
				result = reader.readLine();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			AlertUtils.showToast(c, c.getResources().getString(R.string.no_internet));
		}
		
		return result;
	}
	
	
	//Verifies the user on the server and returns the first line of the response
	public static String verifyUser(String emailIn, String token, Context c){
		String result = "";
		
		if (TopActivity.isInternetConnected(c)) {
			// Same request and error pattern as addUser, with a token in place of the device id.
			String url = "http://shop-lists.example/mobile_shoppinglists/listservice.svc/verify_user?email=" + encodeParam(emailIn) + "&token=" + encodeParam(token);
			
			try {
				URL urlWSCall = new URL(url);

				DefaultHttpClient client = new DefaultHttpClient();
				NTLM.setNTLM(client, "NTLM_USER", "NTLM_PASSWORD", "NTLM_DOMAIN");
				
				HttpGet request = new HttpGet(urlWSCall.toURI());
				HttpResponse response;
				
				response = client.execute(request);
			
				InputStream in = response.getEntity().getContent();
	
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					
				result = reader.readLine();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			AlertUtils.showToast(c, c.getResources().getString(R.string.no_internet));
		}
		
		return result;
	}
	
	//Unregister user from server
		public static String logOut(String emailIn, String token, Context c){
			String result = "";
			
			if (TopActivity.isInternetConnected(c)) {
				// Same flow as verifyUser against the unregister endpoint; the caller interprets
				// the raw first line.
				String url = "http://shop-lists.example/mobile_shoppinglists/listservice.svc/unregister?email=" + encodeParam(emailIn) + "&token=" + encodeParam(token);
				
				try {
					URL urlWSCall = new URL(url);

					DefaultHttpClient client = new DefaultHttpClient();
					NTLM.setNTLM(client, "NTLM_USER", "NTLM_PASSWORD", "NTLM_DOMAIN");
					
					HttpGet request = new HttpGet(urlWSCall.toURI());
					HttpResponse response;
					
					response = client.execute(request);
				
					InputStream in = response.getEntity().getContent();
		
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						
					result = reader.readLine();
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				AlertUtils.showToast(c, c.getResources().getString(R.string.no_internet));
			}
			
			return result;
		}
	
	
	//Returns a JSONObject to be shared with an user, or null on a JSON error
	public static JSONObject createListJSON(String listName, ArrayList<Item> itemsIn, ArrayList<Category> categoriesIn, NestleCompraAppContext nestlecompraContext, Context c){
		// Everything goes under one key, the list name, so the result has exactly one name;
		// shareList relies on this when it reads lista.names().getString(0).
		JSONObject lista = new JSONObject();
		try {
			
			//ALL THE CATEGORIES
		    ArrayList<JSONObject> categorias = new ArrayList<JSONObject>();
			for(int i=0; i<categoriesIn.size(); i++){
            	Category cat = categoriesIn.get(i);
            	
            	JSONObject objetoCategoria = new JSONObject();
            	// Names are upper-cased with the English locale; unparseJSON looks categories up
            	// by name and compares product categories with equalsIgnoreCase.
            	objetoCategoria.put("name", cat.getName().toUpperCase(Locale.ENGLISH));
            	
            	// The ".png" suffix added here is removed again in unparseJSON by cutting the last
            	// four characters.
            	objetoCategoria.put("color", cat.getBgColor() + ".png");
            	
                categorias.add(objetoCategoria);
            }
			
			JSONArray categories = new JSONArray(categorias);
		
			//ALL THE PRODUCTS
			String category = c.getResources().getString(R.string.no_category);
			int pos = 0;
			
			ArrayList<JSONObject> productos = new ArrayList<JSONObject>();
			
			for(int i=0;i<itemsIn.size();i++) {
			    // Every element must be a ListItem; a ClassCastException would escape, because
			    // only JSONException is caught.
			    ListItem item = (ListItem)itemsIn.get(i);
			    // Category rows are not emitted as products; they only set the category for the
			    // rows that follow and restart pos. For example, rows Milk, FRUIT, Apple, Pear
			    // give Milk pos 0 with no category, then Apple pos 0 and Pear pos 1 under FRUIT.
			    if(item.isCategory) {
			        category = item.name;
			        pos = 0;
			        continue;
			    }
			    JSONObject objetoProducto = new JSONObject();
				objetoProducto.put("name", item.name);
				objetoProducto.put("quantity", item.quantity);
				objetoProducto.put("category", category.toUpperCase(Locale.ENGLISH));
				objetoProducto.put("check", item.getStrokedValue());
				objetoProducto.put("pos", pos);
				
				productos.add(objetoProducto);
				pos++;
			}
			
			JSONArray products = new JSONArray(productos);
			
			//THE WHOLE LIST
			JSONObject shareObjID = new JSONObject();
            shareObjID.put("array_prod", products);
            shareObjID.put("array_cat", categories);
            lista.put(listName, shareObjID);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// If any put fails, the whole object is dropped, so callers never receive a partial
			// list.
			return null;
		}
		
		return lista;
	}
	
	//Shares the list and sends a push to the receiver; returns the first line of the response, or -3 when the push is refused
	public static String shareList(JSONObject lista, String user_token, String user_email, String guest_email, Context cntxt){
		String result = "";
		
		if (TopActivity.isInternetConnected(cntxt)) {
			// The whole JSON list travels in the query string, encoded with the platform default
			// charset.
			String url = "http://shop-lists.example/mobile_shoppinglists/listservice.svc/share_list?lista=" + URLEncoder.encode(lista.toString()) + "&token=" + encodeParam(user_token) + "&emailFrom=" + encodeParam(user_email) + "&emailTo=" + encodeParam(guest_email);
			
			try {
				URL urlWSCall = new URL(url);
	
				DefaultHttpClient client = new DefaultHttpClient();
				NTLM.setNTLM(client, "NTLM_USER", "NTLM_PASSWORD", "NTLM_DOMAIN");
				
				HttpGet request = new HttpGet(urlWSCall.toURI());
				HttpResponse response;
				
				response = client.execute(request);
			
				InputStream in = response.getEntity().getContent();
	
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					
				result = reader.readLine();
				if(result == null) result = ""; // an empty body
				Log.e("LA RESPUESTA DE LA LLAMADA SHARE LIST ES ",""+result);
				// A body shorter than two characters, such as a single digit, is treated as a
				// status code. It is passed to the share screen when one is open and returned
				// unchanged.
				if(result.length()<2){
					if(TopActivity.shareinstance!=null){
						TopActivity.shareinstance.showErrorMessage(result);
					}
					return result;
				}
				// Any longer line must be a JSON object holding id_list and mmm_id; if parsing
				// fails, the failure is logged and the raw line is returned.
				JSONTokener tokener = new JSONTokener(result);
				try {
					JSONObject c = new JSONObject(tokener);
					String listId = c.getString("id_list");
					String receiverId = c.getString("mmm_id");
					// The shared list (the only key of lista) gets the server id first, as HomeActivity.shareList does, so a refused push finds and unshares it.
					HomeActivity.nestlecompraContext.databaseLists.updateList(lista.names().getString(0), listId, "", 1);
					// A refused push returns "-3" in place of the server line; by then sendPush
					// has already undone the share.
					if (!sendPush(listId,receiverId,cntxt)) return "-3";
					
					
				}catch (JSONException e) {
					e.printStackTrace();
				
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			AlertUtils.showToast(cntxt, cntxt.getResources().getString(R.string.no_internet));
		}
		
		// On success the caller gets the raw JSON line from the server.
		return result;
	}
	
	//Returns the "update" value of the response
	public static String updateShareList(String email, String token, JSONObject lista, String id_list, Context c){
		String result = "";
		
		if (TopActivity.isInternetConnected(c)) {
			// Same pattern as shareList, but the list id is sent along so the server updates an
			// existing shared list.
			String url = "http://shop-lists.example/mobile_shoppinglists/listservice.svc/update_share_list?email=" + encodeParam(email) + "&token=" + encodeParam(token) + "&lista=" + URLEncoder.encode(lista.toString()) + "&list_id=" + encodeParam(id_list);
			
			try {
				URL urlWSCall = new URL(url);

				DefaultHttpClient client = new DefaultHttpClient();
				NTLM.setNTLM(client, "NTLM_USER", "NTLM_PASSWORD", "NTLM_DOMAIN");
				
				HttpGet request = new HttpGet(urlWSCall.toURI());
				HttpResponse response;
				
				response = client.execute(request);
			
				InputStream in = response.getEntity().getContent();
	
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					
				result = reader.readLine();
				if(result == null) result = ""; // an empty body
				// A single-digit body is a status code, and the value 1 starts a CallToServer task
				// with argument 4 for the list found by id. The line still goes to the JSON parse
				// below, which fails on a bare digit and leaves an empty result.
				if(result.matches("\\d")){
					int error = Integer.parseInt(result);
					if(error==1){
						HomeActivity.shareInstance.new CallToServer(HomeActivity.nestlecompraContext.databaseLists.getListNameById(id_list)).execute(4);
					}
				}
				
				JSONTokener tokener = new JSONTokener(result);
				try {
					JSONObject c1 = new JSONObject(tokener);
					 // Only the update field is returned. Callers get that value, or an empty
					 // string when the field is missing or the body is not a JSON object.
					 result = c1.getString("update");
					
				}catch (JSONException e) {
					e.printStackTrace();
					result = "";
				}
				
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			AlertUtils.showToast(c, c.getResources().getString(R.string.no_internet));
		}
		
		return result;
	}
	
	
	//Returns the first line of the response with the shared list
	public static String getSharedList(String email, String token, int list_id, Context ctxt){
		String result = "";
		
		if (TopActivity.isInternetConnected(ctxt)) {
			// list_id is an int, so it is appended without encoding.
			String url = "http://shop-lists.example/mobile_shoppinglists/listservice.svc/get_shared_list?email=" + encodeParam(email) + "&token=" + encodeParam(token) + "&list_id=" + list_id;
			
			try {
				URL urlWSCall = new URL(url);
	
				DefaultHttpClient client = new DefaultHttpClient();
				NTLM.setNTLM(client, "NTLM_USER", "NTLM_PASSWORD", "NTLM_DOMAIN");
				
				HttpGet request = new HttpGet(urlWSCall.toURI());
				HttpResponse response;
				
				response = client.execute(request);
			
				InputStream in = response.getEntity().getContent();
	
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					
				// The caller parses this line into the JSONObject it later passes to unparseJSON.
				result = reader.readLine();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			AlertUtils.showToast(ctxt, ctxt.getResources().getString(R.string.no_internet));
		}
		
		return result;
	}
	
	
	//Unparse the JSONObject obtained in getSharedList call
	public static void unparseJSON(JSONObject listParams, String listName, String id_list, String update_time, Context c) {
		// Mirrors the final row order written through updateItemsPosition; the other lists hold
		// rows to insert later or categories to compare.
		ArrayList<Item> itemsList = new ArrayList<Item>();
		// Buffers non-predefined category headers and their products, in received order, for
		// insertion after the predefined groups.
		ArrayList<Item> itemsCategoryNonPredefined = new ArrayList<Item>();
		// Holds uncategorized products, which are put at the top of the list later.
		ArrayList<Item> itemsWithoutCategory = new ArrayList<Item>();
		// Starts with every category received and is later cut down to the ones that got no
		// products.
		ArrayList<Category> allCategoriesReceived = new ArrayList<Category>();
		// Records each category that received at least one product; it is used to filter
		// allCategoriesReceived.
		ArrayList<Category> catWithItems = new ArrayList<Category>();
		
		
	    JSONArray arrProducts;
		try {
			
			arrProducts = listParams.getJSONArray("array_prod");
			// id_lista from the JSON, not the id_list argument, is the list id used in every
			// insert below, and it must parse as an int.
			String id_Lista = listParams.getString("id_lista");
			String updateTime = listParams.getString("update");
			
			// The context must be an Activity. Comparing its local class name with the generated
			// HomeActivity_ separates importing a new list from refreshing an existing one.
			if(((Activity)c).getLocalClassName().equalsIgnoreCase(HomeActivity_.class.getSimpleName())){//Inserted from HomeActiviy, so need to create a new List
				
				// A positive result from checkifListExists is appended to the name as a suffix, so
				// an import does not reuse a name already taken.
				int checkname = TopActivity.nestlecompraContext.databaseLists.checkifListExists(listName);
				if(checkname>0){
					listName += " " +checkname;
				}
				// The update time arrives as text and may be fractional; it is parsed as a double
				// and truncated to a long, so "12.7" becomes 12.
				TopActivity.nestlecompraContext.databaseLists.createList(id_Lista,listName, (long)(Double.parseDouble(updateTime)),SHARED_STATUS.ACCEPT.getSharedListStatus());
				
			}else{//Otherwise the existing list is updated
				TopActivity.nestlecompraContext.databaseLists.updateList(listName, id_Lista,updateTime,1);
			}
			//We must copy the categories to local database before build
			String lastCat = "";
			// Positions for non-predefined categories start at 1 and grow by 5 before each use, so
			// the first gets 6 and the second 11, leaving gaps between them.
			int posCat = 1;
				
			JSONArray arrCategories = listParams.getJSONArray("array_cat");
			for(int i=0; i<arrCategories.length(); i++){
				// The colour string is expected to end with the four-character ".png" that
				// createListJSON appends.
				String colorCat = arrCategories.getJSONObject(i).getString("color");
				
				//Strip the ".png" suffix
				colorCat = colorCat.substring(0, colorCat.length()-4);
				
				String nameCat = arrCategories.getJSONObject(i).getString("name");
				
				Category category = TopActivity.nestlecompraContext.databaseCategories.getCategoryByName(nameCat);
			
				//If it's found a predefined category, copy is directly
				if(category!=null && category.isPredefined()==1){
					
					// A known predefined category keeps its predefined order, and it is recorded
					// under this list's name.
					TopActivity.nestlecompraContext.databaseCategories.addNewCategory(nameCat, colorCat, listName, category.getPredefinedOrder());
					allCategoriesReceived.add(new Category(nameCat,colorCat, 1, category.getPredefinedOrder()));
					
				}else{//The category does not exist or is not predefined
					posCat+=5;
					TopActivity.nestlecompraContext.databaseCategories.addNewCategory(nameCat, colorCat, listName, posCat);
					allCategoriesReceived.add(new Category(nameCat,colorCat, 0, posCat));
				}
				
			}
			
			// Products are expected to be grouped by category, as createListJSON emits them;
			// lastCat detects the first product of each group.
			for(int i=0; i<arrProducts.length(); i++){
				String category = arrProducts.getJSONObject(i).getString("category");
				String name = arrProducts.getJSONObject(i).getString("name");
				String quantity = arrProducts.getJSONObject(i).getString("quantity");
				int strike = arrProducts.getJSONObject(i).getInt("check");
				
				// Any category other than the localized no-category value counts as a real
				// category.
				if(!category.equalsIgnoreCase(c.getResources().getString(R.string.no_category))){//The products has a category assocated
					Category cat = TopActivity.nestlecompraContext.databaseCategories.getCategoryByName(category);
					// Only the first product of a new category also creates the category's header
					// row.
					if(!category.equalsIgnoreCase(lastCat)){
						lastCat=category;
						if(cat!=null){
							
							ListItem listCategory = new ListItem(category, cat.isPredefined(), cat.getBgColor());
						
							// Non-predefined groups are buffered as the header followed by the
							// product and written only after all predefined groups.
							if(cat.isPredefined()==0){
								itemsCategoryNonPredefined.add(listCategory);
								catWithItems.add(new Category(category, cat.getBgColor(), cat.isPredefined(), cat.getPredefinedOrder()));
								
								ListItem productItem = new ListItem(name, quantity,strike);
								itemsCategoryNonPredefined.add(productItem);
							}else{
								// Predefined groups are written at once: each returned row id is
								// stored on its item, and the full order is rewritten after every
								// insert.
								long id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(listCategory,listName, strike,Integer.parseInt(id_Lista));
								listCategory.id = (int) id;
								itemsList.add(listCategory);
								
								catWithItems.add(new Category(category, cat.getBgColor(), cat.isPredefined(), cat.getPredefinedOrder()));
								TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsList,Integer.parseInt(id_Lista));
								
								ListItem productItem = new ListItem(name, quantity,strike);
								id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(productItem,listName, strike,Integer.parseInt(id_Lista));
								
								
								productItem.id = (int) id;
								itemsList.add(productItem);
								TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsList,Integer.parseInt(id_Lista));
								
							}
							
						}
					}else {
						ListItem productItem = new ListItem(name, quantity,strike);
						// Later products follow their header. They are buffered for a
						// non-predefined category and written right away otherwise, which includes
						// the case where the lookup returned null.
						if(cat!=null && cat.isPredefined()==0){
							itemsCategoryNonPredefined.add(productItem);
							
						}else{
							long id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(productItem,listName, strike,Integer.parseInt(id_Lista));
							productItem.id = (int) id;
							itemsList.add(productItem);
							
							TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsList,Integer.parseInt(id_Lista));
							
						}
						
					}
				}else{//The product has no category
				
					// Uncategorized products are kept aside so they can be placed first.
					ListItem listCategory = new ListItem(name, quantity,strike);
					itemsWithoutCategory.add(listCategory);
					
				
				}
				
			}
			//We have the products and categories that we have filtered, let's start inserting (First non-predefined categories)
			
			for(int i=0;i<itemsCategoryNonPredefined.size(); i++){
				// Buffered non-predefined rows are written in received order and appended after
				// the predefined groups.
				ListItem nonPred = (ListItem) itemsCategoryNonPredefined.get(i);
				int strokenValue = nonPred.getStrokedValue();
				long id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(nonPred,listName, strokenValue,Integer.parseInt(id_Lista));
				
				nonPred.id = (int) id;
				itemsList.add(nonPred);
				TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsCategoryNonPredefined,Integer.parseInt(id_Lista));
				
			}
			//Now products without category, inserted at the beginning
			for(int i=0;i<itemsWithoutCategory.size(); i++){
				// Each uncategorized product is inserted at index 0, so they end up at the top in
				// reverse order: A, B, C become C, B, A.
				ListItem withoutCat = (ListItem) itemsWithoutCategory.get(i);
				int strokenValue = withoutCat.getStrokedValue();
				long id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(withoutCat,listName, strokenValue,Integer.parseInt(id_Lista));
				withoutCat.id = (int) id;
				itemsList.add(0, withoutCat);
				TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsWithoutCategory,Integer.parseInt(id_Lista));
				
				
			}
			
			// Writes the final order once every row is in itemsList.
			TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsList,Integer.parseInt(id_Lista));
			
		
			//Now we must add the empty categories received, so drop the ones that already have items
			for(int i=allCategoriesReceived.size()-1; i>=0; i--){
				for(int j=0;j<catWithItems.size();j++){
					if(catWithItems.get(j).equals(allCategoriesReceived.get(i))){
						allCategoriesReceived.remove(i);
						break;
					}
				}
			}
			
			for(int i=0;i<allCategoriesReceived.size(); i++){
				
				//Predefined ones go to their ordered position, the rest are added at the end
				ListItem catTemp = new ListItem(allCategoriesReceived.get(i).getName(), allCategoriesReceived.get(i).isPredefined(), allCategoriesReceived.get(i).getBgColor());
				Category aux = new Category(allCategoriesReceived.get(i).getName(), allCategoriesReceived.get(i).getBgColor(), allCategoriesReceived.get(i).isPredefined(), allCategoriesReceived.get(i).isChecked, allCategoriesReceived.get(i).getPredefinedOrder());
				// Empty predefined categories are placed by predefined order through
				// addCategoryAtPosition. Others are appended with the undone stroke value and list
				// id -1.
				if(aux.isPredefined()==1){
					addCategoryAtPosition(aux,listName,itemsList);
					
				}else{
					long id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(catTemp,listName, STROKE_VALUES.UNDONE.getStrokeValue(),-1);
					catTemp.id = (int) id;
					itemsList.add(catTemp);
					TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsList,-1);
				}
				
				
				
			}
			
			if(((Activity)c).getLocalClassName().equalsIgnoreCase(HomeActivity_.class.getCanonicalName())){
				((HomeActivity)c).mAdapter.notifyDataSetChanged();
			}
			
			
            
		} catch (JSONException e) {
			// A missing key or bad value stops the import partway through; rows already written
			// stay in the database.
			e.printStackTrace();
		}
		
	}
	
	//Method to add EMPTY predefined categories to the corresponding position
	
	public static int addCategoryAtPosition(Category cat, String listName, ArrayList<Item> itemsList){
		
		//Get the first category
		int position=-1;
		
		// Starts from the first category row found at or after index 0 of the stored list; a
		// negative result means no category row was found.
		int lastCatPosition = TopActivity.nestlecompraContext.databaseLists.getNextCategoryListPosition(listName, 0, false);

		do{
			
			if(lastCatPosition>=0){
				
				Category catIteration;
				
				// Compares against the row after the found category when it exists, otherwise
				// against the found row. That row's name must resolve to a category, because
				// getPredefinedOrder is called on the result.
				if(itemsList.size()>lastCatPosition+1){
					catIteration = TopActivity.nestlecompraContext.databaseCategories.getCategoryByName(((ListItem) itemsList.get(lastCatPosition+1)).name);
				}else{
					catIteration = TopActivity.nestlecompraContext.databaseCategories.getCategoryByName(((ListItem) itemsList.get(lastCatPosition)).name);
				}
				int posCatInsertion = catIteration.getPredefinedOrder();
				
				// The new category goes in front of the first compared category that has a higher
				// predefined order.
				if(cat.getPredefinedOrder()<posCatInsertion){//We have found the position to insert the category
					//Insert after the found position, or at it when that is the last item
					ListItem catTemp = new ListItem(cat.getName(), cat.isPredefined(), cat.getBgColor());
					// Uses the index after the found category when it is inside the list,
					// otherwise the found index itself.
					int newNextCatPos = lastCatPosition+1;
					if(itemsList.size()>newNextCatPos){
						position=lastCatPosition+1;
					}else{
						position = lastCatPosition;
					}
					long id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(catTemp,listName, STROKE_VALUES.UNDONE.getStrokeValue(),-1);
					catTemp.id = (int) id;
					itemsList.add(position, catTemp);
					TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsList,-1);
					
					
					return position;
				}else{//Move on to the next category
					// Otherwise searches for the next category row after the current one.
					lastCatPosition=TopActivity.nestlecompraContext.databaseLists.getNextCategoryListPosition(listName, lastCatPosition+1, false);
				}
				
			}
			// Keeps looping while the search returns an index inside itemsList; any other value
			// ends the scan.
			if(lastCatPosition<itemsList.size() && lastCatPosition>=0){
				continue;
			}
			break;
		}while(true);
		
		// The category is appended at the end only when the scan ran out of category rows.
		if(lastCatPosition<0){//No further category found, add it at the end
			ListItem catTemp = new ListItem(cat.getName(), cat.isPredefined(), cat.getBgColor());
			long id = TopActivity.nestlecompraContext.databaseLists.addListProductItem(catTemp,listName, STROKE_VALUES.UNDONE.getStrokeValue(),-1);
			catTemp.id = (int) id;
			itemsList.add(catTemp);
			TopActivity.nestlecompraContext.databaseLists.updateItemsPosition(listName, itemsList,-1);
			
		}
		// Reached only when no insert inside the loop returned; the result is the last index of
		// itemsList.
		position = itemsList.size()-1;
		
		
		return position;
		
	}
	
	/**
	 * Sends a status value for a shared list and returns the first line of the reply, or an empty
	 * string when offline or after an error.
	 */
	public static String setStatusShareList(String email, String token, int listId, int status, Context cntxt){
		String result = "";
		
		if (TopActivity.isInternetConnected(cntxt)) {
			// listId and status are ints and are appended without encoding.
			String url = "http://shop-lists.example/mobile_shoppinglists/listservice.svc/set_status_shared_shopping_list?email=" + encodeParam(email) + "&token=" + encodeParam(token) + "&list_id=" + listId + "&status=" + status;
			
			try {
				URL urlWSCall = new URL(url);
	
				DefaultHttpClient client = new DefaultHttpClient();
				NTLM.setNTLM(client, "NTLM_USER", "NTLM_PASSWORD", "NTLM_DOMAIN");
				
				HttpGet request = new HttpGet(urlWSCall.toURI());
				
				HttpResponse response;
				
				response = client.execute(request);
			
				InputStream in = response.getEntity().getContent();
	
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					
				result = reader.readLine();
			
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			AlertUtils.showToast(cntxt, cntxt.getResources().getString(R.string.no_internet));
		}
		
		return result;
	}
	
	//Sends a push to the receiving device; false when the push server refuses it (-3), and the share is undone
	
	public static boolean  sendPush(String id_list, String receiver_id, Context c){

		String MSG_RAW = c.getResources().getString(R.string.push_msg);
		
		String msgConcat = "YOUR_PUSH_SECRET"+MSG_RAW;
		// The key is the SHA-1 hash of a fixed prefix joined to the message text, so it changes
		// whenever the push message string changes.
		String pushKey = EncryptionUtils.hashSHA1(msgConcat);
		
		if (TopActivity.isInternetConnected(c)) {
		
			try {
				
				// The message is encoded explicitly as UTF-8, and the list id is passed as
				// screen_data.
				String url = "http://push.example/v1/endpoints/clientpush?app=YOUR_APP_ID"
						+ "&msg=" + URLEncoder.encode(MSG_RAW, "UTF-8")
						+ "&desttoken=" + encodeParam(receiver_id)
						+ "&badge=1" + "&key=" + pushKey
						+ "&screen_id=2"
						+ "&screen_data=" + encodeParam(id_list);
				
				URL urlWSCall = new URL(url);
				// Uses HttpURLConnection without NTLM, unlike the list-service calls; the finally
				// block disconnects on every path, including the early false return.
				HttpURLConnection urlConnection = (HttpURLConnection) urlWSCall.openConnection();
				try {
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					
					BufferedReader reader = new BufferedReader( new InputStreamReader(in, "UTF-8"));
					
					String result = reader.readLine();
					
					// "-3" means the push was refused. The user is alerted and restrictAccess runs
					// for the list found by id, which needs the server id stored first, as
					// shareList does.
					if(result.equals("-3")){
						AlertUtils.showAlert(c,c.getResources().getString(R.string.cannot_send_push) , c.getResources().getString(R.string.ok), null);
						HomeActivity.shareInstance.restrictAccess(HomeActivity.nestlecompraContext.databaseLists.getListNameById(id_list), HomeActivity.shareInstance.clicked_list);
						return false;
					}
				} finally {
					urlConnection.disconnect();
				}

			} catch (Exception e) {
				// Any failure here, including an empty body, is logged and counts as a sent push.
				e.printStackTrace();
			}
	
		} else {
			AlertUtils.showToast(c, c.getResources().getString(R.string.no_internet));
		}
		// Offline also returns true after the toast, so only an explicit "-3" produces false.
		return true;
}
		
	
}
