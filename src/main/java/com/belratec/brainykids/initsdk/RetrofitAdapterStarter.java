/*
 * Displays ModelRecycler entries in liveclass_list_item rows, with one TextView per field,
 * including meeting ID, meeting number and password. Each row's click listener first checks for an
 * active network. When offline it shows a toast; otherwise it starts ZoomMeetingStart with the
 * meeting ID, title and times. Those extras are read back from the row's TextViews, so they
 * reflect whatever was last bound to that row.
 */
package com.belratec.brainykids.initsdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.R;

import java.util.ArrayList;

public class RetrofitAdapterStarter extends RecyclerView.Adapter<RetrofitAdapterStarter.MyViewHolder> {
    /**
     * Created once from the constructor's context and reused to inflate every row.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, so the size and contents always come from the caller's list.
     */
    private ArrayList<ModelRecycler> dataModelArrayList;
    Context cntx;
    public RetrofitAdapterStarter(Context ctx, ArrayList<ModelRecycler> dataModelArrayList){

        inflater = LayoutInflater.from(ctx);
        this.dataModelArrayList = dataModelArrayList;
        this.cntx = ctx;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.liveclass_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.liveMeetingID.setText(dataModelArrayList.get(position).getMeeting_id());
        holder.liveZoomID.setText(dataModelArrayList.get(position).getZoom_id());
        holder.livePassoword.setText(dataModelArrayList.get(position).getPassword());
        holder.liveTitle.setText(dataModelArrayList.get(position).getTitle());
        // Only subject is turned into a String by concatenation before display; the other getters'
        // values go to setText unchanged.
        holder.liveSubject.setText("" + dataModelArrayList.get(position).getSubject());
        holder.liveFrom.setText(dataModelArrayList.get(position).getFromTime());
        holder.liveTo.setText(dataModelArrayList.get(position).getToTime());
        holder.liveStatus.setText(dataModelArrayList.get(position).getStatus());
    }


    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }


    /**
     * An inner, non-static class, so its click listener can reach the adapter's cntx.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView liveMeetingID, liveZoomID, livePassoword, liveTitle, liveSubject, liveFrom, liveTo, liveStatus;




        public MyViewHolder(final View itemView) {
            super(itemView);
            liveMeetingID = itemView.findViewById(R.id.liveMeetingID);
            liveZoomID = itemView.findViewById(R.id.liveZoomID);
            livePassoword = itemView.findViewById(R.id.livePassoword);
            liveTitle = itemView.findViewById(R.id.liveTitle);
            liveSubject = itemView.findViewById(R.id.liveSubject);
            liveFrom = itemView.findViewById(R.id.liveFrom);
            liveTo = itemView.findViewById(R.id.liveTo);
            liveStatus =itemView.findViewById(R.id.liveStatus);



            // Set once per holder rather than on each bind, which is why it reads values from the
            // views instead of from a list position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        // A null active network, or one that is neither connected nor connecting,
                        // counts as offline.
                        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                         if(!isConnected){
                        Toast.makeText(cntx, "Please connect to Network", Toast.LENGTH_SHORT).show();
                             }
                        else {
                            // Only four values are passed on (meeting ID, title, start and end),
                            // each taken from the text currently shown in the row.
                            Intent intent = new Intent(view.getContext(), ZoomMeetingStart.class);
                            intent.putExtra("liveMeetingID", liveMeetingID.getText().toString());
                            intent.putExtra("liveTitle", liveTitle.getText().toString());
                            intent.putExtra("liveFrom", liveFrom.getText().toString());
                            intent.putExtra("liveTo", liveTo.getText().toString());
                            // Starts the screen in a new task, which also lets the launch succeed
                            // from a non-activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any exception from the check or the launch is printed and swallowed, so
                        // a failed tap leaves the screen unchanged.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
