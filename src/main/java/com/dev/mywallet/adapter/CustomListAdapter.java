/*
 * Adapter for a ListView menu that pairs a label array with an icon array by index.
 */
package com.dev.mywallet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.mywallet.R;

/**
 * Menu rows for a ListView: row i shows icon imgid[i] and text itemname[i] (layout list_single).
 */
public class CustomListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] itemname;
    /**
     * Must be at least as long as itemname, because the row count comes from itemname, which is
     * passed to super.
     */
    private final Integer[] imgid;

    public CustomListAdapter(Activity context, String[] itemname, Integer[] imgid) {
        super(context, R.layout.list_single, itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing one is inflated. Both paths then
        // rebind the text and the icon, so a reused row never keeps the previous row's content.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_single, parent, false);
        }
        TextView txtTitle = (TextView) view.findViewById(R.id.item);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        txtTitle.setText(itemname[position]);
        imageView.setImageResource(imgid[position]);
        return view;
    }
}
