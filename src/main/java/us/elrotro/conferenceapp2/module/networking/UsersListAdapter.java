/*
 * getView either reuses the row view the list passes in or inflates users_list_row, then sets
 * every widget again for the user at that position, so nothing from a reused row survives.
 * setUsers swaps the backing list and refreshes the view. The list is held by reference, so
 * changes made to it elsewhere show only after notifyDataSetChanged.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.module.networking.private_messages.MessageModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * Rows of users: photo, name, and either "Organization, Role" or, for the inbox, the last message.
 * Blocked users are shown grey, online users with a dot.
 */
public class UsersListAdapter extends BaseAdapter {

    private final Context context;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private final boolean showLastMessage;
    private List<UserModel> users;

    public UsersListAdapter(Context context, List<UserModel> users, ImageLoader imageLoader, DisplayImageOptions options, boolean showLastMessage) {
        this.context = context;
        this.users = users;
        this.imageLoader = imageLoader;
        this.options = options;
        this.showLastMessage = showLastMessage;
    }

    public void setUsers(List<UserModel> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // users must not be null, because the constructor and setUsers store it as given.
        return users.size();
    }

    @Override
    public UserModel getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old widgets; each of them is set below on every call, so no
        // previous user's data remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.users_list_row, parent, false);
        }
        UserModel user = users.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.user_name);
        TextView info = (TextView) convertView.findViewById(R.id.user_info);
        CustomCircularImageView photo = (CustomCircularImageView) convertView.findViewById(R.id.user_photo);

        name.setText(user.getName());
        name.setTextColor(context.getResources().getColor(user.isBlocked() ? R.color.gray_color : R.color.user_name_color));
        String text;
        if (showLastMessage) {
            // In the inbox form, the line is the latest message with this user, or empty when
            // there is none.
            MessageModel last = MessageModel.getLast(user.getId());
            text = last == null ? "" : last.getMessage();
        } else if (user.getOrganization().length() > 0 && user.getRole().length() > 0) {
            text = user.getOrganization() + ", " + user.getRole();
        } else {
            text = user.getOrganization() + user.getRole();
        }
        info.setText(text);
        // INVISIBLE rather than GONE keeps the dot's space in the layout.
        convertView.findViewById(R.id.user_online).setVisibility(user.isOnline() ? View.VISIBLE : View.INVISIBLE);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // user needs a valid colour.
        int color = Color.parseColor(user.getColor());
        photo.setBorderColor(color);
        photo.setGray(user.isBlocked());
        // The tinted default avatar is set first. A reused row therefore drops the last user's
        // photo, and users without a thumbnail keep the avatar.
        photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, color));
        // A null or empty thumbnail URL leaves the avatar in place; otherwise the image loader
        // replaces it asynchronously.
        if (user.getPhotoThumbUrl() != null && !user.getPhotoThumbUrl().equals("")) {
            imageLoader.displayImage(user.getPhotoThumbUrl(), photo, options);
        }
        return convertView;
    }
}
