/*
 * Binds appointments to list rows, each showing the other party's name, organization and role, the
 * venue's room and local time, and a circular photo with a colored border. The AdapterType chosen
 * at construction decides which side of each appointment is displayed. For meetings, the decision
 * compares the source user against the current user's id captured once in the constructor. Rows
 * are recycled through a ViewHolder stored as the view's tag, and setAppointments swaps the whole
 * backing list and asks the list to redraw.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceappdemo.R;

public class AppointmentsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AppointmentModel> appointments;
    private Context context;

    /**
     * Shared by every row: images are cached in memory and on disk, decoded as RGB_565, scaled
     * exactly to the view, faded in over 250 ms and cleared from the view before loading starts.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Read once when the adapter is built, so MEETINGS rows keep comparing against the user who
     * was signed in at that time.
     */
    private String myId;

    private AdapterType type;

    public enum AdapterType {
        OUTGOING, INGOING, MEETINGS
    }

    public AppointmentsListAdapter(Context context, List<AppointmentModel> appointments, ImageLoader imageLoader, AdapterType type) {
        inflater = LayoutInflater.from(context);
        this.appointments = appointments;
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();
        this.imageLoader = imageLoader;
        this.context = context;
        this.type = type;
        myId = MainUserModel.getInstance().getUser().getId();

    }

    @Override
    public int getCount() {
        return appointments.size();
    }

    @Override
    public AppointmentModel getItem(int position) {
        return appointments.get(position);
    }

    /**
     * Returns the position itself, so ids change whenever the list is replaced or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView name;
        TextView role;
        TextView dateTime;
        TextView place;
        CustomCircularImageView photo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final AppointmentModel appointment = appointments.get(position);

        // Inflate and look up the child views only for a new row; recycled rows reuse the holder
        // saved in the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.appointments_appointments_list_row, parent, false);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.appointment_user_name);
            holder.role = (TextView) convertView.findViewById(R.id.appointment_user_role);
            holder.dateTime = (TextView) convertView.findViewById(R.id.appointment_date_time);
            holder.place = (TextView) convertView.findViewById(R.id.appointment_place);
            holder.photo = (CustomCircularImageView) convertView.findViewById(R.id.appointment_user_photo);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set data to holder
        UserModel user = null;

        // OUTGOING shows the invitee, INGOING the sender, and MEETINGS whichever party is not the
        // current user.
        if (type == AdapterType.OUTGOING) {
            user = appointment.getTargetUser();
        } else if (type == AdapterType.INGOING) {
            user = appointment.getSourceUser();
        } else if (type == AdapterType.MEETINGS) {
            if (appointment.getSourceUser().getId().equals(myId)) {
                user = appointment.getTargetUser();
            } else {
                user = appointment.getSourceUser();
            }
        }

        AppointmentVenueModel venue = appointment.getAppointmentVenue();

        holder.name.setText(user.getName());
        // Recycled rows may have had the role hidden
        holder.role.setVisibility(View.VISIBLE);
        // Empty organization and role hide the line; with both present, organization Lab and role
        // Chair give "Lab, Chair"; otherwise the one non-empty value is shown.
        if (user.getOrganization().length() == 0 && user.getRole().length() == 0) {
            holder.role.setVisibility(View.GONE);
        } else if (user.getOrganization().length() > 0 && user.getRole().length() > 0) {
            holder.role.setText(user.getOrganization() + ", " + user.getRole());
        } else if (user.getOrganization().length() > 0) {
            holder.role.setText(user.getOrganization());
        } else if (user.getRole().length() > 0) {
            holder.role.setText(user.getRole());
        }

        holder.place.setText(venue.getPlaceName());
        holder.dateTime.setText(venue.getDateTime());

        // A non-empty user color replaces the default border color; it goes through
        // Color.parseColor, which throws IllegalArgumentException for strings it cannot parse.
        int userColor = context.getResources().getColor(R.color.user_border_default_color);
        if (user.getColor() != null && !user.getColor().isEmpty()) {
            userColor = Color.parseColor(user.getColor());
        }
        holder.photo.setBorderColor(userColor);

        holder.photo.setGray(user.isBlocked());
        // The tinted default avatar is set first so a recycled row never keeps the previous user's
        // photo while the new one loads, or when the user has no thumbnail.
        holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_d, userColor));
        if (!user.getPhotoThumbUrl().equals("")) {
            imageLoader.displayImage(user.getPhotoThumbUrl(), holder.photo, options, new AnimateImageDisplayListener(false));
        }


        return convertView;
    }

    public void setAppointments(List<AppointmentModel> appointments) {
        this.appointments = appointments;
        this.notifyDataSetChanged();
    }
}
