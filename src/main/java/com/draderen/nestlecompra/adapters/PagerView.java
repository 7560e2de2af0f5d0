/*
 * Draws a centred horizontal row of bullet images, one per page, and marks one as selected by
 * setting the selected state of that child view. Bullets are added or removed only at the end of
 * the row, and the selectLast flag then moves the selection to the new last bullet.
 */
package com.draderen.nestlecompra.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draderen.library.data.DeviceInfo;
import com.draderen.nestlecompra.R;

public class PagerView extends LinearLayout {

    public static final int NO_SELECTION_INDEX = -1;

    /**
     * Four density-independent units: on a screen with density 2 this is 8 pixels on each side of
     * every bullet.
     */
    private final int margin = (int) (DeviceInfo.screenDensity * 4);

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerView(Context context) {
    	super(context);
    	init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        // In the layout editor shows six bullets as a preview: the second and third calls select
        // index 1 then 2, and the last three add bullets without selecting, leaving the third of
        // six selected.
        if (isInEditMode()) {
            increaseItemsCount(false);
            increaseItemsCount(true);
            increaseItemsCount(true);

            increaseItemsCount(false);
            increaseItemsCount(false);
            increaseItemsCount(false);
        }
    }

    private View createBulletView() {

    	ImageView bulletView = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        bulletView.setLayoutParams(lp);
        bulletView.setBackgroundDrawable(null);
        bulletView.setScaleType(ImageView.ScaleType.CENTER);
        bulletView.setImageDrawable(getResources().getDrawable(R.drawable.radio));
        return bulletView;
    }

    public void invalidateSelection() {
        // No child index equals -1, so every bullet is deselected.
        setSelectedIndex(NO_SELECTION_INDEX);
    }

    public void setSelectedIndex(int selectedIndex) {

        for (int index = 0; index < getChildCount(); index++) {
            View v = getChildAt(index);
            // Each child is set explicitly, which also clears the previous selection.
            v.setSelected(index == selectedIndex);
        }
    }

    public void increaseItemsCount(boolean selectLast) {
        View bulletView = createBulletView();
        addView(bulletView, getChildCount());
        if (selectLast) {
            setSelectedIndex(getChildCount() - 1);
        }
    }

    public void decreaseItemsCount(boolean selectLast) {
        removeViewAt(getChildCount() - 1);
        if (selectLast) {
            setSelectedIndex(getChildCount() - 1);
        }
    }

}
