/*
 * Shows a paged list of people from one of two endpoints, chosen by versionHelper.ttkystrDlrSf,
 * with a course filter above it. The filter's selection is matched against
 * versionHelper.ttkykemulist to set strxzzt, which is sent as "changjing" on each load. loadData
 * fetches on a worker thread and hands the result to handler, which replaces the rows on refresh
 * or appends them on load more. Tapping a row opens either a profile page or a chat, depending on
 * the same ttkystrDlrSf value.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.folterbar.ExpandTabView;
import com.zyq.folterbar.kemuFilterView;
import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkywdlsitemAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.ChatActivity;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.widget.AutoListView;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ttkywdlsActivity extends dicengActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener,
		OnDeleteListioner ,XListView.IXListViewListener {

	/**
	 * viewone is the only filter view. It sits at index 0 of mViewArray, and getPositon maps it
	 * back to that tab.
	 */
	private kemuFilterView viewone;
	private ExpandTabView linss;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private TextView headname;
	private ProgressDialog pd;
	// 数据源
	private List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();
	private XListView xlistview;
	private ttkywdlsitemAdapter adapter;
	// 构造一个Handler主要就是为了把执行的结果回调到UI主线程去更新UI
	private Handler handler = new Handler() {

		// The dialog is dismissed before anything else, so it closes even if parsing fails. what 0
		// replaces listdata and 1 appends to it; other values only refresh the adapter.
		public void handleMessage(Message msg) {
			try {
				pd.dismiss();
				List<Map<String, Object>> result = null;
				try {
					if (msg.obj != null
							&& !msg.obj.toString().equals("")) {
						result = (List<Map<String, Object>>) msg.obj;
					} else {
						result = new ArrayList<Map<String, Object>>();
					}
				} catch (Exception e) {
					result = new ArrayList<Map<String, Object>>();
				}
				try {
					switch (msg.what) {

					case 0:
						xlistview.stopRefresh();
						listdata.clear();
						listdata.addAll(result);
						break;
					case 1:
						xlistview.stopLoadMore();
						listdata.addAll(result);
						break;

					}
					adapter.notifyDataSetChanged();
					pd.dismiss();
				} catch (Exception e3) {
					pd.dismiss();
					e3.printStackTrace();
				}
			} catch (Exception e2) {
				pd.dismiss();
				e2.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_wdls);

			xlistview = (XListView) this
					.findViewById(R.id.user_ttky_wdls_pjlist);
			linss = (ExpandTabView) this
					.findViewById(R.id.user_ttky_wdls_filterbar);
			// The filter options come from versionHelper.ttkykemuarr, under a single tab titled
			// "筛选课程".
			viewone = new kemuFilterView(this, versionHelper.ttkykemuarr);
			mViewArray.add(viewone);
			ArrayList<String> mTextArray = new ArrayList<String>();
			mTextArray.add("筛选课程");
			linss.setValue(mTextArray, mViewArray);
			linss.setTitle("筛选课程", 0);
			headname = (TextView) this.findViewById(R.id.user_ttky_wdls_headname);
			// The heading is chosen with a check for 2, while loadData and onItemClick branch on a
			// check for 1.
			if (versionHelper.ttkystrDlrSf == 2) {
				headname.setText("我的学生");
			} else {
				headname.setText("我的老师");
			}
			xlistview.setPullLoadEnable(true);
			xlistview.setPullRefreshEnable(true);
			xlistview.setXListViewListener(this);
			xlistview.setOnItemClickListener(this);
			adapter = new ttkywdlsitemAdapter(this, listdata);
			xlistview.setAdapter(adapter);
			adapter.setOnDeleteListioner(this);
			viewone.setOnSelectListener(new kemuFilterView.OnSelectListener() {

				
				// Only showText is used; the selection is looked up by its title, and distance is
				// ignored.
				public void getValue(String distance, String showText) {
					onRefresh(viewone, showText);
				}
			});
			loadData(0);
		} catch (Exception e1) {
			httpHelper.logout();
			Intent inte = new Intent(this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(inte);
			this.finish();
		}
	}

	/**
	 * This overload is separate from the listener's onRefresh(). It closes the dropdown, updates
	 * the tab title when it changed, and reloads for the new course.
	 */
	private void onRefresh(View view, String showText) {
		linss.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !linss.getTitle(position).equals(showText)) {
			// 显示的文字与原来选中的文字不一样时 更新标题
			linss.setTitle(showText, position);
		}
		// The first entry whose "title" equals showText sets strxzzt to its "id" and reloads page
		// 1. Example: picking a title whose entry has id "3" sends "changjing" = "3". If no title
		// matches, strxzzt keeps its old value and nothing reloads.
		if (position == 0) {
			for (int i = 0; i < versionHelper.ttkykemulist.size(); i++) {
				if (versionHelper.ttkykemulist.get(i).get("title").toString()
						.equals(showText)) {
					strxzzt = versionHelper.ttkykemulist.get(i).get("id")
							.toString();
					loadData(0);
					return;
				}
			}
		}
	}

	/**
	 * strxzzt starts as "0", so the first load is sent with "changjing" = "0".
	 */
	private String strxzzt = "0";

	/**
	 * Views are compared by identity, and -1 is returned when the view is not in mViewArray.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	// 分页查询数据
	private int pagenum = 1;

	/**
	 * 加载数据
	 */
	public void loadData(final int what) {
		pd = ProgressDialog
				.show(ttkywdlsActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {

			public void run() {
				if (what == 0) {
					// pagenum resets on refresh and advances only when rows came back (a failed
					// request also comes back as an empty list), so a failed load more retries the
					// same page.
					pagenum = 1; // 下拉刷新
				}
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("changjing", strxzzt);
					jsonobj.put("page", pagenum);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				List<Map<String, Object>> resultList;
				// Role 1 requests action=laoshi, and every other role value requests
				// action=xuesheng.
				if (versionHelper.ttkystrDlrSf == 1) {
					// 学生
					resultList = httpHelper.getttkyListData(jsonobj.toString(),
							"avatar", "member/friend.php?action=laoshi");
				} else {
					// 老师
					resultList = httpHelper.getttkyListData(jsonobj.toString(),
							"avatar", "member/friend.php?action=xuesheng");
				}
				// A null result means the request failed, and here the screen also closes after
				// the toast.
				if (resultList == null) {
					Looper.prepare();
					Toast.makeText(ttkywdlsActivity.this, "网络连接错误，请重试",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
					// The Toast needs a Looper on this worker thread. It is quit before loop(), so
					// loop() returns at once and finish() and return run.
					Looper.myLooper().quit();
					Looper.loop();
					finish();
					return;
				} else {
					// Example: a refresh gets 10 rows, so pagenum becomes 2 and the next load more
					// asks for page 2.
					if (resultList.size() > 0) {
						pagenum++;
					}
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = resultList;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}

			}
		}).start();
	}

	/**
	 * 点击返回
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * The list's pull-up: the next page.
	 */
	@Override
	public void onLoadMore() {
		loadData(1);
	}

	@Override
	public boolean isCandelete(int position) {
		// No row is ever deletable, so the delete-related callbacks below stay empty.
		return false;
	}

	@Override
	public void onDelete(int ID) {
		
	}

	@Override
	public void onSend(int ID) {
		
	}

	@Override
	public void onBack() {
		
	}

	@Override
	public void onPlay(int ID) {
		
	}

	@Override
	public void onEdit(int ID) {
		
	}

	@Override
	public void onLook(View view, int ID) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent inte = new Intent();
		// Index position - 1 skips the list header. Role 1 opens the teacher's page by userid, and
		// other roles open a chat keyed by username.
		if (versionHelper.ttkystrDlrSf == 1) {
			// 学生
			inte.setClass(ttkywdlsActivity.this, ttkylsgrzyActivity.class);
			inte.putExtra("userid",
					listdata.get(position - 1).get("userid").toString());
		} else {
			// 老师
			inte.setClass(ttkywdlsActivity.this, ChatActivity.class);
			inte.putExtra("userId",
					listdata.get(position - 1).get("username").toString());
		}
		startActivity(inte);
	}

	@Override
	public void onLoad() {
		// onLoad also fetches the next page, the same as onLoadMore.
		loadData(1);
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh reloads page 1 and keeps the current strxzzt filter.
		loadData(0);
	}

}
