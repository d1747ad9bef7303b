/*
 * Runs a short questionnaire as a chain of dialogs and posts the answers as a form. OpenScreen
 * drives a step index: 0 asks sex, 1 asks about hearing, 2 shows a multi-choice list stored as
 * profession, and 3 submits. Each answer advances the index, and cancelling a radio dialog steps
 * back. View creation also gathers the Wi-Fi IP address, version string and device model, which
 * are held in fields until SubmitData builds the POST. The questionnaire is flagged answered only
 * when the reply holds the success marker, and the thanks content and home screen are shown either
 * way.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Solnerex.ProDeafMovel.IO.LocalFile;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UnityPlayerActivity;
import com.zalvinia.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SurveyFragment extends ProDeafFragment{

	/**
	 * Step index shared by the dialogs, their listeners and CloseFragment. A value of 3 means
	 * submission has started.
	 */
	private int currentScreen = 0;
	private AlertDialog currentDialog;
	
	/**
	 * Set to 1 when the first option of the matching list was chosen, otherwise 0.
	 */
	private int isMan = 0;
	private int isDeaf = 0;
	private String ipAddress = "";
	private String appVersion = "";
	private String userId = "";
	private String deviceModel = "";
	private String profession = "";
	
	public static SurveyFragment Create(FragmentManager fragmentManager){
		SurveyFragment fragment = new SurveyFragment();
		fragment.Prepare(fragmentManager);
		return fragment;
	}
	
	@Override
	public void OnOpen() {
		super.OnOpen();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first dialog opens before the device fields below are filled. Those fields are only
		// read later, when step 3 posts them.
		OpenScreen(0);
		
		WifiManager wm = (WifiManager) ScreenManager.ProDeafInstance.getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff)); 
		appVersion = ScreenManager.ProDeafInstance.getString(R.string.prodeafVersion);
		deviceModel = Build.MODEL;
		ScreenManager.ProDeafInstance.LogLine(deviceModel);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	void OpenScreen(int screen){
		// Closing the previous dialog first keeps at most one survey dialog on screen.
		if(currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
		currentScreen = screen;
		switch(currentScreen){
		case 0: OpenRadioButtonPopup(R.string.surveySexHeader, R.array.surveySexItens); break;
		case 1: OpenRadioButtonPopup(R.string.surveyIAmHeader, R.array.surveyHearingItens); break;
		case 2: OpenCheckListOptions(R.string.surveyIAmHeader, R.array.surveyIAmItens); break;
		case 3: SubmitData(); break;
		}
	}

	void OpenRadioButtonPopup(int header, int itens){
		String h = ScreenManager.ProDeafInstance.getString(header);
		String[] i = ScreenManager.ProDeafInstance.getResources().getStringArray(itens);
		AlertDialog.Builder alert = new AlertDialog.Builder(ScreenManager.ProDeafInstance);
		alert.setTitle(h);
		// No item is preselected (-1), and a tap moves on at once without an OK button.
		alert.setSingleChoiceItems(i, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(currentScreen == 0) isMan = (which == 0)?1:0;
				else if(currentScreen == 1) isDeaf = (which == 0)?1:0;
				OpenScreen(currentScreen + 1);
			}
		});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of a radio dialog returns to the previous step, or reopens step 0
				// when already there.
				if(currentScreen > 0) currentScreen--;
				OpenScreen(currentScreen);
			}
		});
		// The first question cannot be dismissed, so the survey cannot be left through it.
		if(currentScreen == 0)
			alert.setCancelable(false);
		currentDialog = alert.show();
	}
	
	void OpenCheckListOptions(int header, int itens){
		String h = ScreenManager.ProDeafInstance.getString(header);
		final String[] dialogueItens = ScreenManager.ProDeafInstance.getResources().getStringArray(itens);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ScreenManager.ProDeafInstance);
		alert.setTitle(h);
		// The dialog writes each tick into this array, and the OK handler reads it after the user
		// confirms.
		final boolean[] selectedItems = new boolean[dialogueItens.length];
		alert.setMultiChoiceItems(dialogueItens, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					StringBuilder builder = new StringBuilder();
					// Joins the checked labels in list order. Ticking items 0 and 2 of {A, B, C}
					// gives "A, C", and ticking none gives an empty string.
					for(int i=0; i<selectedItems.length; i++) {
						if(selectedItems[i]){
							if(builder.length() > 0)
								builder.append(", ");
							builder.append(dialogueItens[i]);
						}
					}
					profession = builder.toString();
					OpenScreen(currentScreen + 1);
				}
			});
		currentDialog = alert.show();
	}
	
	public void SubmitData(){
		UnityPlayerActivity.ShowLoading(R.string.surveySending, R.string.surveySendingBody, true, false);

		HttpHandler httpHandler = new HttpHandler() {
			@Override
			public void onResponse(String result) {
				UnityPlayerActivity.HideLoading();
				// indexOf must be above 0, so the marker only counts when it appears after the
				// reply's first character.
				if(result.indexOf(">true<") > 0){
					//Success
					SettingsFragment.SetQuestionaireAnswered();
				}
				
				// Shown whether or not the submission succeeded.
				ScreenManager.ProDeafInstance.OpenOtherSignFile(new LocalFile("surveyThanks.txt","",""));
				ScreenManager.ProDeafInstance.ConfigureHomeScreen();
			}
			
			// Builds seven form fields. The two yes/no answers are sent as "0" or "1".
			public HttpUriRequest getHttpRequestMethod() {
		        HttpPost httppost = new HttpPost(getString(R.string.url_survey));
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
		        nameValuePairs.add(new BasicNameValuePair("device", deviceModel));
		        nameValuePairs.add(new BasicNameValuePair("is_deaf", Integer.toString(isDeaf)));
		        nameValuePairs.add(new BasicNameValuePair("profession", profession));
		        nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		        nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
		        nameValuePairs.add(new BasicNameValuePair("is_man",  Integer.toString(isMan)));
		        nameValuePairs.add(new BasicNameValuePair("ip_address", ipAddress));
		        
		        try {
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        } 
		        catch (UnsupportedEncodingException e) {
		        	e.printStackTrace();
		        }
		        return httppost;
		    }
		};
		httpHandler.execute();
	}
	
	/**
	 * While a question is open, Back moves to the previous question, or stays on the first, and
	 * returns false so the fragment stays open. Once step 3 is reached, it closes normally.
	 */
	@Override
	public Boolean CloseFragment(Boolean animate) {
		if(currentScreen < 3) {
			if(currentScreen > 0)
				OpenScreen(currentScreen - 1);
			return false;
		}
		else
			return super.CloseFragment(animate);
	}
}
