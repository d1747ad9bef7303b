/*
 * Hosts the Unity player view beneath a toolbar, a navigation drawer and a footer. It sends typed,
 * spoken, linked and stored sign requests to the player through UnityUtil.SendMessage, and it
 * reacts to the player's callbacks for ready, animation start and stop, subtitles, resume and
 * translation errors. The static instance lets the static ShowLoading and HideLoading methods
 * reach the single tracked progress dialog, so onCreate must run before they are called. The
 * handler's idleRunnable plays a random idle animation 15 seconds after the home screen is
 * configured or an animation stops. Loading, a new animation, an internal screen or an opened text
 * cancel it.
 */
package com.Solnerex.ProDeafMovel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Solnerex.ProDeafMovel.IO.LocalFile;
import com.Solnerex.ProDeafMovel.IO.LocalFileHelper;
import com.Solnerex.ProDeafMovel.IO.LocalSignBuilder;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.UI.Fragments.LanguageListFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.OutdatedFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.RateFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.SettingsFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.TranslateFragment;
import com.Solnerex.ProDeafMovel.UI.NavigationFragment;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.VoiceRecognitionManager;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.Solnerex.Util.HistoryLogManager;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Both callback interfaces are served here: the navigation drawer reports selected screens, and
 * the voice recognition manager reports a spoken result or an error code.
 */
public class UnityPlayerActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, VoiceRecognitionManager.VoiceRecognitionManagerCallbacks
{
	protected UnityPlayer mUnityPlayer;
	/**
	 * Set to true only on the UI thread in onProDeafReady. Until then,
	 * onNavigationDrawerItemSelected ignores every selection.
	 */
	public static Boolean ProDeafReady = false;
	/**
	 * Holds the one dialog shown by ShowLoading. It is null whenever no dialog is tracked, which
	 * is how ShowLoading and HideLoading avoid dismissing a dialog twice.
	 */
	private ProgressDialog progress;

	public View unityView;

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private NavigationFragment mNavigationFragment;

	private CharSequence mTitle;

	/**
	 * Set at the start of onCreate. The static loading methods dereference it, so calling them
	 * before any activity is created fails.
	 */
	private static UnityPlayerActivity instance;

	/**
	 * Filled by onActivityResult and consumed by onProDeafResumed, which clears it again. An empty
	 * string means no spoken text is waiting.
	 */
	private String voiceRecognitionResult = "";
	
	/**
	 * Text taken from the launching URI's fragment. onProDeafReady opens it once the player is
	 * ready, and an empty value means there is nothing to open.
	 */
	private String openString = "";

	/**
	 * Created in onCreate, so its runnables run on the main thread. It carries the idle timer and
	 * each delayed startup step.
	 */
	public Handler handler;

	/**
	 * Stays null until the first delayed runnable in onCreate runs, one second after creation.
	 * OpenIdle and the sign-file methods need it set.
	 */
	public LocalFileHelper localFileHelper;

	public Random randomGenerator;
	
	
	TextView subtitleText;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		instance = this;
		super.onCreate(savedInstanceState);

		// The player must exist before showSystemUi and addUiVisibilityChangeListener, because
		// both act on its view flags.
		mUnityPlayer = new UnityPlayer(this);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		showSystemUi();
		addUiVisibilityChangeListener();

