/*
 * Pager adapter that hands out fragments from a list the caller built, by index. Its count is the
 * list size, so the order of the list fixes the page indices.
 */
package com.eltaza.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	
	private final List<Fragment>	listFragments;
	
	
	public FragmentAdapter(FragmentManager fm, List<Fragment> listFragments) {
		super(fm);
		this.listFragments = listFragments;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Returns the same instance each time; FragmentPagerAdapter asks only when that position's
		// fragment is not already in the manager.
		return listFragments.get(position);
	}
	
	@Override
	public int getCount() {
		return listFragments.size();
	}
}
