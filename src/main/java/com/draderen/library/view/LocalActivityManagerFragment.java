/*
 * Creates the manager in onCreate and forwards each later lifecycle step to it after the
 * fragment's own super call, so the embedded activities follow the fragment.
 */
package com.draderen.library.view;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that owns a LocalActivityManager and moves the activities it holds through the
 * fragment's own lifecycle, so subclasses can embed activities (e.g. in a TabHost).
 */
public class LocalActivityManagerFragment extends Fragment {

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second argument is singleMode.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		// A null state means the embedded activities are never restored from saved state.
		mLocalActivityManager.dispatchCreate(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tells the manager whether the host activity is finishing, so it can decide to finish the
		// embedded activities.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
