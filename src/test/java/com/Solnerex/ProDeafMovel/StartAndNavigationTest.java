/*
 * Drives UnityPlayerActivity through start-up and navigation: the splash, the first-run language
 * choice, and the use counter behind the rate prompt. It also covers the drawer and flag button,
 * opening a link, the Back key chain, the outdated screen, and a language row surviving
 * recreation. Tests either launch through the shared helpers or build the activity step by step
 * with Robolectric, to hold it before it is resumed. State is read from the "appcount" and
 * "settings" preferences, from ProDeafFragment.currentFragment, where null is home, and from the
 * player messages returned by sent().
 */
package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalization;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.VoiceRecognitionManager;
import com.Solnerex.ProDeafMovel.UI.Fragments.*;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.Solnerex.Util.HistoryLogManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start, language, rate prompt, drawer, link, back, outdated. */
public class StartAndNavigationTest extends AppTest {
    /**
     * UseCount in "appcount" counts starts; -1 is used below for a user who already rated.
     */
    static SharedPreferences counter() {
        return context().getSharedPreferences("appcount", 0);
    }

    static void setUseCount(int count) {
        counter().edit().putInt("UseCount", count).commit();
    }

    /**
     * Reads a private static field by reflection; null stands in for the instance because the
     * field is static.
     */
    static Object getStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static ProDeafFragment screen() {
        return ProDeafFragment.currentFragment;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void laterRunGoesHomeWithTheActionBarAfterTheSplash() {
        saveLanguage("pt_BR");
        launch(null);
        assertTrue(screen() instanceof SplashScreenFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        // 3500 ms of scheduler time moves past the splash; the action bar, hidden during it,
        // returns at home.
        advance(3500);
        assertNull(screen());
        assertTrue(activity.getSupportActionBar().isShowing());
        // A launch with a saved language counts one use.
        assertEquals(1, counter().getInt("UseCount", 0));
    }

    @Test
    public void sixthStartOpensTheRatePromptAndLaterGoesHome() {
        setUseCount(5);
        saveLanguage("pt_BR");
        launch(null);
        // Steps in 100 ms up to 40 times, at most 4000 ms, stopping as soon as the splash is gone
        // so the 500 ms wait below starts from home.
        for (int step = 0; step < 40 && screen() instanceof SplashScreenFragment; step++)
            advance(100);
        assertNull(screen());
        // Start 6, from a stored 5, is due, and the prompt appears only after a further 500 ms on
        // home.
        advance(500);
        assertTrue(screen() instanceof RateFragment);
        view(R.id.btnRateLater).performClick();
        assertNull(screen());
        // Later keeps the count at 6 rather than marking it rated.
        assertEquals(6, counter().getInt("UseCount", 0));
    }

    @Test
    public void twelfthStartRatesNowThroughTheStorePage() {
        // A stored 11 plus this start makes 12, also due; rating now stores -1.
        setUseCount(11);
        startIn("pt_BR");
        assertTrue(screen() instanceof RateFragment);
        view(R.id.btnRateNow).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.Solnerex.ProDeafMovel", store.getDataString());
        assertEquals(-1, counter().getInt("UseCount", 0));
        assertNull(screen());
    }

    @Test
    public void rateCounterPromptsOnEverySixthUseAndOficinaRevivesARatedCount() {
        startIn("pt_BR");
        // -1 is never due, and CheckToShow leaves it as is; the Oficina screen instead opens the
        // prompt and resets the count to 6.
        setUseCount(-1);
        assertFalse(RateFragment.CheckToShow());
        assertEquals(-1, counter().getInt("UseCount", 0));
        ScreenManager.ConfigureInternalScreen(Screens.Oficina);
        assertTrue(screen() instanceof RateFragment);
        assertEquals(6, counter().getInt("UseCount", 0));

        // From 0, twelve calls in a row report due only on the 6th and 12th, so the prompt repeats
        // every six uses.
        setUseCount(0);
        List<Integer> due = new ArrayList<Integer>();
        for (int use = 1; use <= 12; use++)
            if (RateFragment.CheckToShow())
                due.add(use);
        assertEquals(Arrays.asList(6, 12), due);
    }

    @Test
    public void firstRunChoosesEnglishWithTheAslWarning() throws Exception {
        // English history, stored before launch as a JSON array under "recent", must load once
        // English is chosen.
        context().getSharedPreferences("history_en_US", 0).edit().putString("recent", "[\"hello\"]").commit();
        launch(null);
        // Cleared so the later same-instance check proves that choosing a language registers the
        // activity again.
        VoiceRecognitionManager.receiver = null;
        advance(3500);
        ProDeafFragment list = screen();
        assertTrue(list instanceof LanguageListFragment);
        FragmentManager fm = activity.getSupportFragmentManager();
        View en = fm.findFragmentByTag("en_US").getView(), pt = fm.findFragmentByTag("pt_BR").getView();
        // Each row shows the language and sign system side by side; only English carries the beta
        // mark.
        assertEquals("English ASL", text(en, R.id.language_list_item_from) + " " + text(en, R.id.language_list_item_to));
        assertEquals("Português LIBRAS", text(pt, R.id.language_list_item_from) + " " + text(pt, R.id.language_list_item_to));
        assertTrue(shown(en.findViewById(R.id.language_list_item_beta)));
        assertFalse(shown(pt.findViewById(R.id.language_list_item_beta)));
        View ok = view(R.id.language_splash_ok), cancel = view(R.id.language_splash_cancel);
        // On first run, OK waits for a choice, and cancel is disabled and invisible.
        assertFalse(ok.isEnabled());
        assertFalse(cancel.isEnabled());
        assertEquals(View.INVISIBLE, cancel.getVisibility());

        // Back on the first-run list neither closes it nor finishes the activity.
        activity.onBackPressed();
        assertSame(list, screen());
        assertFalse(activity.isFinishing());

        assertFalse(shown(view(R.id.language_splash_asl_warn)));
        // Picking English reveals the ASL warning that was hidden.
        en.performClick();
        assertTrue(shown(view(R.id.language_splash_asl_warn)));
        ok.performClick();
        idle();
        assertNull(screen());
        assertEquals("en_US", context().getSharedPreferences("settings", 0).getString("localization", ""));
        assertEquals(Arrays.asList("http://localhost:8089/translate/en_US"), sent("SetURL"));
        assertEquals(Arrays.asList("http://localhost:8089/sign/en_US"), sent("SetSignURL"));
        assertEquals(Arrays.asList("hello"), HistoryLogManager.lastTranslations);
        assertSame(activity, VoiceRecognitionManager.receiver);
        // The recognizer intent is private static, so it is read by reflection; its language uses
        // a hyphen, en-US, unlike the underscore key.
        Intent voice = (Intent) getStatic(VoiceRecognitionManager.class, "mSpeechRecognizerIntent");
        assertEquals("en-US", voice.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void flagButtonAndDrawerOpenTheLanguageListThatCancelOrBackClose() {
        startIn("pt_BR");
        Toolbar toolbar = view(R.id.prodeaf_actionbar);
        assertTrue(toolbar.getMenu().findItem(R.id.flag_on_appbar).isVisible());
        // The flag item opens the list outside splash mode, where cancel is shown and enabled.
        toolbar.getMenu().performIdentifierAction(R.id.flag_on_appbar, 0);
        assertTrue(screen() instanceof LanguageListFragment);
        View cancel = view(R.id.language_splash_cancel);
        assertTrue(shown(cancel) && cancel.isEnabled());
        assertFalse(shown(view(R.id.language_splash_asl_warn)));
        cancel.performClick();
        assertNull(screen());

        ListView rows = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer row 5 opens the same list; the click passes no view, only position and id.
        rows.performItemClick(null, 5, 5);
        assertTrue(screen() instanceof LanguageListFragment);
        assertFalse(LanguageListFragment.isSplash);
        activity.onBackPressed();
        assertNull(screen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerRowsOpenTheirScreensOnceThePlayerIsReady() {
        saveLanguage("pt_BR");
        // Created and started but not resumed, so a drawer click meets the splash rather than a
        // screen.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).create().start();
        activity = controller.get();
        ListView rows = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Rows 1 to 10 map in order to the classes below; row 0 is not clicked.
        assertEquals(11, rows.getAdapter().getCount());
        rows.performItemClick(null, 6, 6);
        assertTrue(screen() instanceof SplashScreenFragment);

        controller.resume().visible();
        advance(3500);
        Class<?>[] opened = {TranslateFragment.class, DictionaryFragment.class, LastTranslationsFragment.class,
                CommonPhrasesFragment.class, LanguageListFragment.class, SettingsFragment.class, HelpFragment.class,
                ContactFragment.class, AboutProDeafFragment.class, RateFragment.class};
        for (int row = 1; row <= opened.length; row++) {
            rows.performItemClick(null, row, row);
            assertEquals(opened[row - 1], screen().getClass());
        }
    }

    @Test
    public void linkTranslatesItsTextOnceThePlayerIsReady() {
        setNetwork(true);
        // The text after "#" is decoded: "%20" and "+" both become spaces, giving "bom dia amigo".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.signtranslator.example/Tradutor#bom%20dia+amigo"));
        launch(link);
        assertEquals(Arrays.asList("bom dia amigo"), sent("OpenText"));
        // A second activity is built from the same link with messages cleared; nothing is sent on
        // create, and the text arrives only after start, resume and idle().
        UnityPlayer.messages.clear();
        saveLanguage("pt_BR");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, link).create();
        assertTrue(sent("OpenText").isEmpty());
        controller.start().resume();
        idle();
        assertEquals(Arrays.asList("bom dia amigo"), sent("OpenText"));
    }

    @Test
    public void backClosesTheScreenThenDropsFocusThenClosesTheFooterThenLeaves() {
        startIn("pt_BR");
        activity.ConfigureInternalScreen(Screens.Settings);
        assertTrue(screen() instanceof SettingsFragment);
        // Back first closes an open screen.
        activity.onBackPressed();
        assertNull(screen());

        view(R.id.footer_btn_more).performClick();
        EditText field = view(R.id.footer_text_field);
        field.requestFocus();
        assertTrue(field.hasFocus() && ScreenManager.footerMenu.footerMenuOpen);
        // With the keyboard up, keys reach the field first: letters go on, one Back drops the focus only.
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
        assertFalse(field.hasFocus());
        assertTrue(ScreenManager.footerMenu.footerMenuOpen);
        field.requestFocus();
        // With the field focused, Back on the activity drops the focus and leaves the footer open;
        // the next Back closes the footer, and the one after finishes.
        activity.onBackPressed();
        assertFalse(field.hasFocus());
        assertTrue(ScreenManager.footerMenu.footerMenuOpen);
        activity.onBackPressed();
        assertFalse(ScreenManager.footerMenu.footerMenuOpen);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outdatedScreenOpensThroughScreenManagerWhileTheVersionCheckStaysOff() throws Exception {
        startIn("pt_BR");
        // A real-time pause then idle() gives the version check time to report before its static
        // flags are read.
        Thread.sleep(300);
        idle();
        assertEquals(true, getStatic(OutdatedFragment.class, "alreadyVerified"));
        assertEquals(false, getStatic(OutdatedFragment.class, "isOutdated"));
        assertNull(screen());

        ScreenManager.ConfigureInternalScreen(Screens.Outdated);
        assertTrue(screen() instanceof OutdatedFragment);
        activity.onBackPressed();
        assertNull(screen());

        // Forcing isOutdated makes CheckToShow open the screen; after Back, a second check shows
        // nothing.
        setStatic(OutdatedFragment.class, "isOutdated", true);
        OutdatedFragment.CheckToShow();
        assertTrue(screen() instanceof OutdatedFragment);
        activity.onBackPressed();
        OutdatedFragment.CheckToShow();
        assertNull(screen());
    }

    @Test
    public void splashListRowHighlightsAndReportsItsLanguage() {
        startIn("pt_BR");
        ProDeafLocalization pt = ProDeafLocalizationManager.locations.get("pt_BR");
        final Object[] got = new Object[2];
        // The callback stores the language and row it was given, so the click can be checked
        // against them.
        LanguageSplashListItemFragment item = LanguageSplashListItemFragment.newInstance(pt, (location, fragment) -> {
            got[0] = location;
            got[1] = fragment;
        });
        // commitNow creates the row's view at once, so it can be read on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container_unity, item, "row").commitNow();
        View row = item.getView();
        assertEquals("Português LIBRAS", text(row, R.id.language_list_item_from) + " " + text(row, R.id.language_list_item_to));
        assertNull(got[0]);
        row.performClick();
        assertSame(pt, got[0]);
        assertSame(item, got[1]);
        // A clicked row turns light blue.
        assertEquals(context().getResources().getColor(R.color.ProdeafLightBlue), ((ColorDrawable) row.getBackground()).getColor());

        // Recreated by the system, the row finds its language again and screens open in the new activity.
        controller.recreate();
        // The fragment manager of the recreated activity holds a rebuilt row under the same tag.
        row = controller.get().getSupportFragmentManager().findFragmentByTag("row").getView();
        assertEquals("LIBRAS", text(row, R.id.language_list_item_to));
        ScreenManager.ConfigureInternalScreen(Screens.Settings);
        assertTrue(screen() instanceof SettingsFragment);
    }
}
