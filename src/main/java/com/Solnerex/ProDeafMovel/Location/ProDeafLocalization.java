/*
 * Describes one sign-language localization: its display names, language code, icon, suggestion
 * phrases and three service URLs taken from resources. It also builds that language's SignMap on
 * demand. The word list comes from the bundled asset named after resourceName. Whether signs were
 * downloaded is judged by the folder of that name under the app's files directory. getSignMap
 * caches the map until ResetSignMap clears it, and it sets isDownloaded and isUpdated as it
 * builds.
 */
package com.Solnerex.ProDeafMovel.Location;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.Solnerex.ProDeafMovel.UI.ScreenManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProDeafLocalization
{
    public String from;
    public String to;
    public String resourceName; //Resource name and folder name

    /// <summary>
    /// Language code of current localization
    /// </summary>
    public String languageCode;
    public Context context;

    private SignMap signMap;
    public Boolean isDownloaded = false;
    public Boolean isUpdated = false;

    public int languageIcon;
    public String[] suggestions;

    public String url_translate;
    public String url_download;
    public String url_sign;


    public ProDeafLocalization(Context _context, String _from, String _to, String _resource, String _languageCode, int _languageIcon, int urlResource, int suggestionResource)
    {
        this.from = _from;
        this.to = _to;
        this.resourceName = _resource;
        this.languageIcon = _languageIcon;
        this.languageCode = _languageCode;
        this.context = _context;


        Resources res = _context.getResources();
        // The URL array must hold at least three entries: translate, download and sign, in that
        // order.
        String[] urls = res.getStringArray(urlResource);
        suggestions = res.getStringArray(suggestionResource);

        url_translate = urls[0];
        url_download = urls[1];
        url_sign = urls[2];
        // Builds the SignMap at once, so isDownloaded and isUpdated are filled in before the
        // constructor returns.
        ResetSignMap();
    }

    public void ResetSignMap()
    {
        signMap = null;
        getSignMap();
    }

    public SignMap getSignMap()
    {



        if (signMap == null)
        {
            try
            {
                File f = new File(getRootDir());
                isDownloaded = f.exists();

                AssetManager am = context.getAssets();
                // Each asset entry is separated by ':', and SignMap splits each one further.
                InputStream istr = am.open(resourceName+".txt");

                byte[] bb = new byte[istr.available()];
                istr.read(bb);
                istr.close();



                String[] splits = new String(bb).split(":");
                // Counts as updated only when the folder holds exactly one file per asset entry,
                // for example 120 entries and 120 files.
                if(isDownloaded)
                    isUpdated = (splits.length == f.list().length);
                signMap = new SignMap(this, splits, isDownloaded);


            } catch (IOException e)
            {
                // On failure signMap stays null and null is returned, so the next call tries
                // again.
                e.printStackTrace();
            }

        }
        return signMap;
    }



    public String getRandomSuggestion(){

            int i = ScreenManager.ProDeafInstance.randomGenerator.nextInt(suggestions.length);
            return suggestions[i];

    }

    public String getRootDir(){
        // For resourceName "pt_BR" this gives "<filesDir>/pt_BR".
        return context.getFilesDir().getAbsolutePath() + "/" + resourceName;
    }
}
