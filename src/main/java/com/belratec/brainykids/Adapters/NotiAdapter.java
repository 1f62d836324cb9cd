/*
 * Binds a list of Noti items to noti_list_cell rows by putting each item's id, title and
 * description into three text views; it keeps no other state and handles no taps.
 */
package com.belratec.brainykids.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.Models.Noti;
import com.belratec.brainykids.R;

import java.io.Serializable;
import java.util.ArrayList;

public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.ViewHolder> implements Serializable {
    private static final String TAG = "NotiAdapter";

    /**
     * The constructor replaces this empty list with its argument, which the adapter then keeps and
     * reads directly.
     */
    private ArrayList<Noti> mNoti = new ArrayList<Noti>();
    private Context mContext;

    public NotiAdapter(Context context, ArrayList<Noti> noti) {
        mNoti = noti;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.noti_list_cell, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Every bind overwrites all three texts, so recycled rows carry nothing over from earlier
        // items.
        Noti currentNoti = mNoti.get(position);
        holder.id.setText(currentNoti.getId());
        holder.title.setText(currentNoti.getTitle());
        holder.description.setText(currentNoti.getDescription());

    }

    @Override
    public int getItemCount() {
        return mNoti.size();
    }

    /**
     * Caches the three text views so that binding does not search the row layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView id;
        TextView title, description;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.id);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);

        }
    }
}
