/*
 * Binds NewsModel items to list rows for NewsListFragment. Each row shows a title, text, a
 * relative time, a category colour bar and logo, an optional photo loaded through the supplied
 * ImageLoader, and an optional share button. Rows are recycled through a ViewHolder kept in each
 * row's tag. The share button posts a sticky ShareNewsEvent that NewsListFragment turns into a
 * share chooser, and setNews swaps the whole list and redraws.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceappdemo.R;

public class NewsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Backing list, held by reference and replaced only through setNews.
     */
    private List<NewsModel> news;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public NewsListAdapter(final Context context, final List<NewsModel> news,
            ImageLoader imageLoader, DisplayImageOptions options) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.news = news;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(final int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Positions serve as ids, so an id does not follow its item across setNews.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final NewsModel n = news.get(position);

        // A row is inflated only when no recycled one is offered; its child views are cached in a
        // ViewHolder in the tag so later bindings skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.news_list_row, parent,
                    false);
            holder = new ViewHolder();

            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.text = (CustomTextView) convertView.findViewById(R.id.text);
            holder.date = (CustomTextView) convertView.findViewById(R.id.date);
            holder.name = (CustomTextView) convertView.findViewById(R.id.name);
            holder.bar = (ImageView) convertView.findViewById(R.id.bar);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_button);
            holder.image = (ImageView) convertView.findViewById(R.id.image);

            holder.name.setFont(12);
            holder.date.setFont(2);
            holder.text.setFont(2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getDate must hold a decimal long, since Long.parseLong throws NumberFormatException on
        // anything else.
        holder.date.setText(DateUtils.getTimeAgo(context,
                Long.parseLong(n.getDate())));
        holder.text.setText(n.getText());
        holder.name.setText(n.getTitle());
        // Colour and icon are looked up by type in Constant maps; the type must be a key of both,
        // because the Integer found is unboxed to an int.
        holder.bar.setBackgroundColor(context.getResources().getColor(
                Constant.NEWS_CATEGORIES_COLORS.get(n.getType())));
        holder.logo.setBackgroundResource(Constant.NEWS_CATEGORIES_ICONS.get(n
                .getType()));
        // A recycled row may still carry the previous item's colour, so the background is cleared
        // before this item's state is applied.
        holder.image.setBackground(null);
        // A null or empty photo URL hides the image; otherwise the category colour fills it as a
        // placeholder while the loader fetches the photo.
        if (n.getPhotoUrl() != null && !n.getPhotoUrl().equals("")) {

            holder.image.setVisibility(View.VISIBLE);
            holder.image.setBackgroundColor(context.getResources().getColor(
                    Constant.NEWS_CATEGORIES_COLORS.get(n.getType())));
            imageLoader.displayImage(n.getPhotoUrl(), holder.image, options,
                    new AnimateImageDisplayListener(false));

        } else {
            holder.image.setVisibility(View.GONE);
        }
        // Same null-or-empty test for the link: only items with a URL can be shared. A new
        // listener is set on each binding so it captures this row's item.
        if (n.getUrl() != null && !n.getUrl().equals("")) {
            holder.shareBtn.setVisibility(View.VISIBLE);
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Handled by NewsListFragment.onEvent(ShareNewsEvent), which builds the share
                    // text.
                    EventBus.getDefault().postSticky(new ShareNewsEvent(n));
                }
            });
        } else {
            holder.shareBtn.setVisibility(View.GONE);
        }

        holder.name.setText(n.getTitle());

        return convertView;
    }

    public List<NewsModel> getNews() {
        return news;
    }

    public void setNews(List<NewsModel> news) {
        this.news = news;
        notifyDataSetChanged();
    }

    /**
     * Only items that are not of type "news" and have a non-empty URL can be
     * clicked.
     */
    @Override
    public boolean isEnabled(final int position) {
        final NewsModel n = news.get(position);
        return (!n.getType().equals("news") && n.getUrl() != null && !n
                .getUrl().equals(""));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView ask isEnabled for each row, so rows that fail its test are not
        // clickable.
        return false;
    }

    private static class ViewHolder {
        ImageView logo;
        CustomTextView text;
        CustomTextView date;
        CustomTextView name;
        ImageView bar;
        ImageView image;
        ImageView shareBtn;
    }
}
