/*
 * Renders ChatMessage items as chat bubbles and picks a layout for each row by checking whether
 * the message's username equals the userId given to the constructor. getItemViewType returns 100
 * for the user's own messages and 101 for everyone else, and onCreateViewHolder inflates the
 * matching layout. Both layouts share one ViewHolder with message and timestamp views.
 * onBindViewHolder labels each bubble with the sender and a time from getTimeStamp, which drops
 * the day and month when the message's date equals the static today value.
 */
package com.dev.mywallet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.mywallet.R;
import com.dev.mywallet.model.ChatMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "ChatThreadAdapter";
    /**
     * View type for the current user's messages. Every other sender gets SELF + 1.
     */
    private int SELF = 100;
    /**
     * Today's date as "yyyy-MM-dd", set by the constructor.
     */
    private static String today;

    private Context mContext;
    private List<ChatMessage> messageArrayList;
    private String userId;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView message, timestamp;
        public ViewHolder(View view) {
            super(view);
            message = (TextView) itemView.findViewById(R.id.message);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        }
    }


    public ChatThreadAdapter(Context mContext, List<ChatMessage> messageArrayList, String userId) {
        this.mContext = mContext;
        this.messageArrayList = messageArrayList;
        this.userId = userId;
        Calendar cal = Calendar.getInstance();
        // This writes to a static field, so each new adapter resets the day that getTimeStamp
        // compares against for every caller.
        today = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        // view type is to identify where to render the chat message
        // left or right
        if (viewType == SELF) {
            // self message
            System.out.println("self message");
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_self, parent, false);
        } else {
            // others message
            System.out.println("others message");
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_other, parent, false);
        }

        return new ViewHolder(itemView);
    }
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messageArrayList.get(position);
        System.out.println("userIduserId:"+userId);
        System.out.println("message.getUsername():"+message.getUsername());
        // The match is exact and case-sensitive, so a username that differs only in case counts as
        // another sender.
        if (message.getUsername().equals(userId)) {
            return SELF;
        }else{
            return SELF + 1;
        }


    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messageArrayList.get(position);

        ViewHolder vh = (ViewHolder) holder;
        vh.message.setText(message.getMessage());

        // Displaying the time stamp in formatted manner
        // eg: 27 Jan, 10:15 AM
        String time=getTimeStamp(message.getCreatedAt());
        // An unparseable createdAt makes getTimeStamp return empty, leaving just the name followed
        // by a comma and a space.
        String value = message.getUsername()+", "+time;
        vh.timestamp.setText(value);
    }
    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }
    /**
     * Input must match "yyyy-MM-dd HH:mm:ss"; unparseable input returns "".
     */
    public static String getTimeStamp(String dateStr) {

        String timestamp = "";

        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = sdfInput.parse(dateStr);
            String localtoday = new SimpleDateFormat("yyyy-MM-dd").format(date);
            SimpleDateFormat sdfOutput;

            // The comparison is by day string, so a message from the same calendar day gets "hh:mm
            // a" and a message from any other day also gets the day and abbreviated month. Both
            // forms use a 12-hour clock with an AM/PM marker.
            if(localtoday.equals(today))
                sdfOutput =  new SimpleDateFormat("hh:mm a");
            else
                sdfOutput =  new SimpleDateFormat("dd LLL, hh:mm a");

            timestamp = sdfOutput.format(date);

        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and the empty initial value is
            // returned.
            e.printStackTrace();
        }

        return timestamp;
    }
}
