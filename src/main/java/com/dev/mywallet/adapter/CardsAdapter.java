/*
 * Shows an array of strings as clickable cards in a RecyclerView and remembers one selected row.
 * Tapping a card stores its position in row_index, asks for every row to be rebound so only that
 * card gets the highlight colors, and then passes the tap to the CustomItemClickListener. The
 * selected text is copied into StrSelect while the highlighted row is being bound. notifyData
 * swaps the array and clears both the position and the text.
 */
package com.dev.mywallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.mywallet.R;
import com.dev.mywallet.inter.CustomItemClickListener;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder> {
    /**
     * Text of the highlighted row. It stays null until a selected row has been bound, and
     * notifyData resets it.
     */
    private String StrSelect;
    private String[] mData = new String[0];
    private LayoutInflater mInflater;
    private CustomItemClickListener ClickListener;

    /**
     * Position of the highlighted card. -1 matches no position, so no card is highlighted.
     */
    private int row_index=-1;

    // data is passed into the constructor
    public CardsAdapter(Context context, String[] data, CustomItemClickListener itemClickListener) {
        mInflater = LayoutInflater.from(context);
        mData=data;
        ClickListener=itemClickListener;
    }
    public void notifyData(String[] myList) {
        mData = myList;
        // Clearing the position before rebinding stops an old index from highlighting, or reading
        // past the end of, the new array.
        row_index =-1;
        StrSelect = null;
        notifyDataSetChanged();
    }
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_card_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("masuk onClick");
            }
        });
        return viewHolder;
    }
    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.myTextView.setText(mData[position]);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // per-row click logic here
                row_index = position;
                notifyDataSetChanged();
                // The rebind runs at the next layout pass, so a listener that calls getStrSelect
                // inside onItemClick may still get the earlier selection.
                ClickListener.onItemClick(v, position);
            }
        });
        // Both branches set both colors because holders are recycled. Without the else branch, a
        // card that was highlighted would keep its colors when reused for another row.
        if (row_index == position) {
            holder.cardView.setBackgroundColor(Color.parseColor("#567845"));
            holder.myTextView.setTextColor(Color.parseColor("#ffffff"));
            // Example: after a tap on row 2, rebinding row 2 sets StrSelect to mData[2], which
            // getStrSelect then returns.
            StrSelect=mData[position];
        } else {
            holder.cardView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.myTextView.setTextColor(Color.parseColor("#000000"));
        }
    }
    public String getStrSelect(){
        return StrSelect;
    }
    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }
    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        String label;
        TextView myTextView;
        CardView cardView;
        ViewHolder(View itemView) {
            super(itemView);
            myTextView = (TextView) itemView.findViewById(R.id.content);
            cardView = (CardView) itemView.findViewById(R.id.idcard);
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData[id];
    }

}
