/*
 * Adapts three parallel string lists to list rows without animation. The first list fixes the row
 * count, and each row shows the name at its position and a Glide-loaded image from the URL at the
 * same position. Inflated rows are reused through a holder stored in the view's tag.
 */
package com.zennotec.callernameannoucer.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennotec.callernameannoucer.R;

import java.util.ArrayList;

public class AppStoreAdapter extends BaseAdapter {
    int screenWidth;
    private Activity activity;
    private static LayoutInflater inflater = null;

    /**
     * Arguments arrive as items, URLs, names. The URL list is the second argument, so swapping it
     * with the names list would show URLs as text.
     */
    public AppStoreAdapter(Activity a, ArrayList<String> it, ArrayList<String> u, ArrayList<String> n) {
        activity = a;
        items = it;
        names = n;
        imageUrls = u;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray(items.size());
    }

    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    SparseBooleanArray selectedItems;

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the boxed position, not the string from items, so callers of getItem get an index
     * back.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppStoreViewHolder holder;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels; // screen width

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_appstore, parent, false);

            holder = new AppStoreViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.imglogo);
            holder.name = (TextView) convertView.findViewById(R.id.txtname);
            // A TextView must be selected for marquee ellipsizing to scroll, so the label is
            // marked selected as soon as it is created.
            holder.name.setSelected(true);
            convertView.setTag(holder);
        } else
            holder = (AppStoreViewHolder) convertView.getTag();


        holder.name.setText(names.get(position));

        Glide.with(activity).load(imageUrls.get(position)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);

        System.gc();
        return convertView;
    }

    static class AppStoreViewHolder {
        TextView name;
        ImageView logo;
    }
}
