/*
 * Wraps a single Android SpeechRecognizer in static state. Prepare builds the recognizer and a
 * free-form, single-result recognition intent in the current localization's language, then
 * attaches a listener that reports to one callback receiver. StartListening, StopListening and
 * CancelListening drive the recognizer and track whether the button is held and whether the
 * recognizer is ready, and all three need Prepare to have run first. The listener updates the
 * footer audio state and vibrates when the recognizer is ready. It forwards the first recognized
 * string to the receiver and restarts listening after a no-match error while the button is still
 * held.
 */
package com.Solnerex.ProDeafMovel.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.ProDeafConstants;
import com.Solnerex.ProDeafMovel.R;

import java.util.ArrayList;

public class VoiceRecognitionManager {

	//SINGLETON
	private static VoiceRecognitionManager manager;
	/**
	 * All state is static and shared; the singleton instance exists only to create the inner
	 * listener class, which needs an enclosing instance.
	 */
	private static SpeechRecognizer mSpeechRecognizer;
	private static Intent mSpeechRecognizerIntent;
	public static VoiceRecognitionManagerCallbacks receiver;
	/**
	 * StartListening sets this flag and StopListening and CancelListening clear it; onError reads
	 * it to decide whether a no-match error should restart listening.
	 */
	private static Boolean isPressingButton = false;
	/**
	 * Public so callers can check whether onReadyForSpeech has fired since the last start or stop.
	 */
	public static Boolean isReadyForSpeech = false;

	/**
	 * Each call destroys the previous recognizer, creates a new one and replaces the receiver. The
	 * language is read from the current localization at call time, so call this again after the
	 * language changes.
	 */
	public static void Prepare(VoiceRecognitionManagerCallbacks vrmc)
	{
		if(manager == null)
		{
			manager = new VoiceRecognitionManager();
		}
		receiver = vrmc;
		Close();
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(ScreenManager.ProDeafInstance);
		mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
				ScreenManager.ProDeafInstance.getPackageName());
		// Only one result is requested, and onResults reads it at index 0.
		mSpeechRecognizerIntent.putExtra(
				RecognizerIntent.EXTRA_MAX_RESULTS, 1);

		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
				ProDeafLocalizationManager.currentLocalization.languageCode);

		manager.SetListenerToRecognizer(mSpeechRecognizer);

	}

	public static void Close()
	{
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.destroy();
		}
	}

	public static void StartListening()
	{
		// Each start passes a fresh copy of the prepared intent, so the stored intent itself is
		// never handed to the recognizer.
		mSpeechRecognizer.startListening(new Intent(mSpeechRecognizerIntent));
		isReadyForSpeech = false;
		isPressingButton = true;
	}

	public static void StopListening()
	{
		mSpeechRecognizer.stopListening();
		isReadyForSpeech = false;
		isPressingButton = false;
	}

	public static void CancelListening()
	{
		mSpeechRecognizer.cancel();
		isReadyForSpeech = false;
		isPressingButton = false;
	}

	public void SetListenerToRecognizer(SpeechRecognizer recognizer)
	{
		SpeechRecognitionListener listener = new SpeechRecognitionListener();
		recognizer.setRecognitionListener(listener);
	}

	void DebugState(String state)
	{
		if(ProDeafConstants.DEBUG)
			Log.i("VoiceState", state);
	}

	public interface VoiceRecognitionManagerCallbacks
	{
		public void VoiceRecognitionError(int error);
		public void ReceiveVoiceResult(String result);
	}

	public class SpeechRecognitionListener implements RecognitionListener
	{

		@Override
		public void onBeginningOfSpeech() {
			DebugState("onBeginningOfSpeech");
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			DebugState("onBufferReceived");
		}

		@Override
		public void onEndOfSpeech() {
			DebugState("onEndOfSpeech");

			// The footer audio state is switched off as soon as speech ends, before any results
			// arrive.
			ScreenManager.footerMenu.SetAudioState(false, false);
		}

		@Override
		public void onError(int error) {
			DebugState("onError "+error);

			// ERROR_CLIENT only adds a toast; the receiver is still told of every error, including
			// the no-match case that restarts listening.
			if (error == SpeechRecognizer.ERROR_CLIENT) {

				Toast.makeText(ScreenManager.ProDeafInstance, R.string.finishing_audio,
						Toast.LENGTH_SHORT).show();
			}
			else if(error == SpeechRecognizer.ERROR_NO_MATCH)
			{
				// restart listening while the button is still held
				if(isPressingButton)
				{
					// Cancelling ends the failed session before a new one starts, and
					// StartListening resets isReadyForSpeech and keeps isPressingButton true.
					mSpeechRecognizer.cancel();
					StartListening();
				}
			}

			receiver.VoiceRecognitionError(error);
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			DebugState("onEvent");
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			DebugState("onPartialResults");
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			// Vibrates for 100 ms and sets the footer audio state before marking the recognizer
			// ready, so the user knows speaking can begin.
			DebugState("onReadyForSpeech");
			((Vibrator) ScreenManager.ProDeafInstance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);

			ScreenManager.footerMenu.SetAudioState(true, false);
			isReadyForSpeech = true;
		}

		@Override
		public void onResults(Bundle results) {
			DebugState("");
			ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

			// The first string of the recognition results list is passed to the receiver.
			receiver.ReceiveVoiceResult(matches.get(0));
		}

		@Override
		public void onRmsChanged(float rmsdB) { }
	}
}
