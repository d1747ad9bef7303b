/*
 * Base class for the app's Robolectric tests. Before each test it resets the app's static fields,
 * then its helpers launch UnityPlayerActivity, move the paused main looper's clock, wait for
 * background threads, set the network state, send touches and read back the messages recorded in
 * UnityPlayer.messages. A test calls start, startIn or launch first; the view helpers look up
 * views in the activity that call stores.
 */
package com.Solnerex.ProDeafMovel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.Solnerex.ProDeafMovel.IO.LocalSignBuilder;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.Fragments.DictionaryFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.LanguageListFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.OutdatedFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.TranslateFragment;
import com.Solnerex.ProDeafMovel.UI.VoiceRecognitionManager;
import com.Solnerex.Util.HistoryLogManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Robolectric hosts it and reads what the player stand-in got. The app keeps its
 * state in statics, which live as long as the test class loader, so each test starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by launch; it stays null until a test starts the app, so view and sendFromFooter work
     * only after a launch.
     */
    protected UnityPlayerActivity activity;
    protected ActivityController<UnityPlayerActivity> controller;

    /**
     * Private statics are set by reflection through setStatic. The names must match the declared
     * fields exactly, or getDeclaredField throws NoSuchFieldException and the test fails before it
     * begins.
     */
    @Before
    public void resetAppStatics() throws Exception {
        // Cleared first so that sent and avatarMethods see only this test's messages.
        UnityPlayer.messages.clear();
        setStatic(ScreenManager.class, "searchItem", null);
        setStatic(ScreenManager.class, "languageButton", null);
        ScreenManager.CanShowLanguageButton = false;
        ProDeafFragment.currentFragment = null;
        UnityPlayerActivity.ProDeafReady = false;
        LanguageListFragment.isSplash = false;
        setStatic(LanguageListFragment.class, "first_warn", true);
        // With no localization, HistoryLogManager.UpdateList also returns without recording
        // anything.
        ProDeafLocalizationManager.currentLocalization = null;
        setStatic(DictionaryFragment.class, "download_dismissed", false);
        setStatic(DictionaryFragment.class, "alreadySelected", false);
        setStatic(OutdatedFragment.class, "alreadyDisplayed", false);
        setStatic(OutdatedFragment.class, "isOutdated", false);
        HistoryLogManager.lastTranslations.clear();
        HistoryLogManager.finalMostUsedTranslations.clear();
        VoiceRecognitionManager.isReadyForSpeech = false;
        setStatic(VoiceRecognitionManager.class, "isPressingButton", false);
        LocalSignBuilder.iterator = 0;
        TranslateFragment.TextFieldOpenString = null;
    }

    /**
     * Passing null as the owner to Field.set writes a static field.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Walks up from the owner's class through its superclasses so inherited private fields are
     * found; once the top class also lacks the field, the last NoSuchFieldException is rethrown.
     */
    protected static Object getField(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null)
                    throw e;
            }
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a language choice as the language screen's OK does, so that the app starts at home. */
    protected static void saveLanguage(String resourceName) {
        context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("localization", resourceName).putBoolean("warnedAboutASL", true).commit();
    }

    /** Launches the app and runs it past the 3 s splash. */
    protected UnityPlayerActivity start() {
        return start(null);
    }

    protected UnityPlayerActivity start(Intent intent) {
        launch(intent);
        // 3500 ms of looper time clears the 3 s splash with 500 ms to spare for work posted just
        // after it.
        advance(3500);
        return activity;
    }

    /** Launches the app up to the player's ready report, before the splash ends. */
    protected UnityPlayerActivity launch(Intent intent) {
        // setup takes the activity through create, start, post-create, resume and becoming
        // visible.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts at home with the given language already chosen. */
    protected UnityPlayerActivity startIn(String resourceName) {
        saveLanguage(resourceName);
        return start();
    }

    protected static void advance(long millis) {
        // Runs each main-looper task that falls due within the given time and moves the looper's
        // clock forward, so delayed work such as the splash timer fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads (HTTP, downloads), running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall-clock time, not looper time. Each pass sleeps 20 ms so other
        // threads can progress, then idles the main looper so the results they posted are handled
        // and the condition can become true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    @SuppressWarnings("deprecation")
    protected static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected installs an active Wi-Fi network in the connected state; disconnected sets no
        // active network at all, so the app's query returns null.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The arguments of every message sent to the player with this method, in order. */
    protected static List<String> sent(String method) {
        List<String> args = new ArrayList<String>();
        // The list's lock is held while iterating, since messages can be added from other threads
        // while a test runs.
        synchronized (UnityPlayer.messages) {
            // Each recorded message is an array of game object, method and argument, in the order
            // of UnitySendMessage's parameters.
            for (String[] message : UnityPlayer.messages)
                if (message[1].equals(method))
                    args.add(message[2]);
        }
        return args;
    }

    /** The methods of every message sent to the avatar, in order. */
    protected static List<String> avatarMethods() {
        List<String> methods = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages)
                if (message[0].equals(UnityUtil.AVATAR_OBJECT))
                    methods.add(message[1]);
        }
        return methods;
    }

    protected static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // One event at (x, 10) with no meta state, whose down time and event time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        // Dispatch goes through the view's touch handling, unlike performClick, so touch listeners
        // receive the event.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types the text into the home footer's field and taps its action button. */
    protected void sendFromFooter(String text) {
        EditText field = view(R.id.footer_text_field);
        field.requestFocus();
        field.setText(text);
        // Only an ACTION_UP is sent, with no ACTION_DOWN before it, so this works only where the
        // button acts on the up event alone.
        touch(view(R.id.footer_btn_action), MotionEvent.ACTION_UP, 0);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The unchecked cast lets callers assign to any view type; a wrong type fails with
        // ClassCastException at the assignment, and an id not found gives null.
        return (T) activity.findViewById(id);
    }

    protected static boolean shown(View view) {
        // INVISIBLE and GONE both count as not shown.
        return view.getVisibility() == View.VISIBLE;
    }
}
