/*
 * Shows one page of the home screen's pager: up to four shopping lists, each with a title, a list
 * of its products and a shared ribbon. The constructor inflates the page layout and initViews
 * looks up the child views, then calls updatePage. updatePage builds an UpdateListsItems task,
 * whose constructor reads this page's list names from the database cursor and fills the titles and
 * ribbons right away. The task then loads each list's products and builds the adapters in
 * doInBackground, and attaches them in onPostExecute. Other methods map a slot index 0 to 3 to
 * that slot's title, layout, animation or ribbon.
 */
package com.draderen.nestlecompra.views;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderen.nestlecompra.HomeActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.adapters.HomeListItemAdapter;
import com.cydeza.barcodescanner.database.Fonts;
import com.draderen.nestlecompra.data.NestleCompraAppContext;
import com.draderen.nestlecompra.utils.Item;

import java.util.ArrayList;

/**
 * Cada celda del viewpager de el HomeActivity 
 */public final class HomeListsPageAdapterItems extends RelativeLayout implements AbsListView.OnScrollListener{

	/**
	 * Kept for building the list adapters inside the background task.
	 */
	private Context context;
	
	private NestleCompraAppContext nestlecompraContext;
	
	/**
	 * The title views hold the only copy of each slot's list name that getListTitle,
	 * getListPosition and getCurrentListTitle read back.
	 */
	private TextView first_list_title;
	private TextView second_list_title;
	private TextView third_list_title;
	private TextView fourth_list_title;
	
	private ListView firstList;
	private ListView secondList;
	private ListView thirdList;
	private ListView fourthList;
	
	private RelativeLayout layout_first_list;
	private RelativeLayout layout_second_list;
	private RelativeLayout layout_third_list;
	private RelativeLayout layout_fourth_list;
	
	/**
	 * Product lists loaded in doInBackground, one per slot, in the same order as the names below.
	 */
	private ArrayList<Item> itemsList1;
	private ArrayList<Item> itemsList2;
	private ArrayList<Item> itemsList3;
	private ArrayList<Item> itemsList4;
	
	private HomeListItemAdapter adapterFirstList;
	private HomeListItemAdapter adapterSecondList;
	private HomeListItemAdapter adapterThirdList;
	private HomeListItemAdapter adapterFourthList;
	
	/**
	 * Written by the UpdateListsItems constructor and read later by getListAdapters. A slot with
	 * no row on this page keeps the empty string.
	 */
	private String listName1 = "";
	private String listName2 = "";
	private String listName3 = "";
	private String listName4 = "";
	
	
	/**
	 * Ribbon marking a list as shared, one per slot.
	 */
	private ImageView labelCompartido1;
	private ImageView labelCompartido2;
	private ImageView labelCompartido3;
	private ImageView labelCompartido4;
	
	/**
	 * Zero-based page index: page p shows cursor rows p*4 to p*4+3.
	 */
	private final int current_page;
	
	/**
	 * Inflates no layout and looks up no views, so every view field stays null.
	 */
	public HomeListsPageAdapterItems(Context context) {
		super(context);
		this.current_page = 0;
	}
	
	public HomeListsPageAdapterItems(Context context, NestleCompraAppContext nestlecompraContext, int current_page) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.cell_viewpager_home, this);
        
        this.context = context;
        // The first page built while the static instance is unset registers its context as the
        // activity, so that context must be a HomeActivity.
        if (HomeActivity.shareInstance == null) {
        	HomeActivity.shareInstance = (HomeActivity) context;
		}
        
        this.nestlecompraContext =  nestlecompraContext;
        this.current_page = current_page;
        
        
        // Runs last because updatePage reads nestlecompraContext and current_page, which are set
        // just above.
        initViews();
	}
	
	public void initViews(){
		
		layout_first_list = ((RelativeLayout)(findViewById(R.id.home_list1_layout)));
		layout_second_list = ((RelativeLayout)(findViewById(R.id.home_list2_layout)));
		layout_third_list = ((RelativeLayout)(findViewById(R.id.home_list3_layout)));
		layout_fourth_list = ((RelativeLayout)(findViewById(R.id.home_list4_layout))); 

		firstList = ((ListView)(findViewById(R.id.home_list1)));
		secondList = ((ListView)(findViewById(R.id.home_list2)));
		thirdList = ((ListView)(findViewById(R.id.home_list3)));
		fourthList = ((ListView)(findViewById(R.id.home_list4)));
		
		// All four lists share this view as scroll listener, so onScroll fires for a scroll in any
		// slot.
		firstList.setOnScrollListener(this);
		secondList.setOnScrollListener(this);
		thirdList.setOnScrollListener(this);
		fourthList.setOnScrollListener(this);
		
		first_list_title = ((TextView)(findViewById(R.id.home_list_title1)));
		second_list_title = ((TextView)(findViewById(R.id.home_list_title2)));
		third_list_title = ((TextView)(findViewById(R.id.home_list_title3)));
		fourth_list_title = ((TextView)(findViewById(R.id.home_list_title4)));
		
		labelCompartido1 =  (ImageView) findViewById(R.id.label_compartido1);
		labelCompartido2 =  (ImageView) findViewById(R.id.label_compartido2);
		labelCompartido3 =  (ImageView) findViewById(R.id.label_compartido3);
		labelCompartido4 =  (ImageView) findViewById(R.id.label_compartido4);

		
		first_list_title.setTypeface(Fonts.GOTHAM_MEDIUM);
		second_list_title.setTypeface(Fonts.GOTHAM_MEDIUM);
		third_list_title.setTypeface(Fonts.GOTHAM_MEDIUM);
		fourth_list_title.setTypeface(Fonts.GOTHAM_MEDIUM);
		
			
		// Needs every view field found above, because the task constructor writes to the titles
		// and ribbons at once.
		updatePage();
	}

	/**
	 * Establece la visibilidad de cada contenedor de lista
	 * @param visibility1stlist
	 * @param visibility2ndlist
	 * @param visibility3thlist
	 * @param visibility4thlist
	 */
	public void setListLayoutsVisibility(int visibility1stlist,int visibility2ndlist,int visibility3thlist,int visibility4thlist){
		layout_first_list.setVisibility(visibility1stlist);
		layout_second_list.setVisibility(visibility2ndlist);
		layout_third_list.setVisibility(visibility3thlist);
		layout_fourth_list.setVisibility(visibility4thlist);
	}	

	/**
	 * Obtiene el titulo de cada lista
	 * @param listPosition posicion de la lista
	 * @return
	 */
	public String getListTitle(int listPosition){
		// Stays null for any position outside 0 to 3.
		String titulo = null;
		
		switch (listPosition) {
		case 0:
			titulo = first_list_title.getText().toString();
			break;
		case 1:
			titulo = second_list_title.getText().toString();
			break;
		case 2:
			titulo = third_list_title.getText().toString();
			break;
		case 3:
			titulo = fourth_list_title.getText().toString();
			break;
		default:
			break;
		}
		
		return titulo;
	}
	
	/**
	 * Obtiene la posicion de la lista dependiendo del nombre de la lista
	 * @param name
	 * @return
	 */
	public int getListPosition(String name){
		
		
		// Checks the slots in order with a case-insensitive match and returns the first hit, or -1
		// if none. The name must not be null, since its own equalsIgnoreCase is called.
		if(name.equalsIgnoreCase(first_list_title.getText().toString()))
			return 0;
		else if(name.equalsIgnoreCase(second_list_title.getText().toString()))
			return 1;
		else if(name.equalsIgnoreCase(third_list_title.getText().toString()))
			return 2;
		else if(name.equalsIgnoreCase(fourth_list_title.getText().toString()))
			return 3;
		else
			return -1;
	}
	
	private void updatePage(){
		// The task's constructor fills the names and titles on the calling thread before execute,
		// and the visibility is set right after without waiting for the adapters.
		new UpdateListsItems(current_page).execute();
		updateListsVisibility();
	}
	
	/**
	 * Split across threads: the constructor reads the names, doInBackground loads the products and
	 * onPostExecute attaches the adapters.
	 */
	private class UpdateListsItems extends AsyncTask<String, Void, Integer>{
		
		public UpdateListsItems(int page){
			
			// Column 1 of each row is read as the list name.
			Cursor c = nestlecompraContext.databaseLists.getAllLists();
		    int count = 0;
		    
		    // Skips the rows of earlier pages. For page 2 the cursor moves to row 8. If that row
		    // does not exist, nothing is filled and the cursor is only closed.
		    if (c != null && c.moveToPosition((page)*4)) {
		        do {
		            // count%4 maps the nth row read on this page to slot n, so row 9 on page 2
		            // fills the second slot.
		            switch (count%4) {
		            case 0:
		            	listName1 = c.getString(1);
		            	first_list_title.setText(listName1);
		            	
		            	// The list id is looked up by name and the ribbon is shown only when that
		            	// list is shared.
		            	int idlist = nestlecompraContext.databaseLists.getListIdByName(listName1);
		            	if (HomeActivity.nestlecompraContext.databaseLists.isShareList(idlist))
		            		labelCompartido1.setVisibility(View.VISIBLE);
		            	else 
							labelCompartido1.setVisibility(View.GONE);
		            	
		            	break;
		            case 1:
		            	listName2 = c.getString(1);
		            	second_list_title.setText(listName2);
		            	
		            	 idlist = nestlecompraContext.databaseLists.getListIdByName(listName2);
		            	if (HomeActivity.nestlecompraContext.databaseLists.isShareList(idlist))
		            		labelCompartido2.setVisibility(View.VISIBLE);
		            	else 
							labelCompartido2.setVisibility(View.GONE);
		            	
		            	break;
		            case 2:
		            	listName3 = c.getString(1);
		            	third_list_title.setText(listName3);
		            	
		            	idlist = nestlecompraContext.databaseLists.getListIdByName(listName3);
		            	if (HomeActivity.nestlecompraContext.databaseLists.isShareList(idlist))
		            		labelCompartido3.setVisibility(View.VISIBLE);
		            	else 
							labelCompartido3.setVisibility(View.GONE);
		            	
		            	break;
		            case 3:
		            	listName4 = c.getString(1);
		            	fourth_list_title.setText(listName4);
		            	
		            	idlist = nestlecompraContext.databaseLists.getListIdByName(listName4);
		            	if (HomeActivity.nestlecompraContext.databaseLists.isShareList(idlist))
		            		labelCompartido4.setVisibility(View.VISIBLE);
		            	else 
							labelCompartido4.setVisibility(View.GONE);
		                
		            	break;
		            }
		            // The loop ends once four rows are read or the cursor runs out, so a page
		            // never fills more than four slots.
		            count++;
		        } while (c.moveToNext() && count < 4);
		        c.close();
		        c.deactivate();
		        
		        
		        
		    } else if (c != null) {
		        c.close();
		    }
		}
		

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			
			// Relies on listName1 to listName4 having been set by the constructor before execute.
			getListAdapters();
			
			return 0;
		}
		
	    @Override
	    protected void onPostExecute(Integer result) {
	    	// Runs on the UI thread after the adapters are built, so the lists stay empty until
	    	// then.
	    	firstList.setAdapter(adapterFirstList);
			secondList.setAdapter(adapterSecondList);
			thirdList.setAdapter(adapterThirdList);
			fourthList.setAdapter(adapterFourthList);
	    }
	    
	    private void getListAdapters(){
	    	// Loads products by list name, so a slot whose name matches no list gets whatever the
	    	// database returns for that name.
	    	itemsList1 = HomeActivity.nestlecompraContext.databaseLists.getProductList(listName1);
			itemsList2 = HomeActivity.nestlecompraContext.databaseLists.getProductList(listName2);
			itemsList3 = HomeActivity.nestlecompraContext.databaseLists.getProductList(listName3);
			itemsList4 = HomeActivity.nestlecompraContext.databaseLists.getProductList(listName4);
			
			// Every adapter uses the same two cell layouts, one for category rows and one for
			// product rows.
			adapterFirstList = new HomeListItemAdapter(context, listName1, itemsList1, R.layout.cell_home_list_category_item, R.layout.cell_home_list_product_item);
			adapterSecondList = new HomeListItemAdapter(context, listName2, itemsList2, R.layout.cell_home_list_category_item, R.layout.cell_home_list_product_item);
			adapterThirdList = new HomeListItemAdapter(context, listName3, itemsList3, R.layout.cell_home_list_category_item, R.layout.cell_home_list_product_item);
			adapterFourthList = new HomeListItemAdapter(context, listName4, itemsList4, R.layout.cell_home_list_category_item, R.layout.cell_home_list_product_item);
	    }
	}
	
	
	public void updateListsVisibility(){
		
		// Only the first page with one to four lists and the last page get a count here. Any other
		// page keeps 0 and ends up with all four slots visible.
		int numListasEstaPagina = 0;
		
		// Example: 3 lists on page 0 gives 3 visible slots. With 6 lists over 2 pages, page 1
		// gives 6%4 = 2.
		if(current_page <= 0 && HomeActivity.shareInstance.numListas > 0 && (HomeActivity.shareInstance.numListas <= 4)){
			numListasEstaPagina = HomeActivity.shareInstance.numListas;
		}else if(current_page == HomeActivity.numPages - 1){
			numListasEstaPagina = HomeActivity.shareInstance.numListas % 4;
		}
		
		switch (numListasEstaPagina) {
		case 0:
			// A zero count can mean no lists at all, which hides every slot, or a full last page,
			// for example 8%4 = 0, which shows all four.
			if(HomeActivity.shareInstance.numListas == 0)
				setListLayoutsVisibility(RelativeLayout.INVISIBLE, RelativeLayout.INVISIBLE, RelativeLayout.INVISIBLE, RelativeLayout.INVISIBLE);
			else
				setListLayoutsVisibility(RelativeLayout.VISIBLE, RelativeLayout.VISIBLE, RelativeLayout.VISIBLE, RelativeLayout.VISIBLE);
			break;
		case 1:
			setListLayoutsVisibility(RelativeLayout.VISIBLE, RelativeLayout.INVISIBLE, RelativeLayout.INVISIBLE, RelativeLayout.INVISIBLE);
			break;
		case 2:
			setListLayoutsVisibility(RelativeLayout.VISIBLE, RelativeLayout.VISIBLE, RelativeLayout.INVISIBLE, RelativeLayout.INVISIBLE);
			break;
		case 3:
			setListLayoutsVisibility(RelativeLayout.VISIBLE, RelativeLayout.VISIBLE, RelativeLayout.VISIBLE, RelativeLayout.INVISIBLE);
			break;
		default:
			setListLayoutsVisibility(RelativeLayout.VISIBLE, RelativeLayout.VISIBLE, RelativeLayout.VISIBLE, RelativeLayout.VISIBLE);
			break;
		}
		
		
		
	}
	
	public void showHomeListOptions(View anchor){
		
		// Kept when the anchor matches none of the four plus buttons. clicked_list then also keeps
		// its previous value.
		int opcionQuickAction = R.anim.grow_from_top;
		
		// Plus buttons 1 and 2 set the submenu position flag to false, and 3 and 4 set it to true.
		// Each button also picks its own corner animation.
		if(anchor.getId() == findViewById(R.id.plus1).getId()){
			HomeActivity.mListQuickAction.setSubmenuPositionTop(false, 1);
			HomeActivity.shareInstance.clicked_list = 0;
			opcionQuickAction = R.anim.home_quickaction_top_left;
		}else if(anchor.getId() == findViewById(R.id.plus2).getId()){
			HomeActivity.mListQuickAction.setSubmenuPositionTop(false, 2);
			HomeActivity.shareInstance.clicked_list = 1;
			opcionQuickAction = R.anim.home_quickaction_top_right;
		}
		else if(anchor.getId() == findViewById(R.id.plus3).getId()){
			HomeActivity.mListQuickAction.setSubmenuPositionTop(true, 3);
			HomeActivity.shareInstance.clicked_list = 2;
			opcionQuickAction = R.anim.home_quickaction_bottom_left;
		}
		else if(anchor.getId() == findViewById(R.id.plus4).getId()){
			HomeActivity.mListQuickAction.setSubmenuPositionTop(true, 4);
			HomeActivity.shareInstance.clicked_list = 3;
			opcionQuickAction = R.anim.home_quickaction_bottom_right;
		}
		
		
		// The title is read from the page the activity's adapter returns from getCurrentItems, not
		// from this instance.
		String listname = HomeActivity.shareInstance.mAdapter.getCurrentItems().getListTitle(HomeActivity.shareInstance.clicked_list);
		int idList = nestlecompraContext.databaseLists.getListIdByName(listname);
		// Action item 1 toggles between the share and stop sharing labels, depending on whether
		// the clicked list is shared now.
		if (nestlecompraContext.databaseLists.isShareList(idList)) {
			HomeActivity.mListQuickAction.editActionItem(getResources().getString(R.string.no_share_users), getResources()
							.getDrawable(R.drawable.icono_submenu_home_dar_acceso), true, 1);
		}
		else {
			HomeActivity.mListQuickAction.editActionItem(getResources().getString(R.string.share_users), getResources()
					.getDrawable(R.drawable.icono_submenu_home_dar_acceso), true, 1);
		}
		
		HomeActivity.mListQuickAction.show(anchor, opcionQuickAction);
	}

	/**
	 * Clears the animation on both the ListView and its container for one slot. Any other position
	 * does nothing.
	 */
	public void clearCurrentAnimation(int position){
		switch (position) {
		case 0:
			firstList.clearAnimation();
			layout_first_list.clearAnimation();
			break;
		case 1:
			secondList.clearAnimation();
			layout_second_list.clearAnimation();
			break;
		case 2:
			thirdList.clearAnimation();
			layout_third_list.clearAnimation();
			break;
		case 3:
			fourthList.clearAnimation();
			layout_fourth_list.clearAnimation();
			break;
		default:
			break;
		}
	}
	
	public RelativeLayout getListLayout(int position){
		// Returns null for any position outside 0 to 3.
		RelativeLayout layout = null;
		
		switch (position) {
		case 0:
			layout = layout_first_list;
			break;
		case 1:
			layout = layout_second_list;
			break;
		case 2:
			layout = layout_third_list;
			break;
		case 3:
			layout = layout_fourth_list;
			break;
		default:
			break;
		}
		
		return layout;
	}
	
	public String getCurrentListTitle(int position){
		// Unlike getListTitle, this returns an empty string rather than null for a position out of
		// range.
		String list_title = "";
		
		switch (position) {
		case 0:
			list_title = first_list_title.getText().toString();
			break;
		case 1:
			list_title = second_list_title.getText().toString();
			break;
		case 2:
			list_title = third_list_title.getText().toString();
			break;
		case 3:
			list_title = fourth_list_title.getText().toString();
			break;
		default:
			break;
		}
		
		return list_title;
	}
	
	public void startViewAnimation(int list_pos){
		// The slot animation is run by the activity, not by this view.
		HomeActivity.shareInstance.initAnimation(list_pos);
	}
	
	/**
	 * Lets callers change a slot's shared ribbon without reloading the page. Positions outside 0
	 * to 3 are ignored.
	 */
	public void showHideSharedRibbon(int pos, int visibility){
		switch (pos) {
		case 0 :
			labelCompartido1.setVisibility(visibility);
			break;
		case 1 :
			labelCompartido2.setVisibility(visibility);
			break;
		case 2 :
			labelCompartido3.setVisibility(visibility);
			break;
		case 3 :
			labelCompartido4.setVisibility(visibility);
			break;
		default:
			break;
			
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Sends a tracking event on every onScroll callback, which can be many per gesture.
		nestlecompraContext.trackEvent("home", "click scroll en lista", "", 1);
		
	}
}
