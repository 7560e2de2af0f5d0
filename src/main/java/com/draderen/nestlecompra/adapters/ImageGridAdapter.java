/*
 * Shows a grid of colour swatches whose backgrounds are the drawables named in grid_colors, with a
 * tick image on the one selected swatch. selectedPosition decides which cell gets the tick when
 * the grid is drawn, while lastSelectedColor remembers the button showing it so a tap can clear it
 * at once. A tap moves the tick, stores the position and refreshes the grid; resetTick clears both
 * so no cell is ticked.
 */
package com.draderen.nestlecompra.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.draderen.nestlecompra.R;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts at 0, so the first swatch is ticked until a tap or resetTick changes it.
	 */
	private int selectedPosition = 0;
	private ImageButton lastSelectedColor = null;
	private final String[] grid_colors;
	private Drawable selectedTick; 

	public ImageGridAdapter(Context context, String[] grid_colors) {
		this.context = context;
		this.grid_colors = grid_colors;
		this.selectedTick = context.getResources()
				.getDrawable(R.drawable.check_selected_category);
	}

	static class ColorsHolder {
		ImageButton imageColor;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ColorsHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_productlist_category_color_item, parent, false);
			holder = new ColorsHolder();
			convertView.setTag(holder);
		} else {
			holder = (ColorsHolder) convertView.getTag();
		}
		
		// Looked up on every bind, so the holder points at this row's button.
		holder.imageColor = (ImageButton) convertView.findViewById(R.id.color_bg);
		int imageResource = context.getResources().getIdentifier("drawable/" + grid_colors[position],null, context.getPackageName());
		holder.imageColor.setBackgroundResource(imageResource);
		// resetTick sets -1, which no real position equals, so after it no cell gets the tick.
		if (position != -1 && position == selectedPosition) {
			holder.imageColor.setImageDrawable(selectedTick);
			lastSelectedColor = holder.imageColor;
		} else
			holder.imageColor.setImageDrawable(null);

		holder.imageColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tick is moved by hand first so the change shows before notifyDataSetChanged
				// redraws the grid from selectedPosition.
				if (lastSelectedColor != null)
					lastSelectedColor.setImageDrawable(null);
				((ImageButton) v).setImageDrawable(selectedTick);
				lastSelectedColor = (ImageButton) v;
				setSelectedPosition(position);
				ImageGridAdapter.this.notifyDataSetChanged();
			}

		});

		return convertView;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public ImageButton getLastSelectedColor(){
		return lastSelectedColor;
	}

	public void resetTick() {
		if (lastSelectedColor != null)
			lastSelectedColor.setImageDrawable(null);
		lastSelectedColor = null;
		selectedPosition = -1;
	}

	@Override
	public int getCount() {
		return grid_colors.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself; callers map it to grid_colors.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
