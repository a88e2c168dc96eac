/*
 * Lists Harga records as product rows and handles two actions on each row. Tapping a row opens
 * HargaJualActivity for that record. Tapping the delete button removes the record from the
 * database through DBHandler and from userList, then redraws the list. Both handlers find the
 * record by the holder's adapter position at click time, not by the index it was bound with, so
 * they act on the row shown after earlier removals.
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

import com.dev.mywallet.HargaJualActivity;
import com.dev.mywallet.R;
import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.model.Harga;

import java.util.ArrayList;
import java.util.List;

public class HargaCustomAdapter extends RecyclerView.Adapter {

    ArrayList<Harga> userList;
    private Context mContext;

    public HargaCustomAdapter(Context context , ArrayList<Harga> userList){
        mContext = context;
        this.userList = userList;
        System.out.println("masuk HargaCustomAdapter");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent's context replaces the constructor's, so later startActivity and DBHandler
        // calls use the RecyclerView's context.
        mContext = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.single_produk_view,viewGroup,false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final UserViewHolder holder = (UserViewHolder) viewHolder;
        holder.tvProduk.setText(userList.get(i).getName());
        holder.tvNamaOp.setText(userList.get(i).getProvider());
        holder.tvNominal.setText(userList.get(i).getNominal());
        holder.tvHarga.setText(userList.get(i).getHarga());

        // The listener is set again on every bind, so a recycled row never opens the record it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row without a position is ignored rather than used to index the list with -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Harga harga = userList.get(holder.getAdapterPosition());
                // The extras carry the record's id, its nominal, and its name under the key
                // "title", all read from the record at the current position.
                mContext.startActivity(new Intent(mContext, HargaJualActivity.class)
                        .putExtra("id", harga.getId()).putExtra("nominal", harga.getNominal()).putExtra("title", harga.getName()));
            }
        });

        holder.btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the list is laid out again after a removal the row has no position
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                System.out.println("masuk holder.getAdapterPosition():"+holder.getAdapterPosition());
                DBHandler db = new DBHandler(mContext);
                System.out.println("masuk userList.get(holder.getAdapterPosition()).getId()="+userList.get(holder.getAdapterPosition()).getId());
                // The database row is chosen by the record's id and deleted before the list entry
                // is removed at the same position.
                db.deleteHarga(userList.get(holder.getAdapterPosition()).getId());
                userList.remove(holder.getAdapterPosition());
                // A full refresh rebinds every row after the removal, so the positions of the
                // remaining rows shift down.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView tvProduk;
        private TextView tvNominal;
        private TextView tvNamaOp;
        private TextView tvHarga;
        private Button btnHapus;

        public UserViewHolder(View view)
        {
            super(view);
            System.out.println("masuk UserViewHolder");
            tvProduk = (TextView) view.findViewById(R.id.ivProduk);
            tvNominal = (TextView) view.findViewById(R.id.tvNominal);
            tvNamaOp = (TextView) view.findViewById(R.id.tvOperator);
            tvHarga = (TextView) view.findViewById(R.id.tvHargaJual);
            btnHapus = (Button) view.findViewById(R.id.buttonOptions);
        }
    }

    /**
     * The list is cleared and refilled in place, so the caller's list from the constructor changes
     * too.
     */
    public void refreshEvents(List<Harga> users) {
        this.userList.clear();
        this.userList.addAll(users);
        this.notifyDataSetChanged();
    }
}
