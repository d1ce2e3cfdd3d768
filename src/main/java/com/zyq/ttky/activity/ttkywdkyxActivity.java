/*
 * Shows a paged list from "member/xiuchang.php?action=liebiao" with pull-to-refresh and load-more,
 * and lets a row's audio be played or the row be deleted. loadData and onDelete each open a
 * ProgressDialog and run the request on a worker thread. The worker posts its result to handler on
 * the UI thread: what 0 replaces the rows, what 1 appends them, and what 4 handles the delete
 * reply and may reload. onLook streams a row's "uploadfile" through mPlayer, and handler1 cycles
 * that row's icon frames every 350 ms. list, pagenum, pd, mPlayer and view are shared by the
 * threads and callbacks.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zyq.folterbar.kemuFilterView;
import com.zyq.folterbar.xingbieFilterView;
import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkywfbdkyxAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.view.yykplyActivity;
import com.zyq.ttky.widget.AutoListView;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ttkywdkyxActivity extends dicengActivity 
implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener,
AdapterView.OnItemClickListener,OnDeleteListioner,XListView.IXListViewListener,View.OnClickListener{

	private LinearLayout lintop;
	private xingbieFilterView viewtwo;
	private kemuFilterView viewone;
	private ArrayList<View> mViewArray = new ArrayList<View>();

	// 数据源
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private XListView xlistview;
	private ttkywfbdkyxAdapter adapter;

	int iii = 0;
	private String strpx = "";
	private String strnj = "";
	private String[] arrpx = {"最新发布","最热"};
	private String[] arrnj = {"一到三年级", "四到五年级"};

	// 分页查询数据
	private int pagenum = 1;
	// 构造一个Handler主要就是为了把执行的结果回调到UI主线程去更新UI
	private Handler handler = new Handler() {

		// msg.what is the value passed to loadData (0 or 1) or the 4 sent by onDelete, and other
		// values are ignored. A null or empty obj, or one that fails the cast, becomes an empty
		// list, so a refresh still clears the rows.
		public void handleMessage(Message msg) {
			try {
				List<Map<String, Object>> result = null;
				switch (msg.what) {

				case 0:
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
					xlistview.stopRefresh();
					// The list is cleared before adding because a refresh holds only page 1.
					list.clear();
					list.addAll(result);
					adapter.notifyDataSetChanged();
					pd.dismiss();
					break;
				case 1:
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

					xlistview.stopLoadMore();
					// No clear here, so rows from earlier pages stay and the new page follows
					// them.
					list.addAll(result);
					adapter.notifyDataSetChanged();
					pd.dismiss();
					break;
				case 4:
					try {
						JSONObject objresult = new JSONObject(msg.obj.toString());
						// Both outcomes show the server's "err" text. Only returnflag 200 also
						// reloads from page 1, and that opens a new dialog through loadData(0).
						if (objresult.getInt("returnflag") == 200) {
							Toast.makeText(ttkywdkyxActivity.this,
									objresult.getString("err"),
									Toast.LENGTH_SHORT).show();
							pd.dismiss();
							loadData(0);
						} else {
							pd.dismiss();
							Toast.makeText(ttkywdkyxActivity.this,
									objresult.getString("err"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						try {
						pd.dismiss();
						e.printStackTrace();
						} catch (Exception e2) {
							pd.dismiss();
							e2.printStackTrace();
						}
					}
					break;

				}

			} catch (Exception e3) {
				try {
				pd.dismiss();
				e3.printStackTrace();
				} catch (Exception e4) {
					pd.dismiss();
					e4.printStackTrace();
				}
			}
		}
	};
	/**
	 * Each loadData or onDelete call replaces pd with a new dialog, and the handler dismisses
	 * whichever one is current.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_wfbdkyx);
			lintop = (LinearLayout) this
					.findViewById(R.id.user_ttky_wfbdkyx_layout_top);
			lintop.setOnClickListener(this);

			xlistview = (XListView) this.findViewById(R.id.user_ttky_wfbdkyx_list);

			xlistview.setPullLoadEnable(true);
			xlistview.setPullRefreshEnable(true);
			xlistview.setXListViewListener(this);
			adapter = new ttkywfbdkyxAdapter(this, list);
			xlistview.setAdapter(adapter);
			adapter.setOnDeleteListioner(this);
			xlistview.setOnItemClickListener(this);

			loadData(0);
		} catch (Exception e) {
			// If any step of setup throws, the user is logged out and sent to SplashActivity with
			// FLAG_ACTIVITY_CLEAR_TASK, and this screen closes.
			httpHelper.logout();
			Intent inte = new Intent(this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(inte);
			this.finish();
		}
	}

	/**
	 * Opens yykplyActivity with the extra "ly" set to "xc"; the View argument is not used.
	 */
	public void fun_fb(View view) {
		Intent inte = new Intent();
		inte.setClass(this, yykplyActivity.class);
		inte.putExtra("ly", "xc");
		startActivity(inte);
	}

	/**
	 * 加载数据
	 */
	public void loadData(final int what) {
		try {
			// Before reloading, any playing clip is dropped, its player released, and the icon
			// animation (message 56) is cancelled. When mPlayer is already null, the exception is
			// swallowed on purpose.
			mPlayer.release();
			mPlayer = null;
			handler1.removeMessages(56);
		} catch (Exception e) {
		}
		pd = ProgressDialog
				.show(ttkywdkyxActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {

			public void run() {
				JSONObject jsonobj = new JSONObject();
				// pagenum is read and written on the worker thread, and the handler never touches
				// it.
				if (what == 0) {
					pagenum = 1; // 下拉刷新
				}
				try {
					// If building these fields throws, the error is printed and the request is
					// still sent with whatever fields were already set.
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("page", pagenum);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				List<Map<String, Object>> resultList = httpHelper
						.getttkyListData(jsonobj.toString(), "avatar",
								"member/xiuchang.php?action=liebiao");
				if (resultList == null) {
					// The Toast needs a Looper on this worker thread. It is quit before
					// Looper.loop(), so loop() returns at once and the return after it is reached.
					Looper.prepare();
					Toast.makeText(ttkywdkyxActivity.this,
							"网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					// pagenum was not advanced, so the next load asks for the same page again.
					Looper.myLooper().quit();
					Looper.loop();
					return;
				} else {
					// A failed request also comes back as an empty list, so the page advances only
					// when rows came back; the next load then asks for the same page again.
					if (resultList.size() > 0) {
						pagenum++;
					}
					// Example: a refresh asks for page 1 and gets 10 rows, so pagenum becomes 2
					// and the next load more asks for page 2.
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = resultList;
					// The message goes to handler's main-thread queue. The local Looper is quit
					// before loop(), so this thread ends right after sending.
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
		// The player is released before finishing so the audio does not keep playing after the
		// screen closes.
		try {
			mPlayer.release();
			mPlayer = null;
			handler1.removeMessages(56);
		} catch (Exception e) {
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the player and finishes. false is returned for every key, so the event is
		// never marked as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				mPlayer.release();
				mPlayer = null;
				handler1.removeMessages(56);
			} catch (Exception e) {
			}
			finish();
		}
		return false;
	}

	/**
	 * postion 控制删除按钮的显示
	 */
	@Override
	public boolean isCandelete(int position) {
		// Every row reports as not deletable.
		return false;
	}

	/* 子类实现删除的方法 */
	@Override
	public void onDelete(final int ID) {

		pd = ProgressDialog
				.show(ttkywdkyxActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {

			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					// ID is used as a direct index into list, with no header offset, unlike
					// position - 1 in onItemClick.
					jsonobj.put("id", list.get(ID).get("id").toString());
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(
						jsonobj.toString(), "", "member/xiuchang.php?action=shanchu");
				// On a null or empty reply this path also calls finish(), closing the screen after
				// the toast.
				if (resultJson == null || resultJson.toString().equals("")) {
					Looper.prepare();
					Toast.makeText(ttkywdkyxActivity.this,
							"网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
					return;
				} else {
					Message msg = handler.obtainMessage();
					// what 4 routes the reply to the JSON branch of handler, which reads
					// returnflag and err.
					msg.what = 4;
					msg.obj = resultJson;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}

			}
		}).start();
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

	/**
	 * mPlayer stays null until the first onLook, and loadData, back and onKeyDown release it and
	 * set it back to null.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * view is the icon of the row now playing; parameters named view shadow it in onLook and
	 * onItemClick.
	 */
	private View view;

	/**
	 * bfjdnum is the index of the next frame in versionHelper.bfbai.
	 */
	int bfjdnum = 0;
	// 播放时循环切换播放图标
	final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 56:
				// While playing, each tick shows frame bfjdnum, advances it and reschedules in 350
				// ms. With n frames the index wraps from n-1 to 0. Once playback stops, frame 0 is
				// shown and no further tick is queued.
				if (mPlayer.isPlaying()) {
					view.setBackgroundResource(versionHelper.bfbai[bfjdnum]);
					bfjdnum++;
					if (bfjdnum >= versionHelper.bfbai.length) {
						bfjdnum = 0;
					}
					Message message = handler1.obtainMessage(56);
					handler1.sendMessageDelayed(message, 350);
				} else {
					view.setBackgroundResource(versionHelper.bfbai[0]);
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onLook(View view, int ID) {
		try {
			handler1.removeMessages(56);
			// Resets the icon of the previously playing row and releases its player before
			// switching. On the first call view is null, and the catch absorbs it.
			this.view.setBackgroundResource(versionHelper.bfbai[0]);
			mPlayer.release();
		} catch (Exception e) {
		}
		// Only rows with a non-empty "uploadfile" start playback, though the previous clip was
		// stopped above in either case.
		if (!TextUtils.isEmpty(list.get(ID).get("uploadfile").toString())) {
			// The icon to animate is child 1 of the tapped view's RelativeLayout parent.
			this.view = ((RelativeLayout) view.getParent()).getChildAt(1);
			try {
				mPlayer = new MediaPlayer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.reset();
				}
				try {
					// reset() puts the new player into its idle state before setDataSource.
					mPlayer.reset();
					// The file path from the row is appended to versionHelper.strUrl. prepareAsync()
					// does not block the UI thread; playback starts once the source is ready.
					mPlayer.setDataSource(versionHelper.strUrl
							+ list.get(ID).get("uploadfile").toString());
					// Playback and the icon animation both start only once the asynchronous
					// prepare completes.
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							Message message = handler1.obtainMessage(56);
							handler1.sendMessageDelayed(message, 350);
						}
					});
					mPlayer.prepareAsync();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		try {
			// Any running clip and its animation are stopped before leaving for the detail screen.
			handler1.removeMessages(56);
			view.setBackgroundResource(versionHelper.bfbai[0]);
			if (mPlayer.isPlaying()) {
				mPlayer.reset();
			}
		} catch (Exception e) {
		}
		Intent inte = new Intent();
		inte.setClass(this, ttkykyxxxActivity.class);
		// The detail screen receives "com" = "grzx" and the row's "id".
		inte.putExtra("com", "grzx");
		// The XListView header takes position 0, so adapter rows start at position - 1.
		inte.putExtra("id", list.get(position - 1).get("id").toString());
		startActivity(inte);
	}

	/**
	 * Paging is driven by XListView's onRefresh and onLoadMore, so this callback does nothing.
	 */
	@Override
	public void onLoad() {
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		loadData(1);
	}

	@Override
	public void onClick(View v) {
		try{
			// Tapping the top bar scrolls the list back to its first position.
			xlistview.setSelection(0);
			} catch (Exception e3) {
			e3.printStackTrace();
		}
			
	}

}
