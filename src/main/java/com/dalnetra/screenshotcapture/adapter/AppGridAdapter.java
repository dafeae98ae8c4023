package com.dalnetra.screenshotcapture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnetra.screenshotcapture.R;

import java.util.List;

/**
 * Cells of the "more apps" grids: each app's icon and name. The lists are kept by reference.
 */
public class AppGridAdapter extends BaseAdapter {
    Context context;
    List<String> appLinks, iconUrls, appNames;

    public AppGridAdapter(Context context, List<String> appLinks, List<String> iconUrls, List<String> appNames) {
        this.context = context;
        this.appLinks = appLinks;
        this.iconUrls = iconUrls;
        this.appNames = appNames;
    }

    @Override
    public int getCount() {
        return appNames.size();
    }

    @Override
    public Object getItem(int position) {
        return appLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.app_name)).setText(appNames.get(position));
        Glide.with(context).load(iconUrls.get(position)).into((ImageView) convertView.findViewById(R.id.app_icon));
        return convertView;
    }
}
