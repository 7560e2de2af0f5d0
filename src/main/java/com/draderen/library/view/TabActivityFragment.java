/*
 * Embeds one activity inside a fragment. onCreateView builds a TabHost in code with a hidden tab
 * strip and a content frame, binds it to the local activity manager, and adds one tab whose
 * content is an Intent for activityClass. The class passed to the constructor is also stored in
 * the arguments, and onCreateView reads it from there after the fragment was re-created through
 * the empty constructor. getMainActivity then looks up the running activity by the tab tag "act".
 */
package com.draderen.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

public class TabActivityFragment extends LocalActivityManagerFragment {

	private TabHost mTabHost;
	/**
	 * Activity class started inside the fragment's single tab.
	 */
	public Class<?> activityClass; 
	
	public TabActivityFragment(Class<?> activityClass) {
		this.activityClass = activityClass;
		// Also kept in the arguments, which the framework hands to the fragment it re-creates.
		Bundle arguments = new Bundle();
		arguments.putSerializable("activityClass", activityClass);
		setArguments(arguments);
	}

	/**
	 * Needed so the framework can re-create the fragment; activityClass then comes from the arguments.
	 */
	public TabActivityFragment() {
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	if (inflater.getContext() != null) {
	        if (activityClass == null && getArguments() != null)
	        	activityClass = (Class<?>) getArguments().getSerializable("activityClass");

	        mTabHost = new TabHost(inflater.getContext(), null);
	        // TabHost and its setup find the host, tab strip and content frame by these framework
	        // ids, so the ids must stay as set.
	        mTabHost.setId(android.R.id.tabhost);
	        mTabHost.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    
	        LinearLayout ly = new LinearLayout(inflater.getContext());
	        ly.setOrientation(LinearLayout.VERTICAL);
	        ly.setLayoutParams(new FrameLayout.LayoutParams(
	        		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	        mTabHost.addView(ly);
	    
	        TabWidget tw = new TabWidget(inflater.getContext());
	        tw.setId(android.R.id.tabs);
	        tw.setLayoutParams(new TabWidget.LayoutParams(
	        		TabWidget.LayoutParams.MATCH_PARENT, TabWidget.LayoutParams.WRAP_CONTENT));
	        // Hidden because there is only one tab to switch to.
	        tw.setVisibility(View.GONE);
	        ly.addView(tw);
	    
	        FrameLayout fl = new FrameLayout(inflater.getContext());
	        fl.setId(android.R.id.tabcontent);
	        fl.setLayoutParams(new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        ly.addView(fl);
	        
	        // Comes after the children are added and before addTab, since an intent tab needs the
	        // activity manager to start its activity.
	        mTabHost.setup(getLocalActivityManager());
	    
	        TabHost.TabSpec tab = mTabHost.newTabSpec("act")
	        		.setIndicator("act")
	        		.setContent(new Intent(getActivity(), activityClass));
	    
	        mTabHost.addTab(tab);
	        
        } 
        // Null, or an earlier host, when the inflater had no context.
        return mTabHost;
    }
    
    public Activity getMainActivity() {
    	// Uses the same tag as the tab spec above.
    	return getLocalActivityManager().getActivity("act");
    }
    
}
