/*
 * Shows a swipe-driven help carousel in a ViewFlipper. Each time a page is shown,
 * ProcessCurrentScreen opens that page's text file and asks the Unity canvas to play the matching
 * animation. PreLoad prepares the files and animation names before the view exists, both indexed
 * by the flipper's displayed child. On the app's first use, closing is refused unless the user
 * leaves through the survey or open buttons, which set forceExit. The action bar is hidden while
 * the screen is open and shown again on close.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.Solnerex.ProDeafMovel.IO.LocalFile;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.Solnerex.ProDeafMovel.UnityUtil;

import java.util.ArrayList;

public class HelpFragment extends ProDeafFragment {
    private ViewFlipper flipper;
    private String[] anims;
    private float lastX;
    /**
     * Set by either exit button, so CloseFragment allows closing even on the first use.
     */
    private Boolean forceExit = false;

    private ArrayList<LocalFile> files;

    public static HelpFragment Create(FragmentManager fragmentManager) {
        HelpFragment frag = new HelpFragment();
        frag.Prepare(fragmentManager);
        frag.PreLoad();
        return  frag;
    }

    /**
     * Called from Create, before any view exists. Page i, counting from 0, opens help0(i+1).txt
     * and plays anims[i], so both arrays must line up with the flipper's children.
     */
    void PreLoad() {
        files = new ArrayList<>();
        for(int i=1; i<=5; i++)
            files.add(new LocalFile("help0"+i+".txt","",""));

        anims = new String[]{"andro_help_01", "andro_help_02", "andro_help_03", "andro_help_04", "andro_help_05"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_help, container, false);

        flipper = ((ViewFlipper) v.findViewById(R.id.viewFlipper1));

        v.findViewById(R.id.viewFlipperRoot).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        lastX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        // A swipe counts only if the finger moved more than 10 pixels. For
                        // example, a down at x=100 and an up at x=115 shows the previous page, an
                        // up at x=85 shows the next page, and an up at x=95 does nothing.
                        float currentX = event.getX();

                        // Handling left to right screen swap.
                        if (lastX <= currentX - 10)
                        {
                            // On the first page, a rightward swipe is ignored.
                            if (flipper.getDisplayedChild() != 0)
                            {
                                flipper.setInAnimation(ScreenManager.ProDeafInstance, R.anim.slide_in_from_left);
                                flipper.setOutAnimation(ScreenManager.ProDeafInstance, R.anim.slide_out_to_right);

                                // Swap screen
                                flipper.showPrevious();
                                ProcessCurrentScreen();
                            }
                        }
                        // Handling right to left screen swap.
                        else if (lastX > currentX + 10)
                        {
                            // On the last page, a leftward swipe is ignored.
                            if(flipper.getDisplayedChild() != flipper.getChildCount()-1)
                            {
                                    flipper.setInAnimation(ScreenManager.ProDeafInstance, R.anim.slide_in_from_right);
                                    flipper.setOutAnimation(ScreenManager.ProDeafInstance, R.anim.slide_out_to_left);


                                    // Swap screen
                                    flipper.showNext();
                                    ProcessCurrentScreen();
                            }
                        }

                        break;
                    }
                }

                return false;
            }
        });

        View btnQuest = v.findViewById(R.id.btn_questionario);
        btnQuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forceExit = true;
                ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.Survey);
            }
        });

        // Once the questionnaire has been answered, the survey button is hidden.
        if(SettingsFragment.GetQuestionaireAnswered())
        {
            btnQuest.setVisibility(View.GONE);
        }

        v.findViewById(R.id.btn_abrir_prodeaf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forceExit = true;
                ScreenManager.ProDeafInstance.ConfigureHomeScreen();
            }
        });

        // Starts the first page's file and animation as soon as the view is created, because
        // swipes only trigger this on a page change.
        ProcessCurrentScreen();

        return v;
    }

    /**
     * Both lookups use the same displayed index, so the text and the animation always belong to
     * the same page.
     */
    private void ProcessCurrentScreen()
    {
        ScreenManager.ProDeafInstance.OpenOtherSignFile(files.get(flipper.getDisplayedChild()));
        UnityUtil.SendMessage("Canvas","OpenAnim", anims[flipper.getDisplayedChild()]);
    }

    @Override
    public Boolean onTouchEvent(MotionEvent me) {
        // consome esse evento para não trocar as telas
        return false;
    }

    @Override
    public void OnOpen()
    {
        // Hidden for as long as the help is open. DoClose shows it again.
        ScreenManager.ProDeafInstance.getSupportActionBar().hide();
        super.OnOpen();
    }

    /**
     * When the use count is 1, a close request returns false and the screen stays open until
     * forceExit is set. On any other use count, the screen closes normally.
     */
    @Override
    public Boolean CloseFragment(Boolean animate) {
        if(SettingsFragment.GetAppUseCount() == 1)
        {
            if(forceExit)
                return DoClose(animate);
            return false;
        }

        return DoClose(animate);
    }

    Boolean DoClose(Boolean animate)
    {
        // Restores the action bar before the base class closes the fragment.
        ScreenManager.ProDeafInstance.getSupportActionBar().show();
        return super.CloseFragment(animate);
    }
}
