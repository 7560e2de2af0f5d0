/*
 * Binds each suggested word to a row in the Gotham Book typeface, and gives the row a click
 * listener that copies that word into the hosting activity's product field. It works only in an
 * activity that contains both add_product_et and products_suggestions_list.
 */
package com.draderen.nestlecompra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draderen.nestlecompra.R;
import com.cydeza.barcodescanner.database.Fonts;

import java.util.ArrayList;

/**
 * The words suggested for the product being typed. Tapping one puts it in the product field
 * and closes the suggestions.
 */
public class SuggestionsAdapter extends ArrayAdapter<String> {

	private int layoutResourceId;
	/**
	 * onClick casts this to Activity, so the adapter has to be built with an activity as its
	 * context.
	 */
	private Context context;

	public SuggestionsAdapter(Context context, int layoutResourceId, ArrayList<String> words) {
		super(context, layoutResourceId, words);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
		}

		TextView word = (TextView) row.findViewById(R.id.suggestion_text);
		word.setTypeface(Fonts.GOTHAM_BOOK);
		word.setText(getItem(position));

		// The listener is set on every bind, so a recycled row picks the word it now shows.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The word is read when the click happens, so it matches the adapter's data at
				// that moment.
				String picked = getItem(position);
				EditText productField = (EditText) ((Activity) context).findViewById(R.id.add_product_et);
				productField.setText(picked);
				// Puts the cursor after the inserted word.
				productField.setSelection(picked.length());
				// Setting the text looks the suggestions up again, so they are closed afterwards.
				((Activity) context).findViewById(R.id.products_suggestions_list).setVisibility(View.GONE);
			}
		});
		return row;
	}
}
