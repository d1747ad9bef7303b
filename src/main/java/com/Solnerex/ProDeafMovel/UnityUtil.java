/*
 * Every helper here ends in the three-argument SendMessage, the single call into UnityPlayer, so
 * each message carries a game object, a method name and one string argument.
 */
package com.Solnerex.ProDeafMovel;

import com.unity3d.player.UnityPlayer;

/**
 * Static bridge to the engine. Signing messages go to the avatar's game object, analytics
 * messages to the analytics game object; arguments are joined with '|'.
 */
public class UnityUtil
{
	public static final String AVATAR_OBJECT = "Avatar";
	public static final String ANALYTICS_OBJECT = "Analytics";

	public static void SendMessage(String method)
	{
		// A method that takes no argument still gets one: the empty string.
		SendMessage(method, "");
	}

	public static void SendMessage(String method, String arg)
	{
		SendMessage(AVATAR_OBJECT, method, arg);
	}

	public static void SendMessage(String gameObject, String method, String arg)
	{
		UnityPlayer.UnitySendMessage(gameObject, method, arg);
	}

	public static void Prepare()
	{
		SendMessage(ANALYTICS_OBJECT, "Prepare", "");
	}

	public static void StartAnalyticsSession()
	{
		SendMessage(ANALYTICS_OBJECT, "StartSession", "");
	}

	public static void LogScreen(String name)
	{
		SendMessage(ANALYTICS_OBJECT, "LogScreen", name);
	}

	public static void LogClick(String label)
	{
		SendMessage(ANALYTICS_OBJECT, "LogClick", label);
	}

	public static void LogClick(String label, String place)
	{
		// Label and place are joined into one argument, as "label|place".
		SendMessage(ANALYTICS_OBJECT, "LogClick", label + "|" + place);
	}

	public static void LogDictionary(String word)
	{
		SendMessage(ANALYTICS_OBJECT, "LogDictionary", word);
	}

	public static void LogEvent(String category, String action, String label, long value)
	{
		// Example: ("Menu", "Open", "Help", 3) becomes "Menu|Open|Help|3", with the number written
		// in decimal.
		SendMessage(ANALYTICS_OBJECT, "LogEvent", category + "|" + action + "|" + label + "|" + value);
	}
}
