/*
 * Binds a list of events to rows showing the name, the start and end times as HH:mm, an info line
 * built from the start date and place name, and a strip coloured from the event's path. getView
 * inflates a row only when no recycled view is offered; otherwise it reuses the ViewHolder kept in
 * the view's tag. Because rows are recycled, every bind must reset anything a previous event may
 * have changed. setEvents swaps the whole list and asks the attached view to redraw.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceappdemo.R;

public class UserProfileFavoritesListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<EventModel> events;

    public UserProfileFavoritesListAdapter(Context context, List<EventModel> events) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.events = events;
    }

    @Override
    public int getCount() {
        // events must be non-null. The constructor and setEvents keep the list reference as given.
        return events.size();
    }

    @Override
    public EventModel getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setEvents replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        EventModel e = events.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.users_favorites_list_row_layout, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
            holder.backgroundView = convertView.findViewById(R.id.background_layout);
            holder.contentView = convertView.findViewById(R.id.content_layout);
            holder.textLayout = convertView.findViewById(R.id.text_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags the content view with the event now bound, replacing the event a recycled row
        // carried.
        holder.contentView.setTag(e);
        holder.title.setText(e.getName());
        holder.startTime.setText(DateUtils.longToDateString(context, e.getStart(), "HH:mm").trim());
        holder.endTime.setText(DateUtils.longToDateString(context, e.getEnd(), "HH:mm").trim());
        // Visibility is reset here because a recycled row may still have info hidden from an
        // earlier event.
        holder.info.setVisibility(View.VISIBLE);
        // Info rules: date D and place P give "D || P", and an empty place name gives D alone. An
        // empty or null date gives P alone, or nothing if P is empty. No place gives D, or
        // nothing. A present place must have a non-null name, since equals is called on it.
        String date = DateUtils.longToDateString(context, e.getStart(), "dd MMM yyyy");
        if (e.getPlace() != null) {
            if (date != null && !date.equals("") && !e.getPlace().getName().equals("")) {
                holder.info.setText(date + " || " + e.getPlace().getName());
            } else if (!(date != null && !date.equals(""))){
                if (!e.getPlace().getName().equals("")) {
                    holder.info.setText(e.getPlace().getName());
                } else {
                    holder.info.setVisibility(View.GONE);
                }
            } else if (date != null && !date.equals("")) {
                holder.info.setText(date);
            } else {
                holder.info.setVisibility(View.GONE);
            }
        } else if (date != null && !date.equals("")) {
            holder.info.setText(date);
        } else {
            holder.info.setVisibility(View.GONE);
        }
        // Colour is set only when the event has a path. The colour string must be in a form
        // Color.parseColor accepts, such as "#RRGGBB", or the call throws
        // IllegalArgumentException.
        if (e.getPath() != null) {
            holder.backgroundView.setBackgroundColor(Color.parseColor(e.getPath().getColor()));
        }
        // The offset and margins come from dimension resources and are reapplied on every bind.
        // The cast assumes the text layout's parent is a LinearLayout.
        holder.contentView.setTranslationX(context.getResources().getDimension(R.dimen.favourite_event_star_without_margins_size));
        LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) holder.textLayout.getLayoutParams();
        infoParams.setMargins((int) context.getResources().getDimension(R.dimen.main_half_side_margin),
                (int) context.getResources().getDimension(R.dimen.main_side_margin),
                (int) context.getResources().getDimension(R.dimen.favourties_text_margin),
                (int) context.getResources().getDimension(R.dimen.main_side_margin));
        holder.textLayout.setLayoutParams(infoParams);
        return convertView;
    }

    public void setEvents(List<EventModel> events) {
        this.events = events;
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        View backgroundView;
        View contentView;
        TextView title;
        TextView info;
        TextView startTime;
        TextView endTime;
        View textLayout;
    }
    /**
     * Always false, so an AdapterView never treats this adapter as empty, even with no events, and
     * does not switch to its empty view.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
