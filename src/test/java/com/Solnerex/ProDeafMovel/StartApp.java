package com.Solnerex.ProDeafMovel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import webstub.WebServicesStandIn;

/**
 * Starts the app under Robolectric, its host here: launches the activity, runs the main looper
 * past the 3 s splash and prints the screen reached and the messages the player got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        WebServicesStandIn server = WebServicesStandIn.Start(8089, new File("src/main/assets"), new File("target/webstub"), "1.0");
        try {
            run();
        } finally {
            server.Stop();
        }
    }

    private void run() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ProDeafFragment screen = ProDeafFragment.currentFragment;
        System.out.println("Screen: " + (screen == null ? "home" : screen.getClass().getSimpleName()));
        for (String[] m : UnityPlayer.messages)
            System.out.println("Player got: " + m[0] + "." + m[1] + "(" + m[2] + ")");
    }
}
