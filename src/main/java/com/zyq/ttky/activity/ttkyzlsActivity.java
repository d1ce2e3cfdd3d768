/*
 * A retained fragment that shows a paged list of user entries fetched from the server, filtered by
 * four dropdowns in an ExpandTabView. Picking a filter value sets one of strkemu, strsex,
 * strzhuangtai or strkongyu and reloads from page 1. loadData builds a JSON request on a worker
 * thread and posts the result to handler. The handler replaces or extends list on the main thread
 * and hands it to adapter. A "ttky_zyzls" broadcast, pull-to-refresh and load-more all go through
 * loadData as well, and a subject id left in versionHelper.ttkystrzlskmfromzy is applied once as
 * the subject filter.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zyq.folterbar.ExpandTabView;
import com.zyq.folterbar.kemuFilterView;
import com.zyq.folterbar.syksFilterView;
import com.zyq.folterbar.xingbieFilterView;
import com.zyq.folterbar.zhuangtaiFilterView;
import com.zyq.ttky.R;
import com.zyq.ttky.adapter.zlsAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.widget.AutoListView;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ttkyzlsActivity extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener, AdapterView.OnItemClickListener, OnDeleteListioner,
		XListView.IXListViewListener, View.OnClickListener {

	private XListView xlistview;
	private ExpandTabView expandTabView;

	private LinearLayout lintop;

	private zhuangtaiFilterView viewthree;

	private ProgressDialog pd;

	private kemuFilterView viewone;
	private xingbieFilterView viewtwo;
	private syksFilterView viewfour;
	/**
	 * The index of each filter view here is its tab position in expandTabView; getPositon relies
	 * on this when mapping a selection back to a tab.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Shared with adapter and changed only inside handler, so updates happen on the main thread.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private zlsAdapter adapter;
	int iii = 0;
	// 进来时默认的页数 ，置0
	private int pageNum = 0;

	private String strsex = "";
	private String strkemu = "";
	/**
	 * These four values are sent as sex, kemu, kongyu and zhuangtai in every request; kongyu
	 * starts at "2" until the fourth filter is changed.
	 */
	private String strkongyu = "2";
	private String strzhuangtai = "";

	private boolean hidden;

	/** 广播接收者-刷新列表 */
	BroadcastReceiver ttkyzlsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			fun_refresh();
		}
	};

	/** 消息处理 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A null message object, one whose text is empty, or one that fails the cast all
			// become an empty list, so the switch below always has a list to work with.
			List<Map<String, Object>> result;
			try {
				if (msg.obj == null || msg.obj.toString().equals("")) {
					result = new ArrayList<Map<String, Object>>();
				} else {
					result = (List<Map<String, Object>>) msg.obj;
				}
			} catch (Exception e) {
				result = new ArrayList<Map<String, Object>>();
			}
			try {
				// what 0 (refresh) replaces the rows and what 1 (load more) appends them; any
				// other value leaves the rows unchanged but still resets the adapter and closes
				// the dialog.
				switch (msg.what) {
				case 0:
					xlistview.stopRefresh();
					list.clear();
					list.addAll(result);
					break;
				case 1:
					xlistview.stopLoadMore();
					list.addAll(result);
					break;
				}
				adapter.setList(list);

				pd.dismiss();
			} catch (Exception e) {
				pd.dismiss();
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps list, the filter strings and pageNum across configuration
		// changes, while onCreateView rebuilds the views each time.
		setRetainInstance(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			View view = inflater.inflate(R.layout.activity_ttky_zls, container,
					false);

			xlistview = (XListView) view.findViewById(R.id.user_ttky_zls_list);
			expandTabView = (ExpandTabView) view
					.findViewById(R.id.user_ttky_zls_filterbar);

			lintop = (LinearLayout) view
					.findViewById(R.id.user_ttky_zls_layout_top);

			viewone = new kemuFilterView(getActivity(),
					versionHelper.ttkykemuarr);
			viewtwo = new xingbieFilterView(getActivity(),
					versionHelper.ttkyxingbiearr);
			viewthree = new zhuangtaiFilterView(getActivity(),
					versionHelper.ttkyzxztarr);
			viewfour = new syksFilterView(getActivity(),
					versionHelper.ttkykyksarr);

			// The retained fragment keeps this list when its view is created again, so the old
			// filter views are dropped and the new ones take positions 0-3.
			mViewArray.clear();
			mViewArray.add(viewone);
			mViewArray.add(viewtwo);
			mViewArray.add(viewthree);
			mViewArray.add(viewfour);
			ArrayList<String> mTextArray = new ArrayList<String>();
			mTextArray.add("课程");
			mTextArray.add("性别");
			mTextArray.add("状态");
			mTextArray.add("空余课时");
			try {
				expandTabView.setValue(mTextArray, mViewArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			expandTabView.setTitle("课程", 0);
			expandTabView.setTitle("性别", 1);
			expandTabView.setTitle("状态", 2);
			expandTabView.setTitle("空余课时", 3);

			lintop.setOnClickListener(this);
			xlistview.setPullLoadEnable(true);
			xlistview.setPullRefreshEnable(true);
			xlistview.setXListViewListener(this);

			Drawable nan = getResources().getDrawable(R.drawable.ic_man);
			Drawable nv = getResources().getDrawable(R.drawable.ic_woman);

			adapter = new zlsAdapter(getActivity(), list, nan, nv);
			xlistview.setAdapter(adapter);

			// 注册广播接收者-刷新列表
			IntentFilter filterzls = new IntentFilter("ttky_zyzls");
			// The receiver is registered each time the view is created, and each matching
			// broadcast runs fun_refresh.
			getActivity().registerReceiver(ttkyzlsReceiver, filterzls);

			if (!versionHelper.ttkystrzlskmfromzy.equals("")) {
				// The title is that of the subject with the incoming id.
				expandTabView.setTitle(kemutitle(versionHelper.ttkystrzlskmfromzy), 0);
				strkemu = versionHelper.ttkystrzlskmfromzy;
			}
			// Clearing the shared id here means a subject passed in from elsewhere is applied only
			// once.
			versionHelper.ttkystrzlskmfromzy = "";

			xlistview.setOnItemClickListener(this);
			adapter.setOnDeleteListioner(this);

			viewone.setOnSelectListener(new kemuFilterView.OnSelectListener() {
				@Override
				public void getValue(String distance, String showText) {
					onRefresh(viewone, showText);
				}
			});

			viewtwo.setOnSelectListener(new xingbieFilterView.OnSelectListener() {
				@Override
				public void getValue(String distance, String showText) {
					onRefresh(viewtwo, showText);
				}
			});

			viewthree
					.setOnSelectListener(new zhuangtaiFilterView.OnSelectListener() {
						@Override
						public void getValue(String distance, String showText) {
							onRefresh(viewthree, showText);
						}
					});

			viewfour.setOnSelectListener(new syksFilterView.OnSelectListener() {
				@Override
				public void getValue(String distance, String showText) {
					onRefresh(viewfour, showText);
				}
			});

			// The first load uses the filters as they stand, including a subject id that was just
			// applied.
			loadData(0);

			return view;
		} catch (Exception e) {
			// Any setup failure logs the user out and restarts at SplashActivity with the task
			// cleared.
			e.printStackTrace();

			httpHelper.logout();

			Intent inte = new Intent(getActivity(), SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			getActivity().finish();
			return null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Closes any open filter dropdown; exceptions are swallowed so a view that failed to
			// build does not stop the resume.
			expandTabView.onPressBack();
		} catch (Exception e) {
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// 是否隐藏
		this.hidden = hidden;

		try {
			expandTabView.onPressBack();
		} catch (Exception e) {
		}
	}

	/**
	 * Re-applies a pending subject id to tab 0 and strkemu, then reloads from page 1.
	 */
	private void fun_refresh() {

		if (!versionHelper.ttkystrzlskmfromzy.equals("")) {
			expandTabView.setTitle(kemutitle(versionHelper.ttkystrzlskmfromzy), 0);
			strkemu = versionHelper.ttkystrzlskmfromzy;
		}
		versionHelper.ttkystrzlskmfromzy = "";

		loadData(0);
	}

	/** The title of the subject with this id in versionHelper.ttkykemulist. */
	private String kemutitle(String id) {
		for (Map<String, String> kemu : versionHelper.ttkykemulist) {
			if (kemu.get("id").equals(id)) {
				return kemu.get("title");
			}
		}
		// With no matching id the tab title is set to null.
		return null;
	}

	/**
	 * For example, a pick in viewtwo gives position 1, so tab 1 shows showText, strsex takes the
	 * id of the ttkyxingbielist entry whose title equals showText, and page 1 is loaded again. If
	 * no title matches, the filter keeps its previous value but the reload still happens.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0) {
			if (!expandTabView.getTitle(position).equals(showText)) {
				expandTabView.setTitle(showText, position);
			}
		}
		if (position == 0) {
			for (int i = 0; i < versionHelper.ttkykemulist.size(); i++) {
				if (versionHelper.ttkykemulist.get(i).get("title").toString()
						.equals(showText)) {
					strkemu = versionHelper.ttkykemulist.get(i).get("id")
							.toString();
					break;
				}
			}
		} else if (position == 1) {
			for (int i = 0; i < versionHelper.ttkyxingbielist.size(); i++) {
				if (versionHelper.ttkyxingbielist.get(i).get("title")
						.toString().equals(showText)) {
					strsex = versionHelper.ttkyxingbielist.get(i).get("id")
							.toString();
					break;
				}
			}
		} else if (position == 2) {
			for (int i = 0; i < versionHelper.ttkyzxztlist.size(); i++) {
				if (versionHelper.ttkyzxztlist.get(i).get("title").toString()
						.equals(showText)) {
					strzhuangtai = versionHelper.ttkyzxztlist.get(i).get("id")
							.toString();
					break;
				}
			}
		} else if (position == 3) {
			for (int i = 0; i < versionHelper.ttkykykslist.size(); i++) {
				if (versionHelper.ttkykykslist.get(i).get("title").toString()
						.equals(showText)) {
					strkongyu = versionHelper.ttkykykslist.get(i).get("id")
							.toString();
					// The "99" id from the free-lessons list is sent as an empty kongyu value.
					if (strkongyu.equals("99")) {
						strkongyu = "";
					}
					break;
				}
			}
		}
		loadData(0);
	}

	/**
	 * Compares by identity, and returns -1 for a view not in mViewArray, in which case onRefresh
	 * changes no title or filter and only reloads.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview();
	}

	/**
	 * The AutoListView callbacks map to the same refresh and load-more loads as the XListView
	 * ones.
	 */
	@Override
	public void onRefresh() {
		Log.e("111", "refresh");
		loadData(0);
	}

	@Override
	public void onLoad() {
		Log.e("111", "load");
		loadData(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent inte = new Intent();
			inte.setClass(getActivity(), ttkylsgrzyActivity.class);
			// The click position is shifted down by one to index list; an out-of-range row throws
			// and the click is ignored.
			inte.putExtra("userid", list.get(position - 1).get("userid")
					.toString());
			startActivity(inte);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isCandelete(int position) {
		// Always false, so no row is offered for deletion.
		return false;
	}

	@Override
	public void onSend(int ID) {
	}

	@Override
	public void onPlay(int ID) {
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
	public void onDelete(int ID) {
	}

	private void initview() {
	}

	/**
	 * 加载数据
	 * 
	 * @param what
	 *            0 刷新，1 加载更多
	 * 
	 * **/
	private void loadData(final int what) {
		// A new dialog is shown for every load and stored in pd, which handler dismisses when the
		// result arrives.
		pd = ProgressDialog.show(getActivity(), "", "加载中，请稍后……");
		pd.setCancelable(true);
		// 开线程进行获取数据操作
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A refresh restarts at page 1. Each request sends the current pageNum and then
				// increments it: refresh sends 1 and leaves 2, load more sends 2 and leaves 3. If
				// that returns nothing, pageNum drops back to 2, so the next load more asks for
				// page 2 again.
				if (what == 0) {
					pageNum = 1;
				}
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("sex", strsex);
					jsonObj.put("kemu", strkemu);
					jsonObj.put("kongyu", strkongyu);
					jsonObj.put("zhuangtai", strzhuangtai);
					jsonObj.put("page", pageNum);
					pageNum++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This blocking call runs on the worker thread; its result reaches the UI only
				// through the handler message below.
				List<Map<String, Object>> pzList = httpHelper.getttkyListData(
						jsonObj.toString(), "avatar", "user.php");
				if (pzList.size() == 0) {
					pageNum--;
				}
				Message msg = handler.obtainMessage();
				// The message's what carries the refresh or load-more mode through to
				// handleMessage.
				msg.what = what;
				msg.obj = pzList;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		loadData(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_ttky_zls_layout_top) {
			try {
				// Tapping the top bar scrolls the list back to its first row.
				xlistview.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
