/*
 * Builds the about screen with two buttons. Each button resets the host to its home screen
 * configuration and logs the click. One then starts the app rating flow, and the other opens a web
 * page in an external viewer. The rating button also swaps its background between a dark and a
 * light rounded drawable while it is pressed.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UnityUtil;

public class AboutProDeafFragment extends ProDeafFragment{
	
	/**
	 * This factory is used instead of the constructor so that Prepare from ProDeafFragment runs
	 * with the given fragment manager before the fragment is used.
	 */
	public static AboutProDeafFragment Create(FragmentManager manager)
	{
	    AboutProDeafFragment fragment = new AboutProDeafFragment();
	    fragment.Prepare(manager);
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	   super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.fragment_about, container, false);

		final Button linkPlayStore = (Button)v.findViewById(R.id.linkPlayStore);
		// ConfigureHomeScreen runs first in both click handlers, so the host leaves this screen's
		// configuration before the action starts.
		linkPlayStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenManager.ProDeafInstance.ConfigureHomeScreen();
				UnityUtil.LogClick("Rate", "About Screen");
				ScreenManager.ProDeafInstance.RateApp();
			}
		});

		v.findViewById(R.id.linkLikeFacebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenManager.ProDeafInstance.ConfigureHomeScreen();
				UnityUtil.LogClick("Like");
				Uri uri = Uri.parse("https://www.facebook.com/examplepage/");
				// ACTION_VIEW with an https URI lets the system choose which browser or app shows
				// the page.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);


			}
		});

		linkPlayStore.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					linkPlayStore.setBackgroundResource(R.drawable.rounded_darkgreen_button);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					linkPlayStore.setBackgroundResource(R.drawable.rounded_green_button);
				}

				// Returning false leaves the touch event unconsumed, so the click listener set
				// above still receives the tap after the background change.
				return false;
			}
		});

		return v;
	}
}
