/*
 * Drives the translator's footer bar: a text field, an action button, an expandable "more" panel
 * and a full-screen close view. The state flag textFocused is set when the field has focus or
 * holds non-blank text. When it is set, releasing the action button sends the text for
 * translation; otherwise the button works as hold-to-speak voice input. footerMenuOpen tracks
 * whether the panel is expanded, and only ToggleFooterMenu flips it, animating the height between
 * 50dp and 150dp and rotating the more button. From HONEYCOMB_MR1 on, property animators are used;
 * older devices fall back to view animations and visibility changes.
 */
package com.Solnerex.ProDeafMovel.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.LogManager;
import com.Solnerex.ProDeafMovel.ProDeafConstants;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.Solnerex.ProDeafMovel.UnityPlayerActivity;
import com.Solnerex.ProDeafMovel.UnityUtil;

/**
 * Managing class for Footer menu from ProdeafMovel.
 * Beware: This class has a lot of android.os.Build.VERSION checks, because older versions need RotateAnimation.
 */
public class FooterMenu {


    //Views
    View footer;
    ImageView btnMore;
    EditText editText;
    View microphoneIcon;
    View actionButton;
    View sendIcon;
    View footerCloseView;
    View audioLoading;
    View audioMicrophone;
    TextView audioLabel;



    /**
     * Display density, used to turn the 50dp and 150dp footer heights into pixels.
     */
    float scale;

    public Boolean footerMenuOpen = false;
    /**
     * Chooses between send mode and hold-to-speak mode, and which icon CheckActionButtonIcon
     * shows.
     */
    Boolean textFocused = false;


    /**
     * Kept so UpdateTextInputMode can restore the layout's own input type.
     */
    int originalTextInputMode;

