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
        // Other keys reach the field as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyPreIme(keyCode, event);
        // Back hides the keyboard once, on release. Both its press and its release are consumed,
        // so neither the keyboard nor the activity sees it.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            ScreenManager.CheckBackOnHomeScreen();
            ScreenManager.ForceKeyboardHide(this);
        }
        return true;
    }

}
