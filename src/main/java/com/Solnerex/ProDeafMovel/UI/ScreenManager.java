/*
 * Static hub that ties the activity's home layout, action bar and fragment screens together.
 * SetUpScreenElements must run first: it stores the activity in ProDeafInstance, wires the home
 * buttons and builds footerMenu, which later methods use without a null check.
 * OnOptionsMenuCreated then captures the search and language menu items; until it does,
 * SetSearchVisible only logs. ConfigureInternalScreen opens a screen through GetFragment and
 * adjusts the chrome for it. ConfigureHomeScreen closes the current ProDeafFragment and restores
 * the home items. Both read the static ProDeafFragment.currentFragment that Prepare maintains.
 */
package com.Solnerex.ProDeafMovel.UI;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalization;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.NavigationDrawerFragment;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.Fragments.AboutProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.CommonPhrasesFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.ContactFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.DictionaryFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.DownloadDictionaryFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.HelpFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.LanguageDownloadSuggestFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.LanguageListFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.LastTranslationsFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.OutdatedFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.RateFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.SettingsFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.SplashScreenFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.SurveyFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.TranslateFragment;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.Solnerex.ProDeafMovel.UnityPlayerActivity;
import com.Solnerex.ProDeafMovel.UnityUtil;

public class ScreenManager {
    public static UnityPlayerActivity ProDeafInstance;
    private static NavigationDrawerFragment navigationDrawerFragment;
    private static View fragmentRoot;
    private static MenuItem searchItem;
    private static MenuItem languageButton;
    public static FooterMenu footerMenu;
    /**
     * SetSearchVisible shows the language item only when search is hidden and this is true.
     */
    public static Boolean CanShowLanguageButton = false;

    /**
     * Cached after the first non-null lookup; SetUpScreenElements clears it for each new
     * ProDeafInstance.
     */
    private static NavigationDrawerFragment GetNavigationFragment(){
        if(navigationDrawerFragment == null){
            navigationDrawerFragment = (NavigationDrawerFragment) ProDeafInstance.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        }
        return navigationDrawerFragment;
    }

    public static View GetFragmentRoot(){
        // Cached drawer layout, which ProDeafFragment.Prepare uses as the container for the first
        // screen; SetUpScreenElements clears the cache for each new activity.
        if(fragmentRoot == null)
            fragmentRoot = ProDeafInstance.findViewById(R.id.drawer_layout);

        return fragmentRoot;
    }


