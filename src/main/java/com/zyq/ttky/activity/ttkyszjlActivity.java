/*
 * Shows the user's financial records as a paged list with pull-to-refresh and load-more.
 * loadData(what) fetches a page on a worker thread and passes the rows to the main-thread handler:
 * what 0 resets to page 1 and replaces the list, and what 1 appends the next page. Which endpoint
 * it queries depends on versionHelper.ttkystrDlrSf. pagenum is read and advanced on the worker
 * threads, while listdata is changed only in the handler. Deletion is refused for every row, and
 * the other list callbacks do nothing.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkyszjlitemAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.widget.AutoListView;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ttkyszjlActivity extends dicengActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		AdapterView.OnItemClickListener, OnDeleteListioner,
		XListView.IXListViewListener {

	/**
	 * The next page to request, advanced after each non-empty page.
	 */
	private int pagenum = 1;// 当前刷新的页数
	private XListView xlistview;// 记录列表
	/**
	 * Shared with the adapter, so the handler notifies it after each change.
	 */
	private List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();// 列表数据
	private ttkyszjlitemAdapter adapter;
	private ProgressDialog pd;

	// 重写了onCreate函数
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_szjl);
			xlistview = (XListView) findViewById(R.id.user_ttky_szjl_pjlist);
			// 开启上拉加载
			xlistview.setPullLoadEnable(true);
			// 开启下拉刷新
			xlistview.setPullRefreshEnable(true);
			// 注册下拉刷新接口为该对象
			xlistview.setXListViewListener(this);
			adapter = new ttkyszjlitemAdapter(this, listdata);
			xlistview.setAdapter(adapter);
			adapter.setOnDeleteListioner(this);
			// The first load is a refresh, so it starts from page 1.
			loadData(0);
		} catch (Exception e) {
			// Any setup failure logs the user out and restarts at SplashActivity, clearing the
			// task.
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	// 返回按钮
	public void back(View v) {
		finish();
	}

	// 异步加载数据的函数
	@SuppressWarnings("deprecation")
	public void loadData(final int what) {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				// A refresh always starts from page 1; a load-more keeps the current page.
				if (what == 0) {
					pagenum = 1;
				}
				try {
					// 请求参数
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("page", pagenum);
				} catch (Exception e) {
					e.printStackTrace();
				}

				List<Map<String, Object>> resultList;
				// When ttkystrDlrSf is 1 the spending list is fetched; any other value fetches the
				// withdrawal list.
				if (versionHelper.ttkystrDlrSf == 1) {
					resultList = httpHelper.getttkyListData(jsonobj.toString(), "",
							"member/caiwu.php?action=xiaofeilist");
				} else {
					resultList = httpHelper.getttkyListData(jsonobj.toString(), "",
							"member/caiwu.php?action=tixianlist");
				}
				// A null list means the request itself failed.
				if (resultList == null) {
					Looper.prepare();
					Toast.makeText(ttkyszjlActivity.this, "网络连接错误，请重试",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
					// The handler stops the pull indicator of this request; a null obj counts as
					// no rows.
					handler.sendEmptyMessage(what);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					// Advances only when rows came back: a failed request also comes back as an
					// empty list, and the next load then retries the same page.
					if (resultList.size() > 0) {
						pagenum++;
					}
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = resultList;
					// The Looper is quit before Looper.loop(), so loop() returns and this worker
					// thread ends after the message is sent.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@SuppressWarnings({ "deprecation" })
		public void handleMessage(Message msg) {
			List<Map<String, Object>> result;
			try {
				// A missing or unreadable payload becomes an empty list, so case 0 then clears the
				// rows.
				if (msg.obj == null || msg.obj.toString().equals("")) {
					result = new ArrayList<Map<String, Object>>();
				} else {
					result = (List<Map<String, Object>>) msg.obj;
				}
			} catch (Exception e) {
				result = new ArrayList<Map<String, Object>>();
			}
			try {
				switch (msg.what) {
				// A refresh replaces all rows.
				case 0:
					xlistview.stopRefresh();
					listdata.clear();
					listdata.addAll(result);
					break;
				// A load-more appends the rows after the current ones.
				case 1:
					xlistview.stopLoadMore();
					listdata.addAll(result);
					break;
				}
				// The dialog opened by loadData closes here, whether or not the update succeeded.
				adapter.notifyDataSetChanged();
				pd.dismiss();
			} catch (Exception e) {
				pd.dismiss();
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		loadData(1);
	}

	@Override
	public void onDelete(int ID) {
	}

	@Override
	public boolean isCandelete(int position) {
		return false;
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onPlay(int ID) {

	}

	@Override
	public void onLook(View v, int ID) {

	}

	@Override
	public void onEdit(int ID) {

	}

	@Override
	public void onSend(int ID) {

	}
}
