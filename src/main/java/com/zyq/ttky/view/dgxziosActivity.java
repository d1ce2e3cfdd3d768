/*
 * Grade picker. loaddata fetches the grade list on a worker thread with an empty JSON body.
 * handler receives it as message 2 and shows each item's "title". Tapping a row returns that row's
 * title as "mc" and its "id" with result code 2.
 */
package com.zyq.ttky.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择年级：以结果码2返回mc（年级名称）和id
 */
public class dgxziosActivity extends dicengActivity {
	private ListView listview;
	/**
	 * Starts empty and is replaced wholesale by handler, so there are no rows to tap until the
	 * data arrives.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_xzlb);
			((TextView) findViewById(R.id.user_ttky_xzlb_bt)).setText("选择年级");
			listview = (ListView) findViewById(R.id.user_ttky_xzlb_list);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					// Both values are read with toString, so each map must hold "title" and "id".
					intent.putExtra("mc", list.get(position).get("title").toString());
					intent.putExtra("id", list.get(position).get("id").toString());
					setResult(2, intent);
					finish();
				}
			});
			loaddata();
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

	private void loaddata() {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = httpHelper.getttkyListData("{}", "", "itemconfig.php?mod=nianji");
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built during field initialization on the UI thread, so its messages run there and may touch
	 * listview and pd.
	 */
	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				pd.dismiss();
				list = (List<Map<String, Object>>) msg.obj;
				// An empty list still gets an adapter, so the screen shows no rows along with the
				// error toast.
				if (list.size() == 0) {
					Toast.makeText(dgxziosActivity.this, "网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
				}
				listview.setAdapter(new SimpleAdapter(dgxziosActivity.this, list, android.R.layout.simple_list_item_1,
						new String[] { "title" }, new int[] { android.R.id.text1 }));
				break;
			}
			super.handleMessage(msg);
		}
	};
}
