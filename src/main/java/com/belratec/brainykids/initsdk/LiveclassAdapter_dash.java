/*
 * Same row binding as LiveclassAdapter, but each Liveclass is inflated into the
 * liveclass_cell_dash layout. Each row shows title, subject, start, end and status with one fixed
 * image. A tap looks up the entry at the row's current adapter position and starts ZoomActivity,
 * passing that entry's meeting number and password. The adapter keeps the caller's list itself
 * rather than a copy.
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

public class LiveclassAdapter_dash extends RecyclerView.Adapter<LiveclassAdapter_dash.ViewHolder> implements Serializable {

    private static final String TAG = "LiveAdapter";
    private Context mContext;
    /**
     * Overwritten by the constructor, so this initial list is never the one displayed.
     */
    private ArrayList<Liveclass> mLiveclass = new ArrayList<>();
    /**
     * Each new row's card replaces the previous one here, leaving only the last created card
     * reachable.
     */
    private MaterialCardView liveCardViewList;

    public LiveclassAdapter_dash(final Context context, final ArrayList<Liveclass> mLiveclass) {
        this.mLiveclass = mLiveclass;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.liveclass_cell_dash, parent, false);

        liveCardViewList = view.findViewById(R.id.liveCardView);

        final ViewHolder holder = new ViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tapped row is looked up from the holder's position at the time of the tap.
                // A row being removed or not yet laid out has no position and is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Liveclass liveclass = mLiveclass.get(holder.getAdapterPosition());

                // The context given to this adapter need not be an activity; launching from a
                // non-activity context is only allowed with FLAG_ACTIVITY_NEW_TASK.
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
        // The image is the same for every entry; only the text fields below differ between rows.
        Glide.with(mContext)
                .asBitmap()
                .load("https://bizbehindsports.com/wp-content/uploads/2020/04/Live-Video-Beats-VOD-Hands-Down-in-Per-Play-Viewing-Time.jpg")
                .into(holder.image);
        // The empty-string prefix forces a String, so values of any type, and null, are shown as
        // text.
        holder.liveTitle.setText("" + liveclass.getTitle());
        holder.liveSubject.setText("" +liveclass.getSubject());
        holder.liveFrom.setText("" +liveclass.getFromTime());
        holder.liveTo.setText("" +liveclass.getToTime());
        holder.liveStatus.setText("" +liveclass.getStatus());
    }

    /**
     * Position is shifted to count from 1, then tested modulo 3. Index 2 gives 3 and the first
     * color; index 1 gives 2, where (2-2)%3 is 0, so the second color. Index 0 gives 1, where
     * (1-2)%3 is -1 in Java, so the third color.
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
        // Row count comes straight from the shared list on every call.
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
