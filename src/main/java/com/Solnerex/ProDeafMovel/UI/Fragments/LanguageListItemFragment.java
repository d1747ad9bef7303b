/*
 * A single row of the language list: it shows a localization's icon and its source and target
 * names, plus a beta tag for en_US, and reports taps to the listener given at creation. The owning
 * list decides which row stays selected. The row only colours itself when checked and when told to
 * uncheck.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalization;
import com.Solnerex.ProDeafMovel.R;

public class LanguageListItemFragment extends Fragment {
    /**
     * Set by SetPreChecked before the view exists and read once in onCreateView.
     */
    private Boolean preCheck = false;
    /**
     * location and mListener are assigned only in newInstance and are not kept in arguments.
     */
    private ProDeafLocalization location;
    private String message = null;
    private OnLocalizationInteractionListener mListener;
    private View bgView;

    public static LanguageListItemFragment newInstance(ProDeafLocalization location, OnLocalizationInteractionListener listener) {
        LanguageListItemFragment frag = new LanguageListItemFragment();
        frag.location = location;
        frag.mListener = listener;
        return frag;
    }

    public static LanguageListItemFragment newInstance(ProDeafLocalization location, String message, OnLocalizationInteractionListener listener) {
        LanguageListItemFragment frag = new LanguageListItemFragment();
        frag.location = location;
        frag.message = message;
        frag.mListener = listener;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Highlights the row, then notifies the listener, which may call Uncheck on the previously
     * selected row. bgView is assigned in onCreateView, so this needs the view to exist.
     */
    public void Check() {
        bgView.setBackgroundColor(getResources().getColor(R.color.ProdeafLightBlue));
        if(mListener != null) mListener.onLocalizationListItemSelected(location, this);
    }

    public void Uncheck() {
        bgView.setBackgroundColor(getResources().getColor(R.color.ProdeafBgSoft));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bgView = inflater.inflate(R.layout.fragment_language_splash_item, container, false);

        ImageView iv = (ImageView)bgView.findViewById(R.id.language_list_item_image);
        iv.setImageResource(location.languageIcon);
        ((TextView)bgView.findViewById(R.id.language_list_item_from)).setText(location.from);
        ((TextView)bgView.findViewById(R.id.language_list_item_to)).setText(location.to);
        bgView.findViewById(R.id.language_list_item_beta).setVisibility(location.resourceName.equals("en_US") ? View.VISIBLE : View.GONE);

        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Check();
            }
        });

        // A pre-checked row takes the same path as a tap, so the listener learns of the initial
        // selection once the view is built.
        if(preCheck)
            Check();

        return bgView;
    }

    /**
     * Has effect only if called before the view is created.
     */
    public void SetPreChecked() {
        preCheck = true;
    }

    public interface OnLocalizationInteractionListener {
        void onLocalizationListItemSelected(ProDeafLocalization location, LanguageListItemFragment fragment);
    }
}
