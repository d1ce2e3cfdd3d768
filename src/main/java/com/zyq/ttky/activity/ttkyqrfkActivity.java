/*
 * Shows an order's number and amount from the intent and, when tapped, pays through PayService.pay
 * on a worker thread. A failed payment is posted as what 1. A successful one sends the order id to
 * the server and posts the response as what 2. handler shows the outcome and, on returnflag 200,
 * sets result 2 and finishes; ttkyddlbActivity treats that result as a reason to reload its list.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zhifu.PayService;
import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;

/**
 * 确认付款：显示订单编号和金额，支付成功后通知服务器，订单转为待接单
 */
public class ttkyqrfkActivity extends dicengActivity {
	private TextView txtddbh, txtje, txtzt;
	private ProgressDialog pd;
	/**
	 * All four come from intent extras set by the order list: payid and money go to PayService,
	 * and orderid goes to the server.
	 */
	private String strorderid = "", strbianhao = "", strpayid = "", strmoney = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_qrfk);
			txtddbh = (TextView) findViewById(R.id.user_ttky_qrfk_ddbh);
			txtje = (TextView) findViewById(R.id.user_ttky_qrfk_je);
			txtzt = (TextView) findViewById(R.id.user_ttky_qrfk_zt);
			strorderid = getIntent().getStringExtra("orderid");
			strbianhao = getIntent().getStringExtra("bianhao");
			strpayid = getIntent().getStringExtra("payid");
			strmoney = getIntent().getStringExtra("money");
			txtddbh.setText(strbianhao);
			// The amount is shown with a yuan suffix; e.g. "30" becomes "30元".
			txtje.setText(strmoney + "元");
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

	/** 立即支付 */
	public void fun_zf(View v) {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				// The server is told about the order only after PayService.pay returns true.
				if (!PayService.pay(strpayid, strmoney)) {
					msg.what = 1;
				} else {
					JSONObject jsonobj = new JSONObject();
					try {
						jsonobj.put("r1", versionHelper.ttkystrUserId);
						String[] para = httpHelper.fun_getR2();
						jsonobj.put("r2", para[0]);
						jsonobj.put("s3", para[1]);
						jsonobj.put("orderid", strorderid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.what = 2;
					msg.obj = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/order.php?action=zhifu");
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			try {
				if (msg.what == 1) {
					txtzt.setText("支付未完成，订单尚未付款");
				} else if (msg.obj == null) {
					Toast.makeText(ttkyqrfkActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject objresult = (JSONObject) msg.obj;
					// The server's err text is shown on both success and failure; only returnflag
					// 200 closes the screen.
					Toast.makeText(ttkyqrfkActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
					if (objresult.getInt("returnflag") == 200) {
						setResult(2);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
