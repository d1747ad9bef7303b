/*
 * Shows a contact form with name, email and message fields and posts them as a URL-encoded form to
 * the address in the url_sendEmail string resource. Sending starts from the send button or from
 * the Done action of the message field, and in both cases ValidateFields must pass first.
 * SendEmail shows a loading dialog and builds the POST inside an HttpHandler from the field
 * values. On the reply it hides the dialog, then clears the fields if the text contains "Sucesso"
 * and otherwise shows an error toast. In debug builds the fields are prefilled with sample values.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Solnerex.ProDeafMovel.ProDeafConstants;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UnityPlayerActivity;
import com.zalvinia.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class ContactFragment extends ProDeafFragment{

	/**
	 * These fields are assigned in onCreateView, and ValidateFields and the request builder both
	 * read them, so the view must be created before either runs.
	 */
	public EditText txtName;
	public EditText txtEmail;
	public EditText txtMessage;
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private Pattern pattern = Pattern.compile(EMAIL_PATTERN);  
	/**
	 * Holds the most recent toast made by validation or by the reply handler.
	 */
	Toast toast;

	public static ContactFragment Create(FragmentManager manager)
	{
		ContactFragment fragment = new ContactFragment();
		fragment.Prepare(manager);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.fragment_contact, container, false);

	    txtName = (EditText) v.findViewById(R.id.txtContactName);
	    txtEmail = (EditText) v.findViewById(R.id.txtContactEmail);
	    txtMessage = (EditText) v.findViewById(R.id.txtContactMessage);
		// Turning off horizontal scrolling and allowing an unlimited line count lets the message
		// wrap onto as many lines as it needs.
		txtMessage.setHorizontallyScrolling(false);
		txtMessage.setMaxLines(Integer.MAX_VALUE);

	    if(ProDeafConstants.DEBUG){
	    	txtName.setText("Jane Doe");
	    	txtEmail.setText("jane.doe@mail.example");
	    	txtMessage.setText("Isso e um email de teste. desconsiderar.");
	    }
	    
		final Button b = (Button) v.findViewById(R.id.btnSendContact);

		txtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only the Done action sends, and only after validation passes; returning true
		        // consumes the action, and any other case falls through to the editor's default
		        // handling.
		        if (actionId == EditorInfo.IME_ACTION_DONE && ValidateFields()) {
					SendEmail();

		            handled = true;
		        }
		        return handled;
		    }
		});

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(ValidateFields()) {
                        SendEmail();
                    }
				} catch (Exception e) {
					b.setText("Erro");
				}
			}
		});

		ScreenManager.ConfigureTouchBackgroundChange(b,R.drawable.rounded_darkgreen_button,R.drawable.rounded_green_button);
		return v;
	}

	public Boolean ValidateFields(){
		Boolean b = true;
		
		Matcher matcher = pattern.matcher(txtEmail.getText().toString());
		
		// Empty fields are checked before the email format, so each attempt shows at most one
		// toast, naming the first problem found.
		if(txtName.getText().toString().equals("") || txtEmail.getText().toString().equals("") || txtMessage.getText().toString().equals("")){
			toast = Toast.makeText(getActivity(), "Preencha todos os campos", Toast.LENGTH_SHORT);
			toast.show();
			b = false;
		}
		else if(!matcher.matches()){
			toast = Toast.makeText(getActivity(), "Email Invalido", Toast.LENGTH_SHORT);
			toast.show();
			b=false;
		}
		
		return b;
	}
	
	public void SendEmail(){
		// The loading dialog stays up until onResponse calls HideLoading.
		UnityPlayerActivity.ShowLoading(R.string.contato_enviando, R.string.contato_enviando_body, true, false);

		// The request may be built and the reply may come after the user left this screen, so
		// strings and toasts go through the activity instead of this fragment.
		new HttpHandler(){
			@Override
			public void onResponse(String result) {
				UnityPlayerActivity.HideLoading();
				// Success is judged only by the reply text containing "Sucesso"; any other reply
				// counts as a failure and leaves the fields filled.
				if(result.contains("Sucesso")){
					toast = Toast.makeText(ScreenManager.ProDeafInstance, ScreenManager.ProDeafInstance.getString(R.string.contato_sucesso), Toast.LENGTH_SHORT);
					txtName.setText("");
			    	txtEmail.setText("");
			    	txtMessage.setText("");
			    	toast.show();
				}
				else{
					if(ProDeafConstants.DEBUG) {
                        Log.e("ExampleMovelTag", "Falhou envio de email. Result:");
                        Log.e("ExampleMovelTag", "[" + result + "]");
                    }
					toast = Toast.makeText(ScreenManager.ProDeafInstance, ScreenManager.ProDeafInstance.getString(R.string.contato_erro), Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			@Override
			public HttpUriRequest getHttpRequestMethod() {
				// The four form values are read from the text fields when the handler asks for the
				// request, not when SendEmail was called.
				HttpPost httppost = new HttpPost(ScreenManager.ProDeafInstance.getString(R.string.url_sendEmail));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email_reply", txtEmail.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("nome", txtName.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("assunto", "Example Movel - Contato"));
				nameValuePairs.add(new BasicNameValuePair("mensagem", txtMessage.getText().toString()));

				try {
					// If the UTF-8 form entity cannot be built, the stack trace is printed and the
					// post is returned with no body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				return httppost;
			}
		}.execute();
	}
}
