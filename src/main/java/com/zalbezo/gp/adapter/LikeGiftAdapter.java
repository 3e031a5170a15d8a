/*
 * Binds each reward map of the like page to a recycled row. The adapter only reads. The list it
 * was given is kept as is and never replaced, so when the caller changes that list it has to call
 * notifyDataSetChanged itself for the rows to follow.
 */
package com.zalbezo.gp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of LikeGiftActivity's reward list (like_list_item): the reward picture ("logo", loaded by
 * the ImageLoader), its "title" and "comtent", and whether it is done ("complete" "1").
 */
public class LikeGiftAdapter extends BaseAdapter {
    private final Context context;
    private final List<HashMap<String, String>> list;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public LikeGiftAdapter(Context context, List<HashMap<String, String>> list, ImageLoader loader, DisplayImageOptions options) {
        this.context = context;
        this.list = list;
        this.imageLoader = loader;
        this.options = options;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The id is the row's position, with no id taken from the data.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. The picture and all three texts are set again on each call, so
        // no earlier reward's values remain.
        View view = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(MResource.getIdByName(context, "layout", "like_list_item"), parent, false);
        HashMap<String, String> item = list.get(position);
        imageLoader.displayImage(item.get("logo"), (ImageView) view.findViewById(
                MResource.getIdByName(context, "id", "img_like")), options);
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_like_title"))).setText(item.get("title"));
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_like_direction"))).setText(item.get("comtent"));
        ((TextView) view.findViewById(MResource.getIdByName(context, "id", "img_like_reach"))).setText(
                MResource.getIdByName(context, "string", "1".equals(item.get("complete")) ? "like_completed" : "like_incompleted"));
        return view;
    }
}
