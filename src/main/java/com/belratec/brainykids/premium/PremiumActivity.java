/*
 * Shows the premium plans screen. On creation it checks connectivity, then fetches the plan list
 * for the stored user id as a plain string, parses it into Item objects and feeds them to a
 * horizontally looping card picker. The picker reports the centred card through
 * onCurrentItemChanged, which maps the looped position back to a list index, updates the total and
 * validity text, and moves the highlight border. The data list is shared by reference with
 * PremiumAdapter. A coupon field swaps an icon for an apply button, and the two action buttons
 * record the latest action in event.
 */
package com.belratec.brainykids.premium;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Registers itself as the picker's item-changed listener in writeRecycler. Its own onClick reacts
 * only to the home id.
 */
public class PremiumActivity extends AppCompatActivity implements DiscreteScrollView.OnItemChangedListener, View.OnClickListener{

    private DiscreteScrollView itemPicker;
    // the card that has the highlight border
    private View selectedPlan;
    /**
     * Wraps PremiumAdapter so the picker loops. Its adapter positions are not list indexes and
     * must go through getRealPosition.
     */
    private InfiniteScrollAdapter infiniteAdapter;
    private Item item;
    /**
     * Plans in response order, appended to by writeRecycler and never cleared here. The same list
     * object is what PremiumAdapter reads and counts.
     */
    private List<Item> data = new ArrayList<Item>();
    /**
     * Holds only the most recently parsed plan, as an immutable one-element list used as the
     * argument to addAll.
     */
    private List<Item> data_item = new ArrayList<>();
    TextView tv_name, tv_save, tv_duration, tv_monthly, tv_total, tv_days, tv_type;
    ScrollView sv_data;
    EditText et_coupon_code;
    ImageView iv_coupon;
    Button btn_apply_code, btn_talk, btn_payment;
    /**
     * Of these, only plan_id is assigned in this class, as the string form of the centred plan's
     * id.
     */
    String plan_days, plan_duration, plan_id, plan_monthly, plan_name, plan_popular, plan_save, plan_total;
    private ProgressBar progressBar;
    /**
     * Stays 0 when the preference is absent. It is sent as the argument of getPlanList.
     */
    int userId = 0;
    String event = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        sv_data = findViewById(R.id.sv_data);
        // Stays hidden until writeRecycler parses a plan array, so an offline start, a failed
        // request or malformed JSON leaves the plans area hidden.
        sv_data.setVisibility(View.GONE);
        // FLAG_SECURE stops screenshots of this window and keeps its content out of non-secure
        // displays such as the recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // Must be read before get_plans below, which sends userId with the request.
        userId = sharedPreferences.getInt("userId", 0);
        Log.e("userId-->", "" + userId);

        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        // Replaces the bar's default indeterminate animation with the spinkit pulse drawable.
        progressBar.setIndeterminateDrawable(multiplePulse);

        tv_name = findViewById(R.id.plan_name);
        tv_save = findViewById(R.id.plan_save);
        tv_duration = findViewById(R.id.plan_duration);
        tv_monthly = findViewById(R.id.plan_monthly);
        tv_type = findViewById(R.id.plan_type);
        tv_total = findViewById(R.id.plan_total);

