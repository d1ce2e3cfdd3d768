/*
 * Shows and submits an identity-document verification: it loads the user's current submission,
 * lets them photograph a document under a name they type, and uploads that photo with the name.
 * Network calls run on worker threads and hand JSON back to the main-thread handler: message 2
 * fills the screen from the loaded record, and message 1 reports the upload. Taking a photo goes
 * from fun_pz to the camera, then onActivityResult, which re-encodes the capture into a new file
 * named by picName, then setPicToView. picName gates fun_sc, and pd is shared by the worker
 * threads and the handler.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ttkysfzsActivity extends dicengActivity {
	private EditText edtname;// 证件名称
	private ImageView img;// 上传的图片
	Bitmap bmp = null;
	private String picName = "";// 图片名称
	private String pzName = "";// 相机写入的文件名称; picName takes a name only once a photo is taken
	private TextView txtname, txtts, txtcwts;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activitiy_ttky_sfzs);
			edtname = (EditText) findViewById(R.id.user_ttky_sfzs_jnmc);
			img = (ImageView) findViewById(R.id.user_ttky_sfzs_img);
			txtname = (TextView) findViewById(R.id.user_ttky_sfzs_mc);
			txtts = (TextView) findViewById(R.id.user_ttky_sfzs_ts);
			txtcwts = (TextView) findViewById(R.id.user_ttky_sfzs_cwts);
			loadData();
		} catch (Exception e) {
			// Any exception during setup, including one thrown while starting loadData, logs the
			// user out and sends them to SplashActivity, clearing the task.
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	// 异步加载数据
	@SuppressWarnings("deprecation")
	private void loadData() {
		// Closed either by the worker on a network failure or by handler case 2.
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					// If building the request throws, the error is only printed, and the request
					// still goes out with whichever keys were already added.
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyrzData(jsonobj.toString(),
						"", "member/auth.php?action=shenfenzheng");
				// A null or empty reply counts as a network error.
				if (resultJson == null || resultJson.toString().equals("")) {
					// Toast needs a Looper on this worker thread; it is quit before loop(), so loop()
					// returns at once and the finish() below closes the screen.
					Looper.prepare();
					Toast.makeText(ttkysfzsActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				} else {
					// The handler was created on the main thread, so this message is handled
					// there, where views can be touched.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 处理子线程返回的数据
	 */
	final Handler handler = new Handler() {
		// what 1 carries the upload reply from fun_sc; what 2 carries the loaded record from
		// loadData.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					pd.dismiss();
					// msg.obj is null when the upload reply could not be parsed; getInt then
					// throws into the catch, after the dialog is already closed.
					JSONObject retjson = (JSONObject) msg.obj;
					// A returnflag of 200 means the upload was accepted, so the server's message
					// is shown and the screen closes; any other flag shows the message and keeps
					// the screen open.
					if (retjson.getInt("returnflag") == 200) {
						Toast.makeText(ttkysfzsActivity.this,
								retjson.getString("err"), Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(ttkysfzsActivity.this,
								retjson.getString("err"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:
				try {
					JSONObject jsonobj = new JSONObject(msg.obj.toString());
					if (jsonobj.getInt("returnflag") == 200) {
						// getString returns the text "null" for a JSON null, so a rejection reason
						// is shown only when the server sent one.
						if (!jsonobj.getJSONObject("data").getString("jujue")
								.equals("null")) {
							txtcwts.setText(jsonobj.getJSONObject("data")
									.getString("jujue"));
							txtcwts.setVisibility(View.VISIBLE);
						}
						// uploadfile_1 is decoded as a local path; it is stored in picName, so
						// fun_sc accepts a resubmission without a new photo.
						if (!jsonobj.getJSONObject("data")
								.getString("uploadfile_1").equals("null")) {
							BitmapFactory.Options opts1 = new BitmapFactory.Options();
							// This first pass only reads the image size into opts1, so the bitmap
							// is not allocated.
							opts1.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(
									jsonobj.getJSONObject("data").getString(
											"uploadfile_1"), opts1);
							int reqWidth1 = img.getWidth();
							int reqHeight1 = img.getHeight();
							int inSampleSize1 = cacluateInSampledSize(opts1,
									reqWidth1, reqHeight1);
							// Example: a 4000x3000 image in an 800x600 view gives ratios 5 and 5,
							// so 5, and 1.2 times 5 gives 6.
							opts1.inSampleSize = (int) (1.2 * inSampleSize1);
							opts1.inJustDecodeBounds = false;
							bmp = BitmapFactory.decodeFile(
									jsonobj.getJSONObject("data").getString(
											"uploadfile_1"), opts1);
							img.setImageBitmap(bmp);
							picName = jsonobj.getJSONObject("data").getString(
									"uploadfile_1");
							edtname.setText(jsonobj.getJSONObject("data")
									.getString("title_1"));
							txtname.setText(jsonobj.getJSONObject("data")
									.getString("title_1"));
						}
						pd.dismiss();
					} else {
						Toast.makeText(ttkysfzsActivity.this,
								jsonobj.getString("err"), Toast.LENGTH_SHORT)
								.show();
						pd.dismiss();
					}
				} catch (JSONException e) {
					pd.dismiss();
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 提交认证信息
	 * 
	 * @param v
	 */
	@SuppressWarnings({ "static-access" })
	public void fun_sc(View v) {
		// 判断是否已拍照
		if (TextUtils.isEmpty(picName)) {
			// picName is empty until a photo is taken or a stored upload is loaded.
			Toast.makeText(this, "请先完成认证项目", Toast.LENGTH_SHORT).show();
		} else {
			pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
			pd.setCancelable(true);
			// 开始异步上传数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonobj = new JSONObject();
					try {
						jsonobj.put("r1", versionHelper.ttkystrUserId);
						String[] para = httpHelper.fun_getR2();
						jsonobj.put("r2", para[0]);
						jsonobj.put("s3", para[1]);
						jsonobj.put("title_1", edtname.getText().toString());
						// Strips any occurrence of strPicPath and then prefixes it once, so a bare
						// name from onActivityResult and a full path from the server both become
						// one full path.
						picName = versionHelper.strPicPath
								+ picName.replace(versionHelper.strPicPath, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sends the JSON fields together with the picName file as image/jpg.
					String jsonmsgj = httpHelper.uploadwithpostttky("",
							jsonobj.toString(), picName, "image/jpg",
							"member/auth.php?action=shangchuanshenfen");
					// On a null or empty reply the dialog closes and the screen stays, so the user
					// can retry.
					if (jsonmsgj == null || jsonmsgj.equals("")) {
						Looper.prepare();
						pd.dismiss();
						Toast.makeText(ttkysfzsActivity.this, "网络连接返回错误，请重试",
								Toast.LENGTH_SHORT).show();
						Looper.myLooper().quit();
						Looper.loop();
					} else {
						// If the reply is not valid JSON, jsonmsgobj stays null and is still
						// passed to handler case 1.
						JSONObject jsonmsgobj = null;
						try {
							jsonmsgobj = new JSONObject(jsonmsgj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = jsonmsgobj;
						Looper.prepare();
						handler.sendMessage(msg);
						Looper.myLooper().quit();
						Looper.loop();
					}
				}
			}).start();
		}
	}

	/**
	 * 拍照
	 * 
	 * @param v
	 */
	public void fun_pz(View v) {
		// A document name is needed first, because setPicToView copies it into the label.
		if (edtname.getText().toString().equals("")) {
			Toast.makeText(this, "请先填写证件名称", Toast.LENGTH_SHORT).show();
		} else {
			// 调用系统相机拍照
			pzName = dbHelper.getPicName();
			// The empty file is created first so the camera can write the capture into it through
			// EXTRA_OUTPUT; request code 2 is matched in onActivityResult.
			File newpic = new File(versionHelper.strPicPath, pzName);
			try {
				newpic.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newpic));
			startActivityForResult(intent, 2);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileOutputStream newOut = null;
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK)

			{
				// Decodes the full-size capture from the pzName file.
				bmp = BitmapFactory.decodeFile(versionHelper.strPicPath
						+ pzName, null);
				try {
					// The compressed copy gets a new name, so picName changes only when a capture
					// succeeds.
					picName = dbHelper.getPicName();
					newOut = new FileOutputStream(versionHelper.strPicPath
							+ picName);
					bmp.compress(Bitmap.CompressFormat.JPEG, 50, newOut);// 把数据写入图片
					// The full-size bitmap is released once its JPEG copy is written.
					bmp.recycle();
					bmp = null;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Flushed and closed even if compression threw.
					if (newOut != null) {
						try {
							newOut.flush();
							newOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Runs even when the capture was cancelled.
			setPicToView(data);
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 显示拍摄的照片
	@SuppressWarnings("deprecation")
	private void setPicToView(Intent picdata) {
		try {

			// picName is the re-encoded copy when capture succeeded, otherwise the earlier photo,
			// if any.
			File f = new File(versionHelper.strPicPath + picName);
			if (f.exists()) {
				BitmapFactory.Options opts1 = new BitmapFactory.Options();
				opts1.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(
						versionHelper.strPicPath + picName, opts1);
				int reqWidth1 = img.getWidth();
				int reqHeight1 = img.getHeight();
				int inSampleSize1 = cacluateInSampledSize(opts1, reqWidth1,
						reqHeight1);
				opts1.inSampleSize = (int) (1.2 * inSampleSize1);
				opts1.inJustDecodeBounds = false;
				Bitmap photo = BitmapFactory.decodeFile(
						versionHelper.strPicPath + picName, opts1);
				img.setImageBitmap(photo);
				// The label shows the name as typed when the photo was taken.
				txtname.setText(edtname.getText().toString());
				txtts.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "图片读取错误，请重新拍照", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			Toast.makeText(this, "图片读取错误，请重新拍照", Toast.LENGTH_SHORT).show();
		}
	}

	// 计算图片的缩放值
	private static int cacluateInSampledSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {
		// Returns the smaller of the two integer ratios when the image is larger on either side,
		// otherwise 1. Example: 1000x500 against an 800x600 view gives min(1, 0) = 0, which
		// BitmapFactory treats as 1.
		int sampleSize = 1;
		if (opts == null)
			return sampleSize;
		// 实际大小
		int realWidth = opts.outWidth;
		int realHeight = opts.outHeight;
		if (realWidth > reqWidth || realHeight > reqHeight) {
			int rateHeight = realHeight / reqHeight;
			int rateWidth = realWidth / reqWidth;
			sampleSize = rateWidth > rateHeight ? rateHeight : rateWidth;
		}
		return sampleSize;
	}
}