		setContentView(R.layout.activity_prodeaf);
		FrameLayout layout = (FrameLayout) findViewById(R.id.container_unity);
		subtitleText = (TextView) findViewById(R.id.subtitleText);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.prodeaf_actionbar);
		setSupportActionBar(toolbar);

		if (toolbar == null)
		{
			if (ProDeafConstants.DEBUG)
				Log.e("ProDeafMovelTag", "Toolbar está nula");
		}

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getString(R.string.app_title);

		setTitle(mTitle);

		// The callback returns false, so messages from SendMessageToUIThread fall through to the
		// Handler's own handleMessage, which a plain Handler leaves empty.
		handler = new Handler(callback);

		getWindow().setFormat(PixelFormat.RGBX_8888);
		{
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Reserves 60 density-independent units for the toolbar, with integer division. For
			// example, densityDpi 480 gives 480 / 160 = 3, so 180 pixels come off, and a height of
			// 1920 leaves 1740. At 240 dpi only 60 pixels come off, because 240 / 160 truncates to
			// 1.
			int usableHeight = metrics.heightPixels - metrics.densityDpi / 160 * 60;

			Log.i("ProDeafMovelTag", metrics.widthPixels + "x" + usableHeight);
			FrameLayout.LayoutParams ulp = new FrameLayout.LayoutParams(metrics.widthPixels, usableHeight);
			unityView = mUnityPlayer.getView();
			layout.addView(unityView, 0, ulp);
		}

		mUnityPlayer.requestFocus();
		UnityUtil.Prepare();

		// Asset indexing is deferred by one second, so anything that uses localFileHelper earlier
		// finds it null.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				localFileHelper = new LocalFileHelper(getAssets());

			}
		}, 1000);

		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		ScreenManager.SetUpScreenElements(this, layout);

		HistoryLogManager.applicationContext = getApplicationContext();
		ProDeafLocalizationManager.Prepare(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mNavigationFragment = new NavigationFragment(findViewById(R.id.navigationFragment));
		getSupportActionBar().hide();
		randomGenerator = new Random();

		// Three seconds after creation the splash ends. With no stored localization, the language
		// list opens in splash mode; otherwise the home screen and language button are set up.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (ProDeafLocalizationManager.currentLocalization == null){
					LanguageListFragment.isSplash = true;
					ConfigureInternalScreen(Screens.Language);
				}
				else
				{
					OnSplashFinish();
					ScreenManager.UpdateLanguageButton(ProDeafLocalizationManager.currentLocalization);
				}

				findViewById(R.id.loading_player_progressbar).setVisibility(View.VISIBLE);
			}
		}, 3000);

		// The splash is shown at once, and the delayed runnable above later replaces it.
		ConfigureInternalScreen(Screens.SplashScreen);
		
			Intent intent = getIntent();
			
			if (intent != null)
			{
				Uri uri = intent.getData();
				
				// These early returns end onCreate only when no launch text was given. All the
				// setup above has already run.
				if (uri == null)
					return;
				
				String fragment = uri.getFragment();
				
				if (fragment == null)
					return;
				
				// Uri.decode resolves percent escapes but leaves plus signs alone, so the next
				// line turns them into spaces. For example, a fragment "ola+mundo" becomes "ola
				// mundo".
				openString = Uri.decode(fragment);
				
				openString = openString.replace("+", " ");
				
				if (ProDeafConstants.DEBUG)
					Log.i("ProDeafMovelTag", "Oppened from: " + openString);
			}
	}


	/**
	 * OpenIdle reposts this same runnable after playing an idle, so it repeats every 15 seconds
	 * until a removeCallbacks call stops it.
	 */
	Runnable idleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			OpenIdle();
		}
	};

	Handler.Callback callback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			return false;
		}
	};
	
	/**
	 * Resolves both string resource ids against the current instance and then delegates to the
	 * String overload.
	 */
	public static void ShowLoading(int ResourceHeader, int ResourceContent, Boolean indeterminate, Boolean cancelable)
	{
		ShowLoading(
				instance.getString(ResourceHeader),
				instance.getString(ResourceContent),
				indeterminate, cancelable);
	}
	
	/**
	 * Only one dialog is tracked, so any open one is closed first. The idle timer is cancelled so
	 * no idle starts while loading.
	 */
	public static void ShowLoading(String header, String content, Boolean indeterminate, Boolean cancelable)
	{
		if (instance.progress != null)
			HideLoading();
		
		instance.progress = ProgressDialog.show(instance,
				header,
				content,
				indeterminate, cancelable);
		
		instance.handler.removeCallbacks(instance.idleRunnable);
	}	
	
	
	/**
	 * Does nothing when no dialog is tracked. Otherwise it dismisses the dialog and clears the
	 * field, so a later ShowLoading starts fresh.
	 */
	public static void HideLoading()
	{
		if (instance.progress != null)
		{
			instance.progress.dismiss();
			instance.progress = null;
		}
	}
	
	/**
	 * Run after a language has loaded. It rebuilds the history lists and voice recognition for the
	 * new language before the language button is refreshed.
	 */
	public void LanguageLoaded()
	{
		HistoryLogManager.ConfigureLists();
		VoiceRecognitionManager.Prepare(this);
		ScreenManager.UpdateLanguageButton(ProDeafLocalizationManager.currentLocalization);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		try
		{
			// Only the voice recognition request code is handled. Any exception in this path is
			// swallowed and logged only in debug builds.
			if (requestCode == ProDeafConstants.MESSAGE_VOICERECOGNITION_CODE)
			{
				HideLoading();
				
				if (resultCode == RESULT_OK)
				{
					 ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					 // Only the first match is read. StartVoiceRecognition asks the recognizer for
					 // at most one result.
					 String result = matches.get(0);
					 
					 if (ProDeafConstants.DEBUG)
						 Log.i("ProDeafMovelTag", "Voice Result: " + result);
					 
					// The text is only stored here. It is opened later, in onProDeafResumed, after
					// the player has resumed.
					voiceRecognitionResult = result;
				}
				else
				{
					if (ProDeafConstants.DEBUG)
						Log.i("ProDeafMovelTag", "No Result");
					LogLine("Sem resultado de voz");
				}
			}
		}
		catch (Exception e)
		{
			if (ProDeafConstants.DEBUG)
			{
				Log.e("ProDeafMovelTag", "**** Exception onActivityResult ****");
				Log.e("ProDeafMovelTag", e.getMessage());
			}
		}
	}
	
	public void LogLine(String l)
	{
		if (ProDeafConstants.DEBUG)
		{
			Toast.makeText(this, l, Toast.LENGTH_SHORT).show();
			Log.i("ProDeafMovelTag", l);
		}
	}

	public void RateApp()
	{
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.Solnerex.ProDeafMovel");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		SettingsFragment.SetAppUseCount(-1);
		ConfigureHomeScreen();
	}

	/**
	 * The UI changes are wrapped in runOnUiThread, so this method can be called from a thread
	 * other than the main one.
	 */
	public void onProDeafReady()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ProDeafReady = true;
				findViewById(R.id.loading_player).setVisibility(View.GONE);
				findViewById(R.id.linear_footer).setVisibility(View.VISIBLE);
				
				ScreenManager.SetAvatarBlur(false);

				// The home screen is configured only when no fragment is open, so a language list
				// opened during the splash stays on screen.
				if (ProDeafFragment.currentFragment == null)
					ConfigureHomeScreen();

				OutdatedFragment.CheckForOutdated(UnityPlayerActivity.this);

				// Sends the translation URLs only when a localization exists.
				// updateLanguageOnProDeaf dereferences it without a check.
				if (ProDeafLocalizationManager.currentLocalization != null)
					updateLanguageOnProDeaf();

				UnityUtil.StartAnalyticsSession();

				// Text from the launch link is translated as soon as the player can take it.
				if (openString.length() > 0) {
					OpenText(openString);
					getSupportActionBar().show();
				}
			}
		});
	}
	
	public void sendHandDefsToUnity()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The three configuration assets are read and sent in this fixed order. A missing
				// asset is sent as an empty string, because getResourceContent returns "" on an
				// IOException.
				String fingerPoses = getResourceContent("cfg/fingerposes.xml");
				String handShapes = getResourceContent("cfg/handshapes.xml");
				String states = getResourceContent("cfg/states.xml");

				UnityUtil.SendMessage("SetFingerPoses", fingerPoses);
				UnityUtil.SendMessage("SetHandShapes", handShapes);
				UnityUtil.SendMessage("SetStates", states);
				
				LogEvent("ProDeaf Debug", "Sending fingerposes and shit");
			}
		});
	}
	
	
	/**
	 * Reads an entire asset into a byte array sized from available() and decodes it with the
	 * platform default charset. It returns "" if opening or reading fails.
	 */
	String getResourceContent(String resourceName)
	{
		String rs = "";
		
		try
		{
			InputStream stream = getAssets().open(resourceName);
			
	        int length = stream.available();
	        byte[] buffer = new byte[length];
	        
	        stream.read(buffer);
	        stream.close();
	        
	        rs = new String(buffer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return rs;
	}
	
	
	/**
	 * Requires currentLocalization to be non-null. Both URLs go to the player before the footer's
	 * text input mode is refreshed.
	 */
	public void updateLanguageOnProDeaf()
	{
		UnityUtil.SendMessage(
				"SetURL",
				ProDeafLocalizationManager.currentLocalization.url_translate);
		UnityUtil.SendMessage(
				"SetSignURL",
				ProDeafLocalizationManager.currentLocalization.url_sign);
		
		ScreenManager.footerMenu.UpdateTextInputMode();
	}

	public void onProDeafAnimationStart()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (ProDeafConstants.DEBUG)
					Log.i("ProDeafMovelTag", "***** Animation Start *****");
			
				HideLoading();
				
				// In sign mode the navigation bar stays visible during playback; in every other
				// mode it is hidden.
				if (mNavigationFragment.mode != NavigationFragment.Mode.sign)
					mNavigationFragment.Hide();
				
				handler.removeCallbacks(idleRunnable);
			}
		});
	}

	public void onProDeafAnimationStop()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Starts the 15-second idle countdown once playback stops. The next animation
				// start cancels it.
				handler.postDelayed(idleRunnable, 15 * 1000);
				
				if (mNavigationFragment.CanShow())
					mNavigationFragment.Show();
			}
		});
	}
	
	public void onProDeafChangeSubtitle(final String newSubtitle)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (ProDeafConstants.DEBUG)
					Log.i("ProDeafMovelTag", "Subtitle: " + newSubtitle);
				
				// Strips every "_asl_" marker. Whatever still starts with an underscore clears the
				// subtitle instead of being shown. For example, "_asl_hello" becomes "hello",
				// while "_x" clears the text.
				String subtitle = newSubtitle.replace("_asl_", "");
				
				if (subtitle.startsWith("_"))
					subtitleText.setText("");
				else
					subtitleText.setText(subtitle);
			}
		});
	}

	/**
	 * Runs only when a voice result is pending. Otherwise nothing is posted to the UI thread.
	 */
	public void onProDeafResumed()
	{
		if (voiceRecognitionResult.length() > 0)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The confirm-voice setting decides whether the spoken text goes into the
					// translate field for confirmation or is opened at once.
					Boolean confirmVoice = SettingsFragment.GetBooleanConfig(SettingsFragment.CONFIG_CONFIRM_VOICE);


					// Cuts the text to MAX_INPUT_SIZE characters and then back to the last space,
					// so no partial word is kept. For example, with a limit of 10, "hello there
					// world" becomes "hello ther" and then "hello".
					if (voiceRecognitionResult.length() > ProDeafConstants.MAX_INPUT_SIZE) {
						voiceRecognitionResult = voiceRecognitionResult.substring(0, ProDeafConstants.MAX_INPUT_SIZE);
						voiceRecognitionResult = voiceRecognitionResult.substring(0, voiceRecognitionResult.lastIndexOf(" "));
					}

					if (confirmVoice)
					{
						TranslateFragment.TextFieldOpenString = voiceRecognitionResult;
						ConfigureInternalScreen(Screens.Translate);
					}
					else
					{
						OpenText(voiceRecognitionResult);
					}

					// Cleared so that the next resume does not open the same text again.
					voiceRecognitionResult = "";
				}
			});
		}
	}

	public void onConfigChanged()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mNavigationFragment.UpdateSpeedConfig(resetAnimationSpeed());
			}
		});
	}

	/**
	 * Reads the speed setting, sends it to the player and returns it so the caller can show the
	 * same value.
	 */
	public float resetAnimationSpeed()
	{
		float floatVal = SettingsFragment.GetSpeedConfig();
		UnityUtil.SendMessage("SetSpeed", Float.toString(floatVal));
		return floatVal;
	}

	/**
	 * A fixed speed of 1.0 is used for idle animations and for signs whose name begins with an
	 * underscore, whatever the user's setting.
	 */
	public void forceRegularAnimationSpeed()
	{
		UnityUtil.SendMessage("SetSpeed", Float.toString(1.0f));
	}

	/**
	 * Posts a message whose only payload is arg1. The handler's callback does not act on it.
	 */
	public void SendMessageToUIThread(int messageId)
	{
		Message m = new Message();
		m.arg1 = messageId;

		handler.sendMessage(m);
	}
	
	void OpenIdle()
	{
		// Picks a uniformly random idle. nextInt needs a non-empty idles list and localFileHelper
		// already set.
		LocalFile f = localFileHelper.idles.get(randomGenerator.nextInt(localFileHelper.idles.size()));
		String idleContent = localFileHelper.GetLocalFileContent(f);
		
		forceRegularAnimationSpeed();
		
		UnityUtil.SendMessage("OpenCryptoFile", idleContent);
		mNavigationFragment.onIdle();
		// Reposts the idle runnable, which keeps the idle loop going.
		handler.postDelayed(idleRunnable, 15 * 1000);
	}

	/**
	 * The player must receive the start message, then one AddCryptoFile per sign in sentence
	 * order, then the finish message.
	 */
	void TranslateLocal(String text)
	{
		ArrayList<String> signs = LocalSignBuilder.ConvertTextToSign(text);
		
		UnityUtil.SendMessage("StartOpenMultipleCryptoFile");
		
		for (int i = 0; i < signs.size(); i++)
			UnityUtil.SendMessage("AddCryptoFile", signs.get(i));
		
		UnityUtil.SendMessage("FinishMultipleCryptoFile");
	}
	
	/**
	 * An online translation failure arrives here with the original text. It needs
	 * currentLocalization to be non-null.
	 */
	void OnProDeafTranslationError(String text)
	{
		Log.e("Unity", "Started onprodeaftranslationerror");
		// If online translation fails, a downloaded language falls back to the local sign builder;
		// otherwise the loading dialog closes and the no-network popup is shown. The player calls
		// from its own thread, so the dialogs are handled on the UI thread.
		if (ProDeafLocalizationManager.currentLocalization.isDownloaded)
		{
			TranslateLocal(text);
		}
		else
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					HideLoading();
					ShowNoNetworkPopup();
				}
			});
	}
	
	public void OpenOtherSignFile(LocalFile file)
	{
		mNavigationFragment.onIdle();
		UnityUtil.SendMessage("OpenCryptoFile", localFileHelper.GetLocalFileContent(file));
	}

	public NavigationFragment getNavigationFragment()
	{
		return mNavigationFragment;
	}

	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	/**
	 * Every opened text is added to history first. With a network, the player translates it
	 * online; offline, a downloaded language uses local signs, and otherwise the no-network popup
	 * appears.
	 */
	public void OpenText(String text)
	{
		HistoryLogManager.UpdateList(text);

		if (isNetworkAvailable())
		{
			ShowLoading(R.string.translating, R.string.translatingBody, true, true);
			resetAnimationSpeed();
			TranslateInUnity(text);
			mNavigationFragment.OnTranslateOpen(text);
		}
		else
			if (ProDeafLocalizationManager.currentLocalization.isDownloaded)
				TranslateLocal(text);
			else
				ShowNoNetworkPopup();

		// ConfigureHomeScreen may post the idle timer, so the removal after it keeps an idle from
		// interrupting the translation that was just started.
		ConfigureHomeScreen();
		handler.removeCallbacks(idleRunnable);
	}

	public void OpenSignFile(LocalFile file)
	{
		
		// Signs whose name begins with an underscore always play at speed 1.0, and all others use
		// the configured speed.
		if (file.signName != null && file.signName.startsWith("_"))
		{
			forceRegularAnimationSpeed();
		}
		else
			resetAnimationSpeed();
		
		// A downloaded sign is read and played locally. Any other sign needs a network and is
		// fetched by key through the player.
		if (file.isDownloaded)
		{
			mNavigationFragment.OnSignOpen(file, localFileHelper);
			String content = localFileHelper.GetLocalFileContent(file);
			
			UnityUtil.SendMessage("OpenCryptoFile", content);
		}
		else
		{
			// With no network, the method shows the popup, returns to the home screen and stops
			// before anything is sent to the player.
			if (!isNetworkAvailable())
			{
				ShowNoNetworkPopup();
				ConfigureHomeScreen();
				return;
			}

			mNavigationFragment.OnSignOpen(file, localFileHelper);
			ShowLoading(R.string.translating, R.string.translatingBody, true, true);
			UnityUtil.SendMessage("OpenSignOnline", file.key);
			handler.removeCallbacks(idleRunnable);
		}
		
		ConfigureHomeScreen();
	}

	public void ShowNoNetworkPopup()
	{
		new AlertDialog.Builder(this)
				.setMessage(R.string.sorry_could_not_connect)
				.setPositiveButton(R.string.ok, null).show();
	}
	
	
	/**
	 * Returns to the home screen before sending the text, so the player is visible when the
	 * translation plays.
	 */
	public void TranslateInUnity(String s)
	{
		ConfigureHomeScreen();
		UnityUtil.SendMessage("OpenText", s);

		if (ProDeafConstants.DEBUG)
			Log.i("ProDeafMovelTag", "Sending to unity: " + s);
	}
	
	
	
	
	
	
	/**
	 * Every internal screen hides the navigation bar and cancels the idle timer, so no idle plays
	 * behind a menu.
	 */
	public void ConfigureInternalScreen(Screens screen)
	{
		ScreenManager.ConfigureInternalScreen(screen);

		mNavigationFragment.Hide();
		handler.removeCallbacks(idleRunnable);
	}

	/**
	 * The idle timer and the outdated-version check run only when ScreenManager reports that the
	 * home screen was actually configured.
	 */
	public void ConfigureHomeScreen()
	{
		boolean done = ScreenManager.ConfigureHomeScreen();
		
		if (done)
		{
			handler.postDelayed(idleRunnable, 15 * 1000);
			OutdatedFragment.CheckToShow();
		}
	}

	/**
	 * Clears the allow-lock flag, enables the language button, moves to home and shows the toolbar
	 * with its title. If RateFragment says so, the rate screen opens half a second later.
	 */
	public void OnSplashFinish()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		
		ScreenManager.CanShowLanguageButton = true;
		
		ConfigureHomeScreen();
		getSupportActionBar().show();

		restoreActionBar();


		if (RateFragment.CheckToShow())
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onNavigationDrawerItemSelected(Screens.Rate);
				}
			}, 500);
		}
	}
	
	public void LogEvent(String label, String content)
	{
		if (ProDeafConstants.DEBUG)
			Log.i(label, "[" + content + "]");
	}
	
	public void ShareOnFB(String urlToShare) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);

		boolean facebookAppFound = false;
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
		// If an installed app with the checked package prefix handles ACTION_SEND, the intent is
		// pinned to it. Otherwise the web sharer page is opened with the URL encoded and appended.
		for (ResolveInfo info : matches) {
			// Package names are lower-cased before the prefix test, and the first matching
			// activity wins.
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}

		if (!facebookAppFound) {
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(urlToShare);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}

		startActivity(intent);
	}
	
	/**
	 * Selections are ignored until the player is ready. A language list opened from the drawer is
	 * marked as not being the splash.
	 */
	@Override
	public void onNavigationDrawerItemSelected(Screens screen)
	{
		if (ProDeafReady)
		{
			if (screen == Screens.Language)
				LanguageListFragment.isSplash = false;

			ConfigureInternalScreen(screen);
		}
	}

	/**
	 * With a fragment open, back asks it to close and returns home when CloseFragment reports
	 * true. On the home screen, back leaves the activity only if ScreenManager allows it.
	 */
	@Override
	public void onBackPressed()
	{
		mTitle = getTitle();
		restoreActionBar();
		
		if (ProDeafFragment.currentFragment != null)
		{
			if (ProDeafConstants.DEBUG)
				Log.i("ProDeafMovelTag", "Back Pressed " + ProDeafFragment.currentFragment.toString());
			
			if (ProDeafFragment.currentFragment.CloseFragment(true))
				ConfigureHomeScreen();
		}
		else if (ScreenManager.CheckBackOnHomeScreen())
		{
			mNavigationFragment.Hide();
			super.onBackPressed();
		}
	}

	/**
	 * Section numbers other than 1 to 3 leave the current title unchanged.
	 */
	public void onSectionAttached(int number)
	{
		switch (number)
		{
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		}
	}

	public void restoreActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The global menu is inflated only while the drawer is closed. Otherwise the default menu
		// handling applies.
		if (!mNavigationDrawerFragment.isDrawerOpen())
		{
			getMenuInflater().inflate(R.menu.global, menu);
			ScreenManager.OnOptionsMenuCreated(menu);

			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy()
	{
		// The player is shut down before the activity finishes its own teardown.
		if (mUnityPlayer != null)
			mUnityPlayer.quit();
		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (mUnityPlayer != null)
			mUnityPlayer.pause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
 
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (mUnityPlayer != null)
			mUnityPlayer.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if (mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if (mUnityPlayer != null)
			mUnityPlayer.windowFocusChanged(hasFocus);
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE key events go straight to the player. Other keys follow normal
		// dispatch and reach onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is routed to onBackPressed and never reaches the player. Every other key press is
		// injected into it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}
		
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.d("ProDeafMovelTag", "Motion Evnet " + event.getX());
		// With no fragment open, touches go to the player. Otherwise the fragment may consume them
		// before the default handling runs.
		if (ProDeafFragment.currentFragment == null)
			return mUnityPlayer.injectEvent(event);
		else if (ProDeafFragment.currentFragment.onTouchEvent(event))
			return true;
		
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	/**
	 * From KitKat on, the flags combine immersive sticky mode with hidden navigation and status
	 * bars; older versions use low-profile mode only.
	 */
	private static int getLowProfileFlag() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		else
			return View.SYSTEM_UI_FLAG_LOW_PROFILE;
	}


	/**
	 * Clears those bits from the player view's current flags, so the system bars stay visible.
	 */
	private void showSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mUnityPlayer.setSystemUiVisibility(mUnityPlayer.getSystemUiVisibility() & ~getLowProfileFlag());
	}


	/**
	 * Clears the low-profile bits again whenever the system UI visibility changes, which keeps the
	 * bars visible over the player.
	 */
	private void addUiVisibilityChangeListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mUnityPlayer.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					showSystemUi();
				}
			});
		}
	}

	/**
	 * Uses the same word-boundary truncation as onProDeafResumed, but always opens the text at
	 * once without the confirm setting.
	 */
	@Override
	public void ReceiveVoiceResult(String result)
	{
		HideLoading();
		
		if (result.length() > ProDeafConstants.MAX_INPUT_SIZE) {
			result = result.substring(0, ProDeafConstants.MAX_INPUT_SIZE);
			result = result.substring(0, result.lastIndexOf(" "));
		}
		
		OpenText(result);
	}

	@Override
	public void VoiceRecognitionError(int resultCode)
	{
		HideLoading();
	}

	/**
	 * Moves to home first and stops with a popup when offline. Otherwise it launches the
	 * recognizer with the current language, free-form model and at most one result.
	 */
	public void StartVoiceRecognition()
	{
		ConfigureHomeScreen();
		
		if (!isNetworkAvailable())
		{
			ShowNoNetworkPopup();
			return;
		}
		
		Log.i("ProDeafMovelTag", "Voice Start");

		String language          = ProDeafLocalizationManager.currentLocalization.languageCode;
		String prompt            = getString(R.string.voiceRecognitionBody);
		
		ShowLoading(R.string.voiceRecogStarting, R.string.voiceRecogStartingBody, true, true);

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,   RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,         language);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,           prompt);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,      1);

		startActivityForResult(intent, ProDeafConstants.MESSAGE_VOICERECOGNITION_CODE);
		// The loading dialog is dismissed after two seconds, whether or not the recognizer has
		// returned.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				HideLoading();
			}
		}, 2000);

		if (ProDeafConstants.DEBUG)
			Log.i("ProDeafMovelTag", "Starting voice activity");
	}
}
