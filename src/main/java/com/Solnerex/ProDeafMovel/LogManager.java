package com.Solnerex.ProDeafMovel;

/**
 * Records events through the same analytics path as UnityUtil.LogEvent.
 */
public class LogManager
{
	public static void LogEvent(String category, String action, String label, long value)
	{
		UnityUtil.LogEvent(category, action, label, value);
	}
}
