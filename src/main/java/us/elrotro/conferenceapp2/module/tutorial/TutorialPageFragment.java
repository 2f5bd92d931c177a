/*
 * Shows one tutorial page built from its arguments. newInstance stores a drawable resource id and
 * a text in a Bundle, and onCreateView reads both back into the image view and the text view.
 * Because the values live in the arguments, they are still there when the fragment is recreated.
 */
package us.elrotro.conferenceapp2.module.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import us.elrotro.conferenceappdemo.R;

/**
 * A tutorial page: an image and its text.
 */
public class TutorialPageFragment extends Fragment {

	private static final String EXTRA_IMAGE = "image";
	private static final String EXTRA_TEXT = "text";

	/**
	 * image must be a drawable resource id, because it is passed straight to setImageResource.
	 */
	public static TutorialPageFragment newInstance(int image, String text) {
		TutorialPageFragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_IMAGE, image);
		args.putString(EXTRA_TEXT, text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tutorial_page, container, false);
		((ImageView) v.findViewById(R.id.tutorial_image)).setImageResource(getArguments().getInt(EXTRA_IMAGE));
		((TextView) v.findViewById(R.id.tutorial_text)).setText(getArguments().getString(EXTRA_TEXT));
		return v;
	}
}
