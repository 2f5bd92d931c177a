/*
 * A base fragment for module screens that toggles between a spinning progress wheel and a content
 * area, with an optional empty-state layout on top. In onCreate it reads the module id and
 * features from its arguments and sets up an action bar helper titled from ModuleModel. When the
 * view exists, onViewCreated runs ensureContent, which finds the containers, colours the wheel and
 * shows progress if no content view is set yet. Subclasses then call setContentView and one of the
 * setContentShown variants. mContentShown records which side is visible, and onDestroyView clears
 * every view reference so the next view is looked up again. The class also closes the navigation
 * drawer shortly after the activity is created and whenever an activity result arrives, and holds
 * shared image-loading options.
 */
package us.elrotro.conferenceapp2.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * Basic fragment class for correct drawer menu's behavior when opening up newly starter fragments.
 * Also containers for progress bars, content, empty layouts and many other used variables can be
 * found here.
 */
public class BaseProgressFragment extends BaseFragment {

	/**
	 * Container references come from the root view in ensureContent. They are null before the view
	 * exists and after onDestroyView.
	 */
	private View mProgressContainer;
	private View mContentContainer;
	/**
	 * The subclass view held inside mContentContainer. setContentView replaces it at the same
	 * child position.
	 */
	private View mContentView;
	private View mEmptyIv;
	private CustomTextView mEmptyTv;
	private CustomProgressWheel progress;
	private ViewStub mEmptyViewStub;
	/**
	 * The empty text and image are stored by setupEmptyView and only applied when
	 * setEmptyShown(true) runs.
	 */
	private String mEmptyText;
	private int mEmptyImage;
	/**
	 * True while the content side is visible. setContentShown skips a request for the same state
	 * unless it is forced.
	 */
	private boolean mContentShown;
	protected ActionBarHelper actionBarHelper;
	/**
	 * Stored in onCreate, before any view exists, and applied to the progress wheel in
	 * ensureContent.
	 */
	private int color;
	/**
	 * A ViewStub can be inflated only once, so the inflated empty layout is cached here and
	 * reused.
	 */
	private View emptyView;
	private boolean mIsContentEmpty = false;
	private boolean isAttached;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Transparent placeholders for empty, failed and loading images, and the view is reset before
	 * each load, which suits recycled views. FadeInBitmapDisplayer(250, true, false, false) fades
	 * in over 250 ms, but only for images fetched from the network.
	 */
	protected DisplayImageOptions optionsTransparent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(android.R.color.transparent)
			.showImageOnFail(android.R.color.transparent).displayer(new FadeInBitmapDisplayer(250, true, false, false)).showImageOnLoading(android.R.color.transparent)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();
	/**
	 * Stays "" when there are no arguments. Bundle.getString returns null when the "moduleId" key
	 * is missing.
	 */
	protected String mModuleId = "";
	/**
	 * White placeholders for empty, loading and failed images, and the view is not reset before
	 * loading.
	 */
	protected DisplayImageOptions optionsWhite = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(250, true, false, false))
			.showImageForEmptyUri(R.color.white).showImageOnLoading(R.color.white).showImageOnFail(R.color.white).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.build();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(250, true, false, false))
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Same as options, except that the view is reset before loading.
	 */
	protected DisplayImageOptions listOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(250, true, false, false))
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true)
			.build();
	/**
	 * Null when the arguments carry no "features" list.
	 */
	protected ArrayList<Integer> mFeatures;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the title lookup, because mModuleId comes from the arguments.
		parseFromBundle();

		actionBarHelper = new ActionBarHelper(MainFragmentActivity.getActivity());
		actionBarHelper.setLeftFlag(2);
		actionBarHelper.setCentralFlag(1);
		actionBarHelper.setRightFlag(4);
		// Any failure of the lookup is only printed, and the action bar keeps no title.
		try {
			actionBarHelper.setTitle(ModuleModel.get(mModuleId).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.color = Color.parseColor("#119dda");
		actionBarHelper.onCreate();
	}

	// When a result comes back, close drawer
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
	}

	// Shortly after the activity is created, close drawer
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The Handler binds to the calling thread's looper, so the drawer closes on that thread
		// 100 ms later.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
			}
		}, 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain progress_container, progress and content_container, which
		// ensureContent looks up by id.
		return inflater.inflate(R.layout.fragment_progress_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() returns the root from here on, so ensureContent can find the containers.
		ensureContent();
	}

	/**
	 * Reset progression containers
	 */
	@Override
	public void onDestroyView() {
		// Resetting these lets ensureContent look up the views again and start from a clean state
		// if the view is recreated.
		mContentShown = false;
		actionBarHelper.hideSearchView();
		mIsContentEmpty = false;
		mEmptyTv = null;
		mEmptyIv = null;
		mContentView = null;
		mContentContainer = null;
		mProgressContainer = null;
		mEmptyViewStub = null;
		emptyView = null;
		super.onDestroyView();
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * True only after setEmptyShown(true) has run with a stub set.
	 */
	public boolean isContentEmpty() {
		return mIsContentEmpty;
	}

	public void setContentView(int layoutResId) {
		// The view is inflated without a parent and then attached inside the content container by
		// the overload below.
		View contentView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
		setContentView(contentView);
	}

	/**
	 * Setup views for empty content view
	 */
	public void setupEmptyView(ViewStub emptyView, int emptyText, int emptyImage) {
		this.mEmptyViewStub = emptyView;
		this.mEmptyImage = emptyImage;
		this.mEmptyText = getString(emptyText);
	}

	/**
	 * Setup views for empty content view
	 */
	public void setupEmptyView(ViewStub emptyView, String emptyText, int emptyImage) {
		this.mEmptyViewStub = emptyView;
		this.mEmptyImage = emptyImage;
		this.mEmptyText = emptyText;
	}

	/**
	 * Show and inflate viewStub from setupEmptyView, otherwise hide it
	 */
	public void setEmptyShown(boolean isEmpty) {
		// Without setupEmptyView this does nothing, and mIsContentEmpty keeps its value.
		if (mEmptyViewStub != null) {
			if (isEmpty) {
				if (emptyView == null) {
					emptyView = mEmptyViewStub.inflate();
				}
				// After inflation, ViewStub.setVisibility applies to the inflated layout.
				mEmptyViewStub.setVisibility(View.VISIBLE);
				// Text and image are applied again on every call, so values changed through
				// setupEmptyView take effect.
				mEmptyIv = emptyView.findViewById(R.id.empty_image);
				mEmptyTv = (CustomTextView) emptyView.findViewById(R.id.empty_text);
				mEmptyTv.setText(mEmptyText);
				((ImageView) mEmptyIv).setBackgroundResource(mEmptyImage);
				mEmptyTv.setFont(9);
			} else {
				mEmptyViewStub.setVisibility(View.GONE);
			}
			mIsContentEmpty = isEmpty;
		}
	}

	public void setContentView(View view) {
		// Before the view exists mContentContainer stays null, which fails the check below and
		// throws IllegalStateException.
		ensureContent();
		if (view == null) {
			throw new IllegalArgumentException("Content view can't be null");
		}

		if (!(mContentContainer instanceof ViewGroup)) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		ViewGroup contentContainer = (ViewGroup) mContentContainer;
		// The first call appends the view. Later calls swap the old view out at the same index, so
		// sibling order is kept.
		if (mContentView == null) {
			contentContainer.addView(view);
		} else {
			int index = contentContainer.indexOfChild(mContentView);
			contentContainer.removeView(mContentView);
			contentContainer.addView(view, index);
		}
		mContentView = view;
	}

	public void setContentShown(boolean shown) {
		setContentShown(shown, true, false);
	}

	/**
	 * The Multiply variants force ensureContent and apply the state even when it is unchanged.
	 */
	public void setContentShownMultiply(boolean shown, boolean animationConditions) {
		setContentShown(shown, true, animationConditions);
	}

	public void setContentShownNoAnimation(boolean shown) {
		setContentShown(shown, false, false);
	}

	public void setContentShownNoAnimationMultiply(boolean shown, boolean animationConditions) {
		setContentShown(shown, false, animationConditions);
	}

	/**
	 * 
	 * @param shown
	 *            - content or progress should be shown, true - content, false -
	 *            progress
	 * @param animate
	 *            - animate content/progress, starting or closing
	 * @param animationConditions
	 *            - ensures the containers first and applies the state even if
	 *            it is unchanged
	 */
	private void setContentShown(boolean shown, boolean animate, boolean animationConditions) {
		if (animationConditions)
			ensureContent();
		// Example: with mContentShown true, setContentShown(true) returns at once, while
		// setContentShownMultiply(true, true) runs the transition again.
		if (mContentShown != shown || animationConditions) {
			// Without containers (before the view exists or after onDestroyView) nothing changes,
			// and mContentShown is not updated.
			if (mProgressContainer != null && mContentContainer != null) {
				mContentShown = shown;
				if (shown) {
					progress.setProgress(0);
					progress.stopSpinning();
					if (animate) {
						// Two stages: the wheel fades out, then its listener hides the progress
						// container and fades the content in.
						AnimationSet anim = CustomAnimationUtils.alphaAndHideAnimation();
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								// Checked again because onDestroyView can null the containers
								// while the animation runs.
								if (mProgressContainer != null && mContentContainer != null) {
									mProgressContainer.setVisibility(View.GONE);
									progress.stopSpinning();
									progress.setProgress(0);
									AnimationSet anim = CustomAnimationUtils.alphaAndShowAnimationParent();
									mContentContainer.startAnimation(anim);
									mContentContainer.setVisibility(View.VISIBLE);
								}

							}

						});
						progress.startAnimation(anim);
					} else {
						// Stops running fades before the views switch instantly.
						progress.clearAnimation();
						mContentContainer.clearAnimation();
						mProgressContainer.setVisibility(View.GONE);
						mContentContainer.setVisibility(View.VISIBLE);
					}
				} else {
					// The wheel restarts from zero in spin mode before progress is shown.
					progress.stopSpinning();
					progress.setProgress(0);
					progress.spin();
					if (animate) {
						// The mirror of the show path: content fades out, then the listener shows
						// progress and fades the wheel in.
						AnimationSet anim = CustomAnimationUtils.alphaAndHideAnimationParent();
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								if (mProgressContainer != null && mContentContainer != null) {
									mContentContainer.setVisibility(View.GONE);
									progress.stopSpinning();
									progress.setProgress(0);
									progress.spin();
									AnimationSet anim = CustomAnimationUtils.alphaAndShowAnimation();
									progress.startAnimation(anim);
									mProgressContainer.setVisibility(View.VISIBLE);
								}
							}

						});
						mContentContainer.startAnimation(anim);
					} else {
						progress.clearAnimation();
						mContentContainer.clearAnimation();
						mProgressContainer.setVisibility(View.VISIBLE);
						mContentContainer.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void ensureContent() {
		// Looks the views up only when one is missing, that is on the first call or after
		// onDestroyView.
		if (mContentContainer == null || mProgressContainer == null) {
			View root = getView();
			// getView() is null until onCreateView has returned, and then this method does
			// nothing.
			if (root != null) {
				mProgressContainer = root.findViewById(R.id.progress_container);
				progress = (CustomProgressWheel) root.findViewById(R.id.progress);
				mContentContainer = root.findViewById(R.id.content_container);
				progress.setBarColor(color);
				progress.setRimColor(color);
				progress.setTextColor(color);
				progress.setContourColor(color);
				// Marked shown first so that the setContentShown(false, false, false) below passes
				// its change check and hides the content.
				mContentShown = true;
				progress.setProgress(0);
				progress.spin();
				// Only when no content view is set yet. Otherwise the containers keep the
				// visibility they have in the layout.
				if (mContentView == null)
					setContentShown(false, false, false);
			}
		}
	}

	/**
	 * Read features and module id from the fragment arguments
	 */
	protected void parseFromBundle() {
		// Without arguments, mModuleId stays "" and mFeatures stays null.
		Bundle b = getArguments();
		if (b != null) {
			mFeatures = b.getIntegerArrayList("features");
			mModuleId = b.getString("moduleId");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The helper adds its menu items before the superclass does.
		actionBarHelper.onCreateOptionsMenu(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper's return value is ignored, and the superclass decides the result.
		actionBarHelper.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	public boolean isAttached() {
		return isAttached;
	}

	@Override
	public void onDetach() {
		actionBarHelper.hideActionBarProgress();
		super.onDetach();
		isAttached = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}

	public String getmModuleId() {
		return mModuleId;
	}

}