        // Any exception from the connectivity lookup or request setup is only printed, and the
        // rest of onCreate still wires up the views below.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as offline. A network that is still connecting counts
            // as connected.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!isConnected)
                Toast.makeText(getApplicationContext(), "Please connect to Network", Toast.LENGTH_SHORT).show();
            else {
                get_plans();
                // Set once the plans are asked for, so "entry" marks a screen opened with a network;
                // the buttons later overwrite it.
                event = "entry";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_coupon = findViewById(R.id.iv_coupon);
        btn_apply_code = findViewById(R.id.btn_apply_code);
        // Initial state for an empty code: icon shown, apply button hidden.
        iv_coupon.setVisibility(View.VISIBLE);
        btn_apply_code.setVisibility(View.GONE);

        et_coupon_code = findViewById(R.id.plan_coupon_code);
        et_coupon_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Four characters is the threshold. With "ABC" the icon stays visible; typing
                    // a fourth character swaps in the apply button, and deleting back to three
                    // swaps it out again.
                    if (et_coupon_code.getText().length() >= 4) {
                    iv_coupon.setVisibility(View.GONE);
                    btn_apply_code.setVisibility(View.VISIBLE);
                    btn_apply_code.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                } else {
                    iv_coupon.setVisibility(View.VISIBLE);
                    btn_apply_code.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_talk = findViewById(R.id.btn_talk);
        btn_payment = findViewById(R.id.btn_payment);
        btn_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites whatever event held, including "entry" or "payment", with the latest
                // button press.
                event = "talk";
                Toast.makeText(PremiumActivity.this, "We will contact you soon..", Toast.LENGTH_LONG).show();
            }
        });

        btn_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event = "payment";
            }
        });

    }

    /**
     * Handles only a view whose id is home, which goes back. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home)
            onBackPressed();
    }

    /**
     * Refreshes the summary for one plan. For example, a total of "999" shows as "₹ 999", and the
     * duration text view shows the plan's validity text rather than its duration field. Called
     * directly for the first plan and then on every picker change.
     */
    private void onItemChanged(Item item) {
        plan_id = String.valueOf(item.getId());
        Log.e("plan_id act", "-> "+
                plan_id);
        tv_total.setText("₹ " + item.getTotal());
        tv_duration.setText(item.getValid_days());
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder,int adapterPosition) {
        // getRealPosition turns the looped adapter position into an index within data, so data.get
        // is always given a real list index.
        int positionInDataSet = infiniteAdapter.getRealPosition(adapterPosition);
        onItemChanged(data.get(positionInDataSet));
        Log.e("position--", "-> "+adapterPosition);
        Log.e("positionInDataSet--", "-> "+positionInDataSet);
        // The view holder can be null while the picker settles, so the highlight border is only
        // applied when one is present; the card it leaves gets the plain border back.
        if (viewHolder != null) {
            if (selectedPlan != null) {
                selectedPlan.setBackground(getResources().getDrawable(R.drawable.plan_border1));
            }
            selectedPlan = viewHolder.itemView.findViewById(R.id.ll_plan);
            selectedPlan.setBackground(getResources().getDrawable(R.drawable.plan_border2));
        }
    }

    /**
     * Takes a View so it matches the signature of an XML onClick handler. It goes straight to the
     * framework back handling, skipping this class's override.
     */
    public void handleBackButton(View view) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
                super.onBackPressed();
    }

    /**
     * Uses the scalars converter so the response body arrives as a raw String for writeRecycler to
     * parse. enqueue returns at once, and on Android Retrofit delivers the callbacks on the main
     * thread, which lets writeRecycler touch views.
     */
    private void get_plans() {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<String> call = api.getPlanList(userId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a successful response with a non-null body is parsed. An error status, a
                // null body and a transport failure all end in the same toast.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("get_plans-->", "@ " + response.body().toString());
                        writeRecycler(response.body());
                    } else {
                        Toast.makeText(getApplicationContext(), "No data available.. ", Toast.LENGTH_SHORT).show();
                        Log.e("nullbody-->", "@ " + response);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No data available..", Toast.LENGTH_SHORT).show();
                    Log.e("notsuccess-->", "@ " + response);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "No data available..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", t.toString());
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Expects a top-level JSON array of plan objects. A missing key makes getInt or getString
     * throw JSONException, which aborts the parse. In that case the picker is never set up and the
     * plans area stays hidden, though any plans parsed before the bad entry remain in data.
     */
    private void writeRecycler (String s) {
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int id = jsonObject.getInt("id");
                String popular = jsonObject.getString("popular");
                String name = jsonObject.getString("name");
                String save = jsonObject.getString("save");
                String monthly = jsonObject.getString("monthly");
                String total = jsonObject.getString("total");
                // Stored as the Item's valid_days, which onItemChanged shows as the duration text.
                String validity_text = jsonObject.getString("validity_text");
                String duration = jsonObject.getString("duration");

                data_item = Collections.singletonList
                        (new Item(id, popular, name, save, monthly, total, validity_text, duration));
                data.addAll(data_item);
              }

            // ---------------------recycler---------------------
            itemPicker = findViewById(R.id.item_picker);
            itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
            itemPicker.setNestedScrollingEnabled(false);
            // With slide-on-fling enabled, a fast fling can move past more than one card. The
            // threshold value sets how fast a fling must be for that to happen.
            itemPicker.setSlideOnFling(true);
            itemPicker.setOverScrollEnabled(true);
            itemPicker.setSlideOnFlingThreshold(11000);
            // Added before the adapter is set, so the first centred-card callback also reaches
            // onCurrentItemChanged.
            itemPicker.addOnItemChangedListener(this);
            // PremiumAdapter receives the same list object as data, not a copy of its contents.
            infiniteAdapter = InfiniteScrollAdapter.wrap(new PremiumAdapter(data));
            itemPicker.setAdapter(infiniteAdapter);
            itemPicker.setItemTransitionTimeMillis(900);
            // Cards away from the centre shrink down to 80% of their size.
            itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build());
            // Fills the summary for the first plan straight away. An empty array makes data.get(0)
            // throw, which shows the no-plans toast, and sv_data is still made visible below.
            try {
                onItemChanged(data.get(0));
            } catch (Exception e) {
                Toast.makeText(this, "No plans right now", Toast.LENGTH_SHORT).show();
            }
            // ---------------------recycler---------------------

            sv_data.setVisibility(View.VISIBLE);
        } catch (JSONException j) {
            // Shows the parser's exception text to the user as a toast.
            Toast.makeText(getApplicationContext(), j.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a single JSON object and wraps it in brackets so it parses as a one-element array.
     * It reads message, total, from and to, and the duration line shows from and to joined by "
     * to  ".
     */
    private void writedata (String s){
        try {
            JSONArray jsonArray = new JSONArray("["+s+"]");
            Log.e("jsonArray--> ", jsonArray.toString());
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                tv_total.setText("₹ " + jsonObject.getString("total"));
                tv_duration.setText(jsonObject.getString("from")+"  to  "+jsonObject.getString("to"));
            }
        } catch (JSONException e) {
            Log.e("JSONException--> ", e.toString());
        }
    }


}
