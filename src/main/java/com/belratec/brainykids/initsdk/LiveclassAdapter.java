/*
 * Binds a list of Liveclass entries to rows of the liveclass_cell layout, showing title, subject,
 * times and status under a fixed header image. Tapping a row reads the entry at that row's current
 * position and opens ZoomActivity, passing the meeting number and password as extras. The list is
 * held by reference, so the caller's later changes to it show up once the adapter is notified.
 */
package com.belratec.brainykids.initsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.belratec.brainykids.R;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveclassAdapter extends RecyclerView.Adapter<LiveclassAdapter.ViewHolder> implements Serializable {

    private static final String TAG = "LiveAdapter";
    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument; the caller's list object is used
     * directly.
     */
    private ArrayList<Liveclass> mLiveclass = new ArrayList<>();
    /**
     * Reassigned in every onCreateViewHolder call, so it only ever refers to the card of the most
     * recently created row.
     */
    private MaterialCardView liveCardViewList;

    public LiveclassAdapter(final Context context, final ArrayList<Liveclass> mLiveclass) {
        this.mLiveclass = mLiveclass;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.liveclass_cell, parent, false);

        liveCardViewList = view.findViewById(R.id.liveCardView);

        final ViewHolder holder = new ViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read when the tap happens, so the row is looked up by its
                // current place in the list.
                // A row being removed or not yet laid out has no position and is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Liveclass liveclass = mLiveclass.get(holder.getAdapterPosition());

                // FLAG_ACTIVITY_NEW_TASK is needed because LiveclassActivity passes the
                // application context, and starting an activity from a non-activity context
                // requires a new task.
                mContext.startActivity(new Intent(mContext, ZoomActivity.class)
                        .putExtra("meetingNo", liveclass.getZoom_id())
                        .putExtra("meetingPassword", liveclass.getPassword())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Liveclass liveclass = mLiveclass.get(position);
        // Every row loads the same remote image as a bitmap, with Glide's request tied to the
        // adapter's context.
        Glide.with(mContext)
                .asBitmap()
                .load("https://bizbehindsports.com/wp-content/uploads/2020/04/Live-Video-Beats-VOD-Hands-Down-in-Per-Play-Viewing-Time.jpg")
                .into(holder.image);
        // Concatenating with an empty string turns each value into text, so a null field shows as
        // "null" instead of failing.
        holder.liveTitle.setText("" + liveclass.getTitle());
        holder.liveSubject.setText("" +liveclass.getSubject());
        holder.liveFrom.setText("" +liveclass.getFromTime());
        holder.liveTo.setText("" +liveclass.getToTime());
        holder.liveStatus.setText("" +liveclass.getStatus());
    }

    /**
     * Picks a color by 1-based position in a cycle of three. Position 0 becomes 1, and since
     * (1-2)%3 is -1 in Java, it gets the last color. Position 1 becomes 2 and gets the second
     * color. Position 2 becomes 3 and gets the first. It paints liveCardViewList, not a card
     * passed in.
     */
    private void applyLiveCardViewBackgroundColor(int position) {

        position++;

        if (position % 3 == 0) {
            liveCardViewList.setCardBackgroundColor(Color.parseColor("#29D0A8"));
        } else if ((position - 2) % 3 == 0) {
            liveCardViewList.setCardBackgroundColor(Color.parseColor("#F65053"));
        } else {
            liveCardViewList.setCardBackgroundColor(Color.parseColor("#594CF5"));
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so it follows whatever that list holds now.
        return mLiveclass.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView liveTitle;
        ImageView goToLiveWiseCourseList;
        TextView liveSubject;
        TextView liveFrom;
        TextView liveTo;
        TextView liveStatus;

        public ViewHolder(final View view) {
            super(view);

            image = view.findViewById(R.id.liveImageView);
            liveTitle = view.findViewById(R.id.liveTitle);
            goToLiveWiseCourseList = view.findViewById(R.id.goToLiveclass);
            liveSubject = view.findViewById(R.id.liveSubject);
            liveFrom = view.findViewById(R.id.liveFrom);
            liveTo = view.findViewById(R.id.liveTo);
            liveStatus = view.findViewById(R.id.liveStatus);
        }
    }
}
