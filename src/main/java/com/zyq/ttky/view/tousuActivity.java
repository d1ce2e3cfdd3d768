/*
 * Lets a logged-in user file a complaint against the user named by the launching intent's "userid"
 * extra. fun_tjts checks the login, turns the checked radio buttons into a category code and calls
 * loadData. loadData builds the JSON request on a worker thread, sends it Base64 encoded and
 * passes a non-empty reply to handler. handler dismisses the progress dialog, then either closes
 * the screen or shows the server's err text.
 */
package com.zyq.ttky.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zyq.ttky.LoginActivity;
import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class tousuActivity extends dicengActivity {
	private RadioGroup radio1, radio2;
	private EditText txttsnr;
	private ProgressDialog pd;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tousu);

		radio1 = (RadioGroup) findViewById(R.id.user_ts_zcxxxj);
		radio2 = (RadioGroup) findViewById(R.id.user_ts_bldj);
		txttsnr = (EditText) findViewById(R.id.user_ts_tsnr);

		// This id is sent as touid, the user being complained about.
		userid = getIntent().getStringExtra("userid");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	String strtslb = "";

	public void fun_tjts(View v) {
		// An empty strUserId means nobody is logged in, so the screen hands over to LoginActivity
		// and closes instead of submitting.
		if (versionHelper.strUserId.equals("")) {
			Toast.makeText(tousuActivity.this,
					"", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent();
			intent.setClass(tousuActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (radio1.getCheckedRadioButtonId() == R.id.user_ts_zcxxxj_0) {
				strtslb = "1";
			} else if (radio1.getCheckedRadioButtonId() == R.id.user_ts_zcxxxj_1) {
				strtslb = "2";
			} else if (radio1.getCheckedRadioButtonId() == R.id.user_ts_zcxxxj_2) {
				strtslb = "4";
			}

			// radio2 is checked after radio1, so when both groups have a selection the second
			// group's code wins; for example, the first button of each group gives "5".
			if (radio2.getCheckedRadioButtonId() == R.id.user_ts_bldj_0) {
				strtslb = "5";
			} else if (radio2.getCheckedRadioButtonId() == R.id.user_ts_bldj_1) {
				strtslb = "6";
			} else if (radio2.getCheckedRadioButtonId() == R.id.user_ts_bldj_2) {
				strtslb = "7";
			}

			// The code stays empty only when neither group has a checked button and no earlier tap
			// set one.
			if (strtslb.equals("")) {
				Toast.makeText(tousuActivity.this, "",
						Toast.LENGTH_SHORT).show();
			} else {
				loadData(strtslb);
			}
		}
	}

	private void loadData(final String tslb) {
		pd = ProgressDialog.show(tousuActivity.this, "",
				getString(R.string.jdttsyy));
		pd.setCancelable(true);// 设置进度条是否可以按退回键取消

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("action", "getComplaintPost");
					String[] para = httpHelper.fun_getR2(); // 获取R1,R2
					jsonObj.put("r2", para[0]);
					jsonObj.put("s3", para[1]);
					jsonObj.put("userid", versionHelper.strUserId); // 投诉人
					jsonObj.put("cptype", tslb); // 投诉类别
					// The text is trimmed and then capped at 200 characters, so a 250-character
					// entry sends only its first 200.
					if (txttsnr.getText().toString().trim().length() > 200) {
						jsonObj.put("content", txttsnr.getText()
								.toString().trim().substring(0, 200));
					} else {
						jsonObj.put("content", txttsnr.getText()
								.toString().trim());
					} // 投诉内容
					jsonObj.put("touid", userid);// 被投诉人
					// The whole request JSON travels as a single Base64 string with no line
					// breaks.
					final JSONObject retObj = httpHelper.getOneData(
							new String(Base64.encode(jsonObj.toString()
									.getBytes(), Base64.NO_WRAP)),
							"");

					// A non-empty reply goes to handler with what = 1, so the dialog and toasts
					// are handled on the main thread.
					if ((retObj != null) && (!retObj.toString().equals(""))) {
						Looper.prepare();
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = retObj;
						handler.sendMessage(msg);
						Looper.myLooper().quit();
						Looper.loop();
					} else {
						Looper.prepare();
						pd.dismiss();
						Toast.makeText(tousuActivity.this, "",
								Toast.LENGTH_SHORT).show();
						Looper.myLooper().quit();
						Looper.loop();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The handler is created along with the activity on the main thread, so handleMessage runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final JSONObject result = (JSONObject) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					pd.dismiss();
					int returnFlag = result
							.getInt("returnflag");
					// Only returnflag 200 closes the screen; any other value keeps it open and
					// shows the server's err message.
					if (returnFlag == 200) {// 获取数据成功
						Toast.makeText(tousuActivity.this,
								"", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(tousuActivity.this, result.getString("err"),
						Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public void back(View v) {
		finish();
	}
}
