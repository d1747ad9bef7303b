/*
 * Lets the user pick one localization out of ProDeafLocalizationManager.locations. Each entry gets
 * a LanguageListItemFragment, and all of them are added in a single transaction. Items report taps
 * back through onLocalizationListItemSelected, which tracks the checked row and the pending choice
 * in currentLanguageItemFragment and currentLocalization. OK saves and applies that choice, then
 * either ends the splash flow or goes home, depending on the static isSplash flag. Cancel goes
 * home without changing anything.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalization;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UnityUtil;
import com.Solnerex.Util.HistoryLogManager;

import java.util.Map;

public class LanguageListFragment extends ProDeafFragment implements LanguageListItemFragment.OnLocalizationInteractionListener {

    /**
     * Callers set this before showing the screen. When true, back and cancel are hidden and OK
     * finishes the splash instead of opening home. The OK handler resets it to false.
     */
    public static Boolean isSplash = false;
    /**
     * Static, so tapping en_US shows the ASL warning at most once per process, not once per screen
     * instance.
     */
    private static Boolean first_warn = true;

    private ProDeafLocalization currentLocalization = null;
    private LanguageListItemFragment currentLanguageItemFragment = null;

    Button okButton;
    Button cancelButton;

    public static LanguageListFragment Create(FragmentManager fragmentManager) {
        LanguageListFragment frag = new LanguageListFragment();
        frag.Prepare(fragmentManager);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Boolean IsFullScreen() {
        return true;
    }

    @Override
    public Boolean ShowBackButton() {
        return !isSplash;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_language_splash, container, false);

        LinearLayout root = (LinearLayout)v.findViewById(R.id.language_splash_item_root);
        // Rows are added through the activity's fragment manager. The transaction is committed
        // only after the loop and the button setup.
        FragmentTransaction transaction= ScreenManager.ProDeafInstance.getSupportFragmentManager().beginTransaction();

        if(!isSplash) {
            v.findViewById(R.id.language_splash_text).setVisibility(View.GONE);
        }

        for(Map.Entry<String, ProDeafLocalization> entry : ProDeafLocalizationManager.locations.entrySet() ){
            final LanguageListItemFragment fragment = LanguageListItemFragment.newInstance(entry.getValue(), this);
            // Identity comparison, so only the exact object held as currentLocalization is
            // pre-checked. Pre-checking makes the row call Check from its own onCreateView, and
            // that call reports back here.
            if(entry.getValue() == ProDeafLocalizationManager.currentLocalization) {
                currentLanguageItemFragment = fragment;
                currentLocalization = entry.getValue();
                fragment.SetPreChecked();

                if(ProDeafLocalizationManager.currentLocalization.resourceName.equals("en_US"))
                    v.findViewById(R.id.language_splash_asl_warn).setVisibility(View.VISIBLE);
            }
            // Each row is tagged with its map key.
            transaction.add(root.getId(), fragment, entry.getKey() );
        }

        okButton = (Button) v.findViewById(R.id.language_splash_ok);
        // OK stays disabled until a localization is chosen, either pre-checked here or tapped
        // later.
        okButton.setEnabled(currentLocalization != null);
        cancelButton = (Button) v.findViewById(R.id.language_splash_cancel);
        cancelButton.setEnabled(!isSplash);
        cancelButton.setVisibility(isSplash ? View.INVISIBLE: View.VISIBLE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the choice is persisted, then applied, and only then do the
                // outdated check and the history lists run against the new localization. The
                // screen changes last.
                SettingsFragment.SetString("localization", currentLocalization.resourceName);
                UnityUtil.LogEvent("Language", "Select", currentLocalization.to, 1L);

                ProDeafLocalizationManager.SetCurrentLocalization(currentLocalization);
                OutdatedFragment.CheckForOutdated(ScreenManager.ProDeafInstance);
                HistoryLogManager.ConfigureLists();

                if (isSplash) {
                    isSplash = false;
                    ScreenManager.ProDeafInstance.OnSplashFinish();
                }
                else {
                    ScreenManager.ProDeafInstance.ConfigureHomeScreen();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenManager.ProDeafInstance.ConfigureHomeScreen();
            }
        });

        transaction.commit();

        return v;
    }

    @Override
    public Boolean CloseFragment(Boolean animate) {
        // Returns false, refusing to close, while no localization has been set, so the list cannot
        // be left without a language.
        return ProDeafLocalizationManager.currentLocalization != null ? super.CloseFragment(animate) : false;
    }

    @Override
    public void onLocalizationListItemSelected(ProDeafLocalization location, LanguageListItemFragment fragment) {
        // OK is enabled even when the already checked row is tapped again.
        okButton.setEnabled(true);

        // Re-tapping the checked row changes nothing else. The pre-checked row's own Check call
        // also stops here, because onCreateView already stored that row as
        // currentLanguageItemFragment.
        if(currentLanguageItemFragment == fragment)
            return;

        // The ASL warning shows only for en_US, and only the first time it is chosen.
        Boolean showPopup = location.resourceName.equals("en_US") && first_warn;

        UnityUtil.LogEvent("Language", "Click", location.to, 1L);
        // Tapping any other language hides the warning, and so does tapping en_US after it has
        // warned once.
        getView().findViewById(R.id.language_splash_asl_warn).setVisibility(showPopup ? View.VISIBLE : View.GONE );

        if(showPopup) {
            // The warning is recorded both in settings and in the static flag.
            SettingsFragment.SetBool("warnedAboutASL", true);
            first_warn = false;
        }
        // Restores the previous row's background; the new row already coloured itself in Check
        // before calling here.
        if(currentLanguageItemFragment != null)currentLanguageItemFragment.Uncheck();

        currentLanguageItemFragment = fragment;
        currentLocalization = location;
    }
}
