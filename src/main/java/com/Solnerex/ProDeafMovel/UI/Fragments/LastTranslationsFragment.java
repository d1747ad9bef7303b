/*
 * Shows translation history in one ListView under two tabs, recent and most used. onCreateView
 * builds the tabs, refreshes HistoryLogManager's lists and fills a private copy with the recent
 * list. onActivityCreated then attaches the tab listener and restores mCurrentTab. On each tab
 * change, updateTab replaces the copy's contents with the chosen list and passes the tab tag to
 * the adapter.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.etc.TabCustomList;
import com.Solnerex.Util.HistoryLogManager;

import java.util.LinkedList;
import java.util.List;

public class LastTranslationsFragment extends ProDeafFragment implements TabHost.OnTabChangeListener {

    public static final String TAB_RECENT = "lastTranslations";
    public static final String TAB_MOSTUSED = "mostUsedTranslations";

    ListView listView;

    private TabHost mTabHost;
    /**
     * 0 for recent and 1 for most used. Stored by updateTab and reselected in onActivityCreated.
     */
    private int mCurrentTab;
    private View mRoot;

    private List<String> viewList;
    TabCustomList tabListAdapter;

    public static LastTranslationsFragment Create(FragmentManager fragmentManager){
        LastTranslationsFragment frag = new LastTranslationsFragment();
        frag.Prepare(fragmentManager);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_last_translations, container, false);

        mTabHost = (TabHost)mRoot.findViewById(android.R.id.tabhost);
        // setup must come before addTab on a TabHost found in a layout.
        mTabHost.setup();

        mTabHost.addTab(NewTab(TAB_RECENT, R.string.tab_recent));
        mTabHost.addTab(NewTab(TAB_MOSTUSED, R.string.tab_mostused));

        // Runs before the lists are copied so the copy reflects current history.
        HistoryLogManager.UpdateListsToDisplay();

        listView = (ListView)mRoot.findViewById(R.id.historyListView);
        // A copy, so updateTab can clear and refill it without touching HistoryLogManager's lists.
        // The adapter holds this same list object.
        viewList = new LinkedList<String>(HistoryLogManager.lastTranslations);
        tabListAdapter = new TabCustomList(ScreenManager.ProDeafInstance, viewList, TAB_RECENT );
        listView.setAdapter(tabListAdapter);

        return mRoot;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is attached only after both tabs exist, and only then is the stored tab
        // selected.
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(mCurrentTab);
    }

    private TabHost.TabSpec NewTab(String tag, int labelId) {
        // Inflated against the tabs widget for layout parameters but not attached; TabHost
        // attaches it through the TabSpec.
        View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_last_translations, (ViewGroup)mRoot.findViewById(android.R.id.tabs), false);

        ((TextView)indicator.findViewById(R.id.text)).setText(labelId);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        // Both tabs share one content id, so a single ListView serves both and switching only
        // swaps its data.
        tabSpec.setContent(android.R.id.tabcontent);
        return tabSpec;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tags other than the two constants are ignored.
        if (tabId.equals(TAB_RECENT)){
            updateTab(HistoryLogManager.lastTranslations, tabId, 0);
        }
        else if(tabId.equals(TAB_MOSTUSED)) {
            updateTab(HistoryLogManager.finalMostUsedTranslations, tabId, 1);
        }
    }

    /**
     * The tag and index are updated first. The list is then refilled in place, and
     * notifyDataSetChanged makes the adapter redraw from that same object.
     */
    private void updateTab(List<String> list, String tag, int tab) {
        tabListAdapter.mTag = tag;
        mCurrentTab = tab;
        viewList.clear();
        viewList.addAll(list);
        tabListAdapter.notifyDataSetChanged();
    }
}
