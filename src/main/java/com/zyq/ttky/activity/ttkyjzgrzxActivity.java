/*
 * Shows the logged-in user's personal center: three order counts, a nickname, an avatar read from
 * a file path, and rows that open other screens. The displayed values live in static fields of
 * versionHelper, so this fragment and the rest of the app share them. onActivityCreated fills the
 * views from those fields, or sends the user to login when ttkystrDlrSf is not 1. fun_getsj
 * fetches fresh values on a worker thread and hands the JSON to handler, which writes it back into
 * versionHelper and the views. A refresh runs on a later resume or pause, when the fragment is
 * hidden, and when a result with request 9 and result 2 comes back.
 */
package com.zyq.ttky.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.zyq.ttky.DemoApplication;
import com.zyq.ttky.R;
import com.zyq.ttky.mainActivity;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.activityXtsz;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ttkyjzgrzxActivity extends Fragment implements View.OnClickListener {

	RelativeLayout szjl, xtsz, sjvip, grzl, wdls, qbddgl, xcdt;
	LinearLayout dd1, dd2, dd3;
	TextView txtddsl1, txtddsl2, txtddsl3,txtNc;
	ImageView imgTx;
	Bitmap bm;
	/**
	 * Stays false until the first onResume or onPause, so the first resume shows the values
	 * already in versionHelper without a network call.
	 */
	private boolean isfirst = false;
	/**
	 * sp and editor are reassigned by both the expired-session path and the login dialog before
	 * each use.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_ttky_jzgrzx, container, false);
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 用户个人中心
		try {
			super.onActivityCreated(savedInstanceState);
			qbddgl = (RelativeLayout) getView().findViewById(R.id.user_ttky_jzgrzx_ddgl);
			wdls = (RelativeLayout) getView().findViewById(R.id.user_ttky_jzgrzx_wdxslin);
			grzl = (RelativeLayout) getView().findViewById(R.id.user_ttky_jzgrzx_grzllin);
			sjvip = (RelativeLayout) getView().findViewById(R.id.user_ttky_jzgrzx_viplin);
			xtsz = (RelativeLayout) getView().findViewById(R.id.user_ttky_jzgrzx_xtszlin);
			szjl = (RelativeLayout) getView().findViewById(R.id.user_ttky_jzgrzx_szjllin);
			xcdt = (RelativeLayout) getView().findViewById(R.id.user_ttky_jzgrzx_xcdtlin);
			dd1 = (LinearLayout) getView().findViewById(R.id.user_ttky_jzgrzx_ddjdlin);
			dd2 = (LinearLayout) getView().findViewById(R.id.user_ttky_jzgrzx_zzfwlin);
			dd3 = (LinearLayout) getView().findViewById(R.id.user_ttky_jzgrzx_ddcllin);
			txtddsl1 = (TextView) getView().findViewById(R.id.user_ttky_jzgrzx_ddjdsl);
			txtddsl2 = (TextView) getView().findViewById(R.id.user_ttky_jzgrzx_zzfwsl);
			txtddsl3 = (TextView) getView().findViewById(R.id.user_ttky_jzgrzx_ddclsl);

			xcdt.setOnClickListener(this);
			qbddgl.setOnClickListener(this);
			wdls.setOnClickListener(this);
			grzl.setOnClickListener(this);
			dd1.setOnClickListener(this);
			dd2.setOnClickListener(this);
			dd3.setOnClickListener(this);
			sjvip.setOnClickListener(this);
			xtsz.setOnClickListener(this);
			szjl.setOnClickListener(this);
			imgTx = (ImageView) getView().findViewById(R.id.user_ttky_jzgrzx_tx);
			txtNc = (TextView) getView().findViewById(R.id.user_ttky_jzgrzx_nc);
			// These values come from whatever earlier code, such as an earlier run of handler,
			// left in versionHelper.
			txtddsl1.setText(versionHelper.ttkydjdsl);
			txtddsl2.setText(versionHelper.ttkyfwzsl);
			txtddsl3.setText(versionHelper.ttkyddclsl);
			txtNc.setText(versionHelper.ttkyyhnc);
			// If the file is missing or can't be decoded, bm is null and setImageBitmap clears the
			// image.
			bm = BitmapFactory.decodeFile(versionHelper.ttkyyhtx);
			imgTx.setImageBitmap(bm);
			// The nickname is cut to six characters, so "ABCDEFGH" shows as "ABCDEF"; the refresh
			// in handler sets the full name without this cut.
			if (versionHelper.ttkyyhnc.length() > 6) {
				txtNc.setText(versionHelper.ttkyyhnc.substring(0, 6));
			} else {
				txtNc.setText(versionHelper.ttkyyhnc);
			}
			
			// Any value other than 1 counts as an expired session: the saved "userpass" is
			// removed, strUserId is cleared, the chat service logs out, and a login screen
			// replaces the host activity.
			if (versionHelper.ttkystrDlrSf != 1) {
				Toast.makeText(
								getActivity(),
								"登陆失效，请重新登陆", Toast.LENGTH_SHORT).show();
				sp = getActivity()
						.getSharedPreferences("ttkyuserInfo",
								Context.MODE_PRIVATE);
				editor = sp.edit();
				editor.remove("userpass");
				versionHelper.strUserId = "";
				logout();// 环信登出
				// commit writes the removal to storage before the activity is finished.
				editor.commit();
				Intent inte = new Intent(getActivity(),
						ttkyloginActivity.class);
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(inte);
				getActivity().finish();
			}

		} catch (Exception e) {
			// Any exception during setup, such as a null nickname reaching length(), logs out
			// through httpHelper and restarts at the splash screen.
			httpHelper.logout();
			Intent inte = new Intent(
					getActivity(),
					SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			getActivity().finish();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("Main", "requestCode:" + requestCode + "resultCode:" + resultCode);
		// Only request 9 with result 2 triggers a refresh; every other result is only logged.
		if (requestCode == 9 && resultCode == 2) {
			fun_getsj();

		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
		} else {
			// The refresh runs when the fragment becomes hidden; becoming visible again does
			// nothing.
			fun_getsj();
		}
	}

	private boolean hidden;

	@Override
	public void onResume() {
		super.onResume();
		// The first resume only sets isfirst; each later resume reloads the data.
		if (!isfirst) {

		} else {
			fun_getsj();
		}
		isfirst = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Same gate as onResume, so once the flag is set every pause also starts a reload.
		if (!isfirst) {

		} else {
			fun_getsj();
		}
		isfirst = true;
	}

	private void fun_getsj() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request body is {"userid": <ttkystrUserId>}, sent to the
				// "itemconfig.php?mod=dingdan" path of the server.
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("userid", versionHelper.ttkystrUserId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(),
						"userinfo", "itemconfig.php?mod=dingdan");

				// A Toast needs a Looper on the calling thread, so this worker prepares one; quit
				// is called before loop so that loop returns instead of blocking the thread.
				if (resultJson == null || resultJson.toString().equals("")) {

					Looper.prepare();
					Toast.makeText(getActivity(),
							"网络连接错误，请重试", Toast.LENGTH_SHORT)
							.show();
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					// A successful fetch also sets isfirst.
					isfirst=true;

					// The message carries the whole response; handler reads its "data" object.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	/**
	 * Created with the fragment, so handleMessage runs on that thread and may touch the views.
	 * what == 2 carries the JSON object returned by fun_getsj.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 客户端登录成功，请求订单接口
			case 2:
				JSONObject objresult = (JSONObject) msg.obj;
				try {
					// Keys are read in order, so a missing "daichuli" throws after daijiedan and
					// zhengzaifuwu are already stored in versionHelper, and none of the views is
					// updated.
					versionHelper.ttkydjdsl = objresult.getJSONObject("data")
							.getString("daijiedan");
					versionHelper.ttkyfwzsl = objresult.getJSONObject("data")
							.getString("zhengzaifuwu");
					versionHelper.ttkyddclsl = objresult.getJSONObject("data")
							.getString("daichuli");
					// The balance is stored for other screens but not shown here.
					versionHelper.ttkyzhye = objresult.getJSONObject("data")
							.getString("hamoney");
					versionHelper.ttkyyhnc = objresult.getJSONObject("data")
							.getString("realname");
					txtddsl1.setText(versionHelper.ttkydjdsl);
					txtddsl2.setText(versionHelper.ttkyfwzsl);
					txtddsl3.setText(versionHelper.ttkyddclsl);
					txtNc.setText(versionHelper.ttkyyhnc);
					// The avatar file is decoded again on each refresh, so a file replaced
					// elsewhere appears here.
					bm = BitmapFactory.decodeFile(versionHelper.ttkyyhtx);
					imgTx.setImageBitmap(bm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The host must be mainActivity or the cast throws; isConflict is checked first, so at
		// most one of the two flags is saved.
		if (((mainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((mainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

	/**
	 * Shows a confirm dialog. The positive button only closes it. The negative button clears the
	 * saved password and user id, logs out of the chat service, and opens login in place of the
	 * host.
	 */
	private void openLogin() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("是否确认登陆");
		builder.setPositiveButton("先随便看看",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		builder.setNegativeButton("去登陆",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sp = getActivity().getSharedPreferences(
								"ttkyuserInfo", Context.MODE_PRIVATE);
						editor = sp.edit();
						editor.remove("userpass");
						logout();// 环信登出
						versionHelper.strUserId = "";
						editor.commit();

						Intent inte = new Intent(getActivity(),
								ttkyloginActivity.class);
						inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(inte);
						getActivity().finish();

					}
				});

		builder.show();

	}

	@Override
	public void onClick(View v) {
		// Whole-order management and the three count rows open the same order list with state "0",
		// "2", "9" or "5". The record row passes "9" to its own screen, and the VIP row only shows
		// a message.
		switch (v.getId()) {
		case R.id.user_ttky_jzgrzx_ddgl:
			Intent intent = new Intent(getActivity(), ttkyddlbActivity.class);
			intent.putExtra("state", "0");
			startActivity(intent);
			break;
		case R.id.user_ttky_jzgrzx_ddjdlin:
			Intent intent1 = new Intent(getActivity(), ttkyddlbActivity.class);
			intent1.putExtra("state", "2");
			startActivity(intent1);
			break;
		case R.id.user_ttky_jzgrzx_zzfwlin:
			Intent intent2 = new Intent(getActivity(), ttkyddlbActivity.class);
			intent2.putExtra("state", "9");
			startActivity(intent2);
			break;
		case R.id.user_ttky_jzgrzx_ddcllin:
			Intent intent3 = new Intent(getActivity(), ttkyddlbActivity.class);
			intent3.putExtra("state", "5");
			startActivity(intent3);
			break;
		case R.id.user_ttky_jzgrzx_wdxslin:
			Intent intent4 = new Intent(getActivity(), ttkywdlsActivity.class);
			startActivity(intent4);
			break;
		case R.id.user_ttky_jzgrzx_xcdtlin:
			Intent intent5 = new Intent(getActivity(), ttkywdkyxActivity.class);
			startActivity(intent5);
			break;
		case R.id.user_ttky_jzgrzx_grzllin:
			Intent intent6 = new Intent(getActivity(), ttkyjzgrzlActivity.class);
			intent6.putExtra("com", "grzx");
			startActivity(intent6);
			break;
		case R.id.user_ttky_jzgrzx_szjllin:
			Intent intent7 = new Intent(getActivity(), ttkyszjlActivity.class);
			intent7.putExtra("state", "9");
			startActivity(intent7);
			break;
		case R.id.user_ttky_jzgrzx_viplin:
			Toast.makeText(getActivity(),
					"目前我们已免费赠送您使用VIP功能，无需另行开通", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.user_ttky_jzgrzx_xtszlin:
			Intent intent8 = new Intent(getActivity(),
					activityXtsz.class);// 系统设置
			startActivity(intent8);
			break;
		}

	}

	/**
	 * The progress dialog can't be closed by an outside touch, and each callback method is empty,
	 * so nothing here dismisses it.
	 */
	void logout() {
		EMCallBack callback = new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
			}
		};
		ProgressDialog pd = new ProgressDialog(getActivity());
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// The logout result goes to callback, and this method returns without waiting for it.
		DemoApplication.getInstance().logout(callback);
	}
}
