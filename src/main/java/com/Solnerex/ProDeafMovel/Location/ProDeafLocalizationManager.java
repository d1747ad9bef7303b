package com.Solnerex.ProDeafMovel.Location;

import android.content.Context;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.Fragments.SettingsFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;

import java.util.HashMap;

/*
 Handles Application localization - Languages and Dialects
*/
public class ProDeafLocalizationManager
{

    public static ProDeafLocalization currentLocalization;

    public static HashMap<String, ProDeafLocalization> locations;

    private static String phoneLanguage;
    /// <summary>
    /// Returns if the currentLocation matches system locale.
    /// </summary>
    public static Boolean languageMatchesPhone;

    /// <summary>
    /// List and initialize all application localizations.
    /// </summary>
    public static void Prepare(Context context){

        // Rebuilds the map; Prepare must run before anything reads locations or
        // currentLocalization.
        locations = new HashMap<String, ProDeafLocalization>();

        // North American English (ASL)
        RegisterLocation(context, "English", "ASL", "en_US", "en-US", R.drawable.flag_usa, R.array.url_en_US, R.array.example_en_US);
        //Colocar aqui todos os outros idiomas
        RegisterLocation(context, "Português", "LIBRAS", "pt_BR", "pt-BR", R.drawable.flag_br, R.array.url_pt_BR, R.array.example_pt_BR);


        String localz = SettingsFragment.GetString("localization", "");
        phoneLanguage = context.getString(R.string.language_key);
        // matches() treats phoneLanguage as a regular expression; for codes like "pt_BR" it
        // behaves as equality.
        languageMatchesPhone = (localz.matches(phoneLanguage));
        Boolean warnedAboutASL = SettingsFragment.GetBool("warnedAboutASL");

        //English chosen on a phone with another language, without the ASL warning: ask for the language again.
        if (!localz.equals(phoneLanguage) && localz.equals("en_US") && (!warnedAboutASL))
        {
            localz = "";
        }

        // An empty saved value leaves currentLocalization unset and skips LanguageLoaded, so a
        // language must be chosen first.
        if (localz.length() > 0)
        {
            // A saved key with no registered localization yields null.
            currentLocalization = locations.get(localz); //Set current localization.
            ScreenManager.ProDeafInstance.LanguageLoaded();
        }

    }

    static void RegisterLocation(Context context, String from, String to, String resource, String langCode, int drawable, int url_resources, int suggestion_resources){
    ProDeafLocalization l = new ProDeafLocalization(context, from, to, resource, langCode, drawable, url_resources, suggestion_resources);
    // Keyed by resource, the same value saved under "localization"; registering the same resource
    // twice replaces the first.
    locations.put(resource, l);
    }

    public static void SetCurrentLocalization(ProDeafLocalization localization){
        currentLocalization = localization;
        languageMatchesPhone = (localization.resourceName.equals(phoneLanguage));

        // Persisted so the next Prepare restores this choice.
        SettingsFragment.SetString("localization", localization.resourceName);

        ScreenManager.ProDeafInstance.updateLanguageOnProDeaf();
        ScreenManager.ProDeafInstance.LanguageLoaded();
    }

}