    /**
     * X of the last press, used to detect the slide-left cancel gesture.
     */
    float actionButtonDownX;
    public FooterMenu(Activity a)
    {
        footer = a.findViewById(R.id.linear_footer);
        scale = a.getResources().getDisplayMetrics().density;

        btnMore = (ImageView) a.findViewById(R.id.footer_btn_more);
        editText = (EditText) a.findViewById(R.id.footer_text_field);
        microphoneIcon = a.findViewById(R.id.footer_btn_action_microphone);
        actionButton = a.findViewById(R.id.footer_btn_action);
        sendIcon = a.findViewById(R.id.footer_btn_action_send);
        footerCloseView = a.findViewById(R.id.footer_menu_close_view);
        audioLoading = a.findViewById(R.id.footer_mic_loading);
        audioMicrophone = a.findViewById(R.id.footer_mic_img);
        audioLabel = (TextView) a.findViewById(R.id.footer_mic_label);

        originalTextInputMode = editText.getInputType();

        // Sets the closed starting look at once: the send icon is made visible but fully
        // transparent so later alpha animations can fade it in, and the more button is turned to
        // -90, the same angle ToggleFooterMenu uses when closed.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            sendIcon.setVisibility(View.VISIBLE);
            sendIcon.animate().alpha(0);
            btnMore.animate().rotation(-90).setDuration(1);
        } else {
            RotateAnimation ra = new RotateAnimation(
                    0, -90,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            //Duração de 1 Milisegundo
            ra.setInterpolator(new LinearInterpolator());
            // One millisecond with fillAfter holds the -90 rotation after the animation ends,
            // because view animations otherwise snap back.
            ra.setDuration(1);
            ra.setFillAfter(true);
            btnMore.startAnimation(ra);
        }

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleFooterMenu();
                // Clearing focus also hides the keyboard, so the panel is not covered.
                RemoveFocusFromText();

            }
        });


        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //Whether view is Focused, or has Input text.
                textFocused = (hasFocus || editText.getText().toString().trim().length() > 0);
                // Focus shows a hint with a random example phrase from the current localization;
                // losing focus restores the plain hint.
                UpdateTextFieldHint(hasFocus);
                ScreenManager.SetAvatarBlur(hasFocus);
                // An open footer menu keeps the close view, so a tap outside still closes it.
                SetCloseViewEnabled(hasFocus || footerMenuOpen);

                if(hasFocus){
                    // Repeat is turned off while the user is typing.
                    ScreenManager.ProDeafInstance.getNavigationFragment().SetRepeatEnabled(false);

                    //Debug button on TextField
                    if(ProDeafConstants.DEBUG && editText.getText().toString().equals("debugscr")){
                        ScreenManager.ProDeafInstance.findViewById(R.id.debuglayout).setVisibility(View.VISIBLE);
                        String debug = "";

                        View avatar = ScreenManager.ProDeafInstance.unityView;
                        // On older APIs getSize is never called, so the debug text reports the
                        // screen as 0x0.
                        Point size = new Point();
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                            ScreenManager.ProDeafInstance.getWindowManager().getDefaultDisplay().getSize(size);
                        }

                        debug += "Unity View: "+ avatar.getWidth() + "x"+ avatar.getHeight() +"\n";
                        debug += "Screen: "+ size.x + "x" + size.y;

                        TextView  lblDebug =((TextView)ScreenManager.ProDeafInstance.findViewById(R.id.debugLayoutText));
                        lblDebug.setText(debug);
                    }
                }

                // Runs after textFocused changes, so the icon matches the button's new mode.
                CheckActionButtonIcon();
            }
        });

        //Custom action id 214 for the translate key
        editText.setImeActionLabel(ScreenManager.ProDeafInstance.getString(R.string.keyboardTranslate), 214);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // 214 matches the label set with setImeActionLabel; Go and Done are handled the
                // same way.
                if (actionId == 214 || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    //Press the button by code
                    actionButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

                    //Hide keyboard
                    editText.clearFocus();

                    // Other editor actions are not consumed and keep their default handling.
                    handled = true;
                }
                return handled;
            }
        });

        // Always returns true, so the button consumes every touch event it receives.
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                //If textField is not focused and empty
                if (!textFocused) {
                    //Test for hold to speak
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN: //Press down
                            // This press position anchors the slide-to-cancel check below.
                            actionButtonDownX = event.getX();
                            VoiceRecognitionManager.StartListening();
                            SetAudioState(true, true);
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release only sends audio if the recognizer already reports it is
                            // ready; a quick tap instead shows the hold-button hint and resets the
                            // footer.
                            if (VoiceRecognitionManager.isReadyForSpeech) {
                                VoiceRecognitionManager.StopListening();
                                UnityPlayerActivity.ShowLoading(R.string.voiceRecogSending, R.string.voiceRecogStartingBody, true, true);
                            } else {
                                Toast.makeText(ScreenManager.ProDeafInstance, R.string.voice_toast_holdbutton, Toast.LENGTH_LONG).show();
                                VoiceRecognitionManager.CancelListening();
                                SetAudioState(false, false);
                            }
                            break;
                        // Compared in event pixels: a press at x=300 cancels once the finger
                        // reaches x<100, for example 90+200=290, which is less than 300.
                        case MotionEvent.ACTION_MOVE:
                            //Sliding left cancels listening
                            if (event.getX() +200 <actionButtonDownX)
                            {
                                VoiceRecognitionManager.CancelListening();
                            }
                            break;
                        default: break;
                    }
                } else {
                    // In text mode only the release acts, which is also what the synthetic
                    // ACTION_UP from the editor action triggers.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String text = editText.getText().toString();
                        if (text.length() > 0) {
                            ScreenManager.ProDeafInstance.OpenText(editText.getText().toString());

                            LogManager.LogEvent("contentView", "text", text, 1);

                            editText.setText("");
                            // Needs currentLocalization to be set, as it reads its language code.
                            UnityUtil.LogEvent("translation", "text", ProDeafLocalizationManager.currentLocalization.languageCode, 1);
                        }
                        // Runs even for empty text, so a tap on send with a blank field just drops
                        // focus; with the field cleared, textFocused turns false and the
                        // microphone icon returns.
                        RemoveFocusFromText();

                    }
                }
                return true;
            }
        });

        a.findViewById(R.id.footer_btn_dictionary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is collapsed before switching screens, so it is not left open behind
                // the new screen.
                CloseFooterMenu();
                ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.Dictitionary);
            }
        });

        a.findViewById(R.id.footer_btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseFooterMenu();
                ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.History);
            }
        });

        // The close view catches taps outside the field and panel; it is clickable only while the
        // field has focus or the menu is open.
        footerCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	                
            	RemoveFocusFromText();//fecha o teclado

            	if(footerMenuOpen) CloseFooterMenu();
            }
        });

        //Make sure that default close option is not clickable
        SetCloseViewEnabled(false);

        //Ensure that Audio Mode is off.
        SetAudioState(false, false);
    }

    private void UpdateTextFieldHint(Boolean hasFocus){
        Context c =ScreenManager.ProDeafInstance;
        if(hasFocus){
        	// Needs currentLocalization to be set, because the example phrase comes from it.
        	editText.setHint(String.format(c
					.getString(R.string.toque_para_digitar_ex), ProDeafLocalizationManager.currentLocalization.getRandomSuggestion())); 
        }
        else{
        	editText.setHint(c.getString(R.string.toque_para_digitar));
        }
    }
    public void UpdateTextInputMode(){
        // Follows languageMatchesPhone, which the localization manager sets on startup and
        // whenever the localization changes.
        if(!ProDeafLocalizationManager.languageMatchesPhone){
            //Language differs from the phone: visible password input, without suggestions
            int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            editText.setInputType(type);
        }
        else{
            //Get back to original input mode
            editText.setInputType(originalTextInputMode);
        }
    }


    /// <summary>
    /// Atualiza o ícone e a animação entre o ícone enviar e microfone.
    /// </summary>
    void CheckActionButtonIcon()
    {
        // From HONEYCOMB_MR1 on, the two icons cross-fade over 200ms; older devices simply swap
        // visibility.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            microphoneIcon.animate().alpha(textFocused ? 0 : 1).setDuration(200);
            sendIcon.animate().alpha(textFocused ? 1 : 0).setDuration(200);
        } else {
        	microphoneIcon.setVisibility(textFocused ? View.GONE : View.VISIBLE);
            sendIcon.setVisibility(textFocused ? View.VISIBLE : View.GONE);  
        }
    }

    public void SetFooterVisible(Boolean visible){

        // GONE removes the whole footer from layout, not just its contents.
        ScreenManager.ProDeafInstance.findViewById(R.id.linear_footer).setVisibility(visible ? View.VISIBLE:View.GONE);
    }

    //Enables or disables Close View. Makes call to footerCloseView.SetClickable(enabled);
    void SetCloseViewEnabled(Boolean enabled){
        footerCloseView.setClickable(enabled);
    }

    /// <summary>
    /// Wrapper to close Footer. Turns it OFF if it's ON.
    /// </summary>
    void CloseFooterMenu()
    {
        CloseFooterMenu(false);
    }

    /// <summary>
    /// Wrapper to close Footer. Turns it OFF if it's ON.
    /// </summary>
    void CloseFooterMenu(Boolean exit)
    {
        // Toggles only when open, so repeated calls are harmless.
        if (footerMenuOpen)
        {
            ToggleFooterMenu();
        }
    }

    /// <summary>
    /// Wrapper to open Footer. Opens if Closed.
    /// </summary>
    void ShowFooterMenu()
    {
        // Toggles only when closed.
        if (!footerMenuOpen) ToggleFooterMenu();
    }

    void RemoveFocusFromText()
    {
        // Order matters: the field loses focus, the keyboard hides, and textFocused is then
        // recomputed from the text alone, so typed text keeps the send icon. Focus moves to the
        // action button so the field does not take it back, and the icon is refreshed last.
        editText.clearFocus();
        ScreenManager.ForceKeyboardHide(editText);
        textFocused = (editText.getText().toString().trim().length() > 0);
        actionButton.requestFocus();
        CheckActionButtonIcon(); //Make sure appropriate action button is displayed.
    }

    void ToggleFooterMenu()
    {
        // The target state is the opposite of the current one: opening rotates to 90 and targets
        // 150dp, closing rotates to -90 and targets 50dp. At density 2.0 that is 300px or 100px,
        // with +0.5f rounding to the nearest pixel.
        Boolean wantLarger = !footerMenuOpen;
        float actualRotation = wantLarger ? 90 : -90;
        int currentHeight = (int)((wantLarger ? 150 : 50) * scale + 0.5f);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            int sourceHeight = (int)((!wantLarger ? 150 : 50) * scale + 0.5f);
            btnMore.animate().rotation(actualRotation).setDuration(200);

            // Gets the target height (currentHeight) and the starting height, both in pixels, and
            // runs over 200ms.
            ResizeAnimation a = new ResizeAnimation(footer, currentHeight, sourceHeight);
            a.setDuration(200);
            footer.startAnimation(a);
        } else {
            //Start animation - First set to previous then animate to next
        	RotateAnimation ra = new RotateAnimation(
                    -1*actualRotation, actualRotation,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            ra.setInterpolator(new LinearInterpolator());
            ra.setDuration(200);
            ra.setFillAfter(true);
            // The old path rotates from the opposite angle to the target and holds it with
            // fillAfter; the height is set at once without animation. The FrameLayout params with
            // bottom gravity assume the footer sits in a FrameLayout.
            btnMore.startAnimation(ra);            
            ((LinearLayout)footer).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, currentHeight, Gravity.BOTTOM));
        }        

        // The flag flips only after the animations start, and the close view is clickable exactly
        // while the menu is open.
        footerMenuOpen = !footerMenuOpen;
        SetCloseViewEnabled(footerMenuOpen);
    }


    /// <summary>
    /// Notify footer that it's time to start or stop loading UI for Voice Recognition
    /// </summary>    
    public void SetAudioState(Boolean audioMode, Boolean loading)
    {
        // The press sets audio mode with loading, which shows the spinner; audio mode without
        // loading shows the microphone. (false, false) restores the text field and more button.
        // The label text is updated even when the label is hidden.
        audioLoading.setVisibility(audioMode && loading ? View.VISIBLE : View.GONE);
        audioMicrophone.setVisibility(audioMode && (!loading) ? View.VISIBLE : View.GONE);
        audioLabel.setVisibility(audioMode ? View.VISIBLE : View.GONE);
        audioLabel.setText(loading ? ScreenManager.ProDeafInstance.getString(R.string.audio_loading): ScreenManager.ProDeafInstance.getString(R.string.audio_speak));
        btnMore.setVisibility(audioMode ? View.GONE : View.VISIBLE);
        editText.setVisibility(audioMode ? View.GONE : View.VISIBLE);
    }

}
