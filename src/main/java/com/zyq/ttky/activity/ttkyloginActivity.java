/*
 * Signs a user in: checks the form, posts the username and the MD5 of the password from a worker
 * thread, and passes the reply to a main-thread handler. On success the handler fills static
 * fields on versionHelper, saves the name to preferences and opens mainActivity. It also starts an
 * order-count fetch and a chat-server login with a fixed password, and creates the chat account
 * when that login fails. Message codes link the worker threads to the UI work: 2 for the login
 * reply, 56 for the counts.
 */
package com.zyq.ttky.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.zyq.ttky.DemoApplication;
import com.zyq.ttky.R;
import com.zyq.ttky.mainActivity;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.utils.CommonUtils;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ttkyloginActivity extends dicengActivity {
	private Button btn_ok;
	private AutoCompleteTextView txt_username;
	private EditText txt_userpass;
	/**
	 * Names from the pipe-separated "allusername" preference that feed the username dropdown; this
	 * is an empty array when none are stored or parsing fails.
	 */
	String[] allusernames = null;
	ProgressDialog pd;
	private String currentUsername;
	private String currentPassword;
	private boolean progressShow;
	public static final int REQUEST_CODE_SETNICK = 1;
	/**
	 * Preference file "ttkyuserInfo"; initView reads it, and the login handler writes the
	 * username, password and name list through editor.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private InputMethodManager manager;
	/**
	 * Progress dialog shown by fun_dl; the request's network-error, lock, rejection, parse-failure
	 * and success paths each dismiss it.
	 */
	private ProgressDialog pd1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_login);
		manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		
		initView();
		}catch(Exception e){
			httpHelper.logout();
			Intent inte=new Intent(this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			this.finish();
		
		}
	}
	
	  private void hideKeyboard() {  

	        // Skips hiding when the window's soft input mode already asks for a hidden keyboard,
	        // and does nothing if no view has focus.
	        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  

	            if (getCurrentFocus() != null)  

	                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  

	                        InputMethodManager.HIDE_NOT_ALWAYS);  

	        }  

	    } 
	  
	  /**
	   * Clears only the username field; the password is left as typed.
	   */
	  public void fun_clearsjh(View v){
		  txt_username.setText("");  
	  }
	  public void fun_dl(View v){
		  
		  hideKeyboard();
		  // Rejects an empty username or password, and any password under 6 characters (for
		  // example 5), before any request is sent.
		  if(TextUtils.isEmpty(txt_username.getText().toString())||TextUtils.isEmpty(txt_userpass.getText().toString())){
			  Toast.makeText(this, "请正确输入账号和密码 ", Toast.LENGTH_SHORT).show();
			  return;
		  }else if(txt_userpass.getText().toString().length()<6){
			  Toast.makeText(this, "请正确输入密码 ", Toast.LENGTH_SHORT).show();
			  return;
		  }
		  pd1 = ProgressDialog.show(ttkyloginActivity.this,
					"", getString(R.string.jdttsyy));
			// The request runs off the main thread; its result goes to handler, which was created
			// on the main thread, so the UI work in handleMessage runs there.
			new Thread(new Runnable() {
				public void run() {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("username", txt_username.getText().toString());
						// Only the MD5 digest of the password is sent; the plain text is later
						// saved to preferences by the handler.
						jsonObj.put("password", httpHelper.MD5(txt_userpass.getText().toString()));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(),
						"userinfo", "passport.php?mod=loginpost");
				// A null or empty reply is treated as a network failure.
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					// Looper.prepare gives this worker thread a message queue, which Toast needs;
					// quitting before loop lets loop return at once so the thread can end.
					Looper.prepare();
					handler.sendMessage(msg); // 执行这个消息
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					pd1.dismiss();
					Toast.makeText(ttkyloginActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					Looper.myLooper().quit();
					Looper.loop();
				}

				}
			}).start();
	  }
	  /**
	   * Fetches order counts for versionHelper.ttkystrUserId, so it must run after the login reply
	   * has set that id; the reply arrives as message 56.
	   */
	  private void fun_getsj(){
		  new Thread(new Runnable() {
				public void run() {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("userid", versionHelper.ttkystrUserId);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(),
						"userinfo", "itemconfig.php?mod=dingdan");
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 56;
					msg.obj = resultJson;
					Looper.prepare();
					handler.sendMessage(msg); // 执行这个消息
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkyloginActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					Looper.myLooper().quit();
					Looper.loop();
				}

				}
			}).start(); 
	  }
	  public void fun_wjmm(View v){
		  Intent inte=new Intent();
		  inte.setClass(this, ttkywjmmActivity.class);
		  startActivity(inte);
	  }
	  public void fun_cjzh(View v){
		  Intent inte=new Intent();
		  inte.setClass(this, zcsfActivity.class);
		  startActivity(inte);
	  }
	  /**
	   * Prefills the last saved username and builds the dropdown from the stored list; split drops
	   * the trailing empty entry, so "a|b|" gives ["a","b"].
	   */
	  private void initView(){
		 
		  txt_username=(AutoCompleteTextView)findViewById(R.id.user_ttky_login_name);
		  txt_userpass=(EditText)findViewById(R.id.user_ttky_login_password);
		
		  sp=getSharedPreferences("ttkyuserInfo", MODE_PRIVATE);
		  editor=sp.edit();
		  txt_username.setText(sp.getString("username", ""));
		
		  try{
			  if(!sp.getString("allusername", "").equals("")){
				  allusernames=sp.getString("allusername", "").split("\\|");
				  if(allusernames.length>0){
			  				ArrayAdapter<String> adapt=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, allusernames);
			  				
			  				txt_username.setAdapter(adapt);
			  			  } 
			  }else{
				  allusernames=new String[0];
			  }
			
		  }catch(Exception e){
			  allusernames=new String[0];
		  }
		 
	  }
	  private boolean autoLogin=false;

		/**
		 * 登录
		 */
	  
		public void login() {  
			// Chat login needs a connection; without one it shows a toast and stops.
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			currentUsername = txt_username.getText().toString();
			// The chat server always gets this fixed password, not the typed one; the same value
			// is used when onError creates the chat account.
			currentPassword="1234567890";
			
			if (TextUtils.isEmpty(currentUsername)) {
				Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(currentPassword)) {
				Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}

			// 调用sdk登陆方法登陆聊天服务器
			fun_loginChat();
			
		}
		/**
		 * Same navigation as the hardware back key in onKeyDown.
		 */
		public void back(View v){
			Intent inte=new Intent(this,mainActivity.class);
			  inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			  startActivity(inte);
			  finish();
			 
		}
		 @Override  
		    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		        //点击返回按钮  
		        if (keyCode == KeyEvent.KEYCODE_BACK ) {  
		           
		            // Back goes to mainActivity with the task cleared instead of doing the default
		            // back action; returning true consumes the key.
		            Intent inte=new Intent(this,mainActivity.class);
					  inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					  startActivity(inte);
					  finish();
					  return true;
		        }  
		          
		        return super.onKeyDown(keyCode, event);  
		    }  
		@SuppressLint("ShowToast")
		public void fun_loginChat(){
			// Sets the name before the asynchronous login, so the application holds it even if
			// that login fails.
			DemoApplication.getInstance().setUserName(currentUsername);
			EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {     //回调
				@Override
				public void onSuccess() {
					DemoApplication.getInstance().setUserName(currentUsername);
					DemoApplication.getInstance().setPassword(currentPassword);
					
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
					// 更新当前用户的nickname
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							currentUsername);
					// A failed nickname update is only logged; the login still counts as
					// successful.
					if (!updatenick) {
						Log.e("LoginActivity", "update current user nick fail");
					}
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, final String message) {
							// Any login error is treated as a missing account: it registers the
							// user with the fixed password and retries through login(), which
							// rechecks the network. If registration throws, only a stack trace is
							// printed.
							try {
								EMChatManager.getInstance().createAccountOnServer(currentUsername, "1234567890");
								login();
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
				}
			});
		}
		 /**
		  * Bound to the main thread's Looper because the activity is constructed there; it routes
		  * message 56 to the counts update and message 2 to the login reply.
		  */
		 final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 56:
						JSONObject jsonTest = (JSONObject) msg.obj;
						
						try{
							// A missing field throws JSONException, which is only printed, so
							// fields set before it keep their new values and the rest keep their
							// old ones.
							versionHelper.ttkydjdsl=jsonTest.getJSONObject("data").getString("daijiedan");
							versionHelper.ttkyfwzsl=jsonTest.getJSONObject("data").getString("zhengzaifuwu");
							versionHelper.ttkyddclsl=jsonTest.getJSONObject("data").getString("daichuli");
							versionHelper.ttkyzhye=jsonTest.getJSONObject("data").getString("hamoney");
							
						 }catch(JSONException e1){
							e1.printStackTrace();
						 }
						break;
					case 2:
						JSONObject jsonObject = (JSONObject) msg.obj;
						try{
							// Only returnflag 200 counts as success; any other value shows the
							// server's err text.
							if(jsonObject.getInt("returnflag")==200){
								Log.e("ddzlog", "loginok");
								JSONObject jsq=jsonObject.getJSONObject("data");
								// Each flag is true only for the exact string "1"; any other
								// value, for example "0" or "", sets it false.
								if(jsq.getString("flag").equals("1")){
									versionHelper.ttkysfsh=true;
								}else{
									versionHelper.ttkysfsh=false;
								}
								if(jsq.getString("sfrz").equals("1")){
									versionHelper.ttkysfrzsfsh=true;
								}else{
									versionHelper.ttkysfrzsfsh=false;
								}
								if(jsq.getString("zsrz").equals("1")){
									versionHelper.ttkyzsrzsfsh=true;
								}else{
									versionHelper.ttkyzsrzsfsh=false;
								}
								if(jsq.getString("jnrz").equals("1")){
									versionHelper.ttkyjnrzsfsh=true;
								}else{
									versionHelper.ttkyjnrzsfsh=false;
								}
								if(jsq.getString("islock").equals("1")){
									versionHelper.ttkysfsd=true;
								}else{
									versionHelper.ttkysfsd=false;
								}
								// A locked account stops here, before preferences or user fields
								// are written.
								if(versionHelper.ttkysfsd){
									pd1.dismiss();
									Toast.makeText(ttkyloginActivity.this, "您的账户已经被锁定，暂时不能登录", Toast.LENGTH_SHORT).show();
									return;
								}
								editor.putString("username", txt_username.getText().toString());
								editor.putString("userpass", txt_userpass.getText().toString());
								// indexOf is a substring test, so a name contained in an existing
								// entry, for example "ab" in "abc|", is not appended; otherwise
								// the name plus "|" is added.
								if(sp.getString("allusername", "").indexOf(txt_username.getText().toString())<0){
									editor.putString("allusername", sp.getString("allusername", "")+txt_username.getText().toString()+"|");
								}
								editor.commit();
								versionHelper.strUserId=jsq.getString("userid");
								versionHelper.ttkystrUserId=jsq.getString("userid");
								versionHelper.ttkystrUserbh=jsq.getString("username");
								versionHelper.ttkystrDlrSf=jsq.getInt("usertype");
								versionHelper.ttkycheckchar=jsq.getString("checkchar");
								versionHelper.ttkyyhnc=jsq.getString("realname");
								versionHelper.ttkyzhye=jsq.getString("hamoney");
								versionHelper.ttkyyhtx=jsq.getString("avatar");
								versionHelper.ttkyyyhxb=jsq.getString("sex");
								versionHelper.ttkyfreetime=jsq.getString("freetime");
								// fun_getsj and login both run asynchronously after the user id is
								// set, and the activity finishes without waiting for them.
								fun_getsj();
								login();
							
								Intent inte=new Intent(ttkyloginActivity.this,mainActivity.class);
								inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								pd1.dismiss();
								startActivity(inte);
								finish();
								
							}else{

								pd1.dismiss();
								Toast.makeText(ttkyloginActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT).show();
							}
						
						}catch(JSONException e){
							e.printStackTrace();
							pd1.dismiss();
							Toast.makeText(ttkyloginActivity.this, "登陆失败，请重试", Toast.LENGTH_SHORT).show();
						}
						break;			
					}
					
					super.handleMessage(msg);
				
				}
			
				
			};
}
