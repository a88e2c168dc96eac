/*
 * Spinner adapter that pairs each title with a code from a parallel array and shows both in every
 * row, in the dropdown and in the closed spinner. The count comes from spinnerTitles alone, so
 * spinnerKode needs at least as many entries. getView binds both arrays at the same index and
 * reuses the tagged ViewHolder of a recycled row.
 */
package com.dev.mywallet.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dev.mywallet.R;

public class CustomProdukAdapter extends ArrayAdapter<String> {
    Context mContext;
    String[] spinnerTitles;
    /**
     * Parallel to spinnerTitles: the entry at index i belongs to title i.
     */
    String[] spinnerKode;

    public CustomProdukAdapter(@NonNull Context context,String [] spinnerTitles,String [] spinnerKode) {

        // The parent gets no items, so its own list stays empty. Only the overrides here read the
        // two arrays.
        super(context, R.layout.custom_spinner_row);
        this.spinnerTitles= spinnerTitles;
        this.spinnerKode = spinnerKode;
        this.mContext= context;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position,convertView,parent);
    }

    @Override
    public int getCount() {
        return spinnerTitles.length;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder mViewHolder = new ViewHolder();
        // The holder is stored as the tag on first inflate.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.custom_spinner_row, parent, false);
            mViewHolder.mName = (TextView) convertView.findViewById(R.id.tvName);
            mViewHolder.mKode = (TextView) convertView.findViewById(R.id.ivKode);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.mKode.setText(spinnerKode[position]);
        mViewHolder.mName.setText(spinnerTitles[position]);
        return convertView;
    }

    private static class ViewHolder {
        TextView mName;
        TextView mKode;
    }
}
