/*
 * Shows each voice command string in its own row, in the Gotham Book typeface, reusing recycled
 * rows.
 */
package com.draderen.nestlecompra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draderen.nestlecompra.R;
import com.cydeza.barcodescanner.database.Fonts;

import java.util.ArrayList;

/**
 * One voice command a row, in the speak panel's commands list.
 */
public class VoiceCommandListItemsAdapter extends ArrayAdapter<String> {

	private int layoutResourceId;

	public VoiceCommandListItemsAdapter(Context context, int layoutResourceId, ArrayList<String> commands) {
		super(context, layoutResourceId, commands);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled row is reused, and only a new row is inflated.
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}

		// Looked up on every bind, because no holder object is kept on the row.
		TextView command = (TextView) row.findViewById(R.id.voice_command_text);
		command.setTypeface(Fonts.GOTHAM_BOOK);
		command.setText(getItem(position));
		return row;
	}
}
