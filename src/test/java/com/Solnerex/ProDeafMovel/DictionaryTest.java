/*
 * Tests the dictionary screen on a started app: opening it from home, tapping letter groups and
 * words in its expandable list, filtering with the action bar search, the previous, next and
 * repeat bar, the speed button, idle animations, and the dictionary download served on local port
 * 8089. Each test reads its results from the messages sent to the player, the current fragment,
 * view visibility, alert dialogs, toasts and the files in the app's pt_BR folder. The download
 * tests replace the AsyncTask executor so that they can hold the task, run it by hand or run it on
 * real threads.
 */
package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalization;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.Fragments.DictionaryFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.DownloadDictionaryFragment;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import webstub.WebServicesStandIn;

/** Dictionary, its download, the navigation bar and idles. */
public class DictionaryTest extends AppTest {
    /**
     * Clicks home's dictionary button, then idles so the fragment's list exists before it is
     * looked up.
     */
    private ExpandableListView openDictionary() {
        view(R.id.home_btn_dictionary).performClick();
        idle();
        return view(R.id.dictionary);
    }

    /**
     * A negative child taps the group header itself; otherwise the child's packed position is
     * mapped to its flat row, which depends on which groups are open at that moment. Example: with
     * groups 0 and 1 closed and group 2 open, child 1 of group 2 is flat row 4 (rows 0 to 2 are
     * the headers, then children 0 and 1).
     */
    private static void tap(ExpandableListView list, int group, int child) {
        list.performItemClick(null, list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }

    private static String popup() {
        // Reads the newest alert dialog, so a dialog must have been shown before this is called.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static File langDir() {
        // The language folder that a download fills and that a cancel or failure removes.
        return new File(context().getFilesDir(), "pt_BR");
    }

    /**
     * Starts in pt_BR with no folder, so the banner's button offers a full download; opens the
     * download screen and presses its download button, after which the task runs as the calling
     * test's executor decides.
     */
    private void openDownload() {
        startIn("pt_BR");
        openDictionary();
        assertEquals(context().getString(R.string.download_now), text(R.id.download_dictionary_btn));
        view(R.id.download_dictionary_btn).performClick();
        idle();
        assertTrue(ProDeafFragment.currentFragment instanceof DownloadDictionaryFragment);
        view(R.id.download_dictionary_popup_download).performClick();
    }

    // Letters with words, one group open at a time, a word plays online, reselected on return, popup offline
    @Test
    public void wordPlaysOnlineAndIsReselected() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        startIn("pt_BR");
        setNetwork(true);
        ExpandableListView list = openDictionary();
        assertTrue(shown(view(R.id.downloadDictionaryView)));
        // 27 groups with A at index 1 means one group comes before the letters A to Z.
        assertEquals(27, list.getExpandableListAdapter().getGroupCount());
        assertEquals("A", list.getExpandableListAdapter().getGroup(1));
        tap(list, 1, -1);
        // Opening group 2 closes group 1, since only one group stays open at a time.
        tap(list, 2, -1);
        assertFalse(list.isGroupExpanded(1));
        // Online, the word is sent to the player by name and the screen closes, leaving no current
        // fragment.
        tap(list, 2, 1);
        assertEquals(Arrays.asList("BOM"), sent("OpenSignOnline"));
        assertNull(ProDeafFragment.currentFragment);

        list = openDictionary();
        // On return the last word's group is open again and, after 100 ms of looper time, that
        // word is the first visible row.
        assertTrue(list.isGroupExpanded(2));
        advance(100);
        assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), list.getFirstVisiblePosition());
        // Offline, a word tap sends nothing to the player and shows the no-connection popup
        // instead, so the count stays at the one earlier message.
        setNetwork(false);
        tap(list, 2, 2);
        assertEquals(context().getString(R.string.sorry_could_not_connect), popup());
        assertEquals(1, sent("OpenSignOnline").size());
        assertNull(ProDeafFragment.currentFragment);
    }

    // The action bar search filters from 3 characters (case-insensitive substring); fewer restores, collapsed
    @Test
    public void searchFiltersAndExpands() throws Exception {
        startIn("pt_BR");
        setNetwork(true);
        ExpandableListView list = openDictionary();
        // searchItem is a private static in ScreenManager, so it is read by reflection.
        java.lang.reflect.Field field = ScreenManager.class.getDeclaredField("searchItem");
        field.setAccessible(true);
        MenuItem item = (MenuItem) field.get(null);
        assertTrue(item.isVisible());
        MenuItemCompat.expandActionView(item);
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // "dia" matches BOM-DIA under B and DIA under D, so only those two groups remain, and both
        // are opened.
        search.setQuery("dia", false);
        assertEquals(2, adapter.getGroupCount());
        assertEquals(Arrays.asList("B", "BOM-DIA", "D", "DIA"), Arrays.asList(adapter.getGroup(0),
                adapter.getChild(0, 0), adapter.getGroup(1), adapter.getChild(1, 0)));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Two characters are below the filter's three-character minimum, so all 27 groups come
        // back, closed.
        search.setQuery("di", false);
        assertEquals(27, adapter.getGroupCount());
        for (int i = 0; i < 27; i++)
            assertFalse(list.isGroupExpanded(i));
        // With "gua" the filtered list shows ÁGUA first, so group 0, child 0 is that word, sent
        // online by name.
        search.setQuery("gua", false);
        tap(list, 0, 0);
        assertEquals(Arrays.asList("ÁGUA"), sent("OpenSignOnline"));
        // Reopening without the filter shows the word's own group, A at index 1, open.
        assertTrue(openDictionary().isGroupExpanded(1));
    }

    // Previous/next cross letters, repeat replays the sign, then the last text in translation mode
    @Test
    public void navigationBarCrossesLettersAndRepeats() {
        startIn("pt_BR");
        setNetwork(true);
        ExpandableListView list = openDictionary();
        tap(list, 1, -1);
        // Child 2 is the last word of A, so the previous button names the word before it while the
        // next button crosses into B.
        tap(list, 1, 2);
        assertEquals("< ÁGUA", text(R.id.btnPrevious));
        assertEquals("B >", text(R.id.btnNext));
        view(R.id.btnNext).performClick();
        idle();
        assertEquals("< AMIG@", text(R.id.btnPrevious));
        view(R.id.btnPrevious).performClick();
        idle();
        assertTrue(shown(view(R.id.btnRepeat)));
        view(R.id.btnRepeat).performClick();
        // Four sends: the tapped word, next, previous back to it, then repeat replaying it.
        assertEquals(Arrays.asList("AMIG@", "B", "AMIG@", "AMIG@"), sent("OpenSignOnline"));

        // Once a text has been translated from the footer, repeat replays that text with OpenText
        // instead of the last sign, so OpenSignOnline stays at four.
        sendFromFooter("bom dia");
        idle();
        view(R.id.btnRepeat).performClick();
        assertEquals(Arrays.asList("bom dia", "bom dia"), sent("OpenText"));
        assertEquals(4, sent("OpenSignOnline").size());
    }

    // A partly downloaded dictionary offers the update, plays its file offline; dismissing hides the banner for good
    @Test
    public void bannerOffersUpdateAndDismisses() throws Exception {
        // One file in the folder makes the dictionary count as present but out of date, so the
        // banner offers the update; that file's contents are what gets played for its word.
        langDir().mkdirs();
        Files.write(new File(langDir(), "f27.txt").toPath(), "sinal-bom".getBytes());
        startIn("pt_BR");
        setNetwork(false);
        ExpandableListView list = openDictionary();
        assertTrue(shown(view(R.id.downloadDictionaryView)));
        assertEquals(context().getString(R.string.update_dictionary_header), text(R.id.download_dictionary_header));
        view(R.id.download_dictionary_dismiss).performClick();
        // Dismissing hides the banner at once; the check after reopening shows it stays hidden.
        assertFalse(shown(view(R.id.downloadDictionaryView)));
        tap(list, 2, -1);
        tap(list, 2, 1);
        // Offline, the word whose file exists is played from the file, its contents sent as
        // OpenCryptoFile.
        assertEquals(Arrays.asList("sinal-bom"), sent("OpenCryptoFile"));
        openDictionary();
        assertFalse(shown(view(R.id.downloadDictionaryView)));
    }

    // Download from the stand-in: progress, extraction, success popup, up to date, banner gone, local play
    @Test
    public void downloadExtractsAndPlaysLocally() throws Exception {
        // The local web service is stopped in finally, even when waiting times out, so the port is
        // free for the next test that binds it.
        WebServicesStandIn ws = WebServicesStandIn.Start(8089, new File("src/main/assets"), new File("target/webstub"), "1.0");
        ProgressBar bar;
        TextView status;
        try {
            openDownload();
            bar = view(R.id.download_dictionary_popup_progress);
            status = view(R.id.download_dictionary_popup_status);
            // The download runs on a background thread; the flow ends when the app returns to the
            // dictionary fragment.
            waitFor(() -> ProDeafFragment.currentFragment instanceof DictionaryFragment);
        } finally {
            ws.Stop();
        }
        assertEquals(100, bar.getProgress());
        assertEquals("Extraindo 100%", status.getText().toString());
        assertEquals(context().getString(R.string.download_successful), popup());
        ProDeafLocalization lo = ProDeafLocalizationManager.currentLocalization;
        assertTrue(lo.isDownloaded && lo.isUpdated);
        // The folder holds exactly the 39 extracted entries and nothing else.
        assertEquals(39, langDir().list().length);
        assertFalse(shown(view(R.id.downloadDictionaryView)));
        ExpandableListView list = view(R.id.dictionary);
        tap(list, 3, -1);
        // After the download, group 3, child 1 plays CASA from its local file rather than online.
        tap(list, 3, 1);
        assertEquals(Arrays.asList("CASA"), sent("OpenCryptoFile"));
    }

    // Cancel stops the task, removes the folder and goes back
    @Test
    public void cancelRemovesFolder() throws Exception {
        // Submitted tasks are kept instead of run, so the download is still pending when cancel is
        // pressed; it is run by hand afterwards to check that a cancelled task neither keeps nor
        // recreates the folder.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        openDownload();
        assertTrue(shown(view(R.id.download_dictionary_popup_downloading)));
        assertFalse(view(R.id.download_dictionary_popup_download).isEnabled());
        langDir().mkdirs();
        // A file in the folder shows that cancel deletes existing contents, not only an empty
        // folder.
        new File(langDir(), "f1.txt").createNewFile();
        view(R.id.download_dictionary_popup_cancel).performClick();
        idle();
        // Assumes the download is the first task submitted after the executor was replaced.
        queued.get(0).run();
        idle();
        assertFalse(langDir().exists());
        assertTrue(ProDeafFragment.currentFragment instanceof DictionaryFragment);
        // Cancel shows no dialog, neither success nor error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Cancel while the archive is still arriving: nothing more is read, no folder is left
    @Test
    public void cancelDuringTheDownloadWritesNothing() throws Exception {
        // One 8192-byte entry of random bytes from a fixed seed; such data barely compresses, so
        // the body is far longer than the 2048 bytes sent first.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            byte[] sign = new byte[8192];
            new Random(1).nextBytes(sign);
            out.putNextEntry(new ZipEntry("f1.txt"));
            out.write(sign);
        }
        byte[] body = zip.toByteArray();
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        // Sends headers with the full length and the first 2048 bytes, then holds the rest until
        // the test cancels, so the cancel lands while the transfer is still under way.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body, 0, 2048);
            ex.getResponseBody().flush();
            try {
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            ex.getResponseBody().write(body, 2048, body.length - 2048);
            ex.close();
        });
        server.start();
        List<Thread> tasks = new ArrayList<>();
        // Each AsyncTask runs on its own real thread here, so the test can join them after
        // cancelling.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread task = new Thread(r);
            tasks.add(task);
            task.start();
        });
        try {
            openDownload();
            TextView status = view(R.id.download_dictionary_popup_status);
            // A status ending in % means progress has been reported, so reading has begun.
            waitFor(() -> status.getText().toString().endsWith("%"));
            view(R.id.download_dictionary_popup_cancel).performClick();
            // The latch is released after the click, so the server sends the rest of the body
            // while the task is already cancelled.
            cancelled.countDown();
            for (Thread task : tasks)
                task.join(10000);
        } finally {
            server.stop(0);
            pool.shutdownNow();
        }
        idle();
        assertFalse(langDir().exists());
        assertFalse(ProDeafLocalizationManager.currentLocalization.isDownloaded);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // A failed update (no server) shows the error popup, leaves no folder and offers the download again
    @Test
    public void downloadFailureShowsError() throws Exception {
        // An existing file turns the download into an update; nothing listens on the port, so the
        // request fails.
        langDir().mkdirs();
        new File(langDir(), "f1.txt").createNewFile();
        startIn("pt_BR");
        openDictionary();
        assertEquals(context().getString(R.string.update_now), text(R.id.download_dictionary_btn));
        view(R.id.download_dictionary_btn).performClick();
        idle();
        view(R.id.download_dictionary_popup_download).performClick();
        // The request fails on a background thread, so the test waits for the error dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context().getString(R.string.unnexpected_error), popup());
        assertFalse(langDir().exists());
        assertFalse(ProDeafLocalizationManager.currentLocalization.isDownloaded);
        // After the failure the banner offers a full download again rather than an update.
        openDictionary();
        assertEquals(context().getString(R.string.download_now), text(R.id.download_dictionary_btn));
    }

    // Speed button 1.1 -> 2.0 -> 0.5 -> 1.1 with toast, icon, SetSpeed; icon thresholds
    @Test
    public void speedButtonCycles() {
        startIn("pt_BR");
        // Clears the startup messages so that only the button's SetSpeed messages are counted.
        UnityPlayer.messages.clear();
        ImageView speed = view(R.id.navigation_speed_view);
        String[] labels = activity.getResources().getStringArray(R.array.sinalization_speed_labels);
        int[] icons = {R.drawable.speed_2, R.drawable.speed_0, R.drawable.speed_1};
        for (int i = 0; i < 3; i++) {
            speed.performClick();
            idle();
            // Clicks step 2.0, 0.5, 1.1, and the expected label indexes (i + 2) % 3 give 2, 0, 1,
            // so the labels array lists them as 0.5, 1.1, 2.0.
            assertEquals(labels[(i + 2) % 3], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], shadowOf(speed.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("2.0", "0.5", "1.1"), sent("SetSpeed"));
        // Icon bounds: below 1.0 is speed_0, 1.0 through 1.7 is speed_1 with both ends included,
        // and above 1.7 is speed_2.
        float[] speeds = {0.99f, 1.0f, 1.7f, 1.71f};
        int[] expected = {R.drawable.speed_0, R.drawable.speed_1, R.drawable.speed_1, R.drawable.speed_2};
        for (int i = 0; i < 4; i++) {
            activity.getNavigationFragment().UpdateSpeedConfig(speeds[i]);
            assertEquals(expected[i], shadowOf(speed.getDrawable()).getCreatedFromResId());
        }
    }

    // On home an idle plays every 15 s at speed 1.0; none while a screen is open
    @Test
    public void idlePlaysEvery15Seconds() throws Exception {
        startIn("pt_BR");
        UnityPlayer.messages.clear();
        // After 15 s on home, one idle plays: speed set to 1.0, then one idle file sent.
        advance(15000);
        assertEquals(Arrays.asList("SetSpeed", "OpenCryptoFile"), avatarMethods());
        assertEquals(Arrays.asList("1.0"), sent("SetSpeed"));
        List<String> idles = new ArrayList<>();
        // Each idle asset is read so the test passes whichever one the app picked.
        for (String name : context().getAssets().list("idle"))
            idles.add(new String(context().getAssets().open("idle/" + name).readAllBytes()));
        assertTrue(idles.contains(sent("OpenCryptoFile").get(0)));
        advance(15000);
        assertEquals(2, sent("OpenCryptoFile").size());
        // With the dictionary open, 30 s more adds no idle, so the count stays at two.
        openDictionary();
        advance(30000);
        assertEquals(2, sent("OpenCryptoFile").size());
    }
}
