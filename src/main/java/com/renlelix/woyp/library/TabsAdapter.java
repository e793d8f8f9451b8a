/*
 * Keeps ActionBar tabs and a ViewPager in step, with one fragment page per tab. The constructor
 * makes itself the pager's adapter and page listener, and addTab then registers each tab along
 * with its fragment class. Swiping to a page selects the matching tab, and selecting a tab moves
 * the pager to the page whose stored tag matches.
 */
package com.renlelix.woyp.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "TabsAdapter";

	private final Context context;
	private final ActionBar actionBar;
	private final ViewPager pager;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	/**
	 * Holds what getItem needs to build a page lazily. The tag is the fragment class name, so it
	 * also links a tab back to its page.
	 */
	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		private final String tag;

		TabInfo(Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
			tag = clss.getName();
		}
		
		public String getTag() {
			return tag;
		}
	}

	public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		
		Log.d(TAG, "TabsAdapter");
		
		this.context = activity;
		this.actionBar = activity.getSupportActionBar();
		this.pager = pager;
		
		this.pager.setAdapter(this);
		this.pager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		Log.d(TAG, "addTab");
		
		TabInfo _tab = new TabInfo(clss, args);
		// The tag, listener and list entry are all set before the tab reaches the action bar,
		// because adding the first tab selects it and calls onTabSelected at once.
		tab.setTag(_tab.getTag());
		tab.setTabListener(this);
		
		tabs.add(_tab);
		
		this.actionBar.addTab(tab);
		
		// Tells the pager that getCount has grown.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		Log.d(TAG, "getCount");
		return tabs.size();
	}

	@Override
	public SherlockFragment getItem(int position) {
		Log.d(TAG, "getItem");
		
		TabInfo info = tabs.get(position);
		
		// FragmentPagerAdapter calls this only for a position whose fragment the fragment manager
		// doesn't already hold. Every tab class must extend SherlockFragment or the cast fails.
		return (SherlockFragment) Fragment.instantiate(context, info.clss.getName(), info.args);
	}

	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, "onPageSelected");
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d(TAG, "onTabSelected");
		
		String tag = (String) tab.getTag();
		int length = tabs.size();
		
		// Tabs that share a fragment class share a tag, and the loop doesn't stop at a match, so
		// the last such index wins.
		for (int i = 0; i < length; i++) {
			if (tabs.get(i).tag.equals(tag)) {
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
}
