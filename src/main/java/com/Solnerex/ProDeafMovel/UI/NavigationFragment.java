/*
 * Drives the playback navigation bar. Previous and next buttons step to neighbouring signs, a
 * repeat button replays the current sign or translation, and an image cycles the signing speed.
 * The activity sets one of three modes by calling OnSignOpen, OnTranslateOpen or onIdle. Each of
 * these calls stores the files or text that the button listeners later pass back to
 * ScreenManager.ProDeafInstance. Show and Hide toggle the bar background, but Hide only acts after
 * CanShow has recorded a non-idle mode, because that flag is set nowhere else.
 */
package com.Solnerex.ProDeafMovel.UI;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.Solnerex.ProDeafMovel.IO.LocalFile;
import com.Solnerex.ProDeafMovel.IO.LocalFileHelper;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.ProDeafConstants;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.Fragments.SettingsFragment;

public class NavigationFragment {

    public static enum Mode{
        translation,sign,idle
    }

    /**
     * Chooses what repeat replays: curFile in sign mode, the stored text in translation mode, and
     * nothing when idle.
     */
    public Mode mode;
    private LocalFile nextFile;
    private LocalFile prevFile;
    private LocalFile curFile;
    private String translation;
    private ImageButton repeat;
    private Button next;
    private Button previous;
    private ImageView speedDisplay;
    public View view;
    /**
     * Set only by CanShow and cleared only by Hide; Show does not touch it.
     */
    private Boolean isViewVisible = false;
    private float touchX1;
    private float touchX2;
    private final int MIN_TOUCH_DISTANCE = 150;
    private View rootView;

