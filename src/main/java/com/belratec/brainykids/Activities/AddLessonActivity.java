/*
 * Lets a user write a lesson (title, description and an optional picked file) and submit it under
 * a chosen subject to the remote API. On creation it binds the views, asks for storage permissions
 * if they are missing, wires the browse button to a system chooser and fetches the subject list
 * that fills the subject spinner. A picked file comes back through onActivityResult, which reads
 * its bytes and keeps them as Base64 text in file_str. add_lesson later sends that text along with
 * selectedSubject, which the subject spinner's listener sets. Both network calls build their own
 * Retrofit client, read the stored token from shared preferences, show the progress bar before the
 * request and hide it again in their callbacks.
 */
package com.belratec.brainykids.Activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.google.android.material.textfield.TextInputEditText;
import com.belratec.brainykids.JSONSchemas.StatusSchema;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.FileUtils;
import com.belratec.brainykids.Utils.Helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddLessonActivity extends AppCompatActivity {

    Spinner spn_type,spn_type_file;
    String sel_type = "";
    /**
     * Holds "other-img" or "other-pdf" once the file-type spinner maps its "Image" or "PDF" label;
     * any other label is kept as the spinner text. showFileChooser and onActivityResult both
     * branch on it.
     */
    String sel_type_file = "";
    TextView tv_due,PageTitle;
    ImageView displayImageView;
    private TextInputEditText tv_title,tv_description;
    Button btn_add_lesson_text,btn_browse;
    TextView tvFileName;
    EditText et_file;
    private String FILENAME = "";
    private String selectedFilePath;
    /**
     * Base64 text of the last file read in onActivityResult. It stays empty until a file is read,
     * and add_lesson sends it as it is, so a lesson without a file sends an empty string.
     */
    private String file_str = "";
    private Bitmap bitmap;
    /**
     * Sized to the picked file's length just before the file is read into it.
     */
    byte[] FILE_BYTE;
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult to recognise the file
     * pick.
     */
    private static final int PICK_FILE_REQUEST = 1;
    private String TAG = "Add Lesson";
    ArrayAdapter<Subject> subjectArrayAdapter;
    int subjectID =0;
    /**
     * Backs the subject spinner's adapter and is rebuilt on every fetch.
     */
    private ArrayList<Subject> mSubjects = new ArrayList<>();
    /**
     * Id of the subject last chosen in the spinner. It stays 0 until a selection arrives, and
     * add_lesson sends it as text.
     */
    private int selectedSubject;
    int asgnmntID = 0;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_lesson);

        // FLAG_SECURE makes the system treat the window content as secure, which blocks
        // screenshots and hides it from non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Must run before getAllSubjects_teacher at the end of onCreate, which sets the progress
        // bar's visibility straight away.
        initProgressBar();

        init();

        if (!checkPermission()) {
            requestPermission();
        }

        btn_browse = findViewById(R.id.btn_file);
        btn_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        // Runs last, so the views its callback touches are already bound.
        getAllSubjects_teacher();
    }

    private void init(){

        tvFileName = findViewById(R.id.tvFileName);
        et_file = findViewById(R.id.et_file);
        tv_due = findViewById(R.id.tv_due);
        PageTitle = findViewById(R.id.signUpTitle);

        displayImageView = findViewById(R.id.iv_pre);
        tv_title = findViewById(R.id.tv_title);
        tv_description = findViewById(R.id.tv_description);

        spn_type_file = findViewById(R.id.spn_type_file);
        spn_type_file.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner label is turned into the type string the rest of the activity
                // checks. For example, "PDF" becomes "other-pdf" and hides the image preview,
                // because there is no bitmap to show.
                sel_type_file = spn_type_file.getSelectedItem().toString();

                Log.e("sel_type-->",sel_type_file);

                if(sel_type_file.equals("PDF")){
                    sel_type_file = "other-pdf";
                    displayImageView.setVisibility(View.GONE);
                }else if(sel_type_file.equals("Image")){
                    sel_type_file = "other-img";
                }

                Log.e("sel_type_file-->",sel_type_file);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Default used until the file-type listener reports a selection and overwrites it.
        sel_type_file = "other-img";
        Log.e("sel_type_file-->","other-img");


        btn_add_lesson_text = findViewById(R.id.btn_add_lesson_text);
        btn_add_lesson_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required. Description and file may be empty, and then they go
                // out as empty strings.
                if (!tv_title.getText().toString().equals("")) {
                    add_lesson();
                }else {
                    tv_title.requestFocus();
                    tv_title.setError("Please fill this field..");
                }
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler, and falls back to the default back behaviour.
     */
    public void handleBackButton(View view) {
        super.onBackPressed();
    }

    private void add_lesson(){

        progressBar.setVisibility(View.VISIBLE);

        //get the shared preference that stores user auth token
        SharedPreferences userPref = getApplicationContext()
                .getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);

        // With no stored token, the literal "loggedOut" is sent as the token, and the request
        // still goes out.
        String token = userPref.getString("userToken", "loggedOut");

        Log.e("selectedSubject-->",selectedSubject+"@");
        Log.e("tv_title-->",tv_title.getText().toString()+"@");
        Log.e("tv_description-->",tv_description.getText().toString()+"@");

        // A new Retrofit client and Api proxy are built on every submit; no client is kept between
        // calls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api API = retrofit.create(Api.class);

        // Arguments follow Api.add_lesson's order: token, title, subject id as text, description
        // and the Base64 file text.
        Call<StatusSchema> call = API.add_lesson(
                token,
                tv_title.getText().toString(),
                String.valueOf(selectedSubject),
                tv_description.getText().toString(),
                file_str
                );

        call.enqueue(new Callback<StatusSchema>() {
            @Override
            public void onResponse(@NonNull Call<StatusSchema> call, @NonNull Response<StatusSchema> response) {

                // A non-successful response shows no toast, but the progress bar is still hidden
                // below.
                if (response.isSuccessful()) {
                    Log.e("add_lesson-->",response.toString());
                    StatusSchema schema = response.body();

                    if (schema.getStatus().equals("success")) {
                        Log.e("getStatus-->","-->"+schema.getStatus());
                        Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();

                        // Only the text fields are cleared on success. file_str and
                        // selectedSubject keep their values, so the next submit resends the same
                        // file unless a new one is picked.
                        tv_title.setText("");
                        tv_description.setText("");

                    } else {
                        Log.e("getStatus-->","-->"+schema.getStatus());
                        Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<StatusSchema> call, @NonNull Throwable t) {

                // A transport failure is only logged; the user sees no message.
                progressBar.setVisibility(View.GONE);
                Log.e("t.toString()-->",t.toString());

            }
        });

    }

    private void getAllSubjects_teacher() {

        progressBar.setVisibility(View.VISIBLE);

        // Replaced before the request, so a repeated fetch does not append to old entries.
        mSubjects = new ArrayList<>();

        SharedPreferences userPref = getApplicationContext()
                .getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);

        //get token created during login
        String token = userPref.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api API = retrofit.create(com.belratec.brainykids.Network.Api.class);

        Call<List<SubjectSchema>> call = API.getAllSubjects_teacher(token);

        call.enqueue(new Callback<List<SubjectSchema>>() {
            @Override
            public void onResponse(@NonNull Call<List<SubjectSchema>> call, @NonNull Response<List<SubjectSchema>> response) {
                // A non-2xx answer has no body and is reported as a failure.
                if (response.body() == null) {
                    Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // The dropdown is rebuilt from the response. mSubjects was reset before the call,
                // so the spinner positions line up with this list's indices.
                for(SubjectSchema schema : response.body()){

                    mSubjects.add(new Subject (schema.getId(),
                            schema.getTitle(),
                            schema.getThumbnail(),
                            schema.getCompletedLessonNumber(),
                            schema.getVideoCount(),
                            schema.getIcon(),
                            schema.getFree(),
                            schema.getSchedule_status(),
                            schema.getSchedule_date(),
                            schema.getCourse_title()));

                }
                // The spinner gets an adapter only when at least one subject came back; otherwise
                // selectedSubject keeps its current value.
                if (mSubjects.size() >= 1) {

                    Spinner subjectSpinner = findViewById(R.id.spn_subject);
                    // ArrayAdapter with this stock layout shows each Subject through its
                    // toString().
                    subjectArrayAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, mSubjects);
                    subjectArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    subjectSpinner.setAdapter(subjectArrayAdapter);
                    subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes into mSubjects, the same list backing the
                            // adapter, so both must keep the same order.
                            Subject subject = mSubjects.get(position);
                            setSelectedSubject(subject);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(), "No subjects..", Toast.LENGTH_SHORT).show();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<List<SubjectSchema>> call, @NonNull Throwable t) {
                // On failure the spinner is left without an adapter and no message is shown.
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    public void setSelectedSubject(Subject subject) {
        // Only the id is kept; add_lesson needs nothing else from the Subject.
        selectedSubject = subject.getId();
        Log.e("selectedSubject--> ", "@"+selectedSubject);
    }

    private void showFileChooser() {

        Intent intent = new Intent();

        if(sel_type_file.equals("other-img")){
            intent.setType("image/*");
        }else {
            intent.setType("application/pdf");
        }

        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen item comes back to onActivityResult under PICK_FILE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The outer catch logs any unexpected exception, so a bad pick leaves the screen as it was
        // instead of ending the activity.
        try {

            // A cancelled chooser returns a code other than RESULT_OK and is ignored without a
            // message.
            if (resultCode == RESULT_OK) {

                if(requestCode == PICK_FILE_REQUEST){
                    if (data == null) {
                        //no data present
                        Toast.makeText(this, "Invalid file..", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Uri selectedFileUri = data.getData();

                    // The content URI is resolved to a filesystem path through FileUtils; a null
                    // or empty path takes the "Cannot upload" branch below.
                    selectedFilePath = FileUtils.getPath(this, selectedFileUri);

                    Log.e(TAG, "Selected File Path:" + selectedFilePath);

                    if (selectedFilePath != null && !selectedFilePath.equals("")) {
                        tvFileName.setText("File picked : " + selectedFilePath);

                        File file = new File(selectedFilePath);

                        FILENAME = file.getName();
                        et_file.setVisibility(View.VISIBLE);
                        et_file.setText(FILENAME);

                        // The buffer is sized from the file length cast to int. For example, a
                        // 2048-byte file gets a 2048-byte array.
                        FILE_BYTE = new byte[(int) file.length()];

                        try {
                            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                            bufferedInputStream.read(FILE_BYTE, 0, FILE_BYTE.length);
                            bufferedInputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Base64 turns every 3 bytes into 4 characters, so 2048 bytes become 2732
                        // characters, plus the line breaks that Base64.DEFAULT inserts every 76
                        // characters.
                        file_str = Base64.encodeToString(FILE_BYTE, Base64.DEFAULT);

                        // The preview is decoded from the URI through the content resolver, not
                        // from the path, and only when the image type is selected.
                        if(sel_type_file.equals("other-img")){
                            try {
                                //Setting the Bitmap to ImageView
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedFileUri);
                                displayImageView.setImageBitmap(bitmap);
                                displayImageView.setVisibility(View.VISIBLE);
                            } catch (IOException e) {
                                // A preview failure is only printed. file_str is already set at
                                // this point, so the file still goes out with the next submit.
                                e.printStackTrace();
                            }
                        }else {
                            displayImageView.setVisibility(View.GONE);
                        }

                        Toast.makeText(this, "File picked" , Toast.LENGTH_SHORT).show();



                    } else {
                        Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }catch (Exception e){
            Log.e("Exception-->",e.toString());
        }

    }

    private boolean checkPermission() {
        // Both read and write must be granted for the check to pass; if either one is missing,
        // both are requested.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(AddLessonActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An interrupted request delivers empty result arrays, and then nothing happens.
                if (grantResults.length > 0) {
                    boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Index 1 is the read permission, because requestPermission asks for write
                    // first and read second.
                    boolean readStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (writeStorageAccepted && readStorageAccepted)
                        Log.e("", "Permission Granted");
                    else {

                        // The explanation dialog is offered only on API level 26 and above, and
                        // only when the system says a rationale should be shown for the write
                        // permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Pressing OK asks for both permissions again under
                                                    // the same request code, so the answer comes back
                                                    // into this method.
                                                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                // Returning here has the same effect as the break below; nothing
                                // follows the switch.
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Pressing Cancel just closes the dialog, because it has no listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AddLessonActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);

        // The SpinKit MultiplePulse drawable replaces the bar's default indeterminate animation.
        MultiplePulse multiplePulseDrawable = new MultiplePulse();

        progressBar.setIndeterminateDrawable(multiplePulseDrawable);
    }
}
