/*
 * Base class for screens shown over the home layout. A subclass's Create calls Prepare, which
 * commits the transaction that puts the screen on view and records it in the static
 * currentFragment, so only one such fragment is tracked at a time. Subclasses override the hook
 * methods to change the animation, full-screen behaviour, back button, search and filtering.
 */
package com.Solnerex.ProDeafMovel.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

public class ProDeafFragment extends Fragment {

    public static ProDeafFragment currentFragment;
    private FragmentManager myFragmentManager;


    public static ProDeafFragment Create(FragmentManager manager){
        ProDeafFragment fragment = new ProDeafFragment();
        fragment.Prepare(manager);

        return fragment;
    }

    public void Prepare(FragmentManager manager){
        myFragmentManager = manager;

        if(ScreenManager.ProDeafInstance == null){
            // With no activity, the fragment removes itself and currentFragment is left unchanged.
            myFragmentManager.beginTransaction().remove(this).commit();
            return;
        }

        FragmentTransaction transaction = myFragmentManager.beginTransaction();
        if(UseAnimation()){
            transaction.setCustomAnimations(GetInAnimation(), GetOutAnimation());
        }

        if(IsFullScreen()){
            ScreenManager.SetHomeScreenItensVisibility(View.GONE);
        }

        // The first screen goes into the drawer layout with a tag built from its class name. Later
        // screens replace the current one in the container it was added to, since Fragment.getId()
        // returns that container id.
        if(currentFragment == null){
            transaction.add(ScreenManager.GetFragmentRoot().getId(), this,getClass().getName() + " fragment");
        }else{
            transaction.replace(currentFragment.getId(), this);
            // Closed without animation because the replace already removes it. This clears
            // currentFragment, so setting it to this must come afterwards.
            currentFragment.CloseFragment(false);
        }

        transaction.commit();
        currentFragment = this;



    }

    public Boolean UseAnimation(){ return true; }

    public Boolean IsFullScreen(){ return true; }

    public Boolean ShowBackButton(){ return true; }

    public int GetInAnimation(){
        return android.R.anim.fade_in;
    }

    public int GetOutAnimation(){
        return android.R.anim.fade_out;
    }

    public Boolean UseSearch(){ return false; }

    public void OnOpen(){}

    public Boolean onTouchEvent(MotionEvent event) { return false; }

    public void CallFilter(String filter){}

    /**
     * Returns true here; ConfigureHomeScreen stops if an override returns false.
     */
    public Boolean CloseFragment(Boolean animate) {

        if(animate) {
            FragmentTransaction transaction = myFragmentManager.beginTransaction();
            transaction.setCustomAnimations(GetInAnimation(), GetOutAnimation());

            transaction.remove(this);

            transaction.commit();
        }

        // Reads the static currentFragment, which must not be null when this runs.
        if(currentFragment.UseSearch()) {
            ScreenManager.ClearSearchFocus();
        }

        currentFragment = null;

        return true;
    }
}
