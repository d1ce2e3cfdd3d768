/*
 * Two-step region picker on one ListView. loaddata("0") fetches provinces. The first tap stores
 * the province id and name, then reloads with that id as parentid. The second tap returns province
 * and city names and ids with result code 2. Each load runs on a worker thread and hands the list
 * to handler as message 2, which replaces list and rebuilds the adapter.
 */
package com.zyq.ttky.dqxz;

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
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区：先选省份，再选城市，以结果码2返回sf、cs、sfid、csid
 */
public class xzdqiosActivity extends dicengActivity {
	private TextView txtbt;
	private ListView listview;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Stays "" only during the province step, so the click listener uses it to tell the two steps
	 * apart.
	 */
	private String strsfid = "";
	private String strsfmc = "";
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_xzlb);
			txtbt = (TextView) findViewById(R.id.user_ttky_xzlb_bt);
			listview = (ListView) findViewById(R.id.user_ttky_xzlb_list);
			txtbt.setText("选择省份");
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (strsfid.equals("")) {
						// 选中省份后列出它的城市
						strsfid = list.get(position).get("id").toString();
						strsfmc = list.get(position).get("title").toString();
						txtbt.setText(strsfmc + " 选择城市");
						loaddata(strsfid);
					} else {
						// By now handler has replaced list with the cities, so position indexes a
						// city.
						Intent intent = new Intent();
						intent.putExtra("sf", strsfmc);
						intent.putExtra("cs", list.get(position).get("title").toString());
						intent.putExtra("sfid", strsfid);
						intent.putExtra("csid", list.get(position).get("id").toString());
						setResult(2, intent);
						finish();
					}
				}
			});
			loaddata("0");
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

	/** parentid为"0"时取省份，否则取该省份的城市 */
	private void loaddata(final String strparentid) {
		// pd is overwritten on each call, so handler always dismisses the latest dialog.
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("parentid", strparentid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = httpHelper.getttkyListData(jsonobj.toString(), "", "itemconfig.php?mod=diqu");
				handler.sendMessage(msg);
			}
		}).start();
	}

	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				pd.dismiss();
				// getttkyListData must return a non-null List of maps with "id" and "title"; the
				// cast is unchecked.
				list = (List<Map<String, Object>>) msg.obj;
				// An empty reply still replaces the old rows with an empty adapter, and strsfid
				// keeps any province already chosen.
				if (list.size() == 0) {
					Toast.makeText(xzdqiosActivity.this, "网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
				}
				listview.setAdapter(new SimpleAdapter(xzdqiosActivity.this, list, android.R.layout.simple_list_item_1,
						new String[] { "title" }, new int[] { android.R.id.text1 }));
				break;
			}
			super.handleMessage(msg);
		}
	};
}
