/*
 * Lists the logged-in user's conversations. getConversations turns the stored inbox users into a
 * list that shows at once, and then a users download followed by a messages download refreshes it.
 * onMessagesDownloaded updates the shared unread-inbox preference and posts NewUnreadMessageEvent
 * when unread messages to the user remain. It does this whether or not the fragment is still
 * visible, and refreshes the list only if it is.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.networking.GetUsersAsyncTask;
import us.elrotro.conferenceapp2.module.networking.NewUnreadMessageEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UsersListAdapter;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceappdemo.R;

/**
 * The conversations of the logged-in user, each with its last message: the stored ones at once,
 * then those downloaded from the server.
 */
public class InboxFragment extends BaseProgressFragment {

    public static final String TAG = InboxFragment.class.getName();

    private ViewStub emptyView;
    private UsersListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Opened from the profile rather than from the menu: the action bar leads back.
        if (getArguments() == null || !getArguments().getBoolean("inboxAsModule")) {
            actionBarHelper.setLeftFlag(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(R.layout.items_list_layout);
        ListView listView = (ListView) getContentView().findViewById(R.id.listview);
        emptyView = (ViewStub) getContentView().findViewById(R.id.empty_view);
        // Stored conversations show at once; with none, the progress state stays until the
        // downloads end.
        adapter = new UsersListAdapter(getActivity(), getConversations(), imageLoader, listOptions, true);
        listView.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            setContentShown(true);
        }

        // The users first, so that the conversations of the downloaded messages can be listed.
        GetUsersAsyncTask usersTask = new GetUsersAsyncTask();
        usersTask.setComponentId(mModuleId);
        usersTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The messages download starts whatever the users download returned, so a failed
                // users download still leads to a messages download.
                new GetMessagesAsyncTask().executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        onMessagesDownloaded((Boolean) result);
                    }
                });
            }
        });
    }

    /**
     * downloaded is false when the messages task failed. The unread flag then keeps its old value,
     * but the list is still refreshed from storage.
     */
    private void onMessagesDownloaded(boolean downloaded) {
        if (downloaded) {
            boolean unread = MessageModel.hasUnread(MainUserModel.getInstance().getId());
            // commit writes the flag synchronously, before the event is posted. Example: one
            // stored message to this user with read 0 stores true and posts the event; none stores
            // false and posts nothing.
            ServerManager.getInstance().getDownloadsSharedPreferences().edit().putBoolean(MainUserModel.PREF_IS_NEW_INBOX_MESSAGE, unread).commit();
            if (unread) {
                EventBus.getDefault().post(new NewUnreadMessageEvent());
            }
        }
        // The preference and event above are needed even when the screen is gone; only the view
        // work waits for visibility.
        if (isFragmentVisible()) {
            List<UserModel> users = getConversations();
            adapter.setUsers(users);
            setContentShown(true);
            setupEmptyView(emptyView, getString(R.string.networking_inbox_empty), R.drawable.empty_standard);
            setEmptyShown(users.isEmpty());
        }
    }

    /**
     * The users met in stored messages, the logged-in user left out.
     */
    private List<UserModel> getConversations() {
        Map<String, UserModel> users = UserModel.getInboxUsers();
        // Removing by the logged-in id means the map is keyed by user id. The user's own messages
        // therefore never list the user as a conversation.
        users.remove(MainUserModel.getInstance().getId());
        return new ArrayList<>(users.values());
    }
}
