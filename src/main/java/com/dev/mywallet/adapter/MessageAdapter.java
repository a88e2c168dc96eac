/*
 * Displays inbox messages as rows with a sender name, a message preview and a date, taken from a
 * MessageInbox list the adapter holds by reference. onBindViewHolder shortens long texts before
 * showing them, so a long message never appears in full in its row.
 */
package com.dev.mywallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.mywallet.R;
import com.dev.mywallet.model.MessageInbox;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    private List<MessageInbox> messagesList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, pesan, tanggal;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            // The preview and the date go into the views whose ids are genre and year in
            // message_list_row.
            pesan = (TextView) view.findViewById(R.id.genre);
            tanggal = (TextView) view.findViewById(R.id.year);
        }
    }


    public MessageAdapter(List<MessageInbox> messages) {
        this.messagesList = messages;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MessageInbox message = messagesList.get(position);
        holder.title.setText(message.getNama());
        String text = "";
        // Texts of 100 characters or more show their first 100 plus "...".
        if(message.getMessage().length()>=100){
            // Example: a 150-character message shows characters 0 to 99 plus "...", 103 characters
            // in all. A message of exactly 100 characters also gets the suffix, and a 99-character
            // message is shown unchanged.
            text = message.getMessage().substring(0,100)+"...";
        }else{
            text = message.getMessage();
        }
        holder.pesan.setText(text);
        holder.tanggal.setText(message.getTanggal());
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

}
