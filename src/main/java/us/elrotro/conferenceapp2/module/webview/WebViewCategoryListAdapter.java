/*
 * Adapts a list of web view categories to a ListView, one text row per category showing its name.
 * Rows are reused when the list passes back a recycled view.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the web view category list: one name per category.
 */
public class WebViewCategoryListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Must not be null: getCount() and getItem() read it directly.
     */
    private List<WebViewCategoryModel> webViewCategories;

    public WebViewCategoryListAdapter(Context context, List<WebViewCategoryModel> webViewCategories) {
        this.inflater = LayoutInflater.from(context);
        this.webViewCategories = webViewCategories;
    }

    /**
     * Shows these categories instead, and refreshes the list.
     */
    public void setWebViewCategories(List<WebViewCategoryModel> webViewCategories) {
        this.webViewCategories = webViewCategories;
        // Without this call the list would keep drawing rows from the old data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return webViewCategories.size();
    }

    @Override
    public WebViewCategoryModel getItem(int position) {
        return webViewCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setWebViewCategories().
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row; a reused row only gets new text.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
