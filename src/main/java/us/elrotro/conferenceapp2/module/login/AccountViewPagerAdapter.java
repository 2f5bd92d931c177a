/*
 * Supplies the account screen's pages: one AccountImageFragment for each entry of
 * Constant.ACCOUNT_IMAGES_RES_IDS.
 */
package us.elrotro.conferenceapp2.module.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import us.elrotro.conferenceapp2.Constant;

/**
 * Pages of the account screen: one AccountImageFragment per entry of Constant.ACCOUNT_IMAGES_RES_IDS.
 */
public class AccountViewPagerAdapter extends FragmentPagerAdapter
{

	public AccountViewPagerAdapter(FragmentManager fm, boolean isSkippable, boolean notify)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		// Each page is built from its position, from 0 up to the array length minus 1.
		return AccountImageFragment.newInstance(position);
	}

	@Override
	public int getCount()
	{
		// The page count follows the array length, so adding an image adds a page.
		return Constant.ACCOUNT_IMAGES_RES_IDS.length;
	}
}
