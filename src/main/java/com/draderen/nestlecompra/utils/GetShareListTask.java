/*
 * Fetches one shared list from the server and uses its server-side update stamp to decide whether
 * the list on screen is refreshed or the local copy is pushed back with UpdateShareListTask.
 * doInBackground stores the requested id and calls getShareList, which parses the reply into
 * ProductsListActivity.shareInstance (idLista, listParams, update). It then compares that stamp
 * with the date held in the local database. All shared state lives in static members of
 * ProductsListActivity, HomeActivity and SplashActivity, so those must be set before execute. The
 * isLoop flag given to the constructor chooses between showing an alert first and refreshing at
 * once.
 */
package com.draderen.nestlecompra.utils;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.draderen.library.utils.AlertUtils;
import com.draderen.nestlecompra.HomeActivity;
import com.draderen.nestlecompra.ProductsListActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetShareListTask extends AsyncTask<Integer, Integer, Boolean> {
	String shared_list;
	boolean isUpdate;
	Integer listid;
	boolean isLoop=false;
	
	public GetShareListTask(boolean islooping){
		this.isLoop=islooping;
	}
	
	public void getShareList(int listid){
		ProductsListActivity.shareInstance.idLista = listid+"";
		
		shared_list =  Functions.getSharedList(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""), SplashActivity.NestlelistaCompraSharedPreferences.getString("token", ""), listid, ProductsListActivity.shareInstance);
        // A reply shorter than two characters, such as an empty string, is treated as having no
        // list: HomeActivity's CallToServer runs with code 4 and the activity timer is stopped.
        if(shared_list.length()<2){
        	HomeActivity.shareInstance.new CallToServer(ProductsListActivity.listName).execute(4);
        	ProductsListActivity.shareInstance.finishTimer();
        } else{
	        try {
				JSONTokener jsonParser = new JSONTokener(shared_list);
				JSONObject c = new JSONObject(jsonParser);
				// The reply's first key is the list name, and its value holds the "id_lista" and
				// "update" fields read below.
				String listName = c.names().getString(0);
		        ProductsListActivity.shareInstance.listParams=c.getJSONObject(listName);
			        ProductsListActivity.shareInstance.idLista=ProductsListActivity.shareInstance.listParams.getString("id_lista");
			        ProductsListActivity.shareInstance.update=ProductsListActivity.shareInstance.listParams.getString("update");
			        	  int list_share_date = ProductsListActivity.nestlecompraContext.databaseLists.getUpdateDateList(ProductsListActivity.shareInstance.idLista);
			          // When isUpdate is true the displayed list is refreshed. When it is false
			          // the local copy is sent to the server instead.
			          isUpdate=ProductsListActivity.shareInstance.checkUpdateTime(list_share_date, ProductsListActivity.shareInstance.update);
			          if(isUpdate){
			        	  // In looping mode the focus flag is cleared until the user accepts the
			        	  // alert, which then refreshes the list and sets the flag again.
			        	  if(isLoop){
			        		  ProductsListActivity.hasSharedListFocus=false;
			              DialogInterface.OnClickListener listener_accept = new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			ProductsListActivity.shareInstance.refreshListView();
				        			ProductsListActivity.hasSharedListFocus=true;
									
				        		}
				        	};
				                try {
				                	// The alert is shown only while the activity is not finishing.
				                	// If the window token is gone, the exception is swallowed and
				                	// hasSharedListFocus stays false.
				                	if(!ProductsListActivity.shareInstance.isFinishing()){
										AlertUtils.showAlert(ProductsListActivity.shareInstance, ProductsListActivity.shareInstance.getResources().getString(R.string.alert), ProductsListActivity.shareInstance.getResources().getString(R.string.update_list), ProductsListActivity.shareInstance.getResources().getString(R.string.accept), listener_accept);
				                	}
				                } catch (WindowManager.BadTokenException err) {
				                }
			        	  } else {
			        		  ProductsListActivity.shareInstance.refreshListView();
			        		  ProductsListActivity.hasSharedListFocus=true;
			        	  }
			        	  } else {
			        		  new UpdateShareListTask().execute();
			        		  ProductsListActivity.hasSharedListFocus=true;
			        	  }
		        
			} 
	         catch (JSONException e) {
				// Parse errors are only printed, so any fields assigned before the failing call
				// keep their new values.
				e.printStackTrace();
			}
        
		}
        
	}
	
	

	@Override
	protected Boolean doInBackground(Integer... params) {
		listid=params[0];
			getShareList(listid);
			// Runs after getShareList, so the requested id replaces whatever "id_lista" value was
			// parsed from the reply.
			ProductsListActivity.shareInstance.idLista = listid+"";
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}
	
}
