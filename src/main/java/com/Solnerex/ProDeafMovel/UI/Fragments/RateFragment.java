/*
 * Asks the user to rate the app. CheckToShow keeps an app-use count in settings and answers true
 * on every sixth use. The buttons either start rating or return home. Opening hides the action bar
 * and closing shows it again.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UnityUtil;

public class RateFragment extends ProDeafFragment {

    public static RateFragment Create(FragmentManager fragManager) {
        RateFragment frag = new RateFragment();
        frag.Prepare(fragManager);

        return frag;
    }

    /**
     * Adds one to the stored count and returns true when the new count is a multiple of 6. For
     * example, a stored 5 becomes 6 and returns true, while a stored 6 becomes 7, is logged as "7
     * 1" and returns false. A result below 1 is not stored.
     */
    public static Boolean CheckToShow() {
        int count = SettingsFragment.GetAppUseCount() + 1;

        if(count >= 1) {
            SettingsFragment.SetAppUseCount(count);

            if(count % 6 == 0){
                return true;
            }
        }

        // Reached only when the method answers false.
        ScreenManager.ProDeafInstance.LogLine(count + " " + (count % 6) );
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rate, container, false);

        v.findViewById(R.id.btnRateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts rating first, then logs the click.
                ScreenManager.ProDeafInstance.RateApp();
                UnityUtil.LogClick("Rate", "Rate Screen");
            }
        });
        v.findViewById(R.id.btnRateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenManager.ProDeafInstance.ConfigureHomeScreen();
            }
        });

        return v;
    }

    @Override
    public Boolean IsFullScreen() {
        return false;
    }

    @Override
    public void OnOpen() {
        // Hides the action bar before the base OnOpen; CloseFragment shows it again, so the two
        // must stay paired.
        ScreenManager.ProDeafInstance.getSupportActionBar().hide();
        super.OnOpen();
    }

    @Override
    public Boolean CloseFragment(Boolean animate) {
        ScreenManager.ProDeafInstance.getSupportActionBar().show();
        return super.CloseFragment(animate);
    }
}
