/*
 * Feeds a list view from three parallel string lists. The first list sets the row count. Each row
 * shows the name at its position as text and loads the image URL at the same position with Glide.
 * Rows are inflated once and then reused through a view holder kept in the view's tag, and every
 * bind replays a zoom-in animation on the row's container.
 */
package com.zennotec.callernameannoucer.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennotec.callernameannoucer.R;

import java.util.ArrayList;

public class AnimatedAppStoreAdapter extends BaseAdapter {
    int screenWidth;
    private Activity activity;
    private static LayoutInflater inflater = null;

    /**
     * The URL list is the second argument and the names list is the third, which is the reverse of
     * the field order below. The lists are kept by reference.
     */
    public AnimatedAppStoreAdapter(Activity a, ArrayList<String> it, ArrayList<String> u, ArrayList<String> n) {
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

    /**
     * Only items sets the count, so names and imageUrls need at least as many entries, or getView
     * fails with an index error.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AnimatedViewHolder holder;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels; // screen width

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_appstore_back, parent, false);

            holder = new AnimatedViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.imglogo);
            holder.name = (TextView) convertView.findViewById(R.id.txtname);
            holder.container = (LinearLayout) convertView.findViewById(R.id.lll);
            holder.name.setSelected(true);
            convertView.setTag(holder);
        } else
            holder = (AnimatedViewHolder) convertView.getTag();


        holder.name.setText(names.get(position));

        Glide.with(activity).load(imageUrls.get(position)).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.logo);

        System.gc();
        // The animation is loaded and started on every call, so it plays again whenever a recycled
        // row is rebound while scrolling.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
        holder.container.startAnimation(animation);
        return convertView;
    }

    static class AnimatedViewHolder {
        TextView name;
        ImageView logo;
        public LinearLayout container;
    }
}
