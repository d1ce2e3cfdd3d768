/*
 * Runs the login screen and the sign-in steps that follow it. Saved preferences or an incoming
 * intent fill in the fields, and filled fields trigger login at once; otherwise the login button
 * does. fun_Login sends the username and the MD5 of the password from a worker thread and passes
 * the JSON reply to handler as message 2. On returnflag 200 the handler saves the credentials,
 * copies the profile into static versionHelper fields, starts fun_getddzlb, signs in to chat
 * through login and fun_loginChat, then opens mainActivity. List fetches report back as messages
 * 68 and 69, which rebuild comma-separated name strings in versionHelper.
 */
package com.zyq.ttky;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.utils.CommonUtils;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.view.ljxmwebActivity;
import com.zyq.ttky.view.zc0Activity;
import com.zyq.ttky.view.zc1Activity;
import com.zyq.ttky.view.zhmmActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends dicengActivity implements View.OnClickListener {
	private EditText txt_username;
	private EditText txt_userpass;
	private Button btn_qk;
	private TextView btn_wjmm;
	private TextView btn_ljxm;
	/**
	 * Set to true when message 68 is handled, and hyok when message 69 is handled.
	 */
	private boolean ddzok = false;
	private boolean hyok = false;

	
	
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the activity, which
	 * is the main thread. Messages 2, 68 and 69 from the worker threads are therefore handled
	 * where touching views and dialogs is allowed.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject pzList;
			// 接收msg传递过来的参数
			switch (msg.what) {
			case 2:
				JSONArray userinfo;
				JSONObject userxx;
				
				pzList = (JSONObject) msg.obj;
				
				try {
					// Only returnflag 200 counts as success; any other value shows the server's
					// err text. A missing returnflag throws JSONException and ends in the catch
					// branch below.
					if (pzList.getInt("returnflag") == 200) {// 200成功
						Log.e("","loginok");
						userinfo = pzList.getJSONArray("userinfo");
						// Only the first element of userinfo is read.
						userxx = userinfo.getJSONObject(0);
						
						// The typed username and password are stored as entered, and initView
						// reads them back to log in automatically on the next launch.
						editor.putString("username", txt_username.getText().toString());
						editor.putString("userpass", txt_userpass.getText().toString());
						editor.commit();
						versionHelper.strUserbh = txt_username.getText().toString();
						// The chained assignment gives strUserId and ttkystrUserId the same value;
						// the next two lines do the same for their pairs.
						versionHelper.strUserId = versionHelper.ttkystrUserId = userxx.getString("userid");
						versionHelper.strDlrSf = versionHelper.ttkystrDlrSf = userxx.getInt("usertype");
						versionHelper.checkchar = versionHelper.ttkycheckchar = userxx.getString("checkchar");
						// Each getString throws JSONException if its key is absent, which skips
						// all later fields and navigation. Fields already assigned keep their new
						// values.
						versionHelper.cityid=userxx.getString("cityid");
						versionHelper.shengfenid=userxx.getString("provinceid");
						versionHelper.progress=userxx.getString("progress");
						versionHelper.monolog=userxx.getString("monolog");
						versionHelper.birthday=userxx.getString("birthday");
						versionHelper.jobs=userxx.getString("jobs");
						versionHelper.sex=userxx.getString("sex");
						versionHelper.inorder=userxx.getString("inorder");
						versionHelper.proname=userxx.getString("proname");
						versionHelper.hamoney=userxx.getString("hamoney");
						versionHelper.avatar=userxx.getString("avatar");
						versionHelper.solveorder=userxx.getString("solveorder");
						versionHelper.prof=userxx.getString("prof");
						versionHelper.username=userxx.getString("username");
						versionHelper.astro=userxx.getString("astro");
						versionHelper.age=userxx.getString("age");
						versionHelper.waitorder=userxx.getString("waitorder");
						versionHelper.edu=userxx.getString("edu");
						versionHelper.cityname=userxx.getString("cityname");
						versionHelper.realname=userxx.getString("realname");
						versionHelper.zhuanyeid=userxx.getString("specialty");
						versionHelper.zhiyeid=userxx.getString("jobsid");
						versionHelper.xueliid=userxx.getString("education");
						versionHelper.voicefeel=userxx.getString("voicefeel");
						versionHelper.mobile=userxx.getString("mobile");
						versionHelper.custom_in=userxx.getString("custom_in");
						versionHelper.custom_wait=userxx.getString("custom_wait");
						versionHelper.custom_join=userxx.getString("custom_join");
						versionHelper.wait_jobs=userxx.getString("wait_jobs");
						
						try{
							// Must come after strUserId is set, because the worker thread reads it
							// to build the request. A failure here is only logged and does not
							// stop the login.
							fun_getddzlb();
						}
						catch(Exception e)
						{
							Log.e("gethylb", e.getMessage());
						}

						// 登陆到主界面
						login();
						Intent intent = new Intent(LoginActivity.this,
								mainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						try {
							// Blocks the handler's thread for one second before the dialog closes
							// and mainActivity starts.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pd1.dismiss();
						startActivity(intent);
						finish();
					} else {
						pd1.dismiss();
						Toast.makeText(LoginActivity.this, pzList.getString("err"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd1.dismiss();
					Toast.makeText(LoginActivity.this, "",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 68:
				try{
					Log.e("", "");
					ddzok = true;
					// The reply is re-parsed from its string form, so msg.obj may be either a
					// JSONObject or a JSON string.
					pzList = new JSONObject(msg.obj.toString());
					JSONArray userinfo1;
					JSONObject userxx1;
					userinfo1 = pzList.getJSONArray("data");
					try{
						// Cleared first so the string holds only this reply's names, each followed
						// by a comma: names a and b give "a,b,". A bad item stops the loop and
						// keeps the names gathered so far.
						versionHelper.strDzzlb="";
						for(int i=0;i<userinfo1.length();i++)
						{
							userxx1 = userinfo1.getJSONObject(i);
							versionHelper.strDzzlb=versionHelper.strDzzlb+userxx1.getString("username")+",";
						}
					}
					catch(Exception e)
					{
						Log.e("ddzlist", e.getMessage());
					}
					Log.e("", "");
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case 69:
				try{
					Log.e("", "hyok");
					pzList = new JSONObject(msg.obj.toString());
					JSONArray userinfo2;
					JSONObject userxx2;
					userinfo2 = pzList.getJSONArray("data");
					// Unlike ddzok, which is set before parsing, hyok is set only after the data
					// array is read successfully.
					hyok = true;
					try{
						versionHelper.strHylb="";
						for(int i=0;i<userinfo2.length();i++)
						{
							userxx2 = userinfo2.getJSONObject(i);
							versionHelper.strHylb=versionHelper.strHylb+userxx2.getString("username")+",";
						}
					}
					catch(Exception e)
					{
						Log.e("hylist", e.getMessage());
					}
					Log.e("", "");
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	public static final int REQUEST_CODE_SETNICK = 1;
	private Button btn_ok;
	private ProgressDialog pd1;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private boolean isopen= false;
	private String currentUsername;
	private String currentPassword;
	private boolean autoLogin = false;
	ProgressDialog pd;
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}
	
	public void fun_ljxm(View v)
	{
		Intent intent = new Intent(this,
				ljxmwebActivity.class);
		startActivity(intent);
		
	}

	public void fun_zc(View v) {
		Intent intZcY = new Intent();
		intZcY.setClass(LoginActivity.this, zc0Activity.class);
		startActivity(intZcY);
	}

	public void fun_zcms(View v) {
		Intent intZcY = new Intent();
		intZcY.setClass(LoginActivity.this, zc1Activity.class);
		intZcY.putExtra("sf", "1");
		startActivity(intZcY);
	}

	public void fun_zcpz(View v) {
		Intent intZcY = new Intent();
		intZcY.setClass(LoginActivity.this, zc1Activity.class);
		intZcY.putExtra("sf", "2");
		startActivity(intZcY);
	}

	public void fun_wjmm(View v) {
		Intent intZcY = new Intent();
		intZcY.setClass(LoginActivity.this, zhmmActivity.class);
		startActivity(intZcY);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.desktop, menu);
		return true;
	}

	private void initView() {
		// 获取SharedPreferences实例
		sp = getSharedPreferences("ttkyuserInfo", Context.MODE_PRIVATE);
		// 获取SharedPreferences.Editor实例
		editor = sp.edit();
		// 获取用户名输入框
		txt_username = (EditText) findViewById(R.id.user_login_name);
		// 获取密码输入框
		txt_userpass = (EditText) findViewById(R.id.user_login_password);
		// 获取登录按钮
		btn_qk = (Button) findViewById(R.id.user_login_btnOk);
		// 获取忘记密码按钮
		btn_wjmm = (TextView) findViewById(R.id.user_login_txtwjmm);
		//加入我们
		btn_ljxm=(TextView) findViewById(R.id.user_login_ljxm);
		btn_ljxm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		// Reads the "ttkyuserInfo" file that the success branch of the handler writes.
		txt_username.setText(sp.getString("username", ""));
		txt_userpass.setText(sp.getString("userpass", ""));
		// 从其它页面接收登录信息
		try {
			Intent intZc4 = getIntent();
			// Intent extras override the saved values only when userBh is present.
			if (intZc4.getStringExtra("userBh") != null) {
				txt_username.setText(intZc4.getStringExtra("userBh"));
				txt_userpass.setText(intZc4.getStringExtra("userMm"));
			}
		} catch (Exception e) {
		}
		// Auto-login needs both fields non-empty. The password is trimmed here but the username is
		// not, so a password of only spaces skips auto-login.
		if (!txt_username.getText().toString().equals("")
				&& !txt_userpass.getText().toString().trim().equals("")) {
			// pd1 must exist before fun_Login runs, because both its worker thread and the handler
			// dismiss it.
			pd1 = ProgressDialog
					.show(this, "",
							"正在加载，请稍后。。。。");
			pd1.setCancelable(true);
			fun_Login();
		}
		btn_wjmm.setOnClickListener(this);
		btn_qk.setOnClickListener(this);
	}

	public void back(View v) {
		Intent intent = new Intent(LoginActivity.this, mainActivity.class);
		startActivity(intent);
		finish();
	}

	private void fun_Login() {
		// 开启线程登陆网站
		new Thread(new Runnable() {
			public void run() {
				// 获取用户名和密码
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("username", txt_username.getText().toString());
					jsonObj.put("password", httpHelper.MD5(txt_userpass
							.getText().toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strjson = new String(Base64.encode(jsonObj.toString()
						.getBytes(),Base64.NO_WRAP));
				// Sends the plain JSON string under the key "data" to the loginpost path. The
				// reply decides whether message 2 is sent.
				JSONObject resultJson = httpHelper
						.getttkyOneData(jsonObj.toString(),"data",
								"passport.php?mod=loginpost");

				if (resultJson == null || resultJson.toString().equals("")) {
					// Looper.prepare lets a Toast be created on this worker thread. Calling quit
					// before loop makes loop return at once, so the thread can end.
					Looper.prepare();
					pd1.dismiss();
					Toast.makeText(LoginActivity.this,
							"", Toast.LENGTH_SHORT)
							.show();
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					// Any non-empty reply goes to the handler, which checks returnflag itself.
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
		// Runs on the calling thread right after the worker starts, so it sees strUserId from an
		// earlier successful login in this process, not the result of this request.
		if(!versionHelper.strUserId.equals(""))
		{
			login();
		}
	}
	
	/**
	 * Same request as fun_getddzlb, but with job "friend" and reporting as message 69.
	 */
	private void fun_gethylb() {
		// 开启线程获取列表
		new Thread(new Runnable() {
			
			public void run() {
				Log.e("", "hystart");
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("action", "getMemberFriendList");
					jsonObj.put("userid", versionHelper.strUserId);
					String[] para = httpHelper.fun_getR2();
					jsonObj.put("r2", para[0]);
					jsonObj.put("s3", para[1]);
					jsonObj.put("job", "friend");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request JSON is Base64-encoded without line breaks before it is sent.
				String strjson = new String(Base64.encode(jsonObj.toString()
						.getBytes(),Base64.NO_WRAP));
				JSONObject pzList = httpHelper.getOneData(strjson,
						"");
				if(pzList!=null&&!pzList.equals(""))
				{
					try {
						// Only a returnflag of 200 is forwarded; any other reply, or a null one,
						// is dropped without notice.
						if (pzList.getInt("returnflag") == 200) {// 200成功
							// 发送msg参数
							Message msg = handler.obtainMessage();
							msg.what = 69;
							msg.obj = pzList;
							// 为防止出现Can't create handler inside thread that has not called
							// Looper.prepare()错误，
							Looper.prepare();
							handler.sendMessage(msg);
							Looper.myLooper().quit();
							Looper.loop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}	
		}).start();
	}

	/**
	 * Asks for getMemberFriendList with job "order", using the r2 and s3 values from
	 * httpHelper.fun_getR2 and the stored user id. It reports as message 68.
	 */
	private void fun_getddzlb() {
		// 开启线程获取列表
		new Thread(new Runnable() {
			
			public void run() {
				Log.e("", "");
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("action", "getMemberFriendList");
					jsonObj.put("userid", versionHelper.strUserId);
					String[] para = httpHelper.fun_getR2();
					jsonObj.put("r2", para[0]);
					jsonObj.put("s3", para[1]);
					jsonObj.put("job", "order");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strjson = new String(Base64.encode(jsonObj.toString()
						.getBytes(),Base64.NO_WRAP));
				JSONObject pzList = httpHelper.getOneData(strjson,
						"");
				if(pzList!=null&&!pzList.equals(""))
				{
					try {
						if (pzList.getInt("returnflag") == 200) {// 200成功
							// 发送msg参数
							Message msg = handler.obtainMessage();
							msg.what = 68;
							msg.obj = pzList;
							// 为防止出现Can't create handler inside thread that has not called
							// Looper.prepare()错误，
							Looper.prepare();
							handler.sendMessage(msg);
							Looper.myLooper().quit();
							Looper.loop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}	
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login_btnOk:
			// The dialog is shown before validation and dismissed again if either field is empty.
			// Unlike auto-login, this check does not trim the password.
			pd1 = ProgressDialog.show(this, "","");
			pd1.setCancelable(true);
			if (txt_username.getText().toString().equals("")
					|| txt_userpass.getText().toString().equals("")) {
				Toast.makeText(LoginActivity.this, "",
						Toast.LENGTH_SHORT).show();
				pd1.dismiss();
				return;
			} else {
				fun_Login();
			}
			break;
		case R.id.user_login_txtwjmm:
			Intent intent = new Intent(LoginActivity.this,
					zhmmActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 登陆
	 */
	public void login() {
		// Without a network connection, both the chat login and the account-creation retry are
		// skipped.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		currentUsername = txt_username.getText().toString();
		// The chat account uses the login username with a fixed literal password, not the user's
		// password. onError creates accounts with the same literal.
		currentPassword = "1234567890";

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		fun_loginChat();

	}

	@SuppressLint("ShowToast")
	public void fun_loginChat() {

		// The application records the username before the chat login starts.
		DemoApplication.getInstance().setUserName(currentUsername);

		// 登陆到环信服务器
		progressShow = true;
		long start = System.currentTimeMillis();
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {

					@Override
					public void onSuccess() {

						// progressShow is set to true just before the login call, so this early
						// return is taken only if something else clears it.
						if (!progressShow) {
							return;
						}
						// 登陆成功，保存用户名密码
						DemoApplication.getInstance().setUserName(
								currentUsername);
						DemoApplication.getInstance().setPassword(
								currentPassword);

						runOnUiThread(new Runnable() {
							public void run() {
							}
						});

						// The chat nickname is set to the login username; a failure is only
						// logged.
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(currentUsername);
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						try {
							// Any login error leads to an attempt to create the account, followed
							// by another full login(). If creation throws, the attempt stops with
							// a stack trace. If creation succeeds but login fails again, the cycle
							// repeats.
							EMChatManager.getInstance().createAccountOnServer(
									currentUsername, "1234567890");
							login();
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Reports a failed login as event "login1" to MobclickAgent. The milliseconds since start are
	 * used as both the value and the duration: a start of 1000 and a current time of 1350 give
	 * 350. The time is cast to int.
	 */
	private void loginFailure2Umeng(final long start, final int code,
			final String message) {
		runOnUiThread(new Runnable() {
			
			public void run() {
				long costTime = System.currentTimeMillis() - start;
				// 友盟统计点击登录失败事件
				Map<String, String> params = new HashMap<String, String>();
				params.put("status", "failure");
				params.put("error_code", code + "");
				params.put("error_description", message);
				MobclickAgent.onEventValue(LoginActivity.this,
						"login1", params, (int) costTime);
				MobclickAgent.onEventDuration(LoginActivity.this,
						"login1", (int) costTime);
			}
		});
	}
	
	
}
