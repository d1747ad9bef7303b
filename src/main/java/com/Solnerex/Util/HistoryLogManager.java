package com.Solnerex.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Translation history of the current localization: the recent texts and how often each was
 * translated. Each localization keeps its own lists in SharedPreferences.
 */
public class HistoryLogManager {

	public static Context applicationContext;

	/**
	 * Newest first, without repeats.
	 */
	public static List<String> lastTranslations = new ArrayList<String>();

	/**
	 * Most translated first, rebuilt by UpdateListsToDisplay.
	 */
	public static List<String> finalMostUsedTranslations = new ArrayList<String>();

	private static LinkedHashMap<String, Integer> useCounts = new LinkedHashMap<String, Integer>();

	private static final int MAX_ITEMS = 20;

	static SharedPreferences GetPreferences() {
		return applicationContext.getSharedPreferences(
				"history_" + ProDeafLocalizationManager.currentLocalization.resourceName, Context.MODE_PRIVATE);
	}

	/**
	 * Loads both lists of the current localization.
	 */
	public static void ConfigureLists() {
		SharedPreferences prefs = GetPreferences();
		lastTranslations.clear();
		useCounts.clear();

		try {
			JSONArray recent = new JSONArray(prefs.getString("recent", "[]"));
			for (int i = 0; i < recent.length(); i++)
				lastTranslations.add(recent.getString(i));

			JSONObject counts = new JSONObject(prefs.getString("counts", "{}"));
			Iterator<String> keys = counts.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				useCounts.put(key, counts.getInt(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UpdateListsToDisplay();
	}

	/**
	 * Moves the text to the front of the recent list, counts one use and saves. With no language
	 * chosen yet there is no history to record into.
	 */
	public static void UpdateList(String text) {
		if (ProDeafLocalizationManager.currentLocalization == null)
			return;
		lastTranslations.remove(text);
		lastTranslations.add(0, text);
		while (lastTranslations.size() > MAX_ITEMS)
			lastTranslations.remove(MAX_ITEMS);

		Integer count = useCounts.get(text);
		useCounts.put(text, count == null ? 1 : count + 1);

		GetPreferences().edit()
				.putString("recent", new JSONArray(lastTranslations).toString())
				.putString("counts", new JSONObject(useCounts).toString())
				.commit();
	}

	/**
	 * Rebuilds the most-used list from the counts; equal counts keep the order of first use.
	 */
	public static void UpdateListsToDisplay() {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(useCounts.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
				return rhs.getValue().compareTo(lhs.getValue());
			}
		});

		finalMostUsedTranslations.clear();
		for (int i = 0; i < entries.size() && i < MAX_ITEMS; i++)
			finalMostUsedTranslations.add(entries.get(i).getKey());
	}
}
