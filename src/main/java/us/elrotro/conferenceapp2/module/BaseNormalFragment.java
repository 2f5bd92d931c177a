/*
 * Base fragment that reads its module id and feature list from the arguments bundle and builds an
 * ActionBarHelper titled with the module's name. It forwards options-menu and view lifecycle calls
 * to that helper. It closes the navigation drawer shortly after the activity is created and again
 * after any activity result. It also tracks whether it is attached and offers shared image-loading
 * option sets for subclasses.
 */
package us.elrotro.conferenceapp2.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceappdemo.R;

/**
 * Base class for fragment in the application . Extend this to fragment
 *
 */
public class BaseNormalFragment extends BaseFragment {

   protected ImageLoader imageLoader = ImageLoader.getInstance();
   /**
    * Shows transparent placeholders while loading, for an empty URI and on failure. The
    * FadeInBitmapDisplayer flags give a 250 ms fade only for images that come from the network,
    * not from the disk or memory cache. RGB_565 uses two bytes per pixel and has no alpha channel.
    */
   protected DisplayImageOptions optionsTransparent = new DisplayImageOptions.Builder().cacheInMemory(true)
      .cacheOnDisk(true)
      .displayer(new FadeInBitmapDisplayer(250, true, false, false))
      .showImageForEmptyUri(android.R.color.transparent)
      .showImageOnFail(android.R.color.transparent)
      .showImageOnLoading(android.R.color.transparent)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .imageScaleType(ImageScaleType.EXACTLY)
      .build();

   /**
    * Null when the arguments bundle is missing or has no FEATURES entry.
    */
   protected ArrayList<Integer> mFeatures;
   protected ActionBarHelper actionBarHelper;
   /**
    * Starts empty, but parseFromBundle() replaces it with null when arguments exist without a
    * MODULE_ID entry.
    */
   protected String mModuleId = "";
   private boolean isAttached;
   /**
    * Same fade and decoding as optionsTransparent, but with white placeholders.
    */
   protected DisplayImageOptions optionsWhite = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .displayer(new FadeInBitmapDisplayer(250, true, false, false))
      .showImageForEmptyUri(R.color.white)
      .showImageOnLoading(R.color.white)
      .showImageOnFail(R.color.white)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .build();
   /**
    * Has no placeholders and does not reset the view, so the view keeps what it showed until the
    * new image arrives.
    */
   protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
      .cacheOnDisk(true)
      .displayer(new FadeInBitmapDisplayer(250, true, false, false))
      .bitmapConfig(Bitmap.Config.RGB_565)
      .imageScaleType(ImageScaleType.EXACTLY)
      .build();
   /**
    * Resets the view before loading, so a recycled list row does not briefly show the previous
    * row's image.
    */
   protected DisplayImageOptions listOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
      .cacheOnDisk(true)
      .displayer(new FadeInBitmapDisplayer(250, true, false, false))
      .bitmapConfig(Bitmap.Config.RGB_565)
      .imageScaleType(ImageScaleType.EXACTLY)
      .resetViewBeforeLoading(true)
      .build();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must run before the title lookup below, which depends on mModuleId.
      parseFromBundle();
      actionBarHelper = new ActionBarHelper(MainFragmentActivity.getActivity());
      actionBarHelper.setLeftFlag(2);
      actionBarHelper.setCentralFlag(1);
      actionBarHelper.setRightFlag(4);

      // A failure to find the module or its name is printed and swallowed, leaving the title
      // unset, so creation still continues.
      try {
         actionBarHelper.setTitle(ModuleModel.get(mModuleId).getName());
      } catch (Exception e) {
         e.printStackTrace();
      }
      actionBarHelper.onCreate();

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Also closes the drawer when a started activity returns its result.
      MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // actionBarHelper already exists here because onCreate() runs before onActivityCreated().
      actionBarHelper.hideActionBarProgress();
      // close the navigation drawer shortly after the fragment is shown
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
         }
      }, 100);
   }

   protected void parseFromBundle() {
      Bundle args = getArguments();
      if (args != null) {
         mFeatures = args.getIntegerArrayList(BaseModule.FEATURES);
         mModuleId = args.getString(BaseModule.MODULE_ID);

      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // The helper fills the menu before the superclass call.
      actionBarHelper.onCreateOptionsMenu(menu, inflater);
      super.onCreateOptionsMenu(menu, inflater);

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      actionBarHelper.onOptionsItemSelected(item);
      // Reports every item as handled, so menu dispatch stops at this fragment.
      return true;
   }

   public boolean isAttached() {
      return isAttached;
   }


   @Override
   public void onDetach() {
      actionBarHelper.hideActionBarProgress();
      super.onDetach();
      // Cleared after super.onDetach(), so isAttached() is true from onAttach() until detach
      // completes.
      isAttached = false;
   }

   @Override
   public void onDestroyView() {
      // Hides the helper's search view before the fragment's view hierarchy is torn down.
      actionBarHelper.hideSearchView();
      super.onDestroyView();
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
