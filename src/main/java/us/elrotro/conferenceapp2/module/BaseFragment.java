package us.elrotro.conferenceapp2.module;

import android.support.v4.app.Fragment;

/**
 * Base of the module screens.
 */
public class BaseFragment extends Fragment {

    /**
     * True while the fragment is added to a live activity and not being left.
     */
    public boolean isFragmentVisible() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null;
    }
}
