/*
 * Shows subcategories as cards with a thumbnail, a title and a background colour that repeats
 * every three positions. Tapping a card fetches that subcategory's courses through Retrofit, turns
 * each CourseSchema into a Course and opens CoursesActivity with the resulting list. Binding and
 * clicks both read items by position from the list handed to the constructor, which the adapter
 * keeps as given rather than copying. The tap guard and the card reference are single fields
 * shared by every row.
 */
package com.belratec.brainykids.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.belratec.brainykids.Activities.CoursesActivity;
import com.belratec.brainykids.JSONSchemas.CourseSchema;
import com.belratec.brainykids.Models.Course;
import com.belratec.brainykids.Models.Subcategory;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> implements Serializable {
    private static final String TAG = "SubCategoryAdapter";
    private Context mContext;
    private ArrayList<Subcategory> mSubcategories = new ArrayList<>();
    private ArrayList<Course> mCourses = new ArrayList<>();
    /**
     * Points at the card of whichever holder was bound most recently;
     * applyCategoryCardViewBackgroundColor colours this field, so it has to be assigned just
     * before that call.
     */
    private MaterialCardView categoryCardViewList;
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted tap, shared by all
     * rows; starting at 0 lets the first tap through.
     */
    private long mLastClickTime = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView subcategoryName;

        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.subcategoryImageView);
            subcategoryName = itemView.findViewById(R.id.subcategoryName);
        }
    }

    public SubCategoryAdapter(Context mContext, ArrayList<Subcategory> mSubcategories) {
        this.mSubcategories = mSubcategories;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_cell, parent, false);
        final ViewHolder holder = new ViewHolder(mView);
        // The listener is set once per holder, and the position is looked up at tap time so a
        // recycled holder opens the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                // The stamp is taken before the request, so taps made while it is in flight are
                // dropped, and because the field is adapter-wide a tap on a different card within
                // two seconds is dropped too.
                mLastClickTime = SystemClock.elapsedRealtime();
                Subcategory subcategory = mSubcategories.get(holder.getAdapterPosition());
                // The numeric id is turned into text by concatenation, for example 7 becomes "7",
                // because the API call takes a String.
                getCoursesBySubCategoryId(subcategory.getId()+"");
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Subcategory subcategory = mSubcategories.get(position);
        // A Glide error is only logged, so the title and colour are still bound.
        try {
            if (subcategory.getThumbnail() != null) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(subcategory.getThumbnail())
                        .into(holder.image);
            }
        } catch (Exception e) {
            Log.e("Exception-->", e.toString());
        }
        // the card of the holder being bound gets this position's colour
        categoryCardViewList = holder.itemView.findViewById(R.id.categoryCardView);
        // The colour depends only on the position, so a recycled card is recoloured on every bind.
        applyCategoryCardViewBackgroundColor(position);
        holder.subcategoryName.setText(subcategory.getTitle());
    }

    /**
     * Shows a waiting toast, then queries courses for the given subcategory id asynchronously; the
     * callbacks run later and either launch CoursesActivity or show a toast.
     */
    private void getCoursesBySubCategoryId(String subCategoryId){
        Toast.makeText(mContext,"Please wait...",Toast.LENGTH_LONG).show();
        // A new Retrofit instance and Api proxy, using Gson for the JSON body, are built on every
        // tap.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Log.e("subcategoryId-->",""+subCategoryId);
        api.course_details_by_sub_category(subCategoryId).enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {
                // Replaced with a new list on each response, so courses from an earlier tap are
                // not carried over.
                mCourses = new ArrayList<>();
                List<CourseSchema> data = response.body();
                // Retrofit gives a null body for a non-success HTTP status, which leads to the "No
                // data.." toast; an empty list is not null and still opens the activity with no
                // courses.
                if (data!=null){
                    Course course;
                    for (CourseSchema courseSchema : data){
                        course = new Course(
                                courseSchema.getId(),
                                courseSchema.getTitle(),
                                courseSchema.getThumbnail(),
                                courseSchema.getPrice(),
                                courseSchema.getInstructorName(),
                                courseSchema.getRating(),
                                courseSchema.getNumberOfRatings(),
                                courseSchema.getTotalEnrollment(),
                                courseSchema.getShareableLink(),
                                courseSchema.getCourseOverviewProvider(),
                                courseSchema.getCourseOverviewUrl(),
                                courseSchema.getExternal(),
                                courseSchema.getExternal_link()
                        );
                        mCourses.add(course);
                    }
                    Intent intent = new Intent(mContext, CoursesActivity.class);
                    // The whole list travels as a Serializable extra under the key "Course".
                    intent.putExtra("Course",mCourses);
                    mContext.startActivity(intent);
                }
                else {
                    Toast.makeText(mContext,"No data..",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                // Runs on a network error or when the body cannot be converted.
                Toast.makeText(mContext,"Please try again..",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Java's % keeps the sign, so position 0 gives (0-1)%3 = -1 and falls to the last branch;
     * positions 0, 1, 2 take "#594CF5", "#F65053", "#29D0A8", and the cycle repeats from 3.
     */
    private void applyCategoryCardViewBackgroundColor(int position) {
        if ((position + 1) % 3 == 0) {
            categoryCardViewList.setCardBackgroundColor(Color.parseColor("#29D0A8"));
        } else if ((position - 1) % 3 == 0) {
            categoryCardViewList.setCardBackgroundColor(Color.parseColor("#F65053"));
        } else {
            categoryCardViewList.setCardBackgroundColor(Color.parseColor("#594CF5"));
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the held list, so adding to it outside the adapter changes this
        // value.
        return mSubcategories.size();
    }
}
