/*
 * Shows transaction history rows from HistoryTrxActivity.Transaksi entries: product code, status,
 * destination, serial number, date, opening balance, price and closing balance. Each row has a
 * print button that starts CetakTransaksi with the entry's date and destination. The button is
 * hidden when the list holds a single entry whose destination is "Not Found", and shown in every
 * other case.
 */
package com.dev.mywallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dev.mywallet.CetakTransaksi;
import com.dev.mywallet.HistoryTrxActivity;
import com.dev.mywallet.R;

import java.util.ArrayList;

public class HistoryTransaksiAdapter extends RecyclerView.Adapter {

    ArrayList<HistoryTrxActivity.Transaksi> userList;
    private Context mContext;

    public HistoryTransaksiAdapter(Context context , ArrayList<HistoryTrxActivity.Transaksi> userList){
        mContext = context;
        this.userList = userList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Keeping the parent's context means the print Intent starts from the RecyclerView's
        // context, not the one given to the constructor.
        mContext = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.single_user_view,viewGroup,false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final UserViewHolder holder = (UserViewHolder) viewHolder;
        // All eight fields are written on every bind, so a recycled row keeps nothing from the
        // entry it showed before.
        holder.tvProduk.setText(userList.get(i).Kode);
        holder.tvStatus.setText(userList.get(i).sStatus);
        holder.tvTujuan.setText(userList.get(i).sTujuan);
        holder.tvSN.setText(userList.get(i).sn);
        holder.tvCreatedDate.setText(userList.get(i).userCreatedDate);
        holder.tvSaldoAwal.setText(userList.get(i).saldoAwal);
        holder.tvHarga.setText(userList.get(i).harga);
        holder.tvSaldoAkhir.setText(userList.get(i).saldoAkhir);

        // A single "Not Found" row is a placeholder with nothing to print. The else branch is
        // needed because holders are recycled and a hidden button would otherwise stay hidden.
        if(getItemCount()==1 && userList.get(i).sTujuan.equals("Not Found")){
            // Example: in a list of two entries where one destination is "Not Found", both rows
            // still show the button, because the count is not 1.
            holder.btnPrint.setVisibility(View.GONE);
        }else{
            holder.btnPrint.setVisibility(View.VISIBLE);
        }

        // The entry is looked up when the button is clicked, using the holder's current adapter
        // position rather than the index i from this bind.
        holder.btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CetakTransaksi.class);
                // Only the date and destination are sent, under the keys "tanggal" and "tujuan".
                // No other field of the entry reaches CetakTransaksi.
                intent.putExtra("tanggal",userList.get(holder.getAdapterPosition()).userCreatedDate);
                intent.putExtra("tujuan",userList.get(holder.getAdapterPosition()).sTujuan);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView tvProduk;
        private TextView tvTujuan;
        private TextView tvStatus;
        private TextView tvSN;
        private TextView tvCreatedDate;
        private TextView tvSaldoAwal;
        private TextView tvHarga;
        private TextView tvSaldoAkhir;
        private Button btnPrint;

        public UserViewHolder(View view)
        {
            super(view);

            tvProduk = (TextView) view.findViewById(R.id.ivProduk);
            tvTujuan = (TextView) view.findViewById(R.id.tvTujuan);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvSN = (TextView) view.findViewById(R.id.tvSN);
            tvCreatedDate = (TextView) view.findViewById(R.id.tvCreatedDate);
            tvSaldoAwal = (TextView) view.findViewById(R.id.tvSaldoAwal);
            tvHarga = (TextView) view.findViewById(R.id.tvHarga);
            tvSaldoAkhir = (TextView) view.findViewById(R.id.tvSaldoAkhir);
            btnPrint = (Button) view.findViewById(R.id.buttonOptions);

        }
    }
}
