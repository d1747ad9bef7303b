/*
 * Adapts a list of strings into rows of the common phrases item layout, and makes each row send
 * its own text back for translation through ScreenManager's ProDeafInstance.
 */
package com.Solnerex.ProDeafMovel.UI.etc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;

import java.util.List;

/**
 * History rows; tapping a row translates its text again.
 */
public class TabCustomList extends ArrayAdapter<String> {

	public String mTag;

	public TabCustomList(Activity context, List<String> list, String tag) {
		super(context, R.layout.common_phrases_listitem, list);
		this.mTag = tag;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The base adapter builds or reuses the row; the listener is set again on every call, so a
		// reused row sends its current item's text and not an earlier one.
		View rowView = super.getView(position, view, parent);
		final String text = getItem(position);

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.ProDeafInstance.OpenText(text);
			}
		});
		return rowView;
	}
}
