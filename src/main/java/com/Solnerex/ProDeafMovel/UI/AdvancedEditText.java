package com.Solnerex.ProDeafMovel.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AdvancedEditText extends EditText {

    public AdvancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Any key before the IME hides the keyboard
        ScreenManager.CheckBackOnHomeScreen();
        ScreenManager.ForceKeyboardHide(this);
        // Returning true consumes every pre-IME key, so neither the keyboard nor the activity sees
        // it.
        return true;
    }

}
