/*
 * Builds a tabbed screen of suggested phrases. Tab titles come from one string array, and each tab
 * lists the phrases of the array at the same index in a fixed list of three arrays. Tapping a
 * phrase takes the entry at the same position in the current tab's hash array, appends a suffix
 * when the target language is LIBRAS, and passes the result to the host's OpenText. Each phrase
 * array and its hash array must keep the same order and length so that the position lookup picks
 * the matching entry.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;

public class CommonPhrasesFragment extends ProDeafFragment{
	
	public static CommonPhrasesFragment Create(FragmentManager manager)
	{
	    CommonPhrasesFragment fragment = new CommonPhrasesFragment();
	    fragment.Prepare(manager);
	    return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

	    View v = inflater.inflate(R.layout.fragment_common_phrases, container, false);

		final TabHost host = (TabHost)v.findViewById(R.id.commonPhrasesTabhost);

		// A TabHost inflated from a layout needs setup before any tab is added, and clearAllTabs
		// makes the tab list start empty.
		host.setup();

		host.clearAllTabs();

		final Resources res = getActivity().getResources();
		String itens[]  = res.getStringArray(R.array.suggested_phrases);

		// Index i of the tab title array selects phrases[i], so the title array can have at most
		// three entries.
		int[] phrases = new int[]{R.array.suggested_phrases_greetings, R.array.suggested_phrases_holydays, R.array.suggested_phrases_basic};

		for(int i = 0;i<itens.length;i++){
			String tabName = itens[i];
			String[] strings = res.getStringArray(phrases[i]);

			host.setup();

			TabHost.TabSpec spec = host.newTabSpec(tabName);
			spec.setIndicator(tabName);

			ListView lv = new ListView(ScreenManager.ProDeafInstance);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ScreenManager.ProDeafInstance,
					R.layout.common_phrases_listitem,
					strings);

			lv.setAdapter(adapter);

			// Wraps the already built ListView, so the tab shows that list as it is instead of
			// creating content from the tag.
			spec.setContent(new PreExistingViewFactory(lv) );
			host.addTab(spec);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ScreenManager.ProDeafInstance.ConfigureHomeScreen();
					// The current tab index, not the list the listener belongs to, chooses the
					// hash array; for example, tapping row 2 on tab 1 reads entry 2 of the
					// holidays hash array.
					int tab = host.getCurrentTab();
					int key = 0;
					switch(tab)
					{
						case 0:
							key = R.array.suggested_phrases_greetings_hashes;
							break;
						case 1:
							key = R.array.suggested_phrases_holydays_hashes;
							break;
						case 2:
							key = R.array.suggested_phrases_basic_hashes;
							break;
					}

					String str = res.getStringArray(key)[position];
					// The suffix is appended only when the localization's target is LIBRAS; other
					// targets get the hash entry unchanged.
					if(ProDeafLocalizationManager.currentLocalization.to.equals("LIBRAS"))
						str += " _pausaneutro";

					ScreenManager.ProDeafInstance.OpenText(str);
				}
			});
		}

	    return v;
	}

	class PreExistingViewFactory implements TabHost.TabContentFactory
	{
		private final View preExisting;

		protected PreExistingViewFactory(View _preExisting)
		{
			this.preExisting = _preExisting;
		}

		public View createTabContent(String tag)
		{
			return preExisting;
		}
	}
}
