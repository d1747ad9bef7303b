/*
 * Wraps Android SharedPreferences in static getters and setters, and provides a settings screen
 * whose two controls write straight to storage. Three preference files are used: "settings" for
 * voice confirmation, animation speed and free string and boolean keys, "appcount" for a use
 * counter, and "questionaire" for the survey flag. Every setter saves with commit(), so the value
 * is written before it returns. The screen's CheckBoxPref and SliderPref load their values from
 * "settings" when the view is built, save and call CommitChanges on every user change, and set a
 * changed flag that CloseFragment checks to call CommitChanges once more on leaving.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;

public class SettingsFragment  extends ProDeafFragment {

	public CheckBoxPref confirmVoice;
	public SliderPref speed;
	/**
	 * Selectors for GetBooleanConfig. Only CONFIG_UPDATE_SIGNS is tested there, so
	 * CONFIG_CONFIRM_VOICE and CONFIG_SPEED both read the confirm-voice key.
	 */
	public final static int CONFIG_UPDATE_SIGNS = 0;
	public final static int CONFIG_CONFIRM_VOICE = 1;
	public final static int CONFIG_SPEED  = 2;
	
	public static SettingsFragment Create(FragmentManager fragmentManager){
		SettingsFragment fragment = new SettingsFragment();
		fragment.Prepare(fragmentManager);
		return fragment;
	}
	
	public static Boolean GetBooleanConfig(int cfg){
		String key;
		if(cfg == CONFIG_UPDATE_SIGNS)
			key = "ProdeafDownloadUpdatesAuto";
		else
			key = "ProDeafConfirmVoice";
		
		// Auto-download of sign updates defaults to on when it was never saved, and voice
		// confirmation defaults to off.
		Boolean defaultVal = (cfg == CONFIG_UPDATE_SIGNS);
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultVal);
	}
	
	/**
	 * The 1.1 default matches the slider's fallback, which is progress 40 on the 0.5 to 2.0 scale.
	 */
	public static Float GetSpeedConfig(){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		return settings.getFloat("ProdeafAnimationSpeed", 1.1f);
	}
	
	public static void SetSpeedConfig(float val){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("ProdeafAnimationSpeed", val);
		editor.commit();
	}
	
	public static int GetAppUseCount(){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("appcount", Context.MODE_PRIVATE);
		return settings.getInt("UseCount", 0);
	}
	
	public static Boolean GetQuestionaireAnswered(){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("questionaire", Context.MODE_PRIVATE);
		return settings.getBoolean("answered", false);
	}
	
	public static void SetQuestionaireAnswered(){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("questionaire", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("answered", true);
		editor.commit();
	}
	
	/**
	 * Free string and boolean keys share the "settings" file with the fixed keys above, so a key
	 * passed here lives in the same namespace as ProDeafConfirmVoice and ProdeafAnimationSpeed.
	 */
	public static String GetString(String key, String defaultValue){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
	
	public static void SetString(String key, String value){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * A key that was never saved reads as false.
	 */
	public static Boolean GetBool(String key){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}
	
	public static void SetBool(String key, Boolean value){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void SetAppUseCount(int val){
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("appcount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("UseCount", val);
		editor.commit();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		// Both controls use the same file and keys that GetBooleanConfig and GetSpeedConfig read,
		// so those getters see a change here as soon as it is committed.
		SharedPreferences settings = ScreenManager.ProDeafInstance.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		confirmVoice = new CheckBoxPref(v, settings, R.id.ViewConfirmVoice, R.id.CkbVoice, "ProDeafConfirmVoice", false);
		speed = new SliderPref(v, settings, R.id.seekSpeed, R.id.txtSpeed, "ProdeafAnimationSpeed");
		return v;
	}
	
	/**
	 * Resets both flags each time the screen opens, so CloseFragment only reacts to edits made
	 * during this visit.
	 */
	public void OnOpen(){
		super.OnOpen();
		confirmVoice.changed =  speed.changed = false;
	}
	
	/**
	 * Lets the app reapply its configuration. It is called on each individual change and again on
	 * close.
	 */
	public void CommitChanges(){
		ScreenManager.ProDeafInstance.onConfigChanged();
	}
	
	/**
	 * Each control has already saved and notified on its own change, so this extra call only
	 * happens when something changed while the screen was open.
	 */
	@Override
	public Boolean CloseFragment(Boolean animate) {
		if(confirmVoice.changed || speed.changed)
			CommitChanges();
		return super.CloseFragment(animate);
	}
	
	/**
	 * Maps a 0 to 100 SeekBar linearly onto a speed between min and max, and keeps that value
	 * stored under configKey.
	 */
	public class SliderPref{
		public SeekBar slider;
		public TextView label;
		private String configKey;
		private SharedPreferences preferences;
		public Boolean changed;
		public float min = 0.5f;
		public float max = 2.0f;
		public SliderPref(View root, SharedPreferences prefs, int seekBarId, int labelId, String settings){
			slider = (SeekBar)root.findViewById(seekBarId);
			label = (TextView)root.findViewById(labelId);
			configKey = settings;
			preferences = prefs;
			slider.setMax(100);
			float val = preferences.getFloat(configKey, 1.1f);
			// For example, a stored 1.1 gives (1.1 - 0.5) / 1.5 = 0.4, so the progress is 40.
			float lerp = (val - min) / (max - min);
			int sliderVal = Math.round(lerp * 100);
			// The listener is registered before the setProgress call below. That lets setting the
			// initial progress reach onProgressChanged and fill the label, with fromUser false so
			// changed is left alone.
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Saves only when the finger is lifted, not on each drag step. It then notifies
				// and sets the progress again from the saved value through the same conversion.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					float val = GetSliderValue();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putFloat(configKey, val);
					editor.commit();
					CommitChanges();

					float lerp = (val - min) / (max - min);
					int sliderVal = Math.round(lerp * 100);
					slider.setProgress(sliderVal);
					
					changed = true;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					float val = GetSliderValue();
					String labelText = "";
					
					// Thresholds on the derived speed: progress 0–13 gives below 0.7, 14–33 up to
					// 1.0, 34–66 up to 1.5, and 67–100 up to 2.0.
					if(val < 0.7f) labelText = "Muito lento";
					else if(val <= 1.0f) labelText = "Lento";
					else if(val <= 1.5f) labelText = "Normal";
					else if(val <= 2.0f) labelText = "Rápido";
					
					// Progress changes made by code leave the flag unchanged.
					if(fromUser)changed = true;
					
					label.setText(labelText);
				}
			});
			slider.setProgress(sliderVal);
		}
		
		/**
		 * Reverses the constructor's mapping. For example, progress 40 gives 0.5 + 1.5 * 40 / 100
		 * = 1.1.
		 */
		public float GetSliderValue(){
			int speedValue = slider.getProgress();
			// A progress of -1 falls back to 40, which is the same 1.1 default the getters use.
			if(speedValue == -1) {
				speedValue = 40;	//Valor padrão
			}
			return min + (max - min) * speedValue / 100;
		}
	}

	/**
	 * Binds a CheckBox inside a tappable row to a boolean preference. Tapping either the row or
	 * the box itself saves the new state.
	 */
	public class CheckBoxPref{
		public CheckBox checkBox;
		private String configKey;
		private SharedPreferences preferences;
		public Boolean changed;
		public CheckBoxPref(View root, SharedPreferences prefs, int layoutId, int checkBoxId, String settings, Boolean defaultValue){
			checkBox = (CheckBox)root.findViewById(checkBoxId);
			preferences = prefs;
			configKey = settings;
			// The saved value, or defaultValue when none exists, sets the initial tick. This
			// happens before the click listeners below are attached.
			checkBox.setChecked(prefs.getBoolean(settings, defaultValue));
			View layout = root.findViewById(layoutId);
			layout.setOnTouchListener(new View.OnTouchListener() {
				// Highlights the row while it is pressed and restores white on release. Returning
				// false leaves the event unconsumed, so the row's click listener still fires.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						layout.setBackgroundResource(R.color.ProdeafLightBlue);
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						try {
						    Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						layout.setBackgroundResource(android.R.color.white);
					}
					else if(checkBox == null)
						v.performClick();

					return false;
				}
			});
			root.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
				// A row tap must toggle the box by hand. The box's own listener below instead sees
				// the state the widget has already toggled.
				@Override
				public void onClick(View v) {	
					checkBox.toggle();
					Boolean val = checkBox.isChecked();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(configKey, val);
					editor.commit();
					CommitChanges();
					changed = true;
				}
	        });
			
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Boolean val = checkBox.isChecked();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(configKey, val);
					editor.commit();
					CommitChanges();
					changed = true;
				}
			});
		}
		
		/**
		 * Reads the widget rather than storage, so it reflects the on-screen state.
		 */
		public Boolean GetValue(){
			return checkBox.isChecked();
		}
	}
}
