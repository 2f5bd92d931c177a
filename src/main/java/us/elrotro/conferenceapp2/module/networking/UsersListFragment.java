/*
 * Shows the attendees from storage at once and reloads them from storage when a GetUsersAsyncTask
 * ends. onViewCreated builds the adapter, and refreshList later gives it fresh lists. The users
 * download and the block or unblock tasks all call refreshList through their listeners, and each
 * does so only while the fragment is visible. A tap opens NewInvitationFragment only in
 * appointments mode. A long press asks to block or unblock only when a user is logged in, then
 * runs the matching task.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.appointments.NewInvitationFragment;
import us.elrotro.conferenceappdemo.R;

/**
 * The attendees: the stored users at once, then the server's list. A long press blocks or unblocks
 * a user; in appointments mode a tap starts a new invitation to that user.
 */
public class UsersListFragment extends BaseProgressFragment {

    public static final String TAG = UsersListFragment.class.getName();

    /**
     * Read once in onCreate from the "is_from_appointments" argument, and false when there are no
     * arguments. It sets the back flag and decides whether a tap does anything.
     */
    private boolean isFromAppointments;
    private ViewStub emptyView;
    private UsersListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        isFromAppointments = getArguments() != null && getArguments().getBoolean("is_from_appointments");
        if (isFromAppointments) {
            actionBarHelper.setLeftFlag(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(R.layout.items_list_layout);
        ListView listView = (ListView) getContentView().findViewById(R.id.listview);
        emptyView = (ViewStub) getContentView().findViewById(R.id.empty_view);
        // Stored users fill the list before any download. Content shows at once only when there
        // are some; with none, the progress state stays until the first refresh.
        adapter = new UsersListAdapter(getActivity(), UserModel.getAllUsers(), imageLoader, listOptions, false);
        listView.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            setContentShown(true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Outside appointments mode a tap does nothing.
                if (isFromAppointments) {
                    // Opens an invitation to the tapped user in this module, added to the back
                    // stack so Back returns to this list.
                    NewInvitationFragment fragment = new NewInvitationFragment();
                    Bundle args = new Bundle();
                    args.putString("moduleId", mModuleId);
                    args.putString(NewInvitationFragment.EXTRA_USER_ID, adapter.getItem(position).getId());
                    fragment.setArguments(args);
                    CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, NewInvitationFragment.TAG, NewInvitationFragment.TAG);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Without a logged-in user the press is not consumed and no dialog opens.
                if (!MainUserModel.getInstance().isLogged()) {
                    return false;
                }
                final UserModel user = adapter.getItem(position);
                // The question and the button wording follow the user's blocked state at the
                // moment of the press, so the dialog offers the opposite action.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(user.isBlocked() ? R.string.networking_unblock_question : R.string.networking_block_question, user.getName()))
                        .setPositiveButton(user.isBlocked() ? R.string.networking_unblock : R.string.networking_block, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeBlocked(user);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // Returning true consumes the long press.
                return true;
            }
        });

        GetUsersAsyncTask task = new GetUsersAsyncTask();
        task.setComponentId(mModuleId);
        task.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The download can end after the fragment has left the screen, so the refresh,
                // which touches views, runs only while it is visible.
                if (isFragmentVisible()) {
                    refreshList();
                }
            }
        });
    }

    /**
     * Chooses the task from the user's current state: a blocked user gets the unblock task, any
     * other user the block task. Both tasks share one listener, which reloads the list from
     * storage when the fragment is still visible.
     */
    private void changeBlocked(UserModel user) {
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (isFragmentVisible()) {
                    refreshList();
                }
            }
        };
        if (user.isBlocked()) {
            UnblockUserAsyncTask task = new UnblockUserAsyncTask();
            task.setUserId(user.getId());
            task.executeTask(listener);
        } else {
            BlockUserAcyncTask task = new BlockUserAcyncTask();
            task.setUserId(user.getId());
            task.executeTask(listener);
        }
    }

    /**
     * Reloads every stored user into the adapter and ends the progress state. It sets up the empty
     * view on each call and shows it only for an empty list.
     */
    private void refreshList() {
        List<UserModel> users = UserModel.getAllUsers();
        adapter.setUsers(users);
        setContentShown(true);
        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
        setEmptyShown(users.isEmpty());
    }
}
