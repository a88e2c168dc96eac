/*
 * Displays deposit history, one row per DataDepositActivity.Deposit, showing its nominal, date and
 * note fields. The adapter keeps the caller's list and only reads it, so changes to that list
 * appear only after the owner calls a notify method.
 */
package com.dev.mywallet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.mywallet.DataDepositActivity;
import com.dev.mywallet.R;

import java.util.ArrayList;

public class HistoryDepositAdapter  extends RecyclerView.Adapter {

    ArrayList<DataDepositActivity.Deposit> depoList;
    private Context mContext;

    public HistoryDepositAdapter(Context context , ArrayList<DataDepositActivity.Deposit> depoList){
        mContext = context;
        this.depoList = depoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The row is inflated without a parent, so the RecyclerView gives the root default layout
        // parameters instead of those declared in the XML.
        View view = inflater.inflate(R.layout.mutasi_deposit_view,null);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        // All three views are rewritten on every bind, so a recycled row shows only the current
        // entry.
        holder.tvNominal.setText(depoList.get(i).nominal);
        holder.tvTanggal.setText(depoList.get(i).tanggal);
        holder.tvKeterangan.setText(depoList.get(i).keterangan);
    }

    @Override
    public int getItemCount() {
        return depoList.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNominal;
        private TextView tvTanggal;
        private TextView tvKeterangan;

        public UserViewHolder(View view)
        {
            super(view);

            tvNominal = (TextView) view.findViewById(R.id.tvNominal);
            tvTanggal = (TextView) view.findViewById(R.id.tvDate);
            tvKeterangan = (TextView) view.findViewById(R.id.tvKet);
        }
    }
}
