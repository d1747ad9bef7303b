/*
 * Notice that the app version is outdated, driven by static flags shared across the app.
 * CheckForOutdated can fetch a version string over HTTP and sets isOutdated when it differs from
 * the prodeafVersion resource. CheckToShow opens the Outdated screen at most once per process when
 * that flag is set.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.zalvinia.http.HttpHandler;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class OutdatedFragment extends ProDeafFragment {

    /**
     * Gates the request: it is sent only while this is false, and the response sets it to true.
     */
    private static Boolean alreadyVerified = true;
    private static Boolean alreadyDisplayed = false;
    private static Boolean isOutdated = false;

    private OnFragmentInteractionListener mListener;

    public static OutdatedFragment Create(FragmentManager fragManager) {
        OutdatedFragment frag = new OutdatedFragment();
        frag.Prepare(fragManager);

        return frag;
    }

    public static void CheckForOutdated(final Context c) {
        if(!alreadyVerified)
            new HttpHandler() {
                @Override
                public void onResponse(String result) {
                    alreadyVerified = true;
                    // Exact string comparison, so any difference counts; e.g. resource "2.0"
                    // against response "2.1" sets isOutdated to true.
                    isOutdated = !c.getString(R.string.prodeafVersion).equals(result);
                }

                @Override
                public HttpUriRequest getHttpRequestMethod() {
                    return new HttpGet(c.getString(R.string.url_version));
                }
            }.execute();
    }

    public static void CheckToShow() {
        if(alreadyDisplayed || !isOutdated) return;

        ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.Outdated);

        // Set after opening the screen, so later calls return early even once the screen is
        // dismissed.
        alreadyDisplayed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_outdated, container, false);
    }

    /**
     * Forwards only when a listener is present.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
