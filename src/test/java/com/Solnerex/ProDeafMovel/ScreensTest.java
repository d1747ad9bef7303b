/*
 * Exercises the screens reached from home: the history tabs kept per language, common phrases,
 * settings, the about links, the help pager and the download suggestion. Each test opens a screen
 * through the footer, the drawer callback or ScreenManager, and acts on its views. It then checks
 * ProDeafFragment.currentFragment, where null is home, the player messages read through sent() and
 * last(), and the saved preferences.
 */
package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.Fragments.HelpFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.LastTranslationsFragment;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.Solnerex.Util.HistoryLogManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreensTest extends AppTest {
    /**
     * Reads every adapter item as a String in position order, so list contents compare directly
     * against expected lists.
     */
    private List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add((String) adapter.getItem(i));
        return rows;
    }

    /**
     * Looks the id up inside the current screen's own view, cast to whatever widget type the
     * caller assigns.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T screen(int id) {
        return (T) ProDeafFragment.currentFragment.getView().findViewById(id);
    }

    private String last(String method) {
        List<String> args = sent(method);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }

    private void useLanguage(String name) {
        ProDeafLocalizationManager.SetCurrentLocalization(ProDeafLocalizationManager.locations.get(name));
    }

    // History tabs from the footer; a tap translates again.
    @Test
    public void historyShowsRecentAndMostUsedAndTranslatesAgain() {
        startIn("pt_BR");
        setNetwork(true);
        // Four sends with "b" repeated: the recent tab drops the repeat and shows newest first,
        // giving c, b, a.
        for (String text : new String[]{"a", "b", "b", "c"})
            activity.OpenText(text);
        view(R.id.footer_btn_history).performClick();
        assertTrue(ProDeafFragment.currentFragment instanceof LastTranslationsFragment);
        ListView list = view(R.id.historyListView);
        assertEquals(Arrays.asList("c", "b", "a"), rows(list.getAdapter()));
        ((TabHost) view(android.R.id.tabhost)).setCurrentTab(1);
        // The second tab orders by use: "b", sent twice, leads, then "a" and "c" with one send
        // each.
        assertEquals(Arrays.asList("b", "a", "c"), rows(list.getAdapter()));
        // Cleared first so the sent list below holds only the tap's translation; row 1 of the
        // second tab is "a".
        UnityPlayer.messages.clear();
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(Arrays.asList("a"), sent("OpenText"));
        assertNull(ProDeafFragment.currentFragment);
    }

    // Newest first, no repeats, at most 20, per language, kept across a restart.
    @Test
    public void historyIsCappedPerLanguageAndKeptAcrossRestart() throws Exception {
        startIn("pt_BR");
        // 22 sends, t0 to t21, overflow the cap of 20 and leave t21 down to t2. Repeating t5 moves
        // it to the front instead of adding it, so the size stays 20 and t1 stays gone.
        for (int i = 0; i < 22; i++)
            activity.OpenText("t" + i);
        activity.OpenText("t5");
        assertEquals(20, HistoryLogManager.lastTranslations.size());
        assertEquals(Arrays.asList("t5", "t21", "t20"), HistoryLogManager.lastTranslations.subList(0, 3));
        assertFalse(HistoryLogManager.lastTranslations.contains("t1"));

        // Each language keeps its own list: en_US starts empty, and going back to pt_BR restores
        // t5 at the front.
        useLanguage("en_US");
        assertTrue(HistoryLogManager.lastTranslations.isEmpty());
        activity.OpenText("hello");
        useLanguage("pt_BR");
        assertEquals("t5", HistoryLogManager.lastTranslations.get(0));

        // After the statics are reset, only stored data can bring back the en_US entry, so this
        // proves the history is saved.
        resetAppStatics();
        startIn("en_US");
        assertEquals(Arrays.asList("hello"), HistoryLogManager.lastTranslations);
        view(R.id.footer_btn_history).performClick();
        assertEquals(Arrays.asList("hello"), rows(((ListView) screen(R.id.historyListView)).getAdapter()));
    }

    private void tapPhrase(int tab, int position) {
        activity.onNavigationDrawerItemSelected(Screens.CommonPhrases);
        TabHost host = screen(R.id.commonPhrasesTabhost);
        // All three tab tags are checked on every call, including after the switch to English.
        for (String name : new String[]{"Saudações", "Feriados", "Básico"})
            assertNotNull(shadowOf(host).getSpecByTag(name));
        host.setCurrentTab(tab);
        ListView list = (ListView) host.getCurrentView();
        // The row view comes from the adapter itself, with position passed as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertNull(ProDeafFragment.currentFragment);
    }

    // A phrase goes home and translates its hash text; LIBRAS adds the pause, English not.
    @Test
    public void commonPhraseTranslatesItsHashText() {
        startIn("pt_BR");
        setNetwork(true);
        // Trace: tab 2 row 2 sends "não" and tab 1 row 0 sends "feliz natal", each with "
        // _pausaneutro" added under LIBRAS; in English, tab 0 row 1 sends "boa tarde" with nothing
        // added.
        tapPhrase(2, 2);
        tapPhrase(1, 0);
        useLanguage("en_US");
        tapPhrase(0, 1);
        assertEquals(Arrays.asList("não _pausaneutro", "feliz natal _pausaneutro", "boa tarde"), sent("OpenText"));
    }

    // Confirm-voice row and box, speed slider saved and sent to the player.
    @Test
    public void settingsSaveConfirmVoiceAndSpeed() {
        startIn("pt_BR");
        Context prefs = context();
        activity.onNavigationDrawerItemSelected(Screens.Settings);
        CheckBox box = view(R.id.CkbVoice);
        assertFalse(box.isChecked());
        view(R.id.ViewConfirmVoice).performClick();
        assertTrue(box.isChecked());
        // Each read uses the opposite default, so a match proves the value was stored rather than
        // missing.
        assertTrue(prefs.getSharedPreferences("settings", 0).getBoolean("ProDeafConfirmVoice", false));
        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(prefs.getSharedPreferences("settings", 0).getBoolean("ProDeafConfirmVoice", true));

        SeekBar seek = view(R.id.seekSpeed);
        TextView label = view(R.id.txtSpeed);
        assertEquals(40, seek.getProgress());
        assertEquals("Normal", label.getText().toString());
        seek.setProgress(100);
        // setProgress from code does not trigger onStopTrackingTouch, so the test calls it by hand
        // before checking the saved and sent speed.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        // Progress 100 maps to speed 2.0, stored as a float and sent to the player as the string
        // "2.0".
        assertEquals(2.0f, prefs.getSharedPreferences("settings", 0).getFloat("ProdeafAnimationSpeed", 0), 0.001f);
        assertEquals("2.0", last("SetSpeed"));
        assertEquals("Rápido", label.getText().toString());

        // Leaving and reopening Settings builds new views, which must read the saved slider and
        // checkbox state back.
        activity.onBackPressed();
        activity.onNavigationDrawerItemSelected(Screens.Settings);
        assertEquals(100, ((SeekBar) screen(R.id.seekSpeed)).getProgress());
        assertEquals("Rápido", ((TextView) screen(R.id.txtSpeed)).getText().toString());
        assertFalse(((CheckBox) screen(R.id.CkbVoice)).isChecked());
    }

    // Slider labels at the band edges.
    @Test
    public void speedLabelsFollowTheSliderBands() {
        startIn("pt_BR");
        activity.onNavigationDrawerItemSelected(Screens.Settings);
        SeekBar seek = view(R.id.seekSpeed);
        TextView label = view(R.id.txtSpeed);
        // Each pair sits on both sides of a band edge (13/14, 33/34 and 66/67), plus the ends 0
        // and 100; the progress goes into the failure message.
        int[] progress = {0, 13, 14, 33, 34, 66, 67, 100};
        String[] labels = {"Muito lento", "Muito lento", "Lento", "Lento", "Normal", "Normal", "Rápido", "Rápido"};
        for (int i = 0; i < progress.length; i++) {
            seek.setProgress(progress[i]);
            assertEquals("progress " + progress[i], labels[i], label.getText().toString());
        }
    }

    // Rate link opens the store page and goes home; Facebook link opens its page.
    @Test
    public void aboutLinksOpenTheirPages() {
        startIn("pt_BR");
        activity.onNavigationDrawerItemSelected(Screens.About);
        view(R.id.linkPlayStore).performClick();
        // Taking the next started intent also removes it, so the second link's check sees only its
        // own intent.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.Solnerex.ProDeafMovel", store.getDataString());
        // The rate link also returns home, which is why About is opened again before the second
        // link.
        assertNull(ProDeafFragment.currentFragment);

        activity.onNavigationDrawerItemSelected(Screens.About);
        screen(R.id.linkLikeFacebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));
    }

    /**
     * Page n expects sign file "help0n" and animation "andro_help_0n" as the newest messages; for
     * example, page 3 gives "help03".
     */
    private void assertHelpPage(int page) {
        assertEquals("help0" + page, last("OpenCryptoFile"));
        assertEquals("andro_help_0" + page, last("OpenAnim"));
    }

    /**
     * A press at x = from and a release at x = to on the pager root; a smaller end x moves
     * forward.
     */
    private void swipe(float from, float to) {
        View root = view(R.id.viewFlipperRoot);
        touch(root, MotionEvent.ACTION_DOWN, from);
        touch(root, MotionEvent.ACTION_UP, to);
    }

    // Five pages by swipe, each with its sign and animation; first use leaves only by its buttons.
    @Test
    public void helpPagesSwipeAndFirstUseKeepsTheScreen() {
        startIn("pt_BR");
        assertEquals(1, context().getSharedPreferences("appcount", 0).getInt("UseCount", 0));
        activity.onNavigationDrawerItemSelected(Screens.Help);
        assertHelpPage(1);
        // Each message is a target and method pair; every OpenAnim so far must target "Canvas".
        for (String[] message : UnityPlayer.messages)
            assertTrue(!message[1].equals("OpenAnim") || message[0].equals("Canvas"));
        swipe(50, 200);
        assertHelpPage(1);
        for (int page = 2; page <= 5; page++) {
            swipe(200, 50);
            assertHelpPage(page);
        }
        // On page 5 a forward swipe sends no message at all, so the count is unchanged.
        int count = UnityPlayer.messages.size();
        swipe(200, 50);
        assertEquals(count, UnityPlayer.messages.size());
        swipe(50, 200);
        assertHelpPage(4);

        // With use count 1 and no answered questionnaire, the questionnaire button shows and Back
        // keeps Help open; only the open button leaves.
        assertTrue(shown(view(R.id.btn_questionario)));
        activity.onBackPressed();
        assertTrue(ProDeafFragment.currentFragment instanceof HelpFragment);
        view(R.id.btn_abrir_prodeaf).performClick();
        assertNull(ProDeafFragment.currentFragment);

        // Once the questionnaire is answered and the first use is past, the button hides and Back
        // closes Help like any screen.
        context().getSharedPreferences("questionaire", 0).edit().putBoolean("answered", true).commit();
        context().getSharedPreferences("appcount", 0).edit().putInt("UseCount", 2).commit();
        activity.onNavigationDrawerItemSelected(Screens.Help);
        assertFalse(shown(screen(R.id.btn_questionario)));
        activity.onBackPressed();
        assertNull(ProDeafFragment.currentFragment);
    }

    // The download suggestion screen names the language in header and body.
    @Test
    public void languageDownloadSuggestNamesTheLanguage() {
        startIn("pt_BR");
        ScreenManager.ConfigureInternalScreen(Screens.LanguageDownloadSuggest);
        assertEquals("Dicionário de LIBRAS", ((TextView) view(R.id.suggest_header)).getText().toString());
        assertTrue(((TextView) view(R.id.suggest_body)).getText().toString().contains("sinais de LIBRAS"));
        assertFalse(shown(view(R.id.linear_footer)));
    }
}
