/*
 * Shows a paged list of the signed-in user's orders, filtered by the state extra, with
 * pull-to-refresh and pull-to-load-more. loadData fetches a page on a worker thread and posts it
 * to handler with what 0, which replaces the list, or what 1, which appends to it. pagenum
 * advances only when a page comes back non-empty. Tapping a row opens payment or order details
 * through startActivityForResult, and result code 2 reloads from page one. Any exception during
 * setup logs the user out and opens SplashActivity.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkyddlbitemAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单列表：家长或老师按状态查看自己的订单，"state" 0全部，2待接单，9正在服务，5待处理
 */
public class ttkyddlbActivity extends dicengActivity implements OnDeleteListioner, XListView.IXListViewListener {

	/**
	 * Next page to request: reset to 1 on refresh and incremented after each non-empty page.
	 */
	private int pagenum = 1;// 当前刷新的页数
	private XListView xlistview;// 订单列表
	private List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();// 列表数据
	private ttkyddlbitemAdapter adapter;
	private ProgressDialog pd;
	/**
	 * Overwritten in onCreate by the intent's state extra.
	 */
	private String strstate = "0";

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_ddlb);
			strstate = getIntent().getStringExtra("state");
			xlistview = (XListView) findViewById(R.id.user_ttky_ddlb_list);
			xlistview.setPullLoadEnable(true);
			xlistview.setPullRefreshEnable(true);
			xlistview.setXListViewListener(this);
			adapter = new ttkyddlbitemAdapter(this, listdata, getResources().getDrawable(R.drawable.btn_lan), getResources().getDrawable(R.drawable.btn_white));
			xlistview.setAdapter(adapter);
			adapter.setOnDeleteListioner(this);
			// The first load is treated as a refresh.
			loadData(0);
		} catch (Exception e) {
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

	// 异步加载数据，what 0 刷新，1 加载更多
	public void loadData(final int what) {
		// A new dialog is shown on each call; the handler dismisses whichever one pd holds at that
		// moment.
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				// A refresh restarts paging; e.g. after three loaded pages, pagenum goes back from
				// 4 to 1.
				if (what == 0) {
					pagenum = 1;
				}
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					// r2 and s3 are the two values returned by httpHelper.fun_getR2.
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("state", strstate);
					jsonobj.put("page", pagenum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<Map<String, Object>> resultList = httpHelper.getttkyListData(jsonobj.toString(), "avatar", "member/order.php?action=liebiao");
				// An empty page leaves pagenum unchanged, so the next load-more asks for the same
				// page again.
				if (resultList.size() > 0) {
					pagenum++;
				}
				Message msg = handler.obtainMessage();
				// what carries the mode to handleMessage: 0 replaces the list and 1 appends to it.
				msg.what = what;
				msg.obj = resultList;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<Map<String, Object>> result = (List<Map<String, Object>>) msg.obj;
			try {
				switch (msg.what) {
				case 0:
					// Each branch also ends the matching pull gesture on the list.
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
				// The dialog is dismissed on both the normal and the error path.
				pd.dismiss();
			} catch (Exception e) {
				pd.dismiss();
				e.printStackTrace();
			}
		}

	};

	// 订单详情页返回2时重新加载列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ttkyqrfkActivity sets result 2 after a successful payment, which reloads the list from
		// page one.
		if (resultCode == 2) {
			loadData(0);
		}
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		loadData(1);
	}

	// 行内按钮：未付款的订单去付款，其余的查看详情
	@Override
	public void onPlay(int ID) {
		// ID is the index into listdata.
		Map<String, Object> row = listdata.get(ID);
		Intent inte = new Intent();
		// card_zhuangtai "1" sends the row to the payment screen. Both the payid and bianhao
		// extras carry the row's bianhao value.
		if (row.get("card_zhuangtai").toString().equals("1")) {
			inte.setClass(this, ttkyqrfkActivity.class);
			inte.putExtra("orderid", row.get("id").toString());
			inte.putExtra("bianhao", row.get("bianhao").toString());
			inte.putExtra("payid", row.get("bianhao").toString());
			inte.putExtra("money", row.get("buy_zongjia").toString());
		} else {
			inte.setClass(this, ttkyddnyActivity.class);
			inte.putExtra("ddid", row.get("id").toString());
		}
		// Request code 1; only the result code is checked on return.
		startActivityForResult(inte, 1);
	}

	@Override
	public boolean isCandelete(int position) {
		// Rows cannot be deleted, and the remaining row callbacks do nothing.
		return false;
	}

	@Override
	public void onDelete(int ID) {
	}

	@Override
	public void onBack() {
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
