/*
 * Lets the signed-in user edit nickname, signature, gender and portrait, then sends the profile to
 * the server. A new portrait comes from the camera or the gallery: both routes store a file Uri in
 * imageUri, and doCrop passes it to a crop activity whose bitmap lands in portraitBitmap. onSave
 * writes that bitmap to a cache file, records its path, shows a progress dialog and starts
 * SaveProfileTask. saveUserInfo builds and posts the form and returns the server result code.
 */
package com.obreza.youyuan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.adapter.ItemAdapter;
import com.obreza.youyuan.adapter.ListItem;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.AppConstants;
import com.obreza.youyuan.utility.AppInstallChecker;
import com.obreza.youyuan.utility.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditUserinfoActivity extends BaseActivity {
	final String TAG = "EditUserinfoActivity";
	
	final String imageSuffix = ".jpg";
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
	 */
	final int requestCamera = 1001;
	final int requestPick = 1002;
	final int requestCrop = 1010;

	RadioGroup genderGroup;
	RadioButton maleButton;
	RadioButton femaleButton;
	Bitmap portraitBitmap;
	/**
	 * File Uri of the image being edited; takePicture or the gallery branch sets it, and doCrop
	 * reads it.
	 */
	Uri imageUri;
	File portraitFile;

	User currentUser;
	EditText nicknameEdit;
	EditText signatureEdit;
	ImageView portraitView;
	Boolean portraitChanged = false;

	SaveProfileTask updateTask;
	ImageDownloadTask portraitTask;
	ProgressDialog progressDialog;

	private RadioGroup.OnCheckedChangeListener genderListener = new GenderChangeListener(this);

	/**
	 * Asks the package manager for activities that handle the image crop action and returns
	 * silently when there are none, so the portrait stays as it was. A single match is launched
	 * directly. Several matches are listed in a dialog, and each entry carries its own copy of the
	 * configured intent bound to that activity.
	 */
	private void doCrop() {
		Log.d(TAG, "doCrop()");

		ArrayList cropOptions = new ArrayList();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List list = getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();
		if (size == 0)
			return;
		intent.setData(imageUri);

		// The crop is asked for a 1:1, 200x200 image, and return-data makes the cropper put the
		// bitmap itself in the result's "data" extra, which the crop branch of onActivityResult
		// reads.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		if (size == 1) {
			Intent i = new Intent(intent);
			ResolveInfo res = (ResolveInfo) list.get(0);

			i.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));

			startActivityForResult(i, requestCrop);
		} else {

			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				ResolveInfo res = (ResolveInfo) iterator.next();
				ListItem item = new ListItem();
				item.title = getPackageManager().getApplicationLabel(
						res.activityInfo.applicationInfo);
				item.icon = getPackageManager().getApplicationIcon(
						res.activityInfo.applicationInfo);
				item.intent = new Intent(intent);
				item.intent.setComponent(new ComponentName(
						res.activityInfo.packageName, res.activityInfo.name));
				cropOptions.add(item);

			}

			ItemAdapter adapter = new ItemAdapter(getApplicationContext(),
					cropOptions);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose Crop App");
			builder.setAdapter(adapter, new ItemChoiceListener(this, cropOptions));
			builder.setOnCancelListener(new CancelCleanupListener(this));
			builder.create().show();

		}

	}

	// Starts the camera, writing the photo to a new image file
	void takePicture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = AppInstallChecker.createImageFile();
		intent.putExtra("output", Uri.fromFile(file));
		// imageUri points to the same file the camera is told to write, so after a camera result
		// doCrop can crop that file even when the result carries no data.
		imageUri = Uri.fromFile(file);
		startActivityForResult(intent, requestCamera);
	}

	void pickPicture() {
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, requestPick);
	}

	void clearImageUri() {
		imageUri = null;
	}

	/**
	 * Copies the trimmed nickname and signature from the edit fields into currentUser, then posts
	 * userId, portrait, bitmap, gender, nickname and signature as a form. Returns the server's
	 * user_update_result, or 0 when the post or JSON parsing throws. 10000 is treated as success
	 * and also saves the portrait path to preferences; 10001 or any other code leaves preferences
	 * untouched.
	 */
	public final int saveUserInfo() {
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("userId",
				currentUser.getUserId().toString()));
		params.add(new BasicNameValuePair("portrait", currentUser
				.getPortrait()));
		Log.d(TAG, " currentUser.getPortrait() :"+currentUser.getPortrait());
		// With no new portrait the bitmap field is sent with a null value; otherwise the bitmap is
		// encoded by AppInstallChecker.encodeBitmap.
		if(portraitBitmap == null){
			params.add(new BasicNameValuePair("bitmap",null));
		}else{
		params.add(new BasicNameValuePair("bitmap", AppInstallChecker
				.encodeBitmap(portraitBitmap)));
		}
		params.add(new BasicNameValuePair("gender", String.valueOf(currentUser
				.getGender())));
		currentUser.setSignature(signatureEdit.getText().toString().trim());
		currentUser.setNickname(nicknameEdit.getText().toString().trim());
		params.add(new BasicNameValuePair("nickname", currentUser.getNickname()));
		params.add(new BasicNameValuePair("signature", currentUser
				.getSignature()));

		int responseCode = 0;
		try {
			JSONObject responseJSON = HttpHelper
					.postForm(
							"http://api.example/updateUser.php",
							params);

			int resultCode = responseJSON.getInt("user_update_result");
			responseCode = resultCode;

			if (10000 == resultCode) {
				SharedPreferences settings = getSharedPreferences(
						"youyuan_config", 0);

				SharedPreferences.Editor editor = settings.edit();

				editor.putString("portrait",
						currentUser.getPortrait());
				editor.commit();
				Log.d(TAG, "Update succeed");
			} else if (10001 == resultCode) {
				Log.d(TAG, "Update FAILED");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseCode;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// With no result data, only a successful camera result goes on, because the camera writes
		// to the file named by imageUri instead of returning data. Example: a cancelled camera
		// (RESULT_CANCELED, data null) returns here, while a gallery result carrying data goes on
		// whatever its result code.
		if (data == null && (requestCode != requestCamera || resultCode != RESULT_OK)) {
			Log.d(TAG, "No new picture got from this opertaion  :"+currentUser.getUsername());
			return;
		}

		if (requestCode == requestCamera) {
			Log.d(TAG, "onActivityResult TAKE_PICTURE");
			Log.d(TAG, "imageUri=" + imageUri.toString());

			doCrop();

		} else if (requestCode == requestPick) {
			// The gallery returns a content Uri. The MediaStore DATA column is read to get a file
			// path, which is turned into a file Uri so doCrop gets the same kind of Uri as after a
			// camera shot.
			Uri uri = data.getData();
			Log.d(TAG, "Uri=" + uri.getPath());
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			cursor.moveToFirst();
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String filePath = cursor.getString(column_index);
			cursor.close();

			Log.d(TAG, "filePath =" + filePath);
			Log.d(TAG, "uri=" + uri.toString());
			File file = new File(filePath);
			imageUri = Uri.fromFile(file);

			doCrop();
			Log.d(TAG, "onActivityResult PICK_PICTURE");
		} else if (requestCode == requestCrop) {
			Log.d(TAG, "crop picture");
			Bundle extras = data.getExtras();

			// The cropped bitmap replaces the displayed portrait at once but is written to disk
			// and sent only through onSave.
			if (extras != null) {
				portraitBitmap = (Bitmap) extras.getParcelable("data");
				portraitView.setImageBitmap(portraitBitmap);
				portraitChanged = true;
				Log.d(TAG, "set bitmap");
			}
		}
	}

	public void editPortrait(View v) {
		int id = v.getId();
		if (id == R.id.llUploadPortrait) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(resources.getString(R.string.choose_portrait));

			String[] items = new String[] {
					resources.getString(R.string.getPhotoFromCamera),
					resources.getString(R.string.getPhotoFromMemory) };
			builder.setItems(items, new ChoiceClickListener(this));
			builder.create().show();
		}

	}


	/**
	 * A nickname that is blank after trimming stops the save with a toast. Otherwise a new
	 * portrait is first written to disk, so the portrait parameter sent later is its local path.
	 * The progress dialog is then shown and SaveProfileTask starts.
	 */
	public void onSave(View v) {
		if (v.getId() == R.id.save) {
			if (nicknameEdit.getText().toString().trim().length() == 0) {
				Toast.makeText(this, R.string.input_real_name,
						Toast.LENGTH_LONG).show();
			} else {

				if (portraitBitmap != null) {
					// A weiboId of 0 selects the registration cache folder and any other value the
					// weibo cache folder; either way the file is named after the user id, e.g.
					// user 42 gives "<cache>/42.jpg".
					if(currentUser.getWeiboId()==0){
					portraitFile = new File(app.regCachePath
							+ "/"
							+ currentUser.getUserId()
							+ imageSuffix);
					AppInstallChecker.saveBitmap(portraitBitmap, portraitFile);
					}else{
						portraitFile = new File(app.weiboCachePath
								+ "/" + currentUser.getUserId() + imageSuffix);
						AppInstallChecker.saveBitmap(portraitBitmap, portraitFile);
					}
					currentUser.setPortrait(portraitFile.getPath());
					Log.d(TAG, "portraitFile.getPath() :  "+portraitFile.getPath());
					
						// The path goes to preferences here, before the upload result is known;
						// saveUserInfo writes the same path again only on a 10000 result.
						SharedPreferences settings = getSharedPreferences(
								"youyuan_config", 0);

						SharedPreferences.Editor editor = settings.edit();

						editor.putString("portrait",
								portraitFile.getPath());
						editor.commit();
						Log.d(TAG, "portrait path=" + portraitFile.getPath());
				} else {
					Log.d(TAG, "Use default  currentUser.getPortrait():"+currentUser.getPortrait());
				}

				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(resources
						.getText(R.string.update_photos));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
				updateTask = new SaveProfileTask(this);
				updateTask.execute(new Void[0]);
			}
		}
	}


	public void modifyNickname(View v) {
	}

	public void modifySignature(View v) {
	}

	/**
	 * When the main activity has no pending tabs, back clicks the first tab in its tab group
	 * instead of leaving; otherwise normal back handling runs.
	 */
	@Override
	public void onBackPressed() {
		MainActivity mActivity = app.getMainActivity();
		mActivity.getLocalActivityManager();
		if (mActivity.pendingTabs.size() == 0) {
			app.mainActivity.tabRadioGroup.getChildAt(0).performClick();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The form is filled from app.getUserProfile(). A stored portrait is fetched by
	 * ImageDownloadTask with the path and AppConstants.SERVER_IMAGE_TYPE; otherwise a default
	 * image is picked by gender.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so this order has to be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_userinfo);
		portraitView = (ImageView) findViewById(R.id.ivPortrait);
		currentUser = app.getUserProfile();
		launchIntent = new Intent(this.getIntent());
		genderGroup = (RadioGroup) findViewById(R.id.rgGender);
		maleButton = (RadioButton) findViewById(R.id.rbrgMale);
		femaleButton = (RadioButton) findViewById(R.id.rbrgFemale);
		genderGroup.setOnCheckedChangeListener(genderListener);

		nicknameEdit = (EditText) findViewById(R.id.tvNick_content);

		signatureEdit = (EditText) findViewById(R.id.tvSignature_content);

		Log.d(TAG, "currentUser.getPortrait() : "+ currentUser.getPortrait());
		
		if (currentUser.getPortrait() == null) {
			// A null or 0 gender shows the default portrait and 1 shows the female icon; any other
			// value leaves the layout's image.
			if (currentUser.getGender()==null||currentUser.getGender() == 0) {
				portraitView.setImageResource(R.drawable.portrait);
			} else if (currentUser.getGender() == 1) {
				portraitView.setImageResource(R.drawable.icon_female);
			}
		} else {
			Log.d(TAG, "currentUser.getPortrait() is a bitmap ");
			portraitTask = new ImageDownloadTask(this);
			portraitTask.execute(new String[] { currentUser.getPortrait(), AppConstants.SERVER_IMAGE_TYPE });
		}
		
		Log.d(TAG, "currentUser.getGender():" + currentUser.getGender());
		// The same rule picks the radio button to check; a gender other than null, 0 or 1 leaves
		// both unchecked.
		if (currentUser.getGender()==null|| currentUser.getGender() == 0) {
			Log.d(TAG, "male ");
			maleButton.setChecked(true);
		} else if (currentUser.getGender() == 1) {
			Log.d(TAG, "female ");
			femaleButton.setChecked(true);
		}
		if (currentUser.getNickname() != null) {
			nicknameEdit.setText(currentUser.getNickname());
		}

		if (currentUser.getSignature() != null) {
			signatureEdit.setText(currentUser.getSignature());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// With AsyncTask, cancel(false) does not interrupt a running task but skips onPostExecute,
		// so a late result does not touch this paused screen.
		if (updateTask != null) {
			updateTask.cancel(false);
		}
		if (portraitTask != null) {
			portraitTask.cancel(false);
		}
		ActivityTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
