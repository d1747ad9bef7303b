package com.Solnerex.ProDeafMovel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Solnerex.ProDeafMovel.UI.etc.CustomList;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;

/**
 * The drawer: a green top row with the app's name, then one row for each screen that nothing else
 * opens. A tap closes the drawer and hands the row's screen to the activity.
 */
public class NavigationDrawerFragment extends Fragment
{
	/**
	 * One screen per row of R.array.drawer_items, in the same order.
	 */
	private static final Screens[] ROW_SCREENS = {Screens.Translate, Screens.Dictitionary, Screens.History,
			Screens.CommonPhrases, Screens.Language, Screens.Settings, Screens.Help, Screens.Contact,
			Screens.About, Screens.Rate};

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	public interface NavigationDrawerCallbacks
	{
		void onNavigationDrawerItemSelected(Screens screen);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		String[] items = getResources().getStringArray(R.array.drawer_items);
		String[] titles = new String[items.length + 1];
		boolean[] greenRow = new boolean[titles.length];

		titles[0] = getString(R.string.app_title);
		greenRow[0] = true;
		System.arraycopy(items, 0, titles, 1, items.length);

		ListView listView = new ListView(getActivity());
		listView.setAdapter(new CustomList(getActivity(), titles, new Integer[titles.length], greenRow));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position == 0)
					return;

				mDrawerLayout.closeDrawer(mFragmentContainerView);
				mCallbacks.onNavigationDrawerItemSelected(ROW_SCREENS[position - 1]);
			}
		});
		return listView;
	}

	/**
	 * The drawer is the fragment's parent inside the DrawerLayout. The toolbar's toggle opens it on
	 * home; on other screens it shows the up arrow, whose tap is the activity's back.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout)
	{
		mFragmentContainerView = (View) getActivity().findViewById(fragmentId).getParent();
		mDrawerLayout = drawerLayout;

		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.prodeaf_actionbar);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.app_title, R.string.app_title);
		mDrawerToggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	public boolean isDrawerOpen()
	{
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void setHomeVisible(boolean visible)
	{
		mDrawerToggle.setDrawerIndicatorEnabled(!visible);
	}
}
