/*
 * Shows notification messages as rows with a coloured letter tile, title, type and creation time.
 * Which rows look selected comes from a list of message ids owned by the caller. The adapter only
 * reads that list, and clicks and long clicks are passed to the caller's listener, which decides
 * selection. filter rebuilds the shown list from the unfiltered list and refreshes the whole view.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.model.Office;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyNotificheRecyclerViewAdapter extends RecyclerView.Adapter<MyNotificheRecyclerViewAdapter.ViewHolder> {

    private ArrayList<NotificationMessage> mDataset;
    /**
     * Source list for filter; the shown list is refilled from it on every query.
     */
    private final ArrayList<NotificationMessage> messages_unfiltered;
    private Context context;

    private Office sede;
    private final ListItemClickListener mOnClickListener;

    private ArrayList preferite;
    /**
     * Message ids that are currently selected; binding checks each row's id against it.
     */
    private ArrayList id_selected;

    /**
     * Callbacks get the message plus the views they may restyle; select returns whether the long
     * click is consumed.
     */
    public interface ListItemClickListener {
        void onItemClick(NotificationMessage item, TextView view, View view_text);

        boolean select(NotificationMessage msg, TextView view_letter, View view_text);
    }

    public MyNotificheRecyclerViewAdapter(Context c, ArrayList<NotificationMessage> myDataset, ArrayList<NotificationMessage> unfiltered, ListItemClickListener listener, ArrayList id_selected) {
        mDataset = myDataset;
        mOnClickListener = listener;
        this.messages_unfiltered = unfiltered;
        this.id_selected = id_selected;
        context = c;
    }

    @Override
    public MyNotificheRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_cell, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final NotificationMessage message = mDataset.get(position);
        viewHolder.first.setText(message.getTitle());

        viewHolder.second.setText(message.getType());
        Date date = message.getCreationDate();
        SimpleDateFormat sdf;
        // Messages created today show hour and minute; older ones show day and short month.
        if (DateUtils.isToday(date.getTime())) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("dd MMM");
        }

        String creationDate = sdf.format(date.getTime());
        viewHolder.third.setText(creationDate);

        // A selected row shows a check mark instead of the letter and a gray background.
        if (id_selected.contains(message.getMessageId())) {
            //DEVO SELEZIONARE QUESTA NOTIFICA
            Drawable check = context.getResources().getDrawable(R.drawable.round_check_circle_black_48);
            viewHolder.left.setBackground(check);
            viewHolder.left.setText("");
            viewHolder.view.setBackgroundColor(Color.GRAY);

        } else {
            // The letter tile's drawable is cast to a gradient so its fill can take the colour
            // picked from the message type.
            viewHolder.left.setBackground(context.getResources().getDrawable(R.drawable.letter_background));
            ((GradientDrawable) (viewHolder.left.getBackground())).setColor(pickColor(message.getType()));

            // The tile letter is the first character of the type, upper-cased.
            viewHolder.left.setText(message.getType().toUpperCase().substring(0, 1));
            viewHolder.view.setBackground(null);

        }


        // Unread messages show title and time in bold; read ones are reset to normal, since rows
        // are recycled.
        if (!message.isRead()) {
            viewHolder.third.setTypeface(null, Typeface.BOLD);
            viewHolder.first.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.third.setTypeface(null, Typeface.NORMAL);
            viewHolder.first.setTypeface(null, Typeface.NORMAL);
        }

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickListener.onItemClick(message, viewHolder.first, viewHolder.view);
            }
        });

        // The long-click result is whatever select returns, so the listener decides if the event
        // is consumed.
        viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                return mOnClickListener.select(message, viewHolder.left, viewHolder.view);
            }
        });

        // Tapping the letter tile also toggles selection, but the result of select is ignored
        // here.
        viewHolder.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mOnClickListener.select(message, viewHolder.left, viewHolder.view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * An empty query restores every message. Any other query keeps messages whose title or type
     * contains it, ignoring case; for example "esam" matches the type "Esami".
     */
    public void filter(String newText) {

        if (newText.isEmpty()) {
            mDataset.clear();
            mDataset.addAll(messages_unfiltered);

        } else {
            newText = newText.toLowerCase();
            mDataset.clear();
            for (NotificationMessage msg : messages_unfiltered) {
                if (msg.getTitle().toLowerCase().contains(newText) || (msg.getType().toLowerCase().contains(newText)))
                    mDataset.add(msg);

            }
        }
        // The whole list is redrawn because the contents may have changed at any position.
        notifyDataSetChanged();
    }

    /**
     * Maps a type string to one of the first eight colours in the tile array, so equal types
     * always get the same colour.
     */
    public int pickColor(String identifier) {
        final TypedArray materialColors = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        // For example "A" has hash 65, and 65 % 8 is 1, so it takes the colour at position 1.
        final int position = (int) (Math.abs(identifier.hashCode()) % 8);
        try {
            return materialColors.getColor(position, Color.BLACK);
        } finally {
            // Recycling in finally returns the typed array even if reading the colour throws.
            materialColors.recycle();
        }
    }

    /**
     * Holds the row's views; the row itself is used as the click target for the whole cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView first;
        public TextView second;
        public TextView third;
        public TextView left;
        public ImageView rigth;
        public View view;

        public ViewHolder(View v) {

            super(v);
            first = v.findViewById(R.id.textView6);
            second = v.findViewById(R.id.textView7);
            third = v.findViewById(R.id.textView5);
            left = v.findViewById(R.id.textView4);
            view = v.findViewById(R.id.view);
        }

    }

}
