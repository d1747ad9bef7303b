/*
 * Shows a full-screen notice, with no back button, whose header and body are format strings filled
 * in with the target-language name of the current localization. onCreateView inflates the layout
 * and then runs FormatWith once for each of the two TextViews.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;

public class LanguageDownloadSuggestFragment extends ProDeafFragment {

    /**
     * Prepare is called with the caller's FragmentManager before the instance is handed back.
     */
    public static LanguageDownloadSuggestFragment Create(FragmentManager fragmentManager) {
        LanguageDownloadSuggestFragment frag = new LanguageDownloadSuggestFragment();
        frag.Prepare(fragmentManager);
        return frag;
    }

    @Override
    public Boolean IsFullScreen() {
        return true;
    }

    @Override
    public Boolean ShowBackButton() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language_download_suggest, container, false);

        // The name is read when the view is created, so the text matches the localization current
        // at that moment; currentLocalization must not be null here.
        String lang = ProDeafLocalizationManager.currentLocalization.to;
        FormatWith(v, R.id.suggest_header, R.string.download_dictionary_popup_header, lang);
        FormatWith(v, R.id.suggest_body, R.string.download_dictionary_popup, lang);

        return v;
    }

    /**
     * Finds the TextView by id and sets it to the string resource formatted with replacement as
     * its only argument, so a resource "Download %s?" with lang "X" gives "Download X?".
     */
    void FormatWith(View v, int field, int string, String replacement) {
        ((TextView)v.findViewById(field)).setText(String.format(getString(string), replacement));
    }
}
