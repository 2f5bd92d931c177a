/*
 * Builds the rows of a menu list from the rows held by the MenuManager singleton, coloring them
 * from the app's ConfigModel or from fixed fallback colors when no config is found. getView draws
 * the row at the manager's selected position with solid select colors and draws every other row
 * with state-dependent drawables and text colors. One module id may carry a numeric badge:
 * setCounter and clearCounter store the count and that id, then redraw the list, and refreshConfig
 * reloads the colors and redraws. Each recycled row inflates its badge from a ViewStub only the
 * first time it is needed, and hides it afterwards when not needed.
 */
package us.elrotro.conferenceapp2.module.menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.TextView;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class MenuAdapter extends BaseAdapter {

    /**
     * Badge text for any count above 99, so 150 shows "99+" while 99 shows "99".
     */
    private static final String MAX_BADGE_VALUE = "99+";
    private LayoutInflater mInflater = LayoutInflater.from(MainFragmentActivity.getContext());
    /**
     * Runs when the adapter is constructed; conf may be null, in which case each color below falls
     * back to its literal, and Color.parseColor throws IllegalArgumentException on a string it
     * cannot parse.
     */
    private ConfigModel conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
    private int textColor = Color.parseColor(conf != null ? conf.getTextColor() : "#000000");
    private int selectTextColor = Color.parseColor(conf != null ? conf.getSelectTextColor() : "#FFFFFF");
    private int selectColor = Color.parseColor(conf != null ? conf.getSelectColor() : "#119dda");
    private int masterColor = Color.parseColor(conf != null ? conf.getMasterColor() : "#FFFFFF");
    /**
     * The badge shows only on the row whose module id equals newsModuleId; while newsModuleId is
     * null, equals returns false and no row gets a badge.
     */
    private int counter;
    private String newsModuleId;

    @Override
    public int getCount() {
        // Read from the manager on each call, so a notifyDataSetChanged picks up whatever rows the
        // manager holds at that moment.
        return MenuManager.getInstance().getMenuRows().size();
    }

    @Override
    public Object getItem(int position) {
        return MenuManager.getInstance().getMenuRows().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MenuManager mManager = MenuManager.getInstance();
        MenuModel menuRow = mManager.getMenuRows().get(position);

        // Icon pair for the row's icon key: index 0 is tinted with the normal text color, index 1
        // with the select text color; null when the key has no entry, in which case the theme's
        // default pair is used.
        int[] iconRes = mManager.theme.getMenuIcons().get(menuRow.getIcon());

        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_list_row, parent, false);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.row_title);
            holder.badgeView = (ViewStub) convertView.findViewById(R.id.badge_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == mManager.getSelectedMenuRowPosition()) {
            convertView.setBackgroundColor(selectColor);
            if (iconRes != null) {
                // The row is already selected, so only the second icon, tinted with
                // selectTextColor, is needed and no state list is built.
                holder.name.setCompoundDrawablesWithIntrinsicBounds(GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), iconRes[1], selectTextColor), null, null, null);
            } else {
                int[] iconDefaultRes = mManager.theme.getMenuDefaultIcon();

                holder.name.setCompoundDrawablesWithIntrinsicBounds(GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), iconDefaultRes[1], selectTextColor), null, null, null);
            }

            if (menuRow.getModuleId().equals(newsModuleId)) {
                if (counter > 0) {
                    if (holder.badge == null) {
                        // A ViewStub can be inflated only once and is replaced by the inflated
                        // layout, so the stub reference is dropped and later passes over this
                        // recycled row only toggle the badge's visibility.
                        holder.badge = holder.badgeView.inflate();
                        holder.badgeView = null;
                    } else {
                        holder.badge.setVisibility(View.VISIBLE);
                    }

                    if (holder.notification == null) {
                        holder.notification = (TextView) holder.badge.findViewById(R.id.badge);
                    }

                    // Selected-row badge: a single rounded rectangle filled with the select color
                    // and outlined in the select text color, so it matches the row behind it.
                    GradientDrawable pressedState = new GradientDrawable();
                    pressedState.setShape(GradientDrawable.RECTANGLE);
                    pressedState.setColor(selectColor);
                    pressedState.setStroke((int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width), selectTextColor);
                    pressedState.setCornerRadius(MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.badge.setBackground(pressedState);
                    } else {
                        holder.badge.setBackgroundDrawable(pressedState);
                    }

                    holder.notification.setTextColor(selectTextColor);
                    // Worked cases: counter 7 gives "7", counter 100 gives "99+".
                    holder.notification.setText(counter > 99 ? MAX_BADGE_VALUE : String.valueOf(counter));
                } else {
                    if (holder.badge != null) {
                        holder.badge.setVisibility(View.GONE);
                    }
                }
            } else {
                // Recycled rows may still show a badge from another position, so it is hidden
                // explicitly on every row that is not the badge module.
                if (holder.badge != null) {
                    holder.badge.setVisibility(View.GONE);
                }
            }

            holder.name.setTextColor(selectTextColor);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // State-list background made from a transparent drawable and a select-colored
                // drawable; a new instance is built each time rather than shared between rows.
                convertView.setBackground(new PressedEffectViewStateListDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(selectColor)));
            } else {
                convertView.setBackgroundDrawable(new PressedEffectViewStateListDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(selectColor)));
            }

            if (menuRow.getModuleId().equals(newsModuleId)) {
                if (counter > 0) {
                    if (holder.badge == null) {
                        holder.badge = holder.badgeView.inflate();
                        holder.badgeView = null;
                    } else {
                        holder.badge.setVisibility(View.VISIBLE);
                    }

                    if (holder.notification == null) {
                        holder.notification = (TextView) holder.badge.findViewById(R.id.badge);
                    }

                    // Unselected-row badge has two looks: masterColor fill with textColor outline,
                    // and the same select-colored look as the selected row, both handed to the
                    // state list.
                    GradientDrawable normalState = new GradientDrawable();
                    normalState.setShape(GradientDrawable.RECTANGLE);
                    normalState.setColor(masterColor);
                    normalState.setStroke((int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width), textColor);
                    normalState.setCornerRadius(MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));

                    GradientDrawable pressedState = new GradientDrawable();
                    pressedState.setShape(GradientDrawable.RECTANGLE);
                    pressedState.setColor(selectColor);
                    pressedState.setStroke((int) MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_stroke_width), selectTextColor);
                    pressedState.setCornerRadius(MainFragmentActivity.getContext().getResources().getDimension(R.dimen.badge_corner_radius));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.badge.setBackground(new PressedEffectViewStateListDrawable(normalState, pressedState));
                    } else {
                        holder.badge.setBackgroundDrawable(new PressedEffectViewStateListDrawable(normalState, pressedState));
                    }

                    // ColorStateList takes the first entry whose states all match, so the empty
                    // state set must come last as the catch-all: pressed, focused or selected
                    // gives selectTextColor, anything else gives textColor.
                    holder.notification.setTextColor(new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{android.R.attr.state_focused},
                                    new int[]{android.R.attr.state_selected},
                                    new int[]{}
                            },
                            new int[]{
                                    selectTextColor,
                                    selectTextColor,
                                    selectTextColor,
                                    textColor
                            }
                    ));
                    holder.notification.setText(counter > 99 ? MAX_BADGE_VALUE : String.valueOf(counter));
                } else {
                    if (holder.badge != null) {
                        holder.badge.setVisibility(View.GONE);
                    }
                }
            } else {
                if (holder.badge != null) {
                    holder.badge.setVisibility(View.GONE);
                }
            }

            if (iconRes != null) {
                // Icon pair wrapped in the same state-list type as the row background, so the
                // first icon tinted with textColor and the second tinted with selectTextColor
                // follow the same states.
                holder.name.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectViewStateListDrawable(GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), iconRes[0], textColor), GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), iconRes[1], selectTextColor)), null, null, null);
            } else {
                int[] iconDefaultRes = mManager.theme.getMenuDefaultIcon();

                holder.name.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectViewStateListDrawable(GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), iconDefaultRes[0], textColor), GraphicsUtils.maskingImageWithoutLayerDrawable(MainFragmentActivity.getContext().getResources(), iconDefaultRes[1], selectTextColor)), null, null, null);
            }

            // Same state order as the badge text, with the empty set last so it only catches rows
            // that are not pressed, focused or selected.
            holder.name.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{
                            selectTextColor,
                            selectTextColor,
                            selectTextColor,
                            textColor
                    }
            ));
        }

        // Set after both branches so selected and unselected rows share it.
        holder.name.setText(menuRow.getLabel());

        return convertView;
    }

    /**
     * Repeats the field initializers with the same fallback colors; both places must change
     * together or a refresh would give different defaults than construction.
     */
    public void refreshConfig() {
        conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        textColor = Color.parseColor(conf != null ? conf.getTextColor() : "#000000");
        selectTextColor = Color.parseColor(conf != null ? conf.getSelectTextColor() : "#FFFFFF");
        selectColor = Color.parseColor(conf != null ? conf.getSelectColor() : "#119dda");
        masterColor = Color.parseColor(conf != null ? conf.getMasterColor() : "#FFFFFF");

        notifyDataSetChanged();
    }

    /**
     * Only one count and one module id are held, so a call with another id moves the badge to that
     * module's row.
     */
    public void setCounter(int count, String moduleId) {
        counter = count;
        newsModuleId = moduleId;

        notifyDataSetChanged();
    }

    /**
     * A zero counter hides the badge on the next redraw while keeping the given id as the badge
     * module.
     */
    public void clearCounter(String moduleId) {
        counter = 0;
        newsModuleId = moduleId;

        notifyDataSetChanged();
    }

    /**
     * badgeView is non-null until the first inflation and badge is non-null after it; notification
     * is looked up once inside the inflated badge.
     */
    private static class ViewHolder {
        TextView name;
        TextView notification;

        ViewStub badgeView;
        View badge;
    }
}
