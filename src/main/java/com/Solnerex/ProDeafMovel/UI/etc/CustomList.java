/*
 * Adapts parallel arrays to drawer list rows, where each index gives a title, an optional icon
 * resource and a flag that picks the row style. Flagged rows use the top layout on a fixed
 * background color and show only the title; other rows show the title and, when present, the icon.
 * The imageId and greenRow arrays must be at least as long as titleNames, or getView fails on the
 * extra positions.
 */
package com.Solnerex.ProDeafMovel.UI.etc;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.R;

public class CustomList extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] titleNames;
	private final Integer[] imageId;
	private final boolean[] greenRow;

	public CustomList(Activity context, String[] titleNames, Integer[] imageId, boolean[] greenRow) {
		super(context, R.layout.drawer_list_item, titleNames);
		this.context = context;
		this.titleNames = titleNames;
		this.imageId = imageId;
		this.greenRow = greenRow;
	}

	/**
	 * A new row is inflated on every call; the recycled view argument is not reused.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView;
		
		//Escolhe as linhas do custom list a serem exibidas
		if(!greenRow[position]){
			rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.text1);
	
			ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
			txtTitle.setText(titleNames[position]);
	
			// A null entry leaves the image the layout already defines.
			if(imageId[position] != null){
			imageView.setImageResource(imageId[position]);
			}
		}else{
			rowView = inflater.inflate(R.layout.drawer_list_item_top, parent, false);
			rowView.setBackgroundColor(Color.parseColor("#00a99d"));
			TextView txtTitle = (TextView) rowView.findViewById(R.id.text2);
			txtTitle.setText(titleNames[position]);
		}
		return rowView;
	}
}
