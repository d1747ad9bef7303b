/*
 * Shows the current localization's sign dictionary as an expandable list of header groups and
 * their words, with a search filter and a banner that offers to download or update the dictionary.
 * Fill builds an ExpandableListAdapter over the sign map's headers and word lists. Tapping a word
 * records its position in static fields, clears search focus and opens the file the sign map
 * returns for that word. CallFilter receives the search text, narrows the adapter to matching
 * words, and expands or collapses every group. Because the selection and the banner dismissal are
 * static, they outlive this fragment instance, so a later onCreateView can reopen the last chosen
 * word's group.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.IO.LocalFileHelper;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalization;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.Location.SignMap;
import com.Solnerex.ProDeafMovel.ProDeafConstants;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;
import com.Solnerex.ProDeafMovel.UnityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DictionaryFragment extends ProDeafFragment {
    /**
     * Replaced on each Fill. CallFilter dereferences it, so search text must only arrive after
     * onCreateView has run.
     */
    private ExpandableListAdapter adapter;
    private ExpandableListView listView;
    /**
     * -1 means no group has been opened yet. It is only updated in one-open-group mode while no
     * search is active.
     */
    private int lastExpandedPosition = -1;
    /**
     * True while a filter of three or more characters is applied. It suspends the one-open-group
     * rule so that every matching group can stay expanded together.
     */
    private Boolean isSearching = false;
    /**
     * Static, so a dismissal holds for every later instance of this fragment for as long as the
     * class stays loaded.
     */
    private static Boolean download_dismissed = false;

    /**
     * Static, with the two indices below, so the last tapped word survives the fragment being
     * recreated when the user returns from its sign file.
     */
    private static Boolean alreadySelected = false;
    private static int selectedGroup = 0;
    private static int selectedChild = 0;

    public static DictionaryFragment Create(FragmentManager fragmentManager) {
        DictionaryFragment frag = new DictionaryFragment();
        frag.Prepare(fragmentManager);
        return  frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dictionary, container, false);

        // get the listview
        listView = (ExpandableListView) v.findViewById(R.id.dictionary);
        // A null indicator removes the default expand arrow drawn on each header row.
        listView.setGroupIndicator(null);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand( int groupPosition )
            {
                // Applies only when the constant forbids several open groups and no search is
                // active. During a search all matching groups are expanded at once.
                if(!ProDeafConstants.ALLOW_MULTIPLE_GROUPS_ON_DICTIONARY && !isSearching)
                {
                    // For example, with group 2 open, expanding group 5 collapses 2 and records 5.
                    // Expanding a group when none was open (-1), or re-expanding the same group,
                    // collapses nothing.
                    if( groupPosition != lastExpandedPosition && lastExpandedPosition >= 0)
                    {
                        listView.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                }
            }
        });

        // Must run before the restore below, because expandGroup and setSelectedChild need the
        // adapter in place.
        Fill();

        if(alreadySelected)
        {
            // The saved indices come from the full sign map lists, which match the unfiltered
            // adapter that Fill has just installed.
            listView.expandGroup(selectedGroup);
            listView.setSelectedChild(selectedGroup, selectedChild, true);
        }

        final View downloadRoot = v.findViewById(R.id.downloadDictionaryView);
        ProDeafLocalization lo = ProDeafLocalizationManager.currentLocalization;

        // The banner is hidden when the dictionary is both downloaded and up to date, or when the
        // user has dismissed it earlier in this process.
        if( (lo.isDownloaded && lo.isUpdated) || download_dismissed)
            downloadRoot.setVisibility(View.GONE);
        else
        {
            downloadRoot.setVisibility(View.VISIBLE);

            // When nothing is downloaded, the download texts are shown. When it is downloaded but
            // not updated, the update texts are shown instead.
            int header = !lo.isDownloaded ? R.string.download_dictionary_header : R.string.update_dictionary_header;
            int body = !lo.isDownloaded ? R.string.download_dictionary_body : R.string.update_dictionary_body;
            int btn = !lo.isDownloaded ? R.string.download_now : R.string.update_now;

            ((TextView)v.findViewById(R.id.download_dictionary_header)).setText( getActivity().getString(header) );
            ((TextView)v.findViewById(R.id.download_dictionary_body)).setText( getActivity().getString(body) );
            ((TextView)v.findViewById(R.id.download_dictionary_btn)).setText( getActivity().getString(btn) );
        }


        v.findViewById(R.id.download_dictionary_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the static flag, so later views of the dictionary also skip the
                // banner.
                download_dismissed = true;
                downloadRoot.setVisibility(View.GONE);
            }
        });

        v.findViewById(R.id.download_dictionary_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the download screen. That screen returns here when it finishes or is
                // cancelled.
                ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.DownloadDictionary);
            }
        });

        return v;
    }

    /**
     * Reads the sign map of the current localization. The same map object is captured by the click
     * handler, so the positions it saves refer to the map's full lists even while the adapter
     * shows a filtered view.
     */
    private void Fill() {
        final SignMap map = ProDeafLocalizationManager.currentLocalization.getSignMap();
        // The adapter copies the header list and the map into its own containers. Filtering
        // therefore never changes map.headers or map.map, although the word lists inside are the
        // same objects.
        adapter = new ExpandableListAdapter(ScreenManager.ProDeafInstance, map.headers, map.map);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ExpandableListAdapter ela = (ExpandableListAdapter)parent.getExpandableListAdapter();
                String cp = (String)ela.getChild(groupPosition, childPosition);

                UnityUtil.LogDictionary(cp);

                // Saved before the sign file opens so that returning to this screen restores the
                // position. It is the word's place in the sign map's own lists, because the list on
                // screen may be filtered by a search while the restore reads the full list.
                String header = (String)ela.getGroup(groupPosition);
                alreadySelected = true;
                selectedGroup = map.headers.indexOf(header);
                selectedChild = map.map.get(header).indexOf(cp);
                ScreenManager.ClearSearchFocus();
                ScreenManager.ProDeafInstance.OpenSignFile(map.GetLocalFile(cp));

                // Returning false means the click is not reported as consumed, so the list view
                // still applies its default handling.
                return false;
            }
        });
    }

    private void Fill(final LocalFileHelper map) {
        adapter = new ExpandableListAdapter(ScreenManager.ProDeafInstance, map.headers, map.map);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ExpandableListAdapter ela = (ExpandableListAdapter)parent.getExpandableListAdapter();
                String cp = (String)ela.getChild(groupPosition, childPosition);

                UnityUtil.LogDictionary(cp);

                String header = (String)ela.getGroup(groupPosition);
                alreadySelected = true;
                selectedGroup = map.headers.indexOf(header);
                selectedChild = map.map.get(header).indexOf(cp);
                ScreenManager.ClearSearchFocus();
                ScreenManager.ProDeafInstance.OpenSignFile(map.GetLocalFile(cp));

                return false;
            }
        });
    }

    @Override
    public Boolean UseSearch() {return true;}

    @Override
    public void CallFilter(String value) {
        // The query must be longer than two characters. For example, "ca" shows the full list with
        // every group collapsed, while "cas" filters it and expands every group that still has
        // words.
        if(value.length() > 2)
        {
            //filter it
            adapter.filterData(value);
            isSearching = true;
            // The group count is read after filtering, so only the groups that have matches are
            // expanded.
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++)
                listView.expandGroup(i);
        }
        else
        {
            // An empty query restores the full lists in the adapter.
            adapter.filterData("");
            isSearching = false;
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++)
                listView.collapseGroup(i);
        }
    }

    /**
     * Holds the headers and word lists currently displayed, which may be filtered, alongside
     * untouched copies of the full data. filterData rebuilds the displayed containers from those
     * copies.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        private Context _context;
        private List<String> _listDataHeader; // header titles
        private HashMap<String, List<String>> _listDataChild;
        /**
         * The full lists kept for rebuilding. filterData only reads them, so repeated searches
         * always start from the complete dictionary.
         */
        private HashMap<String, List<String>> _originalChildList;
        public List<String> _originalList;

        /**
         * Copies the caller's containers twice, once as the displayed data and once as the
         * originals. Later clear() calls on the displayed containers leave the caller's containers
         * untouched.
         */
        public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
            super();

            _context = context;
            _listDataHeader = new ArrayList<>();
            _listDataHeader.addAll(listDataHeader);
            _listDataChild = new HashMap<>();
            _listDataChild.putAll(listChildData);

            _originalList = new ArrayList<>();
            _originalChildList = new HashMap<>();
            _originalList.addAll(_listDataHeader);
            _originalChildList.putAll(_listDataChild);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the header at the group position, then that header's word list. The
            // positions must be valid for the currently filtered data.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions that shift when a filter changes. hasStableIds returning
            // false tells the list view not to rely on them across changes.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final String childText = (String) getChild(groupPosition, childPosition);

            // Reuses the recycled row when the list view supplies one, and inflates a new row only
            // when it does not.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dictionary_child_row, parent, false);
            }

            TextView txtListChild = (TextView) convertView.findViewById(R.id.dictionary_word_label);

            txtListChild.setOnTouchListener(new View.OnTouchListener()
            {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    Log.e("ProDeafMovelTag", "Verificar prodeaf.ClearFocus() em DictionaryFragment");
                    return false;
                }
            });

            txtListChild.setText(childText);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with no word list makes get() return null, and the resulting exception
            // yields 0 children rather than crashing the list.
            try {
                String group = (String) getGroup(groupPosition);
                List<String> childsList = _listDataChild.get(group);
                return childsList.size();
            }
            catch (Exception e)
            {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dictionary_header_row, parent, false);
            }

            TextView lblListHeader = (TextView) convertView.findViewById(R.id.dictionary_header_label);
            lblListHeader.setText(headerTitle);

            // The header style is switched on every bind, because recycled rows may carry the
            // other group's expanded or collapsed style.
            if(isExpanded)
                lblListHeader.setTextAppearance(lblListHeader.getContext(), R.style.dictionary_header_expanded);
            else
                lblListHeader.setTextAppearance(lblListHeader.getContext(), R.style.dictionary_header_collapsed);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Puts back the full headers and word lists, with the same result as filterData with an
         * empty query.
         */
        public void RestoreList()
        {
            _listDataHeader.clear();
            _listDataChild.clear();
            _listDataHeader.addAll(_originalList);
            _listDataChild.putAll(_originalChildList);
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the displayed data from the originals. Each header keeps only the words
         * containing the query, and headers left with no words are dropped. Header order follows
         * the original list.
         */
        public void filterData(String query)
        {
            // Both the query and each word are lowercased with the default locale, so matching
            // ignores case. For example, the query "CA" matches the word "Casa".
            query = query.toLowerCase(Locale.getDefault());
            _listDataHeader.clear();
            _listDataChild.clear();

            if(query.isEmpty())
            {
                _listDataHeader.addAll(_originalList);
                _listDataChild.putAll(_originalChildList);
                notifyDataSetChanged();
            }
            else
            {
                for (String header : _originalList)
                {
                    List<String> newList = new ArrayList<>();
                    List<String> words = _originalChildList.get(header);
                    for (String word : words) {
                        if (word.toLowerCase(Locale.getDefault()).contains(query)) {
                            newList.add(word);
                        }
                    }

                    if (newList.size() > 0) {
                        _listDataHeader.add(header);
                        _listDataChild.put(header, newList);
                    }
                }
            }

            notifyDataSetChanged();
        }
    }
}
