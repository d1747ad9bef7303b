/*
 * A language row like the list item, but with a different layout, no beta tag and its own listener
 * interface. The factories also store the localization's resourceName in the fragment arguments.
 * When the location field is empty, onCreateView looks that name up again in
 * ProDeafLocalizationManager.locations.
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
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.R;

public class LanguageSplashListItemFragment extends Fragment {
    private Boolean preCheck = false;
    private ProDeafLocalization location;
    private String message = null;
    private OnLocalizationInteractionListener mListener;
    private View bgView;

    public static LanguageSplashListItemFragment newInstance(ProDeafLocalization location, OnLocalizationInteractionListener listener) {
        LanguageSplashListItemFragment frag = new LanguageSplashListItemFragment();
        frag.location = location;
        frag.mListener = listener;
        // Arguments carry only the name; the listener and message live only in fields.
        frag.setArguments(LocationArguments(location));
        return frag;
    }

    public static LanguageSplashListItemFragment newInstance(ProDeafLocalization location, String message, OnLocalizationInteractionListener listener) {
        LanguageSplashListItemFragment frag = new LanguageSplashListItemFragment();
        frag.location = location;
        frag.message = message;
        frag.mListener = listener;
        frag.setArguments(LocationArguments(location));
        return frag;
    }

    /**
     * Keeps the localization's name, so a fragment that the system recreates through the default
     * constructor finds its localization again.
     */
    static Bundle LocationArguments(ProDeafLocalization location) {
        Bundle args = new Bundle();
        args.putString("location", location.resourceName);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * mListener is set only by newInstance, so a row recreated by the system colours itself on tap
     * but notifies nobody.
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
        bgView = inflater.inflate(R.layout.fragment_language_list_item, container, false);

        // After recreation, location is null and the saved name is used as the map key. The lookup
        // yields null if that name is no longer in the map.
        if (location == null)
            location = ProDeafLocalizationManager.locations.get(getArguments().getString("location"));

        ImageView iv = (ImageView)bgView.findViewById(R.id.language_list_item_image);
        iv.setImageResource(location.languageIcon);
        ((TextView)bgView.findViewById(R.id.language_list_item_from)).setText(location.from);
        ((TextView)bgView.findViewById(R.id.language_list_item_to)).setText(location.to);

        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Check();
            }
        });

        // Runs the tap path so the listener hears of the initial selection once bgView exists.
        if(preCheck)
            Check();

        return bgView;
    }

    /**
     * Has effect only if called before onCreateView.
     */
    public void SetPreChecked() {
        preCheck = true;
    }

    public interface OnLocalizationInteractionListener {
        void onLocalizationListItemSelected(ProDeafLocalization location, LanguageSplashListItemFragment fragment);
    }
}
