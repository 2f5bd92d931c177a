/*
 * Shows a paged tutorial inside a title-less dialog, picked by a type string that newInstance puts
 * in the fragment arguments. onCreate reads that type, and onCreateView finds the pager, indicator
 * and two buttons, then calls setUp. setUp chooses the image resources and text array for the
 * type, builds the pager adapter and wires the buttons. The page listener keeps the buttons in
 * step with the page: skip is hidden and next reads "done" on the last page. When the dialog is
 * cancelled or dismissed, the user model records that this type's tutorial was shown.
 */
package us.elrotro.conferenceapp2.module.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class TutorialDialog extends DialogFragment implements ViewPager.OnPageChangeListener {
	public final static String TAG = TutorialDialog.class.getSimpleName();

	/**
	 * Public type keys for newInstance; setUp, onCancel and onDismiss each compare the stored type
	 * against these three with equals.
	 */
	public static final String NETWORKING_TUTORIAL_TYPE = "networking_tutorial_type";
	public static final String PHOTO_BOOTH_TUTORIAL_TYPE = "photo_booth_tutorial_type";
	public static final String MAPS_TUTORIAL_TYPE = "maps_tutorial_type";
	
	/**
	 * Bundle key for the type, so the type is read back from the fragment arguments rather than
	 * held only in a field.
	 */
	private static final String EXTRA_TUTORIAL_TYPE = "extra_type";

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private Button skipBtn;
	private Button nextBtn;

	private TutorialViewPagerAdapter adapter;

	/**
	 * Child manager passed to the pager adapter, so the pager's fragments belong to this dialog
	 * fragment.
	 */
	private FragmentManager fragmentManager;
	
	private Context context;
	private String type;
	private Integer[] images;
	private String[] texts;
	
	/**
	 * Set from the image count; the next button and onPageSelected both treat position pagesCount
	 * - 1 as the last page.
	 */
	private int pagesCount;

	public static TutorialDialog newInstance(String type) {
		TutorialDialog tutorialDialog = new TutorialDialog();
		Bundle args = new Bundle();
		args.putString(EXTRA_TUTORIAL_TYPE, type);
		tutorialDialog.setArguments(args);

		return tutorialDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getChildFragmentManager();
		// Read here because setUp, which runs from onCreateView after this, branches on it.
		type = getArguments().getString(EXTRA_TUTORIAL_TYPE);
		context = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		Window window = dialog.getWindow();
		// requestFeature has to run before the dialog's content is set, and super has only just
		// created the dialog.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tutorial_dialog, container, false);

		viewPager = (ViewPager) v.findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) v.findViewById(R.id.viewpager_indicator);
		skipBtn = (Button) v.findViewById(R.id.skip_button);
		nextBtn = (Button) v.findViewById(R.id.next_button);

		// Runs only after all four views are found, because setUp wires each of them.
		setUp();
		return v;
	}

	private void setUp() {
		if (type.equals(NETWORKING_TUTORIAL_TYPE)){
			images = Constant.NETWORKING_TUTORIAL_IMAGES_RES;
			texts = getResources().getStringArray(R.array.networking_tutorial_texts);
		} else if (type.equals(PHOTO_BOOTH_TUTORIAL_TYPE)){
			texts = getResources().getStringArray(R.array.photo_booth_tutorial_texts);
			images = Constant.PHOTO_BOOTH_TUTORIAL_IMAGES_RES;
		} else if (type.equals(MAPS_TUTORIAL_TYPE)){
			texts = getResources().getStringArray(R.array.maps_tutorial_texts);
			images = Constant.MAPS_TUTORIAL_IMAGES_RES;
		}
		
		// With three images, pagesCount is 3 and the last page index is 2.
		pagesCount = images.length;

		adapter = new TutorialViewPagerAdapter(fragmentManager, images, texts);

		viewPager.setAdapter(adapter);
		// The listener goes on the indicator, which the library binds to the pager in setViewPager
		// and which forwards page changes to onPageSelected here.
		pageIndicator.setOnPageChangeListener(this);
		pageIndicator.setViewPager(viewPager);

		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 3 pages, a tap on page 2 closes the dialog; on page 0 or 1 it moves one
				// page forward.
				if (viewPager.getCurrentItem() == pagesCount - 1)
					dismiss();
				else
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		// setBackground exists only from API 16; older devices use setBackgroundDrawable with the
		// same drawables: next in the main app color, skip in gray.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			nextBtn.setBackground(new PressedEffectStateListDrawable(
					GraphicsUtils.createNormalState(getResources(), getResources().getColor(R.color.main_app_color))));
			skipBtn.setBackground(new PressedEffectStateListDrawable(
					GraphicsUtils.createNormalState(getResources(), getResources().getColor(R.color.gray_color))));
		} else {
			nextBtn.setBackgroundDrawable(new PressedEffectStateListDrawable(
					GraphicsUtils.createNormalState(getResources(), getResources().getColor(R.color.main_app_color))));
			skipBtn.setBackgroundDrawable(new PressedEffectStateListDrawable(
					GraphicsUtils.createNormalState(getResources(), getResources().getColor(R.color.gray_color))));
		}
		
		// Sets the labels for the first page. A one-page tutorial starts on its last page, so it
		// shows "done" and no skip button.
		if (images.length == 1){
			skipBtn.setVisibility(View.GONE);
			nextBtn.setText(context.getString(R.string.tutorial_done_button_text));
		} else {
			skipBtn.setVisibility(View.VISIBLE);
			nextBtn.setText(context.getString(R.string.tutorial_next_button_text));
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (type.equals(NETWORKING_TUTORIAL_TYPE))
			MainUserModel.getInstance().storeNetworkingTutorialShowed();
		else if (type.equals(PHOTO_BOOTH_TUTORIAL_TYPE))
			MainUserModel.getInstance().storePhotoBoothTutorialShowed();
		else if (type.equals(MAPS_TUTORIAL_TYPE))
			MainUserModel.getInstance().storeMapTutorialShowed();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		if (type.equals(NETWORKING_TUTORIAL_TYPE))
			MainUserModel.getInstance().storeNetworkingTutorialShowed();
		else if (type.equals(PHOTO_BOOTH_TUTORIAL_TYPE))
			MainUserModel.getInstance().storePhotoBoothTutorialShowed();
		else if (type.equals(MAPS_TUTORIAL_TYPE))
			MainUserModel.getInstance().storeMapTutorialShowed();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Same rule as at the end of setUp, applied again each time the page changes.
		if (position == pagesCount - 1) {
			skipBtn.setVisibility(View.GONE);
			nextBtn.setText(context.getString(R.string.tutorial_done_button_text));
		} else {
			skipBtn.setVisibility(View.VISIBLE);
			nextBtn.setText(context.getString(R.string.tutorial_next_button_text));
		}
	}

}
