/*
 * Lets the user pick a gallery image or take a photo, saves it under versionHelper.strPicPath with
 * a name from dbHelper.getPicName, and uploads it as the avatar. onActivityResult decodes the
 * image for request code 1 (gallery) or 2 (camera), saves it through httpHelper.saveFile and calls
 * fun_sc. fun_sc uploads on a worker thread and posts a non-empty response to handler. On
 * returnflag 200, handler records the local path as the new avatar and finishes.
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
import android.view.View;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像：从相册选择或拍照，上传后新头像的本地路径存入versionHelper.ttkyyhtx。
 * 不返回结果码2（个人资料页把请求码2的结果码2当作录音）
 */
public class ttkysctxActivity extends dicengActivity {
	private String picName = "";// 图片名称，在versionHelper.strPicPath下
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_sctx);
		} catch (Exception e) {
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	public void back(View v) {
		finish();
	}

	/** 从相册选择 */
	public void fun_xc(View v) {
		// A new name for each attempt; picName must keep its value until onActivityResult and the
		// upload, which both read it.
		picName = dbHelper.getPicName();
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1);
	}

	/** 拍照 */
	public void fun_pz(View v) {
		picName = dbHelper.getPicName();
		File newpic = new File(versionHelper.strPicPath, picName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the image straight to this file, so onActivityResult decodes it from
		// disk rather than from data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newpic));
		startActivityForResult(intent, 2);
	}

	/** 选好或拍好的图片压缩为JPEG存到picName，再上传 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bmp = null;
		try {
			// Gallery results give a content Uri in data; null data leaves bmp null and leads to
			// the error toast.
			if (requestCode == 1 && data != null) {
				bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			} else if (requestCode == 2) {
				bmp = BitmapFactory.decodeFile(versionHelper.strPicPath + picName);
			}
			if (bmp != null) {
				// The bitmap is written to picName for camera shots too, so both sources upload
				// the same path.
				httpHelper.saveFile(bmp, versionHelper.strPicPath + picName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or save failure is handled like an unreadable image.
			bmp = null;
		}
		if (bmp == null) {
			Toast.makeText(this, "图片读取错误，请重新选择", Toast.LENGTH_SHORT).show();
		} else {
			fun_sc();
		}
	}

	private void fun_sc() {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A null or empty response is treated as a failure.
				String strresult = httpHelper.uploadwithpostttky("", jsonobj.toString(), versionHelper.strPicPath + picName,
						"image/jpg", "member/profile.php?action=touxiang");
				if (strresult != null && !strresult.equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = strresult;
					handler.sendMessage(msg);
				} else {
					// Showing a toast from this worker thread requires a Looper prepared on it.
					Looper.prepare();
					Toast.makeText(ttkysctxActivity.this, "网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				try {
					JSONObject jsonobj = new JSONObject(msg.obj.toString());
					if (jsonobj.getInt("returnflag") == 200) {
						// Stored only after the server accepts the upload, so a rejected upload
						// keeps the old avatar path.
						versionHelper.ttkyyhtx = versionHelper.strPicPath + picName;
						Toast.makeText(ttkysctxActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// On rejection the screen stays open for another try.
						Toast.makeText(ttkysctxActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
