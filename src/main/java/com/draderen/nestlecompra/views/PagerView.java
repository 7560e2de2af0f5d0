/*
 * Horizontal row of bullet images, one per page, that marks the current page by setting the
 * selected state of a bullet. Bullets are added or removed one at a time at the end of the row,
 * and selection is applied to all children by index.
 */
package com.draderen.nestlecompra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draderen.library.data.DeviceInfo;
import com.draderen.nestlecompra.R;

public class PagerView extends LinearLayout
{

	public static final int NO_SELECTION_INDEX = -1;

	/**
	 * A 4 dp margin on every side of each bullet, scaled by the screen density.
	 */
	private final int margin = (int)(4 * DeviceInfo.screenDensity);

	public PagerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PagerView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);

		// The layout editor preview shows six bullets with the third one selected, since each
		// selectLast call moves the selection to the newest bullet.
		if (isInEditMode())
		{
			increaseItemsCount(false);
			increaseItemsCount(true);
			increaseItemsCount(true);
			increaseItemsCount(false);
			increaseItemsCount(false);
			increaseItemsCount(false);
		}
	}

	private View createBulletView()
	{
		ImageView bulletView = new ImageView(getContext());

		LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.setMargins(margin, margin, margin, margin);
		bulletView.setLayoutParams(lp);
		bulletView.setBackgroundDrawable(null);
		bulletView.setScaleType(ImageView.ScaleType.CENTER);
		bulletView.setImageDrawable(getResources().getDrawable(R.drawable.radio));
		
		return bulletView;
	}

	public void invalidateSelection()
	{
		setSelectedIndex(NO_SELECTION_INDEX);
	}

	public void setSelectedIndex(int selectedIndex)
	{
		// Sets exactly one bullet as selected, or none when the index is NO_SELECTION_INDEX or out
		// of range.
		for(int index = 0; index < getChildCount(); index++)
		{
			getChildAt(index).setSelected(index == selectedIndex);
		}
		
		
	}

	public void increaseItemsCount(boolean selectLast)
	{
		View bulletView = createBulletView();

		// New bullets are always appended after the existing ones.
		addView(bulletView, getChildCount());

		if (selectLast)
		{
			setSelectedIndex(getChildCount() - 1);
		}
	}

	public void decreaseItemsCount(boolean selectLast)
	{
		// Removes the last bullet. With selectLast, the selection moves to the new last one.
		removeViewAt(getChildCount() - 1);

		if (selectLast)
		{
			setSelectedIndex(getChildCount() - 1);
		}
	}

}
