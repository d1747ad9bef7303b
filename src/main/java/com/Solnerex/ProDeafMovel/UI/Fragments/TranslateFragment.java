/*
 * A text-entry screen that hands typed text to the translator or starts voice input. PrepareEvents
 * wires up the field, the keyboard action and two buttons once the view is inflated. The
 * keyboard's custom action and the text button share one path, which opens the text, logs it and
 * clears the field. A static string set before opening is copied into the field by OnOpen.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.LogManager;
import com.Solnerex.ProDeafMovel.ProDeafConstants;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UnityUtil;

public class TranslateFragment extends ProDeafFragment {
	/**
	 * When not null, this is copied into the field each time the screen opens. Nothing here clears
	 * it.
	 */
	public static String TextFieldOpenString; 
	EditText editText;
	
	public static TranslateFragment Create(FragmentManager fragmentManager){
		TranslateFragment fragment = new TranslateFragment();
		fragment.Prepare(fragmentManager);
		return fragment;
	}
	
	@Override
	public int GetOutAnimation(){
		return android.R.anim.slide_out_right;
	}
	
	public void PrepareEvents(View v){
		editText = (EditText)v.findViewById(R.id.txtTranslateField);
		InputFilter[] filterArray = new InputFilter[1];
		// Caps typed and pasted text at MAX_INPUT_SIZE characters.
		filterArray[0] = new InputFilter.LengthFilter(ProDeafConstants.MAX_INPUT_SIZE);
		editText.setFilters(filterArray);
		
		final Button textButton = (Button)v.findViewById(R.id.btnTextTranslate);
		Button microphoneButton = (Button)v.findViewById(R.id.btnMicrophone);
		
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Single-line mode makes Enter send the keyboard action instead of a newline. Three lines
		// with horizontal scrolling turned off let long text wrap visibly.
		editText.setSingleLine(true); 
		editText.setLines(3);
		editText.setHorizontallyScrolling(false);
		// 214 is the action id the keyboard reports for this label, and the listener below matches
		// on it.
		editText.setImeActionLabel(getString(R.string.keyboardTranslate), 214);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    // Routes the keyboard action through the text button, so both use one submit path.
			    if (actionId == 214) {
			    	editText.clearFocus();
			    	textButton.performClick();
			    	handled = true;
			    }
			    return handled;
			}
		});
		
		microphoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.clearFocus();
				ScreenManager.ProDeafInstance.StartVoiceRecognition();
				UnityUtil.LogEvent("translation", "voice", "", 1);
			}
        });
		
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.clearFocus();
				
				String text = editText.getText().toString();
				// Empty text is ignored, leaving the field and the logs untouched.
				if(text.length() > 0){
					ScreenManager.ProDeafInstance.OpenText(editText.getText().toString());
					LogManager.LogEvent("contentView", "text", text, 1);
					// Cleared after opening, so the next visit starts empty unless
					// TextFieldOpenString refills it.
					editText.setText("");
					UnityUtil.LogEvent("translation", "text", "", 1);
				}
			}
        });
	}
	
	/**
	 * Turns the up arrow back on whenever the fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged (boolean hidden){
		super.onHiddenChanged(hidden);
		if(!hidden){
			ActionBar ab = ScreenManager.ProDeafInstance.getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_translate, container, false);
		PrepareEvents(v);
		return v;
	}
	
	@Override
	public void OnOpen(){
		// Runs before super.OnOpen and needs editText, which exists only after onCreateView.
		if(TextFieldOpenString != null){
			editText.setText(TextFieldOpenString);
		}
		super.OnOpen();
	}
	
	@Override
	public Boolean CloseFragment(Boolean animate) {
		// Hides the soft keyboard before the fragment closes.
		ScreenManager.ForceKeyboardHide(editText);
		return super.CloseFragment(animate);
	}
}
