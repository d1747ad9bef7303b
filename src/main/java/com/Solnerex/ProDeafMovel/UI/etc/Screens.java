/*
 * Names the app's screens as constants, with no data or behavior attached.
 */
package com.Solnerex.ProDeafMovel.UI.etc;

public enum Screens {Home, Translate, Dictitionary, Settings, Contact, RequestSign, About, SplashScreen, History, Config, Oficina, Help, Rate, Survey, Language, DownloadDictionary, Outdated, LanguageDownloadSuggest,CommonPhrases, DEBUG_Ads}