    public NavigationFragment(View parent){
        rootView = parent;
        previous = (Button) parent.findViewById(R.id.btnPrevious);
        next = (Button) parent.findViewById(R.id.btnNext);
        repeat = (ImageButton) parent.findViewById(R.id.btnRepeat);
        speedDisplay = (ImageView) parent.findViewById(R.id.navigation_speed_view);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prevFile != null) {
                    ScreenManager.ProDeafInstance.OpenSignFile(prevFile);
                }

            }
        });
        speedDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flooring turns the stored speed into a step, and each step jumps to the next
                // preset in a cycle: 0.5 floors to 0 and becomes 1.1, 1.1 floors to 1 and becomes
                // 2.0, and 2.0 floors to 2 and wraps to 0.5. A floor outside 0 to 2 matches no
                // case, so the setting stays and the toast text is empty.
                int currentSpeed = (int) Math.floor(SettingsFragment.GetSpeedConfig());
                String[] speedLabelArray = ScreenManager.ProDeafInstance.getResources().getStringArray(R.array.sinalization_speed_labels);
                String selectedSpeed = "";
                switch (currentSpeed) {
                    case 0:
                        SettingsFragment.SetSpeedConfig(1.1F);
                        selectedSpeed = speedLabelArray[1];
                        break;
                    case 1:
                        SettingsFragment.SetSpeedConfig(2.0F);
                        selectedSpeed = speedLabelArray[2];
                        break;
                    case 2:
                        SettingsFragment.SetSpeedConfig(0.5F);
                        selectedSpeed = speedLabelArray[0];
                        break;
                }

                Toast.makeText(ScreenManager.ProDeafInstance, selectedSpeed, Toast.LENGTH_SHORT).show();

                // The speed icon is not redrawn in this listener; it changes only when
                // UpdateSpeedConfig is called.
                ScreenManager.ProDeafInstance.onConfigChanged();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nextFile != null)
                    ScreenManager.ProDeafInstance.OpenSignFile(nextFile);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == Mode.sign) {
                    if (curFile != null)
                        ScreenManager.ProDeafInstance.OpenSignFile(curFile);
                } else if (mode == Mode.translation) {
                    ScreenManager.ProDeafInstance.OpenText(translation);
                }
            }
        });
        view = parent.findViewById(R.id.fragNavBg);

        // Starts with repeat hidden and the icon matching the saved speed.
        SetRepeatEnabled(false);
        UpdateSpeedConfig(SettingsFragment.GetSpeedConfig());

    }

    public void UpdateSpeedConfig(float speedConfig)
    {
        // The thresholds match the three presets the speed button sets: 0.5 is below 1.0 and shows
        // speed_0, 1.1 falls between 1.0 and 1.7 and shows speed_1, and 2.0 is above 1.7 and shows
        // speed_2.
        int speedView = R.drawable.speed_0;
        if(speedConfig < 1.0F){
            speedView = R.drawable.speed_0;
        }else if(speedConfig <= 1.7F){
            speedView = R.drawable.speed_1;
        }else {
            speedView = R.drawable.speed_2;
        }

        speedDisplay.setImageResource(speedView);
    }

    public void SetNavVisible(int visibility){
        // Acts on the parent view given to the constructor, so the whole bar changes, not only the
        // background view.
        rootView.setVisibility(visibility);
    }
    private void DoShare(){

        // Spaces become '+' before encoding, and Uri.encode then escapes those '+' signs as well,
        // so "bom dia" ends up as "bom%2Bdia" after the '#' of the shared address.
        String encoded = Uri.encode(translation.replace(" ", "+"));
        String urlToShare = "http://web.signtranslator.example/Tradutor#" + encoded;

        ScreenManager.ProDeafInstance.ShareOnFB(urlToShare);
    }

    public void ShowHttpShareDialog(){

    }

    public void OnTranslateOpen(String translation){
        if (ProDeafConstants.DEBUG)
            Log.i("ProdeafMovelTag", "Setting up navigation translation mode");

        // Translation mode hides the bar and takes the step buttons out of the layout with GONE.
        // Repeat stays hidden until SetRepeatEnabled(true) or Show is called.
        Hide();
        previous.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        SetRepeatEnabled(false);
        mode = Mode.translation;
        this.translation = translation;

    }

    public String GetLastTranslation() {
        return this.translation;
    }

    public void OnSignOpen(LocalFile signFile,LocalFileHelper localHelper){
        if (ProDeafConstants.DEBUG)
            Log.i("ProdeafMovelTag", "Setting up navigation sign mode");
        Show();
        // Neighbours come from the current localization's sign map; a null result hides that
        // button and clears its label.
        LocalFile prev = ProDeafLocalizationManager.currentLocalization.getSignMap().GetPrevious(signFile);
        LocalFile next = ProDeafLocalizationManager.currentLocalization.getSignMap().GetNext(signFile);

        // INVISIBLE rather than GONE keeps the missing button's space in the layout.
        previous.setVisibility(prev == null ? View.INVISIBLE: View.VISIBLE);
        previous.setText(prev == null ? "" : "< " +prev.key);
        this.next.setVisibility(next == null ? View.INVISIBLE : View.VISIBLE);
        this.next.setText(next == null ? "" : next.key + " >");
        // Show has just enabled repeat, so this call hides it again; swapping the two calls would
        // leave repeat visible.
        SetRepeatEnabled(false);
        mode = Mode.sign;
        prevFile = prev;
        curFile = signFile;
        nextFile = next;
    }

    public void onIdle(){
        mode = Mode.idle;
        SetRepeatEnabled(false);
    }


    public void SetRepeatEnabled(Boolean enabled){
        repeat.setEnabled(enabled);
        repeat.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
    public void Show(){
        view.setVisibility(View.VISIBLE);
        view.requestFocus();
        SetRepeatEnabled(true);
    }
    public Boolean CanShow(){
        // Any mode other than idle, including one not yet set, allows showing. Only then is the
        // visible flag raised, which lets a later Hide act.
        boolean returnVal = mode != Mode.idle;
        if(returnVal)
            isViewVisible = true;
        view.requestFocus();
        return returnVal;
    }
    public Boolean Hide(){
        // Returns false without touching the view when CanShow has not marked it visible, so
        // callers know nothing was hidden.
        if(!isViewVisible)
            return false;

        isViewVisible = false;
        view.setVisibility(View.GONE);
        return true;

    }
}
