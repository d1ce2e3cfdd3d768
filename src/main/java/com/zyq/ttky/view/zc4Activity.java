/*
 * Final registration step: either of two buttons logs the new account in with the account id and
 * password passed in by the previous screen. fun_Login posts a Base64-encoded JSON request on a
 * worker thread and hands the reply to the main-thread handler. On success the handler saves the
 * credentials in the "userInfo" preferences, copies the returned profile into versionHelper's
 * static fields, starts a chat-server login through login() and fun_loginChat(), and opens
 * mainActivity. strlx records which button was pressed and is forwarded to mainActivity, and
 * chat-login failures are reported to MobclickAgent analytics.
 */
package com.zyq.ttky.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;
import com.zyq.ttky.DemoApplication;
import com.zyq.ttky.R;
import com.zyq.ttky.mainActivity;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zc4Activity extends dicengActivity implements OnClickListener {
	
	private Button btn_wcxx;
	private Button btn_zjjr;
	
	/**
	 * Created in onCreate, so onCreate must run before any login reply reaches the handler, which
	 * writes through editor.
	 */
	private SharedPreferences sp;
	private Editor editor;
	private String strZh="";
	private String strMm="";
	/**
	 * Set to "1" or "2" by onClick just before each login request.
	 */
	private String strlx="";
		
    private String currentPassword;
    private String currentUsername;   
    public static final int REQUEST_CODE_SETNICK = 1; 
    /**
     * Cleared when the progress dialog is cancelled, so that the chat-login callbacks stop
     * touching the dialog and skip navigation.
     */
    private boolean progressShow;
    
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though fun_Loginsends from a worker thread.
	 */
	final Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
               switch (msg.what) {  
               // Only what == 2 is handled, and it is the only code that fun_Login sends.
               case 2:  
               JSONObject jsonX=(JSONObject)msg.obj;  
               try {
				// 200 means success; -5 and -3 show a toast; any other flag is silently ignored. A
				// missing key throws JSONException, which is only printed, leaving the screen
				// unchanged.
				if (jsonX.getInt("returnflag")==200){			
					JSONArray usermsg= jsonX.getJSONArray("userinfo");
					// Only the first element of the userinfo array is used.
					JSONObject jsonDs = usermsg.getJSONObject(0);						
					// The plain password entered earlier is stored, not the hashed form sent to
					// the server.
					editor.putString("username", strZh);
					editor.putString("userpass", strMm);							
					editor.commit();	//提交修改	
									
					//保存用户信息	
					versionHelper.strUserId=jsonDs.getString("userid");
					versionHelper.strDlrSf=jsonDs.getInt("usertype");
					versionHelper.checkchar=jsonDs.getString("checkchar");
					versionHelper.progress=jsonDs.getString("progress");
					versionHelper.monolog=jsonDs.getString("monolog");
					versionHelper.birthday=jsonDs.getString("birthday");
					versionHelper.jobs=jsonDs.getString("jobs");
					versionHelper.sex=jsonDs.getString("sex");
					versionHelper.inorder=jsonDs.getString("inorder");
					versionHelper.proname=jsonDs.getString("proname");
					versionHelper.hamoney=jsonDs.getString("hamoney");
					versionHelper.avatar=jsonDs.getString("avatar");
					versionHelper.solveorder=jsonDs.getString("solveorder");
					versionHelper.prof=jsonDs.getString("prof");
					versionHelper.username=jsonDs.getString("username");
					versionHelper.astro=jsonDs.getString("astro");
					versionHelper.age=jsonDs.getString("age");
					versionHelper.waitorder=jsonDs.getString("waitorder");
					versionHelper.edu=jsonDs.getString("edu");
					versionHelper.cityname=jsonDs.getString("cityname");
					versionHelper.realname=jsonDs.getString("realname");
					versionHelper.specialty=jsonDs.getString("specialty");
					versionHelper.voicefeel=jsonDs.getString("voicefeel");
					versionHelper.mobile=jsonDs.getString("mobile");
					versionHelper.custom_in=jsonDs.getString("custom_in");
					versionHelper.custom_wait=jsonDs.getString("custom_wait");
					versionHelper.custom_join=jsonDs.getString("custom_join");						
					// The chat login is started only when the server returned a non-empty user id.
					if (!versionHelper.strUserId.equals("")){
						login();			
					}
					
					// Both branches open mainActivity with FLAG_ACTIVITY_CLEAR_TASK and finish
					// this screen; only the "1" branch attaches strlx as an extra. Because login()
					// runs asynchronously, this happens without waiting for the chat login, whose
					// onSuccess opens mainActivity again.
					if (strlx.equals("1")){
						Intent intent=new Intent(zc4Activity.this,mainActivity.class);
						intent.putExtra("", strlx);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();	
					}else{
						Intent intent=new Intent(zc4Activity.this,mainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();						
					}						
				}else if (jsonX.getInt("returnflag")==-5){
					Toast toast=Toast.makeText(zc4Activity.this, "", Toast.LENGTH_SHORT);
					toast.show();
				}else if (jsonX.getInt("returnflag")==-3){		
					Toast toast=Toast.makeText(zc4Activity.this, "", Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}  
               break;  
               }
                   super.handleMessage(msg); }  
   };  
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zc4);	
		
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor=sp.edit();
		initView();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.desktop, menu);
		return true;
	}	
	
	private void initView(){
		btn_wcxx=(Button) findViewById(R.id.user_zc4_btnwsxx);
		btn_zjjr=(Button) findViewById(R.id.user_zc4_zjjr);
		btn_wcxx.setOnClickListener(this);
		btn_zjjr.setOnClickListener(this);
		
		// If the previous screen omitted either extra, the field becomes null; login() then stops
		// on TextUtils.isEmpty, which treats null as empty.
		Intent intb=getIntent();
		strZh=intb.getStringExtra("userBh");
		strMm=intb.getStringExtra("password");
	}

	@Override
	public void onClick(View v) {
		// Both buttons run the same login and differ only in the strlx value forwarded to the main
		// screen.
		switch(v.getId()){
		case R.id.user_zc4_btnwsxx:
			strlx="1";
			fun_Login();
			break;
		case R.id.user_zc4_zjjr:
			strlx="2";
			fun_Login();
			break;
		}
	}

	private void fun_Login() {
		// The network call runs off the main thread, and its result goes back through handler.
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("action", "getLoginPost");
					jsonObj.put("username", strZh);
					// The server receives httpHelper.MD5 of the password, while the chat login in
					// fun_loginChat uses the plain strMm.
					jsonObj.put("password", httpHelper.MD5(strMm));				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request is the JSON text Base64-encoded with DEFAULT flags, which insert
				// line breaks; "userinfo" is passed as getOneData's second argument.
				JSONObject resultJson = httpHelper.getOneData(new String(
						Base64.encode(jsonObj.toString().getBytes(),
								Base64.DEFAULT)), "userinfo");
				// A null or empty-text reply skips the handler and shows a toast directly from the
				// worker thread instead.
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					// Looper.prepare gives the worker thread a looper; quitting it before loop()
					// makes loop() return at once, so the thread ends.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast toast = Toast.makeText(zc4Activity.this,
							"", Toast.LENGTH_SHORT);
					toast.show();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	
	public void login() {	
		// Without a network connection, the chat login is skipped with a toast, although the
		// handler still moves on to mainActivity.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		
		currentUsername=strZh;
		currentPassword=strMm;
		
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
			
		}
		fun_loginChat();
	}
	
	public void fun_loginChat(){
		// The chat nickname is taken from the realname field of the profile the handler just
		// stored.
		DemoApplication.currentUserNick = versionHelper.realname;
		// 调用sdk登陆方法登陆聊天服务器
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(zc4Activity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
		// Start time used by loginFailure2Umeng to report how long a failed attempt took.
		final long start = System.currentTimeMillis();

		// 登陆环信
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// A cancelled dialog means the user gave up, so the successful login is not
				// followed up.
				if (!progressShow) {
					return;
				}
				// 登陆成功，保存用户名密码
				DemoApplication.getInstance().setUserName(currentUsername);
				DemoApplication.getInstance().setPassword(currentPassword);

				// The dialog is only updated through runOnUiThread, which keeps UI changes off the
				// callback's thread.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.setMessage(getString(R.string.list_is_for));
					}
				});
			
				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话 **
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							DemoApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(DemoApplication.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				// The dialog is dismissed only while the activity is still alive, since dismissing
				// after finish can fail.
				if (!zc4Activity.this.isFinishing())
				pd.dismiss();
				// 进入主页面
      
				startActivity(new Intent(zc4Activity.this, mainActivity.class).putExtra("", strlx));
				finish();
			}
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(final int code, final String message) {

				// Failures are reported to analytics even when the user cancelled the dialog.
				loginFailure2Umeng(start, code, message);
				
				if (!progressShow) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(),
								getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	
	/**
	 * Measures elapsed milliseconds since start, cast to int, and sends a "login1" event with
	 * status, error code, description and that duration. For example, a failure after 1500 ms
	 * reports 1500 as both the event value and the duration.
	 */
	private void loginFailure2Umeng(final long start, final int code, final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final long costTime = System.currentTimeMillis() - start;
				Map<String, String> params = new HashMap<String, String>();
				params.put("status", "failure");
				params.put("error_code", String.valueOf(code));
				params.put("error_description", message);
				MobclickAgent.onEventValue(zc4Activity.this, "login1", params, (int)costTime);
				MobclickAgent.onEventDuration(zc4Activity.this, "login1", (int)costTime);
			}
		});
	}
	
}
