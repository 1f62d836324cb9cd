/*
 * Binds each Item to a plan card in the premium picker. The activity wraps this adapter in an
 * InfiniteScrollAdapter and passes in its own data list, so getItemCount follows that list as it
 * grows. Each bind sets the plain border, and the activity then draws the highlight border on the
 * centred card.
 */
package com.belratec.brainykids.premium;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.R;

import java.util.List;

public class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.ViewHolder> {

    private List<Item> data;
    /**
     * Taken from the parent in onCreateViewHolder. onBindViewHolder uses it for resources, and
     * RecyclerView always creates a holder before binding it.
     */
    private Context mContext;

    public PremiumAdapter(List<Item> data) {
        this.data = data;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public PremiumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        mContext = parent.getContext();
        View view = inflater.inflate(R.layout.item_premium_card, parent, false);
        return new PremiumAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PremiumAdapter.ViewHolder holder, int position) {
        // Holders are not reused, so each bind starts from a freshly inflated card and only needs
        // to change what differs from the layout's defaults.
        holder.setIsRecyclable(false);
        try {
            // Only the exact string "on" marks the most popular plan. A null popular value throws
            // here and is just logged, leaving the card's layout defaults in place.
            if (data.get(position).getPopular().equals("on")) {
                holder.iv_tick.setVisibility(View.VISIBLE);
                holder.popular.setText("MOST POPULAR");
            }
            else {
                holder.popular.setVisibility(View.INVISIBLE);
                holder.iv_tick.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("popular exception", e.toString());
        }
        holder.name.setText(data.get(position).getName());
        holder.save.setText(data.get(position).getSave());
        holder.monthly.setText("₹ "+ data.get(position).getMonthly() +"/mo");
        // Every bound card starts with the plain border. The highlight is applied afterwards by
        // the activity's onCurrentItemChanged.
        holder.itemView.findViewById(R.id.ll_plan).setBackground(mContext.getResources().getDrawable(R.drawable.plan_border1));
    }

    @Override
    public int getItemCount() { return data.size(); }

    /**
     * Looks up the card's views once per inflated card, so binding only sets their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView id, popular, name, save, monthly, total, valid_days, duration;
        private LinearLayout ll_plan;
        ImageView iv_tick;
        public ViewHolder(final View itemView) {
            super(itemView);
            popular = itemView.findViewById(R.id.plan_type);
            name = itemView.findViewById(R.id.plan_name);
            save = itemView.findViewById(R.id.plan_save);
            monthly = itemView.findViewById(R.id.plan_monthly);
            ll_plan = itemView.findViewById(R.id.ll_plan);
            iv_tick = itemView.findViewById(R.id.iv_tick);
        }
    }
}
