/*
 * Stand-in for the Unity engine's player, which can't be had here. It draws nothing and translates
 * nothing: it keeps each message it gets (in order, readable by a test), logs it, and calls the
 * activity back as the engine does, on the main thread, through the activity's public methods.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /**
     * Every message received, as {gameObject, method, arg}.
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    private static final List<String> PLAYING = Arrays.asList("OpenText", "OpenSignOnline", "OpenCryptoFile", "FinishMultipleCryptoFile");
    private static final List<String> SUBTITLED = Arrays.asList("OpenText", "OpenSignOnline");

    private boolean started = false;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public View getView() {
        return this;
    }

    public void pause() {
    }

    /**
     * The first resume loads the hand definitions and reports the player ready; later ones report
     * a resume.
     */
    public void resume() {
        final boolean first = !started;
        started = true;
        Post(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    CallActivity("sendHandDefsToUnity");
                    CallActivity("onProDeafReady");
                } else {
                    CallActivity("onProDeafResumed");
                }
            }
        });
    }

    public void quit() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }

    /**
     * Keeps the message; one that plays something starts and stops an animation, with the text as
     * subtitle for OpenText and OpenSignOnline.
     */
    public static void UnitySendMessage(String gameObject, final String method, final String arg) {
        messages.add(new String[]{gameObject, method, arg});
        Log.i("UnityPlayer", gameObject + "." + method + "(" + arg + ")");

        if (!PLAYING.contains(method))
            return;

        Post(new Runnable() {
            @Override
            public void run() {
                CallActivity("onProDeafAnimationStart");
                if (SUBTITLED.contains(method))
                    CallActivity("onProDeafChangeSubtitle", arg);
                CallActivity("onProDeafAnimationStop");
            }
        });
    }

    private static void Post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void CallActivity(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            currentActivity.getClass().getMethod(method, types).invoke(currentActivity, (Object[]) args);
        } catch (Exception e) {
            throw new RuntimeException("UnityPlayer could not call " + method, e);
        }
    }
}
