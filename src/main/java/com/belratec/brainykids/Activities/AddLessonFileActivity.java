/*
 * Provides a form for adding one lesson item, either an uploaded file or a video link, to the
 * chapter whose ID arrives in the starting intent. The file-type spinner stores a server code in
 * sel_type_file. That code decides which controls are shown, which MIME filter showFileChooser
 * uses, whether onActivityResult shows an image preview, and how add_lesson_file builds the
 * attachment. For file types the expected order is: choose a type, pick a file (onActivityResult
 * stores selectedFilePath), then submit. Submitting checks the title and sends every field as a
 * multipart request through Retrofit. On a 200 response the text fields are cleared.
 */
package com.belratec.brainykids.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.google.android.material.textfield.TextInputEditText;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.FileUtils;
import com.belratec.brainykids.Utils.Helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AddLessonFileActivity extends AppCompatActivity {

	TextView PageTitle, tvFileName;
	Button btn_due, btn_browse, btn_add_lesson_text;
	EditText et_file;
	ImageView displayImageView;
	private Bitmap bitmap;
	/**
	 * sel_type_file holds the server code chosen from the file-type spinner ("other-pdf",
	 * "other-img", "other-doc" or "video-url"), not the label shown. The two provider strings
	 * likewise hold codes once a label is matched. Labels that match nothing are kept as shown.
	 */
	String sel_type = "", sel_type_file = "", sel_lesson_provider_web = "", sel_lesson_provider_mob = "";
	Spinner spn_type, spn_lesson_provider_web, spn_lesson_provider_mob, spn_type_file;
	LinearLayout ll_lesson_provider_web, ll_lesson_provider_mob, ll_browse;
	TextView label_lesson_provider_web, label_lesson_provider_mob, tv_due;
	TextView tv_url_mob, tv_duration_mob, tv_url_web, tv_duration_web;
	/**
	 * FILE_BYTE and file_str are filled by onActivityResult with the raw bytes of the picked file
	 * and their Base64 text. file_str is reset after a successful upload.
	 */
	byte[] FILE_BYTE;
	private String FILENAME = "";
	private String file_str = "";
	private String selectedFilePath;
	private String TAG = "Add Lesson";
	/**
	 * mYear, mMonth and mDay track the last chosen due date. mMonth is zero-based, as Calendar and
	 * DatePickerDialog use it.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
	/**
	 * PICK_FILE_REQUEST links the chooser started in showFileChooser to its branch in
	 * onActivityResult. PERMISSION_REQUEST_CODE does the same for the storage permission request.
	 */
	private static final int PICK_FILE_REQUEST = 1;
	private static final int PERMISSION_REQUEST_CODE = 200;
	/**
	 * chapterID stays 0 unless the starting intent carries a "chapterID" extra. It is sent
	 * unchanged with each lesson.
	 */
	int subjectID = 0, asgnmntID = 0, chapterID = 0;
	private ProgressBar progressBar;
	private TextInputEditText tv_title, tv_description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lessonfile);
		// FLAG_SECURE keeps the window out of screenshots and screen recordings, and shows it
		// blank in the recent-apps view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		initProgressBar();
		init();

		// Walks the view tree under the scroll view once and adds a hide-keyboard touch listener
		// to every view that is not an EditText. Views added later get no listener.
		keyboard_handler(findViewById(R.id.scrollViewForUserData));

		// The permission request is asynchronous. Its answer arrives in
		// onRequestPermissionsResult, and onCreate carries on without waiting.
		if (!checkPermission()) {
			requestPermission();
		}

		if (getIntent().hasExtra("chapterID")) {
			chapterID = getIntent().getIntExtra("chapterID", 0);
			Log.e("chapterID intent-->", "" + chapterID);
		}
	}

	private void init() {
		tvFileName = findViewById(R.id.tvFileName);
		et_file = findViewById(R.id.et_file);
		tv_due = findViewById(R.id.tv_due);

		PageTitle = findViewById(R.id.signUpTitle);
		displayImageView = findViewById(R.id.iv_pre);

		tv_title = findViewById(R.id.tv_title);
		tv_description = findViewById(R.id.tv_description);

		ll_browse = findViewById(R.id.ll_browse);
		// The browse row, the browse button and all video provider fields start hidden. The type
		// spinner listener reveals the matching group.
		ll_browse.setVisibility(View.GONE);

		label_lesson_provider_web = findViewById(R.id.label_lesson_provider_web);
		ll_lesson_provider_web = findViewById(R.id.ll_lesson_provider_web);
		spn_lesson_provider_web = findViewById(R.id.spn_lesson_provider_web);
		tv_url_web = findViewById(R.id.tv_url_web);
		tv_duration_web = findViewById(R.id.tv_duration_web);
		label_lesson_provider_web.setVisibility(View.GONE);
		ll_lesson_provider_web.setVisibility(View.GONE);
		spn_lesson_provider_web.setVisibility(View.GONE);
		tv_url_web.setVisibility(View.GONE);
		tv_duration_web.setVisibility(View.GONE);

		label_lesson_provider_mob = findViewById(R.id.label_lesson_provider_mob);
		ll_lesson_provider_mob = findViewById(R.id.ll_lesson_provider_mob);
		spn_lesson_provider_mob = findViewById(R.id.spn_lesson_provider_mob);
		tv_url_mob = findViewById(R.id.tv_url_mob);
		tv_duration_mob = findViewById(R.id.tv_duration_mob);
		label_lesson_provider_mob.setVisibility(View.GONE);
		ll_lesson_provider_mob.setVisibility(View.GONE);
		spn_lesson_provider_mob.setVisibility(View.GONE);
		tv_url_mob.setVisibility(View.GONE);
		tv_duration_mob.setVisibility(View.GONE);

		btn_browse = findViewById(R.id.btn_file);
		btn_browse.setVisibility(View.GONE);
		btn_browse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFileChooser();
			}
		});

		spn_type_file = findViewById(R.id.spn_type_file);
		spn_type_file.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Maps the label to a server code. For example, "Image" stores "other-img", shows
				// the browse controls, hides the provider fields and leaves the preview's
				// visibility as it was. "Video" stores "video-url" and does the reverse, hiding
				// the browse controls and the preview.
				sel_type_file = spn_type_file.getSelectedItem().toString();
				Log.e("sel_type-->", sel_type_file);
				if (sel_type_file.equals("PDF")) {
					sel_type_file = "other-pdf";
					btn_browse.setVisibility(View.VISIBLE);
					ll_browse.setVisibility(View.VISIBLE);
					displayImageView.setVisibility(View.GONE);
					hideVideoProviderFields();
				} else if (sel_type_file.equals("Image")) {
					sel_type_file = "other-img";
					btn_browse.setVisibility(View.VISIBLE);
					ll_browse.setVisibility(View.VISIBLE);
					hideVideoProviderFields();
				} else if (sel_type_file.equals("DOC")) {
					sel_type_file = "other-doc";
					btn_browse.setVisibility(View.VISIBLE);
					ll_browse.setVisibility(View.VISIBLE);
					displayImageView.setVisibility(View.GONE);
					hideVideoProviderFields();
				} else if (sel_type_file.equals("Video")) {
					sel_type_file = "video-url";
					btn_browse.setVisibility(View.GONE);
					ll_browse.setVisibility(View.GONE);
					displayImageView.setVisibility(View.GONE);
					showVideoProviderFields();
				}
				Log.e("sel_type_file-->", sel_type_file);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spn_lesson_provider_web.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Web provider labels map to lowercase names, e.g. "Vimeo" becomes "vimeo".
				sel_lesson_provider_web = spn_lesson_provider_web.getSelectedItem().toString();
				Log.e("lesson_provider_web-->", sel_lesson_provider_web);
				if (sel_lesson_provider_web.equals("Youtube")) {
					sel_lesson_provider_web = "youtube";
				} else if (sel_lesson_provider_web.equals("Vimeo")) {
					sel_lesson_provider_web = "vimeo";
				} else if (sel_lesson_provider_web.equals("HTML5")) {
					sel_lesson_provider_web = "html5";
				}
				Log.e("lesson_provider_web-->", sel_lesson_provider_web);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spn_lesson_provider_mob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Mobile provider labels map to one-letter codes, e.g. "Youtube" becomes "y" and
				// "HTML5" becomes "h".
				sel_lesson_provider_mob = spn_lesson_provider_mob.getSelectedItem().toString();
				Log.e("lesson_provider_mob-->", sel_lesson_provider_mob);
				if (sel_lesson_provider_mob.equals("Youtube")) {
					sel_lesson_provider_mob = "y";
				} else if (sel_lesson_provider_mob.equals("Vimeo")) {
					sel_lesson_provider_mob = "v";
				} else if (sel_lesson_provider_mob.equals("HTML5")) {
					sel_lesson_provider_mob = "h";
				}
				Log.e("lesson_provider_mob-->", sel_lesson_provider_mob);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		btn_add_lesson_text = findViewById(R.id.btn_add_lesson_text);
		btn_add_lesson_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the title is checked before sending. An empty title puts an error on the
				// field and nothing is sent.
				String title = tv_title.getText().toString();
				if (title.equals("")) {
					tv_title.requestFocus();
					tv_title.setError("Please fill this field..");
				} else {
					add_lesson_file();
				}
			}
		});

		// The due date starts as today in day-month-year form with no zero padding. For example,
		// day 5 with month index 2 shows "5-3-" followed by the year.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		tv_due.setText(mDay + "-" + (mMonth + 1) + "-" + mYear);

		btn_due = findViewById(R.id.btn_due);
		btn_due.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog opens on the last chosen date, because onDateSet writes the selection
				// back into mYear, mMonth and mDay.
				DatePickerDialog datePickerDialog = new DatePickerDialog(AddLessonFileActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
							                      int dayOfMonth) {
								tv_due.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

								mDay = dayOfMonth;
								// Kept zero-based, as the dialog expects it when reopened
								mMonth = monthOfYear;
								mYear = year;
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}
		});

	}

	/**
	 * Hides the same ten views that showVideoProviderFields reveals, handling the web and mobile
	 * groups together.
	 */
	private void hideVideoProviderFields() {
		label_lesson_provider_web.setVisibility(View.GONE);
		ll_lesson_provider_web.setVisibility(View.GONE);
		spn_lesson_provider_web.setVisibility(View.GONE);
		tv_url_web.setVisibility(View.GONE);
		tv_duration_web.setVisibility(View.GONE);
		label_lesson_provider_mob.setVisibility(View.GONE);
		ll_lesson_provider_mob.setVisibility(View.GONE);
		spn_lesson_provider_mob.setVisibility(View.GONE);
		tv_url_mob.setVisibility(View.GONE);
		tv_duration_mob.setVisibility(View.GONE);
	}

	private void showVideoProviderFields() {
		label_lesson_provider_web.setVisibility(View.VISIBLE);
		ll_lesson_provider_web.setVisibility(View.VISIBLE);
		spn_lesson_provider_web.setVisibility(View.VISIBLE);
		tv_url_web.setVisibility(View.VISIBLE);
		tv_duration_web.setVisibility(View.VISIBLE);
		label_lesson_provider_mob.setVisibility(View.VISIBLE);
		ll_lesson_provider_mob.setVisibility(View.VISIBLE);
		spn_lesson_provider_mob.setVisibility(View.VISIBLE);
		tv_url_mob.setVisibility(View.VISIBLE);
		tv_duration_mob.setVisibility(View.VISIBLE);
	}

	/**
	 * Wraps each form value in a text/plain part and posts them, with the two file parts, through
	 * Api.add_lesson_file. The progress bar shown here is hidden on each exit path: the response
	 * callback, the failure callback and the catch block.
	 */
	private void add_lesson_file() {
		SharedPreferences pref = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
		// If no token is stored, the literal text "loggedOut" is sent instead.
		final String userToken = pref.getString("userToken", "loggedOut");

		progressBar.setVisibility(View.VISIBLE);

		try {
			final RequestBody TOKEN = RequestBody.create(MediaType.parse("text/plain"), "" + userToken);
			final RequestBody CHAPTER_ID = RequestBody.create(MediaType.parse("text/plain"), "" + chapterID);
			final RequestBody LESSON_TITLE = RequestBody.create(MediaType.parse("text/plain"), "" + tv_title.getText());
			final RequestBody LESSON_DESC = RequestBody.create(MediaType.parse("text/plain"), "" + tv_description.getText());
			final RequestBody LESSON_DUE = RequestBody.create(MediaType.parse("text/plain"), "" + tv_due.getText());
			final RequestBody LESSON_TYPE = RequestBody.create(MediaType.parse("text/plain"), "" + sel_type_file);
			final RequestBody LESSON_PROVIDER = RequestBody.create(MediaType.parse("text/plain"), "" + sel_lesson_provider_web);
			// VIDEO_URL and LESSON_URL_W both read the web URL field, and both duration parts read
			// the web duration field. Only the three mobile parts read the mobile fields.
			final RequestBody VIDEO_URL = RequestBody.create(MediaType.parse("text/plain"), "" + tv_url_web.getText());
			final RequestBody VIDEO_DURATION = RequestBody.create(MediaType.parse("text/plain"), "" + tv_duration_web.getText());
			final RequestBody LESSON_URL_W = RequestBody.create(MediaType.parse("text/plain"), "" + tv_url_web.getText());
			final RequestBody VIDEO_DURATION_W = RequestBody.create(MediaType.parse("text/plain"), "" + tv_duration_web.getText());

			final RequestBody MOBILE_LESSON_PROVIDER = RequestBody.create(MediaType.parse("text/plain"), "" + sel_lesson_provider_mob);
			final RequestBody LESSON_URL_MOB = RequestBody.create(MediaType.parse("text/plain"), "" + tv_url_mob.getText());
			final RequestBody VIDEO_DURATION_MOB = RequestBody.create(MediaType.parse("text/plain"), "" + tv_duration_mob.getText());

			// These parts are sent as built here when the type is video-url: a body holding the
			// text "file" under the literal file name "file.getName()". For other types the branch
			// below replaces them.
			RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), "file");
			MultipartBody.Part attachmentFile = MultipartBody.Part.createFormData("attachment", "file.getName()", requestFile);
			MultipartBody.Part thumbnailImg = MultipartBody.Part.createFormData("thumbnail", "file.getName()", requestFile);

			// For any type other than video-url, selectedFilePath must already be set by
			// onActivityResult. If it is null, new File throws, the catch below hides the progress
			// bar and asks for a file, and no request is sent.
			if (!sel_type_file.equals("video-url")) {
				File file = new File(selectedFilePath);
				// The MIME type follows the selected type. Anything other than other-img or
				// other-doc, including other-pdf, is sent as application/pdf. The same body fills
				// both the attachment part and the thumbnail part.
				if (sel_type_file.equals("other-img")) {
					requestFile = RequestBody.create(MediaType.parse("image/*"), file);
				} else if (sel_type_file.equals("other-doc")) {
					requestFile = RequestBody.create(MediaType.parse("application/msword"), file);
				} else {
					requestFile = RequestBody.create(MediaType.parse("application/pdf"), file);
				}

				attachmentFile = MultipartBody.Part.createFormData("attachment", file.getName(), requestFile);
				thumbnailImg = MultipartBody.Part.createFormData("thumbnail", file.getName(), requestFile);
			}

			// A new client and Retrofit instance are built on each submit, with 60-second connect
			// and read timeouts. The scalars converter returns the response body as a raw String.
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.readTimeout(60, TimeUnit.SECONDS)
					.connectTimeout(60, TimeUnit.SECONDS)
					.build();

			final Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(Api.BASE_URL)
					.client(okHttpClient)
					.addConverterFactory(ScalarsConverterFactory.create())
					.build();

			final Call<String> call = retrofit.create(Api.class).add_lesson_file(CHAPTER_ID, LESSON_TITLE, LESSON_DESC, LESSON_DUE, LESSON_TYPE,
					LESSON_PROVIDER, VIDEO_URL, VIDEO_DURATION, LESSON_URL_W, VIDEO_DURATION_W, MOBILE_LESSON_PROVIDER, LESSON_URL_MOB, VIDEO_DURATION_MOB, TOKEN, thumbnailImg, attachmentFile);
			// enqueue runs the request in the background. Retrofit on Android delivers these
			// callbacks on the main thread, so the views can be updated directly.
			call.enqueue(new Callback<String>() {
				@Override
				public void onResponse(final Call<String> call, final Response<String> response) {
					Log.e("add_lesson_file->", "call-->" + call.request());
					Log.e("add_lesson_file->", "response-->" + response.body());
					progressBar.setVisibility(View.INVISIBLE);
					// Only status 200 counts as success. Any other code, including other 2xx
					// codes, shows the failure toast.
					if (response.code() == 200) {
						Log.e("response()--body-->", response.body());
						Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
						tv_title.setText("");
						tv_description.setText("");
						// the next lesson keeps the last chosen due date
						tv_due.setText(mDay + "-" + (mMonth + 1) + "-" + mYear);
						// selectedFilePath is not cleared here. A later submit of a file type
						// therefore sends the previously picked file again unless a new one is
						// chosen.
						file_str = "";
						et_file.setText("");
					} else {
						Toast.makeText(getApplicationContext(), "Failed..Please try again..", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					progressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(getApplicationContext(), "Please try again..", Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			progressBar.setVisibility(View.INVISIBLE);
			Log.e("Exception-->", e.toString());
			Toast.makeText(getApplicationContext(), "Invalid file..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The chooser's MIME filter follows the same rule as the upload: image, msword, or pdf for
	 * every other type.
	 */
	private void showFileChooser() {
		Intent i = new Intent();
		if (sel_type_file.equals("other-img")) {
			i.setType("image/*");
		} else if (sel_type_file.equals("other-doc")) {
			i.setType("application/msword");
		} else {
			i.setType("application/pdf");
		}
		i.setAction(Intent.ACTION_GET_CONTENT);
		// The picked file comes back through onActivityResult under PICK_FILE_REQUEST.
		startActivityForResult(Intent.createChooser(i, "Choose File to Upload.."), PICK_FILE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick, or any result other than RESULT_OK, leaves the previous selection
		// unchanged.
		if (resultCode == RESULT_OK) {

			if (requestCode == PICK_FILE_REQUEST) {
				try {
					if (data == null) {
						Toast.makeText(this, "Invalid file..", Toast.LENGTH_SHORT).show();
						return;
					}
					Uri selectedFileUri = data.getData();
					// The path comes from FileUtils.getPath. If the result is null or empty, a
					// toast reports it and selectedFilePath keeps that value, so a later file-type
					// submit ends in add_lesson_file's catch block.
					selectedFilePath = FileUtils.getPath(this, selectedFileUri);
					Log.e(TAG, "Selected File Path:" + selectedFilePath);
					if (selectedFilePath != null && !selectedFilePath.equals("")) {
						tvFileName.setText("File picked : " + selectedFilePath);
						File file = new File(selectedFilePath);
						FILENAME = file.getName();

						et_file.setVisibility(View.VISIBLE);
						et_file.setText(FILENAME);

						// The buffer is sized from the file length cast to int and filled by a
						// single read call.
						FILE_BYTE = new byte[(int) file.length()];
						try {
							BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
							buf.read(FILE_BYTE, 0, FILE_BYTE.length);
							buf.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Base64.DEFAULT inserts a line break after every 76 output characters.
						file_str = Base64.encodeToString(FILE_BYTE, Base64.DEFAULT);

						// A preview bitmap is loaded from the URI only for images. Every other
						// type hides the preview.
						if (sel_type_file.equals("other-img")) {
							try {
								bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedFileUri);
								displayImageView.setImageBitmap(bitmap);
								displayImageView.setVisibility(View.VISIBLE);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							displayImageView.setVisibility(View.GONE);
						}

						Toast.makeText(this, "File picked", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("Exception-->", e.toString());
				}
			}
		}
	}

	/**
	 * Returns true only when both write and read external storage are granted.
	 */
	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
		int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0) {
					// Indexes 0 and 1 follow the order in which requestPermission listed the two
					// permissions.
					boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean readStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
					if (writeStorageAccepted && readStorageAccepted) {
						Log.e("", "Permission Granted");
					} else {
						// After a denial where the system says a rationale should be shown, a
						// dialog offers to request both permissions again. Pressing Cancel closes
						// it without a new request.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
								showMessageOKCancel("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
										}
									}
								});
								return;
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Shows a two-button dialog. Only OK runs the given listener; Cancel just dismisses it.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(AddLessonFileActivity.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * Replaces the bar's indeterminate drawable with a MultiplePulse animation.
	 */
	private void initProgressBar() {
		progressBar = findViewById(R.id.progressBar);
		MultiplePulse multiplePulse = new MultiplePulse();
		progressBar.setIndeterminateDrawable(multiplePulse);
	}

	/**
	 * Runs the default back behaviour of the activity.
	 */
	public void handleBackButton(View view) {
		super.onBackPressed();
	}

	public void keyboard_handler(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(AddLessonFileActivity.this);
					// Returning false leaves the touch unconsumed, so clicks and scrolling still
					// work after the keyboard is hidden.
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				keyboard_handler(innerView);
			}
		}
	}

	/**
	 * Hides the keyboard for the focused view. When nothing has focus, getCurrentFocus returns
	 * null, and the resulting exception is caught and logged.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			Log.e("ecx", e.toString());
		}
	}
}
