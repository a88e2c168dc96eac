package com.dev.mywallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dev.mywallet.R;
import com.dev.mywallet.model.DataTransaksi;

import java.util.List;

public class TrxArrayAdapter extends ArrayAdapter<DataTransaksi> {
    private LayoutInflater mInflater;
    Context context;
    List<DataTransaksi> modelList;

    public TrxArrayAdapter(Context context, List<DataTransaksi> modelList) {
        // The list goes to super, so getItem and getCount come from ArrayAdapter. Resource 0 is
        // never inflated, because getView inflates its own layout.
        super(context, 0, modelList);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Get the data item for this position
        DataTransaksi trx = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            // Inflated only when there is no recycled view. The views are looked up again on every
            // call.
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_transaksi, parent, false);
        }
        // Lookup view for data population
        TextView tvTujuan = (TextView) view.findViewById(R.id.list_item_version_name);
        TextView tvStatus = (TextView) view.findViewById(R.id.list_item_versionnumber_textview);
        // Populate the data into the template view using the data object
        tvTujuan.setText(trx.getTujuan());
        tvStatus.setText(trx.getStatus());
        // Return the completed view to render on screen
        return view;
    }
}
