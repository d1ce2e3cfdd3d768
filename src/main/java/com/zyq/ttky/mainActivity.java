package com.zyq.ttky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zyq.ttky.activity.ttkyjzgrzxActivity;
import com.zyq.ttky.activity.ttkyloginActivity;
import com.zyq.ttky.activity.ttkylsgrzxActivity;
import com.zyq.ttky.activity.ttkyltlsjlActivity;
import com.zyq.ttky.activity.ttkyzlsActivity;
import com.zyq.ttky.adapter.ttkyzykemuAdapter;
import com.zyq.ttky.chat.BaseActivity;
import com.zyq.ttky.tools.Constant;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.BannerView;
import com.zyq.ttky.widget.OnDeleteListioner;

/**
 * 主界面：首页（轮播图、公告、分类）和底部标签栏
 */
public class mainActivity extends BaseActivity implements OnDeleteListioner {
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;
	private BannerView banner;
	private TextView[] tabs;
	private TextView unreadLabel;
	private ttkyzlsActivity zlsFragment;
	/** 我的：老师或家长的个人中心 */
	private Fragment wdFragment;
	/** 聊天历史删除会话后刷新未读数 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadLabel();
		}
	};

	/** 收到新消息：更新未读数并通知用户 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadLabel();
			notifyNewMessage((EMMessage) intent.getSerializableExtra("message"));
		}
	};

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags survive recreation through onSaveInstanceState, under the same keys.
		if (savedInstanceState != null) {
			isConflict = savedInstanceState.getBoolean("isConflict", false);
			isCurrentAccountRemoved = savedInstanceState.getBoolean(Constant.ACCOUNT_REMOVED, false);
		}
		setContentView(R.layout.activity_main);
		// selectTab indexes this array: 0 home, 1 find teacher, 2 messages, 3 mine.
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_sy), (TextView) findViewById(R.id.main_tab_zls),
				(TextView) findViewById(R.id.main_tab_xx), (TextView) findViewById(R.id.main_tab_wd) };
		// The banner is added only when images have already been loaded into versionHelper.
		if (versionHelper.xmsyimages != null) {
			banner = new BannerView(this, versionHelper.xmsyimages, true);
			((LinearLayout) findViewById(R.id.main_banner)).addView(banner);
		}
		TextView gg = (TextView) findViewById(R.id.main_gg);
		gg.setText(versionHelper.ttkystrzygdwz);
		gg.setSelected(true);
		ttkyzykemuAdapter adapter = new ttkyzykemuAdapter(this, versionHelper.ttkysykemulist);
		adapter.setOnDeleteListioner(this);
		((GridView) findViewById(R.id.main_kemu)).setAdapter(adapter);
		selectTab(0);
		// This must be set before the receivers are registered and before onResume, because both
		// call updateUnreadLabel.
		unreadLabel = (TextView) findViewById(R.id.main_tab_xx_wdsl);
		IntentFilter filter = new IntentFilter(ttkyltlsjlActivity.action);
		registerReceiver(unreadReceiver, filter);
		registerReceiver(messageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	/** 消息标签上的未读消息数 */
	public void updateUnreadLabel() {
		int count = EMChatManager.getInstance().getUnreadCount();
		unreadLabel.setText(String.valueOf(count));
		unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.parseColor("#00BFCC") : Color.parseColor("#666666"));
		}
	}

	/** 首页 */
	public void fun_sy(View v) {
		selectTab(0);
		// Fragments are hidden rather than removed, so each tab keeps its state when switching
		// back.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (zlsFragment != null) {
			ft.hide(zlsFragment);
		}
		if (wdFragment != null) {
			ft.hide(wdFragment);
		}
		ft.commit();
		findViewById(R.id.main_home).setVisibility(View.VISIBLE);
	}

	/** 找老师 */
	public void fun_zls(View v) {
		selectTab(1);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (wdFragment != null) {
			ft.hide(wdFragment);
		}
		if (zlsFragment == null) {
			zlsFragment = new ttkyzlsActivity();
			ft.add(R.id.main_content, zlsFragment);
		} else {
			ft.show(zlsFragment);
		}
		ft.commit();
		findViewById(R.id.main_home).setVisibility(View.GONE);
	}

	/** 消息 */
	public void fun_xx(View v) {
		// Messages opens a separate activity and does not change the selected tab; without a user
		// id, the login screen opens instead.
		if (versionHelper.ttkystrUserId.equals("")) {
			startActivity(new Intent(this, ttkyloginActivity.class));
		} else {
			startActivity(new Intent(this, ttkyltlsjlActivity.class));
		}
	}

	/** 我的 */
	public void fun_wd(View v) {
		if (versionHelper.ttkystrUserId.equals("")) {
			startActivity(new Intent(this, ttkyloginActivity.class));
			return;
		}
		selectTab(3);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (zlsFragment != null) {
			ft.hide(zlsFragment);
		}
		if (wdFragment == null) {
			// 老师（2）和家长（1）各有自己的个人中心
			wdFragment = versionHelper.ttkystrDlrSf == 2 ? new ttkylsgrzxActivity() : new ttkyjzgrzxActivity();
			ft.add(R.id.main_content, wdFragment);
		} else {
			ft.show(wdFragment);
		}
		ft.commit();
		findViewById(R.id.main_home).setVisibility(View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean(Constant.ACCOUNT_REMOVED, isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (banner != null) {
			banner.onStop();
		}
		// Both receivers registered in onCreate must be unregistered here, or the activity leaks.
		unregisterReceiver(unreadReceiver);
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	/** 首页分类点击：到找老师，按该分类的课程筛选 */
	@Override
	public void onLook(View v, int ID) {
		// ID is the grid position; the subject id is stored globally before the broadcast so a
		// receiver of ttky_zyzls can read it.
		versionHelper.ttkystrzlskmfromzy = versionHelper.ttkysykemulist.get(ID).get("id").toString();
		sendBroadcast(new Intent("ttky_zyzls"));
		fun_zls(v);
	}

	/**
	 * Only onLook is used by the home grid; the other callbacks do nothing.
	 */
	@Override
	public boolean isCandelete(int position) {
		return false;
	}

	@Override
	public void onDelete(int ID) {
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
	public void onSend(int ID) {
	}
}
