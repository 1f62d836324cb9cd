/*
 * Shows a list of lessons as RecyclerView rows, each with a serial number, title, type or duration
 * label, completion checkbox and thumbnail, and passes taps to an OnLessonClickListener supplied
 * by the host. Scheduled lessons (schedule status 1) are dimmed and made unclickable. Lessons
 * whose free flag is "off" are dimmed, badged and send taps to PaymentActivity with the lesson id
 * and title. A stored "u_type" preference decides whether a row shows the completion checkbox or a
 * delete icon. A confirmed delete sends the lesson id and token through Retrofit and, on a
 * non-empty reply, calls the host's refresh_list callback.
 */
package com.belratec.brainykids.Adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;
import com.belratec.brainykids.Activities.LessonActivity;
import com.belratec.brainykids.JSONSchemas.LessonSchema;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.payment.PaymentActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LessonAdapter_video extends RecyclerView.Adapter<LessonAdapter_video.ViewHolder> {
   private static final String TAG = "LessonAdapter";
   /**
    * Rows are read from this list on every bind and count, so changes to it appear only after the
    * rows are rebound.
    */
   private List<LessonSchema> mLesson;
   private Context mContext;
   private OnLessonClickListener mOnLessonClickListener;
    /**
     * While true, each bind also checks the row for being scheduled or locked; the first bound row
     * that is neither goes to onLessonClick as though it were tapped, and the flag then stays
     * false for the rest of this adapter's life.
     */
    boolean isFirstLesson ;
    /**
     * Host callback run after a successful delete so that the list can be reloaded.
     */
    LessonActivity.refresh_list refresh_list_items;
    /**
     * Number shown for position 0; with 1, the rows at positions 0, 1 and 2 show 1, 2 and 3.
     */
    private int lessonCounter = 0;


   /**
    * Keeps references to the given list and callbacks; nothing is loaded here.
    */
   public LessonAdapter_video(Context context, List<LessonSchema> lessonSchema_video, OnLessonClickListener onLessonClickListener, boolean isFirstLesson, int lessonCounter, LessonActivity.refresh_list refresh_list_items) {
        mLesson = lessonSchema_video;
        mContext = context;
        mOnLessonClickListener = onLessonClickListener;
        this.isFirstLesson = isFirstLesson;
        this.lessonCounter = lessonCounter;
        this.refresh_list_items = refresh_list_items;
   }


   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lesson_cell_video_plus, parent, false);
        ViewHolder holder = new ViewHolder(view, mOnLessonClickListener);
        return holder;
   }

   @SuppressLint("SetTextI18n")
   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {

        final LessonSchema currentLesson = mLesson.get(position);
        // A recycled row starts from the plain look and tap; the scheduled and locked rules below
        // change them again.
        holder.mcv_item.setAlpha(1f);
        holder.mcv_schedule.setVisibility(View.GONE);
        holder.premium.setVisibility(View.GONE);
        holder.mLessonCompletionCheckbox.setEnabled(true);
        holder.itemView.setClickable(true);
        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the holder is bound, so
                // the lesson picked matches the row's current place in the list.
                mOnLessonClickListener.onLessonClick(mLesson.get(holder.getAdapterPosition()), holder);
            }
        });
        // serial number is the starting counter plus the item position
        holder.mLessonSerialNumber.setText(Integer.toString(lessonCounter + position));

        if (isFirstLesson){
            try {

                Log.e("getTitle-->", currentLesson.getTitle()+"");
                Log.e("getSchedule_status-->", currentLesson.getSchedule_status()+"");

                // Scheduled is checked first, so a lesson that is both scheduled and locked gets
                // the schedule look here, while the later free check still adds the lock badge.
                if (currentLesson.getSchedule_status()== 1){
                    holder.mcv_schedule.setVisibility(View.VISIBLE);
                    holder.mcv_item.setAlpha(0.80f);
                    holder.tv_schedule_date.setText(currentLesson.getSchedule_date());
                    holder.itemView.setClickable(false);
                    holder.itemView.setFocusable(false);
                    holder.mLessonCompletionCheckbox.setEnabled(false);
                }
                else if (currentLesson.getFree().equals("off")){
                    holder.mcv_item.setAlpha(0.80f);
                    holder.premium.setVisibility(View.VISIBLE);
                    holder.mLessonCompletionCheckbox.setEnabled(false);

                    // Replaces the plain click listener set above, so tapping a locked
                    // lesson opens the payment screen instead of the lesson.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(mContext, PaymentActivity.class);

                            intent.putExtra("videoID", currentLesson.getId()+"");
                            intent.putExtra("videoTitle", currentLesson.getTitle()+"");

                            Log.e("videoID from-->", currentLesson.getId()+"");
                            Log.e("videoTitle from-->", currentLesson.getTitle()+"");

                            // start your next activity
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // NEW_TASK lets the payment screen start even when mContext is not an
                            // Activity, since Android refuses to start an activity from such a
                            // context without it.
                            mContext.startActivity(intent);

                        }
                    });
                }
                else {
                    // Neither scheduled nor locked, so this row is opened through the listener
                    // during binding; clearing the flag stops later binds from doing it again.
                    mOnLessonClickListener.onLessonClick(mLesson.get(holder.getAdapterPosition()), holder);
                    isFirstLesson = false;
                }
            }catch (Exception e){
                // An exception here, such as one from a null free flag, ends the check early and
                // leaves isFirstLesson set.
                Log.e("Exception", e.toString());
            }
        }


        holder.mLessonTItle.setText(currentLesson.getTitle());


        // Label by lesson type: "other" shows an attachment label, or an image label when its
        // attachment type is "img"; "quiz" shows a test label; "img" shows plain "Image"; any
        // other type shows the duration text.
        if (currentLesson.getLessonType().equals("other")){
           holder.mLessonDuration.setText("\ud83d\udcce Attachment");
            Log.e("type-->", currentLesson.getAttachmentType());
           if (currentLesson.getAttachmentType().equals("img")){
               holder.mLessonDuration.setText("\ud83d\udcce Image");
           }
        }else  if (currentLesson.getLessonType().equals("quiz")){
            holder.mLessonDuration.setText("\ud83d\udcdd Test");
        }else if (currentLesson.getLessonType().equals("img")){
            holder.mLessonDuration.setText("Image");
        }else {
            holder.mLessonDuration.setText(currentLesson.getDuration());
        }

        // Set both ways because a recycled holder keeps the checked state of the row it showed
        // before.
        if (currentLesson.getIsCompleted() == 1) {
            holder.mLessonCompletionCheckbox.setChecked(true);
        } else {
            holder.mLessonCompletionCheckbox.setChecked(false);
        }

        // Applies the scheduled look on every bind, even after isFirstLesson is false; this block
        // leaves the checkbox's enabled state as it was set above.
        try {
            if (currentLesson.getSchedule_status()== 1){
                holder.mcv_schedule.setVisibility(View.VISIBLE);
                holder.mcv_item.setAlpha(0.80f);
                holder.tv_schedule_date.setText(currentLesson.getSchedule_date());
                holder.itemView.setClickable(false);
                holder.itemView.setFocusable(false);
            }
        }catch (Exception e){
            Log.e("error schedule-->", e.toString());
        }

       // A CheckBox has already toggled by the time its click listener runs, so isChecked() passes
       // the new state to the listener.
       holder.mLessonCompletionCheckbox.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               mOnLessonClickListener.onLessonCompletionListener(currentLesson, holder.mLessonCompletionCheckbox.isChecked());
           }
       });
        try {
            // An empty thumbnail URL skips loading and shows the placeholder drawable, as does an
            // exception, for example a null thumbnail.
            if (!currentLesson.getThumbnail().equals("")){
                Log.e("getThumbnail-->", currentLesson.getThumbnail()+ " @");
                Glide.with(mContext)
                        .asBitmap().skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(currentLesson.getThumbnail())
                        .optionalCenterCrop()
                        .into(holder.iv);
            } else {
                // Clearing cancels any pending load on this recycled view, so an earlier row's
                // image cannot replace the placeholder.
                Glide.with(mContext).clear(holder.iv);
                holder.iv.setImageDrawable(mContext.getDrawable(R.drawable.vdo_thumb_one));
            }
        }
        catch (Exception e){
            holder.iv.setImageDrawable(mContext.getDrawable(R.drawable.vdo_thumb_one));
            Log.e("Exception-->", e.toString());
        }

        try {
            // A null free flag throws here and is only logged, which leaves the row unlocked.
            if (currentLesson.getFree().equals("off")){
                holder.mcv_item.setAlpha(0.80f);
                holder.premium.setVisibility(View.VISIBLE);
                holder.mLessonCompletionCheckbox.setEnabled(false);

                // Replaces the plain tap with opening the payment screen, in the same way as the
                // first-lesson check.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, PaymentActivity.class);

                        intent.putExtra("videoID", currentLesson.getId()+"");
                        intent.putExtra("videoTitle", currentLesson.getTitle()+"");

                        Log.e("videoID from-->", currentLesson.getId()+"");
                        Log.e("videoTitle from-->", currentLesson.getTitle()+"");

                        // start your next activity
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
            }
        }catch (Exception e){
            Log.e("error Free-->", e.toString()+"");
        }

        // Read on every bind, so a changed user type shows once the rows are rebound.
        SharedPreferences prefs = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // A missing entry gives 2, which matches neither branch below and leaves both controls as
        // the layout or an earlier bind left them.
        int u_type = prefs.getInt("u_type", 2);
        Log.e("main u_type--t1-s0-->", "@-->"+u_type);
        if (u_type  == 0){
            holder.mLessonCompletionCheckbox.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.GONE);
        } else if (u_type  == 1) {
            holder.mLessonCompletionCheckbox.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            // Asks for confirmation before deleting; "No" only closes the dialog.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();
                        alertDialog.setTitle("ALERT !!");
                        alertDialog.setMessage("Are you sure to delete  : \n\n"+ currentLesson.getTitle().trim()+"  ?");

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                try {
                                    Toast.makeText(mContext, "Please wait..",Toast.LENGTH_SHORT).show();
                                    // The id goes out as a string, and the result arrives later in
                                    // delete_lesson_file's callback.
                                    delete_lesson_file(currentLesson.getId()+"");
                                }catch (Exception e){
                                    Log.e("Exce-->", e.toString());
                                }

                            }
                        });

                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

   }

   @Override
   public int getItemCount() {
        return mLesson.size();
   }

    /**
     * Looks up each child view once, so binding does not search the row layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mLessonTItle, mLessonDuration, mLessonSerialNumber, tv_schedule_date;
        private CheckBox mLessonCompletionCheckbox;
        private ImageView iv;
        private MaterialCardView mcv_schedule, mcv_item;
        private OnLessonClickListener onLessonClickListener;
        ImageView premium, iv_delete ;

        public ViewHolder(View itemView, OnLessonClickListener onLessonClickListener) {
            super(itemView);
            mLessonTItle = itemView.findViewById(R.id.lessonTitle);
            mLessonDuration = itemView.findViewById(R.id.lessonDuration);
            mLessonSerialNumber = itemView.findViewById(R.id.serialNumber);
            this.onLessonClickListener = onLessonClickListener;
            mLessonCompletionCheckbox = itemView.findViewById(R.id.lessonCompletionCheckbox);
            iv = itemView.findViewById(R.id.iv_thumbnail);
            mcv_schedule = itemView.findViewById(R.id.mcv_schedule);
            mcv_item = itemView.findViewById(R.id.mcv_item);
            tv_schedule_date = itemView.findViewById(R.id.tv_schedule_date);
            premium = itemView.findViewById(R.id.iv_premium);
            iv_delete = itemView.findViewById(R.id.iv_delete);

        }
    }

    /**
     * Implemented by the host: onLessonClick opens a lesson, from a tap or the first-lesson pass,
     * and onLessonCompletionListener receives checkbox changes.
     */
    interface OnLessonClickListener {
        void onLessonClick(LessonSchema lessonSchema_video, ViewHolder holder);
        void onLessonCompletionListener(LessonSchema lessonSchema_video, boolean isCompleted);
    }

    /**
     * Builds a Retrofit client with the scalars converter so the reply body is the raw String,
     * then sends the lesson id with the saved token; if no token is saved, "loggedOut" is sent
     * instead.
     */
    private void delete_lesson_file(String lesson_id) {
        SharedPreferences prefs = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String userToken = prefs.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.delete_lesson_file(lesson_id, userToken);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null, empty or "[]" body counts as a failure; any other body shows Success and
                // asks the host to refresh the list.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("[]")){
                    Toast.makeText(mContext,"Success",Toast.LENGTH_SHORT).show();
                    refresh_list_items.refresh();

                }else{
                    Toast.makeText(mContext,"Failed..",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached on a network or conversion failure; the list is not refreshed.
                Toast.makeText(mContext,"Some error occurred",Toast.LENGTH_SHORT).show();
            }
        });
    }

}
