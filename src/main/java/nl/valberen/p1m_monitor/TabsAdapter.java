/*
 * Connects a ViewPager and the action bar tabs. addTab stores a TabInfo holding the fragment class
 * and its arguments, both as the tab's tag and in mTabs, and getItem builds a position's fragment
 * from it. Swiping calls onPageSelected, which selects the tab. Selecting a tab finds its TabInfo
 * by identity and moves the pager, so each side follows the other.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * Pages of the display activities, one per action bar tab. The selected tab and the shown page are
 * kept in step.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
		}
	}

	public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mActionBar = activity.getSupportActionBar();
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		TabInfo info = new TabInfo(clss, args);
		// onTabSelected looks the page up by this tag, so tag and listener are set before the tab
		// reaches the bar.
		tab.setTag(info);
		tab.setTabListener(this);
		mTabs.add(info);
		mActionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// A new fragment is made on each call. Because getItemPosition returns POSITION_NONE, this
		// runs again for every page on each notifyDataSetChanged.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	/**
	 * The tabs fill their rows from GlobalVars' record when they are built, so every page is
	 * rebuilt on notifyDataSetChanged to show a new frame.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		mActionBar.setSelectedNavigationItem(position);
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Object tag = tab.getTag();
		for (int i = 0; i < mTabs.size(); i++) {
			// Compared by reference to the TabInfo set as tag. Index i is the tab's page because
			// mTabs and the bar's tabs are added in the same order.
			if (mTabs.get(i) == tag) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
