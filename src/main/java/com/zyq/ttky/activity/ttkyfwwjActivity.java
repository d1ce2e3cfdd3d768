/*
 * Shows a rating form for one order and submits it. onCreate fills the header from Intent extras
 * (an image decoded from a file path plus three text values) and keeps the order id in strddid.
 * fun_hp, fun_zp and fun_cp act as one single-choice selector: each restyles the three options and
 * stores its code in strpjfs. fun_fbpj builds a JSON request from the order id, the three star
 * ratings, that code and the typed text, and posts it on a worker thread. A non-null reply goes to
 * handler as message 2, which shows the server's "err" text and closes the screen only when
 * returnflag is 200.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;

public class ttkyfwwjActivity extends dicengActivity {
	private ProgressDialog pd;
	private ImageView imgtx;
	private TextView txthp, txtzp, txtcp;
	private TextView txtnc, txtlb, txtjg;
	private EditText txtpjnr;
	private RatingBar jxxfpf, jxtdpf, xysdpf;
	// 评价方式：1好评，0中评，-1差评
	private String strpjfs = "1";
	/**
	 * Filled once in onCreate from Intent extras; strddid is later sent as the "id" field of the
	 * rating request.
	 */
	private String strtxpath, strnc, strlb, strjg,strddid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_fwwj);
			imgtx = (ImageView) findViewById(R.id.user_ttky_fwwj_tx);
			txtnc = (TextView) findViewById(R.id.user_ttky_fwwj_nc);
			txtlb = (TextView) findViewById(R.id.user_ttky_fwwj_lb);
			txtjg = (TextView) findViewById(R.id.user_ttky_fwwj_jg);
			txthp = (TextView) findViewById(R.id.user_ttky_fwwj_hp);
			txtzp = (TextView) findViewById(R.id.user_ttky_fwwj_zp);
			txtcp = (TextView) findViewById(R.id.user_ttky_fwwj_cp);
			txtpjnr = (EditText) findViewById(R.id.user_ttky_fwwj_pjnr);
			jxxfpf = (RatingBar) findViewById(R.id.user_ttky_fwwj_jxxf);
			jxtdpf = (RatingBar) findViewById(R.id.user_ttky_fwwj_jxtd);
			xysdpf = (RatingBar) findViewById(R.id.user_ttky_fwwj_xysd);
			// Any failure while reading extras or decoding the image only closes this screen,
			// instead of taking the outer logout path.
			try {
				strtxpath = getIntent().getStringExtra("tximg");
				txtnc.setText(getIntent().getStringExtra("nc"));
				txtlb.setText(getIntent().getStringExtra("lb"));
				txtjg.setText(getIntent().getStringExtra("jg"));
				strddid=getIntent().getStringExtra("ddid");
				// decodeFile returns null when the file is missing or cannot be decoded, which
				// leaves the ImageView empty instead of throwing.
				Bitmap bm = BitmapFactory.decodeFile(strtxpath);
				imgtx.setImageBitmap(bm);
			} catch (Exception e) {
				finish();
			}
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

	/**
	 * The selected option gets txt_pjxz with white text and the other two get txt_pjwxz with grey
	 * text; fun_zp and fun_cp repeat this pattern with a different option selected and store "0"
	 * or "-1" instead of "1".
	 */
	public void fun_hp(View v) {
		txthp.setBackgroundResource(R.drawable.txt_pjxz);
		txthp.setTextColor(Color.parseColor("#FFFFFF"));
		txtzp.setBackgroundResource(R.drawable.txt_pjwxz);
		txtzp.setTextColor(Color.parseColor("#666666"));
		txtcp.setBackgroundResource(R.drawable.txt_pjwxz);
		txtcp.setTextColor(Color.parseColor("#666666"));
		strpjfs = "1";
	}

	public void fun_zp(View v) {
		txthp.setBackgroundResource(R.drawable.txt_pjwxz);
		txthp.setTextColor(Color.parseColor("#666666"));
		txtzp.setBackgroundResource(R.drawable.txt_pjxz);
		txtzp.setTextColor(Color.parseColor("#FFFFFF"));
		txtcp.setBackgroundResource(R.drawable.txt_pjwxz);
		txtcp.setTextColor(Color.parseColor("#666666"));
		strpjfs = "0";
	}

	public void fun_cp(View v) {
		txthp.setBackgroundResource(R.drawable.txt_pjwxz);
		txthp.setTextColor(Color.parseColor("#666666"));
		txtzp.setBackgroundResource(R.drawable.txt_pjwxz);
		txtzp.setTextColor(Color.parseColor("#666666"));
		txtcp.setBackgroundResource(R.drawable.txt_pjxz);
		txtcp.setTextColor(Color.parseColor("#FFFFFF"));
		strpjfs = "-1";
	}

	public void fun_fbpj(View v) {
		// An empty review box is filled with "好评" before sending, so the "content" field is never
		// empty and the user sees the substituted text.
		if (txtpjnr.getText().toString().equals("")) {
			txtpjnr.setText("好评");
		}
		// The dialog is cancelable and is dismissed either by handler case 2 or by the
		// network-error branch below.
		pd = ProgressDialog.show(ttkyfwwjActivity.this, "",
				getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					// If any put throws, the exception is printed and the partly filled object is
					// still sent. "r2" and "s3" take the first two elements returned by fun_getR2.
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("id", strddid);
					// Ratings are floats turned into text, e.g. a rating of 4.5 is sent as "4.5".
					jsonobj.put("star_1",String.valueOf(jxxfpf.getRating()));
					jsonobj.put("star_2",String.valueOf(jxtdpf.getRating()));
					jsonobj.put("star_3",String.valueOf(xysdpf.getRating()));
					jsonobj.put("goods", strpjfs);
					jsonobj.put("content", txtpjnr.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(
						jsonobj.toString(), "", "member/order.php?action=baocunpingjia");
				// Only a null reply or one whose text form is empty takes the error branch, which
				// shows a Toast from the worker thread and ends the activity.
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					// The worker thread gets its own Looper so that Toast can be used here; it is
					// quit first, so Looper.loop() returns at once and the thread ends.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkyfwwjActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT)
							.show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so handleMessage
	 * runs on that thread. Only what == 2 is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject objresult;
			switch (msg.what) {
			case 2:
				try {
					pd.dismiss();
					objresult = new JSONObject(msg.obj.toString());
					// On 200 the server's message is shown and the screen closes; any other flag
					// shows the message and keeps the form open for another try. A missing key
					// throws and is swallowed, with the dialog already dismissed.
					if (objresult.getInt("returnflag") == 200) {
						Toast.makeText(ttkyfwwjActivity.this,
								objresult.getString("err"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ttkyfwwjActivity.this,
								objresult.getString("err"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
}