    public static void ForceKeyboardHide(EditText editText) {
        InputMethodManager imm = (InputMethodManager)ProDeafInstance.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void ConfigureInternalScreen(Screens screen)
    {
        if(ProDeafInstance == null)
            return;

        // GetFragment has already created and committed the fragment. Null means Home, or Oficina
        // deciding not to show the rate screen, and the chrome is then left unchanged.
        ProDeafFragment fragment = GetFragment(screen);

        if(fragment == null)
        {
            return;
        }



        // Keeps the navigation drawer drawn above the newly added fragment and switches it out of
        // home state.
        GetNavigationFragment().getView().bringToFront();
        GetNavigationFragment().setHomeVisible(true);

        // GetFragment has executed pending transactions, so the fragment is attached before OnOpen
        // runs.
        fragment.OnOpen();

        if(fragment.ShowBackButton()) {
            ProDeafInstance.getSupportActionBar().show();
        }else{
            ProDeafInstance.getSupportActionBar().hide();
        }

        SetSearchVisible(fragment.UseSearch());

        // Neither of these two screens is logged as a screen view.
        if(screen == Screens.SplashScreen || screen == Screens.Rate)
            return;

        String screenName = screen.toString();
        // History and dictionary views are logged per sign language: with language code "en", the
        // dictionary is logged as "en_Dictitionary". The fall-through into default only reaches
        // its break.
        switch(screen){
            case History:
            case Dictitionary:
                screenName = ProDeafLocalizationManager.currentLocalization.languageCode + "_" + screenName;
            default:
                break;
        }

        UnityUtil.LogScreen(screenName);

    }

    public static Boolean ConfigureHomeScreen(){


        if(ProDeafFragment.currentFragment != null){
            // A close that returns false keeps the current screen and reports that home was not
            // shown.
            if(!ProDeafFragment.currentFragment.CloseFragment(true))
                return false;
            // Both branches show the action bar, since an internal screen may have hidden it.
            ProDeafInstance.getSupportActionBar().show();

        }else{
            ProDeafInstance.getSupportActionBar().show();
        }


        // Home has no search. Restoring the footer, Unity container and navigation bar undoes what
        // a full-screen Prepare hid.
        SetSearchVisible(false);
        GetNavigationFragment().setHomeVisible(false);
        SetHomeScreenItensVisibility(View.VISIBLE);
        footerMenu.RemoveFocusFromText();

        return true;
    }

    public static void SetHomeScreenItensVisibility(int visibility)
    {
        SetHomeScreenItensVisibility(visibility, true);
    }

    public static void SetHomeScreenItensVisibility(int visibility, Boolean changeUnityView){
        ProDeafInstance.findViewById(R.id.linear_footer).setVisibility(visibility);

        // Passing false leaves the Unity container as it is while the footer and navigation bar
        // change.
        if(changeUnityView)
            ProDeafInstance.findViewById(R.id.container_unity).setVisibility(visibility);


        // Goes through the activity's NavigationFragment, which applies the visibility to its
        // whole parent view.
        ProDeafInstance.getNavigationFragment().SetNavVisible(visibility);
    }


    @SuppressWarnings("deprecation")
    public static void ConfigureTouchBackgroundChange(View view, final int regular, final int pressed)
    {
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Pressed background on down, regular background on up or cancel, so a cancelled
                // touch does not stay highlighted.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(pressed);
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    view.setBackgroundResource(regular);
                }

                // Returning false lets the event continue to the view's click listener.
                return false;
            }
        });
    }

    public static void ConfigureTouchBackgroundColorChange(View view, final int regular, final int pressed)
    {
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Same flow as the resource variant, but it takes colour values instead of
                // drawable ids.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundColor(pressed);
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    view.setBackgroundColor(regular);
                }

                return false;
            }
        });
    }


    public static void SetFooterVisible(Boolean visible) {
        footerMenu.SetFooterVisible(visible);
    }


    public static boolean CheckBackOnHomeScreen() {
        // Back is handled in steps: the first press clears text focus, the next closes the footer
        // menu, and only when neither applies does this return true so the caller handles back
        // normally.
        if(footerMenu.textFocused){
            footerMenu.RemoveFocusFromText();
            return false;
        }else if(footerMenu.footerMenuOpen){
            footerMenu.CloseFooterMenu();
            return false;
        }

        return true;
    }




    public static void OnOptionsMenuCreated(Menu options) {
        searchItem = options.findItem(R.id.search);
        languageButton = options.findItem(R.id.flag_on_appbar);
        // Both items are required; if either is missing, the method logs and returns before
        // installing any listener.
        if(searchItem == null){
            ProDeafInstance.LogLine("Search Item is null");
            return;
        }
        if(languageButton == null){
            ProDeafInstance.LogLine("Flag Item is null");
            return;
        }
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =

                (SearchManager) ProDeafInstance.getSystemService(Context.SEARCH_SERVICE);

        SearchView mSearchView = (SearchView ) MenuItemCompat.getActionView(searchItem);


        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(ProDeafInstance.getComponentName()));
        // Not iconified, so the search field shows expanded whenever the item is visible.
        mSearchView.setIconifiedByDefault(false);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Each query goes to the open screen's CallFilter, which does nothing unless
                // overridden; with no screen open, the search item is hidden instead. Returning
                // false keeps SearchView's default handling.
                if(ProDeafFragment.currentFragment != null) {
                    ProDeafFragment.currentFragment.CallFilter(query);
                }else{
                    ScreenManager.SetSearchVisible(false);
                }

                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {

                if(ProDeafFragment.currentFragment != null){
                    ProDeafFragment.currentFragment.CallFilter(newText);
                }else{
                    ScreenManager.SetSearchVisible(false);
                }

                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if(ProDeafFragment.currentFragment != null){
                    // Closing search passes an empty filter to the open screen.
                    ProDeafFragment.currentFragment.CallFilter("");
                }else{
                    ScreenManager.SetSearchVisible(false);
                }
                return false;
            }
        });

        // Menus can be recreated while a screen is open, so the starting visibility follows the
        // current fragment's UseSearch.
        if(ProDeafFragment.currentFragment != null && ProDeafFragment.currentFragment.UseSearch()) {
            SetSearchVisible(true);
        }else{
            SetSearchVisible(false);
        }

        languageButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Screens.Language is mapped by GetFragment to LanguageListFragment.
                ProDeafInstance.ConfigureInternalScreen(Screens.Language);
                return false;
            }
        });
    }


    public static void SetUpScreenElements(UnityPlayerActivity _instance, FrameLayout _screenFrameMain){

        ProDeafInstance = _instance;
        // Views cached from an earlier activity belong to it, so they are looked up again.
        navigationDrawerFragment = null;
        fragmentRoot = null;

        View dictionary = ProDeafInstance.findViewById(R.id.home_btn_dictionary);
        View translate = ProDeafInstance.findViewById(R.id.home_btn_translate);

        dictionary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProDeafInstance.ConfigureInternalScreen(Screens.Dictitionary);
            }
        });

        translate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProDeafInstance.ConfigureInternalScreen(Screens.Translate);
            }
        });

        // Both home buttons share the same regular and pressed colours.
        final int regular = ProDeafInstance.getResources().getColor(R.color.ProDeafGreen);
        final int pressed = ProDeafInstance.getResources().getColor(R.color.ProDeafDarkGreen);

        ConfigureTouchBackgroundColorChange(dictionary,regular,pressed);
        ConfigureTouchBackgroundColorChange(translate, regular, pressed);

        // A new footerMenu is built on each call, after ProDeafInstance has been set.
        footerMenu = new FooterMenu(ProDeafInstance);
    }





    static void SetSearchVisible(Boolean visible)
    {
        if(searchItem != null) {
            searchItem.setVisible(visible);
            // The language item mirrors search: it is visible only when search is hidden and
            // CanShowLanguageButton is true. Hiding search also refreshes the item's icon and
            // title from the current localization.
            languageButton.setVisible(!visible && CanShowLanguageButton);
            if(!visible)
                UpdateLanguageButton(ProDeafLocalizationManager.currentLocalization);
            ProDeafInstance.LogLine("Search is " + (visible ? "visible" : "hidden"));
        }else{
            ProDeafInstance.LogLine("Search is null");
        }
    }

    public static void UpdateLanguageButton(ProDeafLocalization selectedLocalization){

        if(languageButton != null && selectedLocalization != null) {
            Resources r = ProDeafInstance.getResources();
            languageButton.setIcon(r.getDrawable(selectedLocalization.languageIcon));
            // The title is the label string with the language code appended directly, with no
            // separator added.
            languageButton.setTitle(r.getString(R.string.selected_sign_language) + selectedLocalization.languageCode);
        }
    }

    public static void ClearSearchFocus(){

        // Collapses the search field, then clears focus from whichever view holds it, if any.
        MenuItemCompat.collapseActionView(searchItem);
        View view = ProDeafInstance.getCurrentFocus();
        if(view != null)
            view.clearFocus();
    }

    public static void SetAvatarBlur(Boolean enabled) {
        View blur = ProDeafInstance.findViewById(R.id.avatarFade);

        blur.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    static ProDeafFragment GetFragment(Screens screen){

        // Each Create call commits its own transaction inside Prepare.
        FragmentManager manager = ProDeafInstance.getSupportFragmentManager();
        ProDeafFragment toReturn = null;
        switch(screen){
            case About:
                toReturn = AboutProDeafFragment.Create(manager);
                break;
            case Rate:
                toReturn = RateFragment.Create(manager);
                break;
            case Settings:
            // Settings and Config open the same screen.
            case Config:
                toReturn = SettingsFragment.Create(manager);
                break;
            case Contact:
                toReturn =  ContactFragment.Create(manager);
                break;
            case Dictitionary:
                toReturn =  DictionaryFragment.Create(manager);
                break;
            case History:
                toReturn =  LastTranslationsFragment.Create(manager);
                break;
            case Home:
                // Home has no fragment, so ConfigureInternalScreen returns early.
                toReturn = null;
                break;
            case Outdated:
                toReturn = OutdatedFragment.Create(manager);
                break;
            case Oficina:
                // A stored count of -1 is replaced by 5 before RateFragment.CheckToShow decides;
                // if it declines, no fragment is returned.
                if(SettingsFragment.GetAppUseCount() == -1)
                    SettingsFragment.SetAppUseCount(5);

                if(RateFragment.CheckToShow()){
                    toReturn = RateFragment.Create(manager);
                }

                break;
            case SplashScreen:
                toReturn =  SplashScreenFragment.Create(manager);
                break;
            case Translate:
                toReturn = TranslateFragment.Create(manager);
                break;
            case Help:
                toReturn = HelpFragment.Create(manager);
                break;
            case Survey:
                toReturn = SurveyFragment.Create(manager);
                break;
            case Language:
                toReturn = LanguageListFragment.Create(manager);
                break;
            case DownloadDictionary:
                toReturn = DownloadDictionaryFragment.Create(manager);
                break;
            case CommonPhrases:
                toReturn = CommonPhrasesFragment.Create(manager);
                break;
            case LanguageDownloadSuggest:
                toReturn = LanguageDownloadSuggestFragment.Create(manager);
                break;
            default:
                break;
        }

        // Runs the committed transactions now, so the returned fragment is attached before the
        // caller uses it.
        ProDeafInstance.getSupportFragmentManager().executePendingTransactions();

        return toReturn;
    }


}
