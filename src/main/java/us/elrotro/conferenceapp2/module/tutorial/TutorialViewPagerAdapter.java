/*
 * Builds tutorial pages from two arrays matched by index. The page count is the number of images,
 * so texts needs at least as many entries.
 */
package us.elrotro.conferenceapp2.module.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One tutorial page per image, each with the text of the same index.
 */
public class TutorialViewPagerAdapter extends FragmentPagerAdapter {

	private final Integer[] images;
	private final String[] texts;

	public TutorialViewPagerAdapter(FragmentManager fm, Integer[] images, String[] texts) {
		super(fm);
		this.images = images;
		this.texts = texts;
	}

	@Override
	public Fragment getItem(int position) {
		return TutorialPageFragment.newInstance(images[position], texts[position]);
	}

	@Override
	public int getCount() {
		return images.length;
	}
}
