/*
 * Drives the main activity under Robolectric through text translation, voice input and the screens
 * around them, using the activity, controller and helper methods inherited from AppTest. Each test
 * starts the app in a locale (startIn, or launch for the hand definitions), acts on views, touches
 * or the activity's player callbacks, and then checks what reached the player through sent and
 * avatarMethods. It also checks dialogs, toasts, vibration and static UI state such as
 * ProDeafFragment.currentFragment. Network state is set with setNetwork before the action it
 * governs, and idle() is called before reading results the app posts for later.
 */
package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.UI.NavigationFragment;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.VoiceRecognitionManager;
import com.Solnerex.ProDeafMovel.UI.Fragments.TranslateFragment;
import com.Solnerex.Util.HistoryLogManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TranslateAndVoiceTest extends AppTest {
    /**
     * Reads the newest alert dialog and requires it open with the could-not-connect text.
     * Dismissing it means a later call passes only if a new popup was shown, because the old,
     * dismissed dialog would fail isShowing.
     */
    private void assertPopup() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.sorry_could_not_connect), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    // Keyboard action with network: loading, OpenText, translation mode, history; empty sends nothing.
    @Test
    public void footerKeyboardActionTranslatesOnline() {
        startIn("pt_BR");
        setNetwork(true);
        EditText field = view(R.id.footer_text_field);
        // Only the class bits are compared, so any flag bits in the input type are ignored; the
        // field must be of the plain text class.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.requestFocus();
        field.setText("casa");
        field.onEditorAction(214);
        // The progress dialog is checked right after the action, before idle() lets anything
        // queued run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals(Arrays.asList("casa"), sent("OpenText"));
        assertEquals(NavigationFragment.Mode.translation, activity.getNavigationFragment().mode);
        // The sent text is recorded as the first entry of the history list.
        assertEquals("casa", HistoryLogManager.lastTranslations.get(0));
        // After idle() the field gets focus again and the action button is released at x 0 with no
        // new text set; the OpenText count staying at 1 shows that this release sends nothing.
        idle();
        field.requestFocus();
        touch(view(R.id.footer_btn_action), MotionEvent.ACTION_UP, 0);
        assertEquals(1, sent("OpenText").size());
    }

    // Offline (or on a player error) a downloaded dictionary signs the text locally.
    @Test
    public void offlineSignsLocallyWithDictionary() throws Exception {
        LocalSignBuilderTest.download();
        setNetwork(false);
        startIn("pt_BR");
        sendFromFooter("casa sim");
        // A player error for "eu" is handled like the offline case: the word is signed locally
        // from the dictionary and not sent as OpenText.
        activity.OnProDeafTranslationError("eu");
        List<String> methods = avatarMethods();
        // Only the last seven player calls are compared, so calls made while starting up don't
        // matter. "casa sim" gives one batch with two AddCryptoFile calls, and "eu" gives a second
        // batch with one.
        assertEquals(Arrays.asList("StartOpenMultipleCryptoFile", "AddCryptoFile", "AddCryptoFile", "FinishMultipleCryptoFile",
                "StartOpenMultipleCryptoFile", "AddCryptoFile", "FinishMultipleCryptoFile"), methods.subList(methods.size() - 7, methods.size()));
        // The first two arguments come from the "casa sim" batch, in word order, and the last from
        // "eu".
        assertEquals(Arrays.asList("f29", "f34", "f32"), sent("AddCryptoFile"));
        // History gets the local translation too, and the "eu" error does not put its word at the
        // head of the list.
        assertEquals("casa sim", HistoryLogManager.lastTranslations.get(0));
        assertTrue(sent("OpenText").isEmpty());
    }

    // Offline without dictionary, and a player error from its own thread, give the no-network popup.
    @Test
    public void offlineWithoutDictionaryShowsPopup() throws Exception {
        // The network is off before start and this test downloads no dictionary, so sending has no
        // local fallback.
        setNetwork(false);
        startIn("pt_BR");
        sendFromFooter("casa");
        assertPopup();
        assertTrue(sent("OpenText").isEmpty());
        // With the network back, the send goes online, and the loading dialog it opens is kept to
        // check its dismissal later.
        setNetwork(true);
        sendFromFooter("casa");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The error is raised off the main thread. join waits for the call to return, and idle()
        // then runs anything it queued on the main looper, so the dismissal and the popup are
        // checked only after both.
        Thread player = new Thread(() -> activity.OnProDeafTranslationError("casa"));
        player.start();
        player.join();
        idle();
        assertTrue(shadowOf(loading).hasBeenDismissed());
        assertPopup();
        // No local signing starts, since no dictionary is available.
        assertTrue(sent("AddCryptoFile").isEmpty());
    }

    // Translate screen caps the field at 140, translates by button and by keyboard action.
    @Test
    public void translateScreen() {
        startIn("pt_BR");
        view(R.id.home_btn_translate).performClick();
        assertTrue(ProDeafFragment.currentFragment instanceof TranslateFragment);
        EditText field = view(R.id.txtTranslateField);
        // 150 typed characters become 140, so the field holds at most 140.
        field.setText(String.join("", Collections.nCopies(150, "a")));
        assertEquals(140, field.length());
        field.setText("bom dia");
        view(R.id.btnTextTranslate).performClick();
        // Translating returns to home, where no fragment is current.
        assertEquals(null, ProDeafFragment.currentFragment);
        view(R.id.home_btn_translate).performClick();
        field = view(R.id.txtTranslateField);
        // An empty field sends nothing on the button, so only the two non-empty texts reach
        // OpenText, in order.
        field.setText("");
        view(R.id.btnTextTranslate).performClick();
        field.setText("casa");
        field.onEditorAction(214);
        assertEquals(Arrays.asList("bom dia", "casa"), sent("OpenText"));
    }

    // Microphone starts the recognizer activity; its result opens on resume, into the field or translated.
    @Test
    public void voiceFromTranslateScreen() {
        startIn("pt_BR");
        // With confirm on, the recognized text is only put into the field. With it off, the text
        // is translated, which adds the one OpenText.
        for (boolean confirm : new boolean[]{true, false}) {
            // The ProDeafConfirmVoice setting is written with commit(), so it is stored before the
            // microphone is pressed.
            context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("ProDeafConfirmVoice", confirm).commit();
            view(R.id.home_btn_translate).performClick();
            view(R.id.btnMicrophone).performClick();
            // The microphone must have started the system recognizer activity for a result.
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
            ArrayList<String> results = new ArrayList<String>(Arrays.asList("bom dia"));
            // The recognizer reply is delivered as the activity result, but the app opens it on
            // resume. Hence the pause and resume cycle, with idle() before and after it.
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
            idle();
            controller.pause().resume();
            idle();
            if (confirm)
                assertEquals("bom dia", ((EditText) view(R.id.txtTranslateField)).getText().toString());
            assertEquals(confirm ? 0 : 1, sent("OpenText").size());
        }
        // Offline, the microphone shows the popup and starts no recognizer activity.
        setNetwork(false);
        view(R.id.home_btn_translate).performClick();
        view(R.id.btnMicrophone).performClick();
        assertPopup();
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    // Hold to speak: ready vibrates and shows the mic, release sends, result translated cut at a space.
    @Test
    public void holdToSpeakTranslatesResult() {
        startIn("pt_BR");
        View action = view(R.id.footer_btn_action);
        // Pressing the action button starts a hold-to-speak session, and the loading indicator
        // shows until the recognizer is ready.
        touch(action, MotionEvent.ACTION_DOWN, 300);
        assertTrue(shown(view(R.id.footer_mic_loading)));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // Ready for speech vibrates for 100 ms and swaps the loader for the microphone image.
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(shown(view(R.id.footer_mic_img)));
        Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
        // The recognizer language is the pt_BR locale written with a hyphen.
        assertEquals("pt-BR", listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A no-match error while the button is still held restarts listening with a new intent.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNotSame(listening, shadowOf(recognizer).getLastRecognizerIntent());
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // Releasing after ready opens the loading dialog, which stays until the result arrives.
        touch(action, MotionEvent.ACTION_UP, 300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Bundle results = new Bundle();
        // Thirty "casa" joined by spaces make 149 characters. The expected text keeps 28 words,
        // 28×4+27 = 139 characters, because 29 words would be 144 and over the 140 limit; the cut
        // falls on the space after the 28th word.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(String.join(" ", Collections.nCopies(30, "casa")))));
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals(Arrays.asList(String.join(" ", Collections.nCopies(28, "casa"))), sent("OpenText"));
    }

    // Releasing before ready toasts and cancels; sliding left cancels; a cancelled session does not restart.
    @Test
    public void holdToSpeakCancels() {
        startIn("pt_BR");
        View action = view(R.id.footer_btn_action);
        // Down then up at once, before the recognizer is ready, shows the hold-button toast and
        // brings the footer back to the text field.
        touch(action, MotionEvent.ACTION_DOWN, 300);
        touch(action, MotionEvent.ACTION_UP, 300);
        assertEquals(activity.getString(R.string.voice_toast_holdbutton), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(view(R.id.footer_text_field)) && !shown(view(R.id.footer_mic_loading)));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
        // After that cancel, a no-match error leaves the last intent the same, so listening is not
        // restarted.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertSame(listening, shadowOf(recognizer).getLastRecognizerIntent());
        touch(action, MotionEvent.ACTION_DOWN, 300);
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // Sliding from x 300 to 150 keeps the session ready, while moving on to 99 cancels it.
        touch(action, MotionEvent.ACTION_MOVE, 150);
        assertTrue(VoiceRecognitionManager.isReadyForSpeech);
        touch(action, MotionEvent.ACTION_MOVE, 99);
        assertFalse(VoiceRecognitionManager.isReadyForSpeech);
        listening = shadowOf(recognizer).getLastRecognizerIntent();
        // Errors in the cancelled session again start nothing new.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertSame(listening, shadowOf(recognizer).getLastRecognizerIntent());
    }

    // Subtitles drop "_asl_" and blank "_" markers.
    @Test
    public void subtitles() {
        startIn("pt_BR");
        // Each pair is an incoming subtitle and the text shown: "_asl_" is cut from the front, the
        // "_pausaneutro" marker blanks the line, and plain text is shown as is.
        String[][] cases = {{"_asl_casa", "casa"}, {"_pausaneutro", ""}, {"bom dia", "bom dia"}};
        for (String[] c : cases) {
            activity.onProDeafChangeSubtitle(c[0]);
            // idle() lets the subtitle update reach the view before it is read.
            idle();
            assertEquals(c[1], ((TextView) view(R.id.subtitleText)).getText().toString());
        }
    }

    // Hand definitions from assets cfg/*.xml reach the player.
    @Test
    public void handDefinitionsSent() throws Exception {
        // On its first resume UnityPlayer calls the activity's sendHandDefsToUnity, so starting
        // the app is enough to send the definitions.
        launch(null);
        String[][] files = {{"SetFingerPoses", "fingerposes"}, {"SetHandShapes", "handshapes"}, {"SetStates", "states"}};
        // Each set method must get exactly one message, whose argument equals the whole matching
        // XML file under src/main/assets/cfg.
        for (String[] f : files)
            assertEquals(Arrays.asList(new String(Files.readAllBytes(new File("src/main/assets/cfg/" + f[1] + ".xml").toPath()))), sent(f[0]));
    }

    // "more" opens and closes the footer menu; the close view drops focus and closes it.
    @Test
    public void footerMenu() {
        startIn("pt_BR");
        // The more button toggles the menu open, then closed.
        view(R.id.footer_btn_more).performClick();
        assertTrue(ScreenManager.footerMenu.footerMenuOpen);
        view(R.id.footer_btn_more).performClick();
        assertFalse(ScreenManager.footerMenu.footerMenuOpen);
        view(R.id.footer_btn_more).performClick();
        EditText field = view(R.id.footer_text_field);
        field.requestFocus();
        assertTrue(field.hasFocus());
        // The close view both closes the menu and takes focus from the field.
        view(R.id.footer_menu_close_view).performClick();
        assertFalse(ScreenManager.footerMenu.footerMenuOpen || field.hasFocus());
    }

    // Share goes to the Facebook app when installed, else to the sharer page.
    @Test
    public void shareOnFacebook() {
        startIn("pt_BR");
        // With nothing yet registered for ACTION_SEND, the sharer page opens with the link
        // URL-encoded. ':' becomes %3A, '/' becomes %2F and '#' becomes %23, and the '%' of %20
        // becomes %25, giving %2520.
        activity.ShareOnFB("http://a.example/x#bom%20dia");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fa.example%2Fx%23bom%2520dia"), web.getData());
        // Registering a plain-text ACTION_SEND handler from com.facebook.katana makes the app path
        // taken. The intent then targets that package and carries the unencoded link as
        // EXTRA_TEXT.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.katana";
        info.activityInfo.name = "Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        activity.ShareOnFB("http://a.example/x");
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", app.getPackage());
        assertEquals("http://a.example/x", app.getStringExtra(Intent.EXTRA_TEXT));
    }
}
