/*
 * Loads a teacher's profile by the userid extra on a worker thread and shows it, including course
 * name, three prices and service hours. handler fills the header fields, stores the kecheng array
 * and passes the profile object itself to showkc. fun_qhkc later lets the user pick an entry of
 * that array instead. showkc sets strcjid, which fun_gm sends to the purchase screen along with
 * the prices on display. Buying and chatting send guests, whose ttkystrUserId is empty, to login
 * first.
 */
package com.zyq.ttky.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.ChatActivity;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.view.tousuActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师主页：头像、姓名、性别、介绍、标签，课程（多门时可切换）及三种套餐价格和服务时段；购买所选课程、查看评价、投诉、聊天
 */
public class ttkylsgrzyActivity extends dicengActivity {
	private ImageView imgtx;
	private TextView txtnc, txtxb, txtbq, txtjs, txtkcmc, txtdjkjg, txtqtbjg, txtbybjg, txtfwsd;
	private ProgressDialog pd;
	/**
	 * Filled from the profile response: username for chat, avatar path for purchase, and the cjid
	 * of the course on display.
	 */
	private String struserid = "", strusername = "", strtx = "", strcjid = "";
	/**
	 * The teacher's courses; null until the profile loads.
	 */
	private JSONArray arrkc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_lsgrzy);
			imgtx = (ImageView) findViewById(R.id.user_ttky_lsgrzy_tx);
			txtnc = (TextView) findViewById(R.id.user_ttky_lsgrzy_nc);
			txtxb = (TextView) findViewById(R.id.user_ttky_lsgrzy_xb);
			txtbq = (TextView) findViewById(R.id.user_ttky_lsgrzy_bq);
			txtjs = (TextView) findViewById(R.id.user_ttky_lsgrzy_js);
			txtkcmc = (TextView) findViewById(R.id.user_ttky_lsgrzy_kcmc);
			txtdjkjg = (TextView) findViewById(R.id.user_ttky_lsgrzy_djkjg);
			txtqtbjg = (TextView) findViewById(R.id.user_ttky_lsgrzy_qtbjg);
			txtbybjg = (TextView) findViewById(R.id.user_ttky_lsgrzy_bybjg);
			txtfwsd = (TextView) findViewById(R.id.user_ttky_lsgrzy_fwsd);
			struserid = getIntent().getStringExtra("userid");
			loadData();
		} catch (Exception e) {
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	private void loadData() {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					// Only userid is sent; no r1, r2 or s3 fields are added.
					jsonobj.put("userid", struserid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 1;
				// A null result reaches handler as a null msg.obj, which is reported as a network
				// error.
				msg.obj = httpHelper.getttkyOneData(jsonobj.toString(), "", "user.php?mod=zhuye");
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any checks, so every outcome closes the dialog.
			pd.dismiss();
			try {
				if (msg.obj == null) {
					Toast.makeText(ttkylsgrzyActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject objresult = (JSONObject) msg.obj;
				if (objresult.getInt("returnflag") != 200) {
					Toast.makeText(ttkylsgrzyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject data = objresult.getJSONObject("data");
				strusername = data.getString("username");
				strtx = data.getString("avatar");
				imgtx.setImageBitmap(BitmapFactory.decodeFile(strtx));
				txtnc.setText(data.getString("realname"));
				// Any sex other than "1" is shown as female.
				txtxb.setText(data.getString("sex").equals("1") ? "男" : "女");
				// Comma-separated tags are shown separated by two spaces; e.g. "a,b" becomes "a
				// b".
				txtbq.setText(data.getString("bqinfo").replace(",", "  "));
				txtjs.setText(data.getString("monolog"));
				arrkc = data.getJSONArray("kecheng");
				// The course switch is shown only when there are two or more courses.
				findViewById(R.id.user_ttky_lsgrzy_qhkc).setVisibility(arrkc.length() > 1 ? View.VISIBLE : View.GONE);
				// The profile object carries the default course's fields directly, so showkc shows
				// it like an entry of kecheng.
				showkc(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 显示一门课程：名称、三种套餐价格和服务时段，购买时用它的cjid */
	private void showkc(JSONObject kc) throws Exception {
		// Read first. A missing key throws before any view changes, leaving the previous course
		// and strcjid as they were.
		strcjid = kc.getString("cjid");
		txtkcmc.setText(kc.getString("changjingname"));
		txtdjkjg.setText(kc.getString("jgdjk"));
		txtqtbjg.setText(kc.getString("jgqtb"));
		txtbybjg.setText(kc.getString("jgbyb"));
		// 服务时段：1可以协商，2起止时间，如“8点-20点”
		if (kc.getString("fuwushiduan").equals("1")) {
			txtfwsd.setText("可以协商");
		} else if (kc.getString("fuwushiduan").equals("2")) {
			txtfwsd.setText(kc.getString("qishishiduan") + "点-" + kc.getString("jieshushiduan") + "点");
		} else {
			txtfwsd.setText("-");
		}
	}

	/** 切换课程：从老师的各门课程中选择一门 */
	public void fun_qhkc(View v) {
		// Dialog items are each course's changjingname; optString gives "" when the name is
		// missing.
		String[] names = new String[arrkc.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = arrkc.optJSONObject(i).optString("changjingname");
		}
		new AlertDialog.Builder(this).setTitle(R.string.lsgrzy_xzkc).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// which is the chosen index, which matches names and arrkc.
					showkc(arrkc.getJSONObject(which));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	public void back(View v) {
		finish();
	}

	/** 购买课程，游客先登录 */
	public void fun_gm(View v) {
		Intent inte = new Intent();
		// An empty user id means a guest, who is sent to login instead.
		if (versionHelper.ttkystrUserId.equals("")) {
			inte.setClass(this, ttkyloginActivity.class);
		} else {
			inte.setClass(this, ttkykcgmActivity.class);
			inte.putExtra("cjid", strcjid);
			inte.putExtra("tx", strtx);
			// Name and prices are read from the views, so the purchase screen gets whichever
			// course showkc last displayed.
			inte.putExtra("nc", txtnc.getText().toString());
			inte.putExtra("jgdjk", txtdjkjg.getText().toString());
			inte.putExtra("jgqtb", txtqtbjg.getText().toString());
			inte.putExtra("jgbyb", txtbybjg.getText().toString());
			inte.putExtra("fwsd", txtfwsd.getText().toString());
		}
		startActivity(inte);
	}

	/** 查看评价，从全部开始 */
	public void fun_pj(View v) {
		Intent inte = new Intent(this, ttkypjckActivity.class);
		inte.putExtra("userid", struserid);
		inte.putExtra("state", "2");
		startActivity(inte);
	}

	/** 投诉该老师 */
	public void fun_ts(View v) {
		Intent inte = new Intent(this, tousuActivity.class);
		inte.putExtra("userid", struserid);
		startActivity(inte);
	}

	/** 聊天，游客先登录 */
	public void fun_lt(View v) {
		Intent inte = new Intent();
		if (versionHelper.ttkystrUserId.equals("")) {
			inte.setClass(this, ttkyloginActivity.class);
		} else {
			inte.setClass(this, ChatActivity.class);
			// The chat peer is the teacher's username from the profile, not the userid extra.
			inte.putExtra("userId", strusername);
		}
		startActivity(inte);
	}
}
