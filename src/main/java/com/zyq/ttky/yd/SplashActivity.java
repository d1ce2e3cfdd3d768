/*
 * Shows the splash screen while loading shared startup data into static fields of versionHelper,
 * and logs in to the app server and then the EaseMob chat server when a username and password are
 * stored. onStart decides whether a login is needed. The login runs on a worker thread and posts
 * its JSON result to handler, which stores the user profile and then starts the chat login and
 * init. Three worker threads started in onCreate fetch home data, tags and course options, and two
 * of them raise iszyloadok and iskemuok when they end. init posts a delayed navigation message to
 * mHandler, which re-posts it every second until isloginok, iszyloadok and iskemuok are all true,
 * then opens mainActivity or GuideActivity and finishes.
 */
package com.zyq.ttky.yd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.zyq.ttky.DemoApplication;
import com.zyq.ttky.R;
import com.zyq.ttky.chat.BaseActivity;
import com.zyq.ttky.mainActivity;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序启动类：显示欢迎界面并跳转到主界面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Both are opened in onStart from the ttkyuserInfo preferences; handler case 1 relies on them,
	 * which holds because the login thread that posts that message is started in onStart after
	 * they are set.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	/**
	 * Delay before init's navigation message is first handled; after that, mHandler retries every
	 * 1000 ms.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	String savedVersion = "";
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int GO_LOGIN = 1002;
	/**
	 * Starts true so a launch without stored credentials does not wait on login. onStart sets it
	 * false before a network login, and it turns true again on a locked account, a rejected login,
	 * a network error, chat login success or a failed chat account creation.
	 */
	private boolean isloginok = true;
	/**
	 * Each thread sets its flag when it ends, whether the request worked or not, so a failed fetch
	 * does not hold the splash.
	 */
	private boolean iszyloadok = false;
	private boolean iskemuok = false;
	/**
	 * Credentials handed to the chat SDK by login and fun_loginChat.
	 */
	private String currentUsername;
	private String currentPassword;
	/**
	 * onSuccess only acts while this is true; fun_loginChat sets it before each login.
	 */
	private boolean progressShow;
	// Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Navigation waits until all three flags are true; otherwise the same what code is
			// re-posted after 1000 ms. Example: if the last flag turns true 1.5 s after the
			// message first fires, it is re-posted twice and navigates on the third check.
			if (isloginok && iszyloadok && iskemuok) {
				// 跳转至对应页面
				switch (msg.what) {
				case GO_HOME:
					goHome();
					break;
				case GO_GUIDE:
					goGuide();
					break;
				case GO_LOGIN:
					goLogin();
					break;
				}
			} else {
				mHandler.sendEmptyMessageDelayed(msg.what, 1000);
			}
			super.handleMessage(msg);
		}
	};

	public static final int REQUEST_CODE_SETNICK = 1;
	/**
	 * Stored username and plain password read in onStart; the password is MD5-hashed only in the
	 * login request body.
	 */
	private String struserbh = "";
	private String strusermm = "";
	private boolean autoLogin = false;
	private int xmsyimagescount = 0;
	/**
	 * Created as a field on the main thread, so messages sent from the login worker thread are
	 * handled on the UI thread, where the Toasts and the chat login start.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // 获取网络数据
			case 1:
				JSONObject loginReturn = (JSONObject) msg.obj;
				try {
					// Only returnflag 200 counts as a successful login; any other value shows the
					// server's err text, drops the saved password so the next launch skips
					// auto-login, and goes on with init.
					if (loginReturn.getInt("returnflag") == 200) {// 有数据请求成功
						JSONObject userxx = loginReturn.getJSONObject("data");
						// Each status field is the string "1" for true and anything else for
						// false; a missing key throws JSONException and lands in the catch below.
						if (userxx.getString("flag").equals("1")) {
							versionHelper.ttkysfsh = true;
						} else {
							versionHelper.ttkysfsh = false;
						}
						if (userxx.getString("sfrz").equals("1")) {
							versionHelper.ttkysfrzsfsh = true;
						} else {
							versionHelper.ttkysfrzsfsh = false;
						}
						if (userxx.getString("zsrz").equals("1")) {
							versionHelper.ttkyzsrzsfsh = true;
						} else {
							versionHelper.ttkyzsrzsfsh = false;
						}
						if (userxx.getString("jnrz").equals("1")) {
							versionHelper.ttkyjnrzsfsh = true;
						} else {
							versionHelper.ttkyjnrzsfsh = false;
						}
						if (userxx.getString("islock").equals("1")) {
							versionHelper.ttkysfsd = true;
						} else {
							versionHelper.ttkysfsd = false;
						}
						// A locked account still ends the wait: it releases isloginok and posts
						// GO_LOGIN, which opens the same mainActivity as goHome, and no chat login
						// is started.
						if (versionHelper.ttkysfsd) {
							isloginok = true;
							Toast.makeText(SplashActivity.this, "您的账户已经被锁定，暂时不能登录", Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
						} else {
							editor.putString("username", struserbh);
							editor.putString("userpass", strusermm);
							// allusername is a |-separated list of usernames that logged in here;
							// a name is appended only if it is not already a substring, so with
							// "abc|" stored, "ab" counts as present.
							if (sp.getString("allusername", "").indexOf(struserbh) < 0) {
								editor.putString("allusername", sp.getString("allusername", "") + struserbh + "|");
							}
							editor.commit();
							versionHelper.strUserId = userxx.getString("userid");
							versionHelper.ttkystrUserId = userxx.getString("userid");
							versionHelper.ttkystrUserbh = userxx.getString("username");
							versionHelper.ttkystrDlrSf = userxx.getInt("usertype");
							versionHelper.ttkycheckchar = userxx.getString("checkchar");
							versionHelper.ttkyyhnc = userxx.getString("realname");
							versionHelper.ttkyzhye = userxx.getString("hamoney");
							versionHelper.ttkyyhtx = userxx.getString("avatar");
							versionHelper.ttkyyyhxb = userxx.getString("sex");
							versionHelper.ttkyfreetime = userxx.getString("freetime");

							// The order-count thread reads the user id set just above; login
							// starts the chat login, which is what sets isloginok; init queues the
							// navigation message that waits for it.
							fun_getsj();
							login();
							init();
						}
					} else {
						Toast.makeText(SplashActivity.this, loginReturn.getString("err"), Toast.LENGTH_SHORT).show();
						editor.remove("userpass");
						editor.commit();
						isloginok = true;
						init();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, "登陆失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;

			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If any startup step throws, the catch logs out, restarts this activity with
		// FLAG_ACTIVITY_CLEAR_TASK and finishes the current one.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);

			// 获取软件版本
			versionHelper.strVersion = getVersion();

			// 在线参数
			MobclickAgent.updateOnlineConfig(this);

			// Replaces the resource configuration with defaults, such as font scale 1, so layouts
			// ignore the device's font size setting.
			Resources res = getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());

			// 获取存储路径
			getSDPath();
			// The three fetches run in parallel on worker threads; mHandler waits only for the
			// home data and course threads, since the tag fetch sets no flag.
			fun_getzy();
			fun_getbiaoqian();
			fun_getkemu();
			// Gender, sort order and course status options are each kept twice in versionHelper:
			// as a String array of titles and as a list of title/id maps with string ids; the
			// first course status option uses id 99 rather than 0.
			versionHelper.ttkyxingbiearr = new String[] { "全部", "男", "女" };
			Map<String, String> fbpx1 = new HashMap<String, String>();
			 fbpx1.put("title", "全部");
			 fbpx1.put("id", "0");
			 versionHelper.ttkyxingbielist.add(fbpx1);
			Map<String, String> fbpx2 = new HashMap<String, String>();
			fbpx2.put("title", "男");
			fbpx2.put("id", "1");
			versionHelper.ttkyxingbielist.add(fbpx2);
			Map<String, String> fbpx3 = new HashMap<String, String>();
			fbpx3.put("title", "女");
			fbpx3.put("id", "2");
			versionHelper.ttkyxingbielist.add(fbpx3);

			versionHelper.ttkyzxztarr = new String[] { "最新注册", "最近登录" };
			Map<String, String> fbpx4 = new HashMap<String, String>();
			fbpx4.put("title", "最新注册");
			fbpx4.put("id", "1");
			versionHelper.ttkyzxztlist.add(fbpx4);
			Map<String, String> fbpx5 = new HashMap<String, String>();
			fbpx5.put("title", "最近登录");
			fbpx5.put("id", "2");
			versionHelper.ttkyzxztlist.add(fbpx5);

			versionHelper.ttkykyksarr = new String[] { "全部", "课程未满", "课程已满" };
			Map<String, String> fbpx6 = new HashMap<String, String>();
			fbpx6.put("title", "全部");
			fbpx6.put("id", "99");
			versionHelper.ttkykykslist.add(fbpx6);
			Map<String, String> fbpx7 = new HashMap<String, String>();
			fbpx7.put("title", "课程未满");
			fbpx7.put("id", "0");
			versionHelper.ttkykykslist.add(fbpx7);
			Map<String, String> fbpx8 = new HashMap<String, String>();
			fbpx8.put("title", "课程已满");
			fbpx8.put("id", "1");
			versionHelper.ttkykykslist.add(fbpx8);
			// The where 1=1 clause matches every row of xmw_lxrtximg.
			String strSql1 = "select _id,username,userid,tximg from xmw_lxrtximg where 1=1 ";
			// 本地头像缓存查询
			List<List<String>> imagestx = dbHelper.select(SplashActivity.this, strSql1, null);
			// Only the first row's username column (index 1) is appended to the cache string,
			// followed by a comma.
			if (imagestx.size() > 0) {
				versionHelper.ttkylxrtxnchuancun += imagestx.get(0).get(1).toString() + ",";
			}
		} catch (Exception e) {
			httpHelper.logout();
			Intent inte = new Intent(SplashActivity.this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			SplashActivity.this.finish();
		}
	}

	/**
	 * Fetches app.php on a worker thread and fills three static data sets from its data, gonggao
	 * and fenlei arrays; each set is parsed in its own try, so a bad entry stops only that set.
	 */
	private void fun_getzy() {// 获取首页轮播图、公告及分类
		new Thread(new Runnable() {
			public void run() {
				String doctorbh = "";
				String phone = "";
				String fwlx = "app.php";
				JSONObject jsonzy = httpHelper.getttkyzyData(doctorbh, phone, fwlx);
				// A null or empty response skips parsing but still reaches the iszyloadok
				// assignment at the end.
				if (jsonzy != null && !jsonzy.toString().equals("")) {
					try {
						if (jsonzy.getInt("returnflag") == 200) {
							JSONArray jsonbanner = jsonzy.getJSONArray("data");
							JSONArray jsongonggao = jsonzy.getJSONArray("gonggao");
							JSONArray jsonfenlei = jsonzy.getJSONArray("fenlei");

							try {
								// xmsyimages is replaced with a new array sized to the banner
								// count, while the banner maps are appended to ttkysybannerlist
								// without clearing it.
								versionHelper.xmsyimages = new String[jsonbanner.length()];
								for (int i = 0; i < jsonbanner.length(); i++) {
									versionHelper.xmsyimages[i] = jsonbanner.getJSONObject(i).getString("uploadfiles");
									Map<String, Object> bans = new HashMap<String, Object>();
									bans.put("adsid", jsonbanner.getJSONObject(i).getString("adsid"));
									bans.put("adsname", jsonbanner.getJSONObject(i).getString("adsname"));
									bans.put("url", jsonbanner.getJSONObject(i).getString("url"));
									versionHelper.ttkysybannerlist.add(bans);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								versionHelper.ttkystrzygdwz = "";
								// Announcement titles are joined into one string, each followed by
								// four spaces; it is reset first so entries are not doubled.
								for (int i = 0; i < jsongonggao.length(); i++) {
									versionHelper.ttkystrzygdwz = versionHelper.ttkystrzygdwz
											+ jsongonggao.getJSONObject(i).getString("title") + "    ";

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								for (int i = 0; i < jsonfenlei.length(); i++) {
									String strids = "";
									// Builds a comma-joined string of the ids already in
									// ttkysykemulist and skips a category whose id occurs in it as
									// a substring; with "12," present, id "1" is skipped too. The
									// string is rebuilt each pass, so repeats within one response
									// are skipped as well.
									for (int m = 0; m < versionHelper.ttkysykemulist.size(); m++) {
										strids = strids + versionHelper.ttkysykemulist.get(m).get("id").toString()
												+ ",";
									}

									if (!strids.contains(jsonfenlei.getJSONObject(i).getString("id"))) {
										Map<String, Object> lb = new HashMap<String, Object>();
										lb.put("id", jsonfenlei.getJSONObject(i).getString("id"));
										lb.put("title", jsonfenlei.getJSONObject(i).getString("title"));
										lb.put("url", jsonfenlei.getJSONObject(i).getString("url"));
										lb.put("miaoshu", jsonfenlei.getJSONObject(i).getString("miaoshu"));
										lb.put("title_1", jsonfenlei.getJSONObject(i).getString("title_1"));
										lb.put("content_1", jsonfenlei.getJSONObject(i).getString("content_1"));
										lb.put("title_2", jsonfenlei.getJSONObject(i).getString("title_2"));
										lb.put("content_2", jsonfenlei.getJSONObject(i).getString("content_2"));
										lb.put("title_3", jsonfenlei.getJSONObject(i).getString("title_3"));
										lb.put("content_3", jsonfenlei.getJSONObject(i).getString("content_3"));

										versionHelper.ttkysykemulist.add(lb);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// 加载结束（失败也算），启动页不再等待
				iszyloadok = true;
			}
		}).start();

	}

	/**
	 * Fetches course options on a worker thread into ttkykemuarr and ttkykemulist, each led by an
	 * all-courses entry with id 0, then sets iskemuok whether or not the fetch worked.
	 */
	private void fun_getkemu() {// 获取课目选择项
		new Thread(new Runnable() {
			public void run() {
				String doctorbh = "";
				String phone = "";
				String fwlx = "itemconfig.php?mod=changjing";
				JSONObject jsonkemu = httpHelper.getttkyOneData(doctorbh, phone, fwlx);
				if (jsonkemu != null && !jsonkemu.toString().equals("")) {
					try {
						JSONArray result = jsonkemu.getJSONArray("data");
						try {
							// One extra slot holds the all-courses title at index 0; with 3
							// results the array has 4 entries and result i goes to index i + 1.
							versionHelper.ttkykemuarr = new String[result.length() + 1];
							Map<String, String> fbpxzd = new HashMap<String, String>();
							fbpxzd.put("title", "全部课程");
							fbpxzd.put("id", "0");
							versionHelper.ttkykemulist.add(fbpxzd);
							versionHelper.ttkykemuarr[0] = "全部课程";
							for (int i = 0; i < result.length(); i++) {
								versionHelper.ttkykemuarr[i + 1] = result.getJSONObject(i).getString("title");

								Map<String, String> fbpx = new HashMap<String, String>();
								fbpx.put("title", result.getJSONObject(i).getString("title"));
								fbpx.put("id", result.getJSONObject(i).getString("id"));
								versionHelper.ttkykemulist.add(fbpx);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				iskemuok = true;
			}
		}).start();

	}

	/**
	 * Fetches the tag list on a worker thread into ttkybqlist; the list is cleared first, and
	 * every tag starts with check set to "0".
	 */
	private void fun_getbiaoqian() {// 获取标签列表
		new Thread(new Runnable() {
			public void run() {
				String doctorbh = "";
				String phone = "";
				String fwlx = "itemconfig.php?mod=tag";
				JSONObject resultJson = httpHelper.getttkyOneData(doctorbh, phone, fwlx);
				if (resultJson != null && !resultJson.toString().equals("")) {
					try {
						JSONArray result = resultJson.getJSONArray("data");
						try {
							versionHelper.ttkybqlist.clear();
							for (int i = 0; i < result.length(); i++) {
								Map<String, Object> fbpx = new HashMap<String, Object>();
								fbpx.put("title", result.getJSONObject(i).getString("title"));
								fbpx.put("id", result.getJSONObject(i).getString("id"));
								fbpx.put("check", "0");
								versionHelper.ttkybqlist.add(fbpx);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * Called from handler on the UI thread; it stops with a toast if the network is down or the
	 * name is empty, otherwise it passes the stored username and a fixed password to
	 * fun_loginChat.
	 */
	public void login() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		currentUsername = struserbh;
		currentPassword = "1234567890";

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

	@SuppressLint("ShowToast")
	public void fun_loginChat() {
		// The name is stored before the SDK call and again on success.
		DemoApplication.getInstance().setUserName(currentUsername);
		progressShow = true;
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (!progressShow) {
					return;
				}
				// 登陆成功，保存用户名密码
				DemoApplication.getInstance().setUserName(currentUsername);
				DemoApplication.getInstance().setPassword(currentPassword);

				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
				// A failed nickname update is only logged; isloginok is still set.
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(currentUsername);
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				isloginok = true;
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int code, final String message) {
				// 登录失败时先在服务器注册账号再重新登录
				try {
					// After a failed login, an account is created with the same fixed password and
					// login() repeats the whole check; if creation throws, isloginok is released
					// so the splash can move on.
					EMChatManager.getInstance().createAccountOnServer(currentUsername, "1234567890");
					login();
				} catch (EaseMobException e) {
					e.printStackTrace();
					isloginok = true;
				}
			}
		});
	}

	/**
	 * Fetches order counts and the balance for ttkystrUserId on a worker thread into
	 * versionHelper, replacing the ttkyzhye value set from the login response.
	 */
	private void fun_getsj() {// 获取订单数量及账户余额
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("userid", versionHelper.ttkystrUserId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(), "userinfo",
						"itemconfig.php?mod=dingdan");
				if (resultJson != null && !resultJson.toString().equals("")) {
					try {
						versionHelper.ttkydjdsl = resultJson.getJSONObject("data").getString("daijiedan");
						versionHelper.ttkyfwzsl = resultJson.getJSONObject("data").getString("zhengzaifuwu");
						versionHelper.ttkyddclsl = resultJson.getJSONObject("data").getString("daichuli");
						versionHelper.ttkyzhye = resultJson.getJSONObject("data").getString("hamoney");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					// The worker thread has no Looper, so one is prepared before building the
					// Toast; quitting it before loop() lets loop() return at once.
					Looper.prepare();
					Toast.makeText(SplashActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	/**
	 * Uses external storage when mounted, else the data directory, as the root of the ttky
	 * folders, and stores the three paths in versionHelper.
	 */
	public void getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

			versionHelper.strPath = sdDir.toString() + "/ttky/";
			versionHelper.strLyPath = sdDir.toString() + "/ttky/amrcache/";
			// mkdirs also creates the missing ttky parent, so strPath needs no mkdirs call of its
			// own in this branch.
			File destDir1 = new File(versionHelper.strLyPath);
			if (!destDir1.exists()) {
				destDir1.mkdirs();
			}
			versionHelper.strPicPath = sdDir.toString() + "/ttky/imagescache/";
			File destDir2 = new File(versionHelper.strPicPath);
			if (!destDir2.exists()) {
				destDir2.mkdirs();
			}
		} else {
			versionHelper.strPath = Environment.getDataDirectory().getPath().toString() + "/ttky/";
			File destDir = new File(versionHelper.strPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			versionHelper.strLyPath = Environment.getDataDirectory().getPath().toString() + "/ttky/amrcache/";
			File destDir1 = new File(versionHelper.strLyPath);
			if (!destDir1.exists()) {
				destDir1.mkdirs();
			}
			versionHelper.strPicPath = Environment.getDataDirectory().getPath().toString() + "/ttky/imagescache/";
			File destDir2 = new File(versionHelper.strPicPath);
			if (!destDir2.exists()) {
				destDir2.mkdirs();
			}

		}
	}

	/******************* 获取软件版本及提示 ****************/
	private String getVersion() {
		// This resource string is returned if the package lookup fails.
		String st = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = getPackageManager();
		PackageInfo packinfo;
		try {
			packinfo = pm.getPackageInfo(getPackageName(), 0);
			st = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return st;
	}

	/**
	 * Picks the guide when the version saved under "version" in ttkyuserInfo differs from the
	 * current one, including a first launch where the key is missing and "" is read; otherwise it
	 * picks home.
	 */
	private void init() {
		// 读取SharedPreferences中记录的版本号，与当前版本不同则进入引导页面
		SharedPreferences sp = getSharedPreferences("ttkyuserInfo", MODE_PRIVATE);
		savedVersion = sp.getString("version", "");
		if (savedVersion.equals(versionHelper.strVersion)) {
			// 延迟SPLASH_DELAY_MILLIS
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the activity starts: with both a username and a password stored, it logs
		// in on a worker thread; otherwise it calls init at once with isloginok still true.
		sp = this.getSharedPreferences("ttkyuserInfo", MODE_PRIVATE);
		editor = sp.edit();
		struserbh = sp.getString("username", "");
		strusermm = sp.getString("userpass", "");

		if (!struserbh.equals("") && !strusermm.equals("")) {
			isloginok = false;
			new Thread(new Runnable() {
				public void run() {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("username", struserbh);
						// The stored password is sent as its MD5 hash.
						jsonObj.put("password", httpHelper.MD5(strusermm));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(), "userinfo",
							"passport.php?mod=loginpost");
					if (resultJson != null && !resultJson.toString().equals("")) {
						// 写入执行动作类型。

						Message msg = handler.obtainMessage();
						// The JSON result goes to handler, and so to the main thread, as what 1.
						msg.what = 1;
						msg.obj = resultJson;
						Looper.prepare();
						handler.sendMessage(msg);// 提交到主函数执行
						Looper.myLooper().quit();
						Looper.loop();
					} else {
						Looper.prepare();
						Toast.makeText(SplashActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
						Looper.myLooper().quit();
						Looper.loop();
						// After the toast, isloginok is released and init schedules navigation
						// without a login.
						isloginok = true;
						init();
					}
				}
			}).start();
		} else {
			init();
		}
	}

	/**
	 * 进入主页面
	 */
	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, mainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 账户被锁定时进入主页面
	 */
	private void goLogin() {
		// Same target as goHome; only a locked account leads here.
		Intent intent = new Intent(SplashActivity.this, mainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 进入引导页面
	 */
	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

}
