/*
 * Builds the splash fragment through ProDeafFragment's shared setup and gives it one fixed layout
 * with the back button hidden.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;

/**
 * Full-screen splash with the app's name and logo, shown while the player loads.
 */
public class SplashScreenFragment extends ProDeafFragment {

    /**
     * Prepare runs with the given manager before the fragment is returned, so callers receive a
     * fragment on which that step is already done and only need to show it.
     */
    public static SplashScreenFragment Create(FragmentManager fragmentManager) {
        SplashScreenFragment frag = new SplashScreenFragment();
        frag.Prepare(fragmentManager);
        return frag;
    }

    @Override
    public Boolean ShowBackButton() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }
}
