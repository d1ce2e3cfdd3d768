/*
 * Shows one order's details and lets the user act on it. onCreate binds the views, reads the order
 * id from the launching intent and calls loadData, which posts a request on a worker thread; the
 * reply comes back to the UI-thread handler as message 2. That handler fills the texts, highlights
 * one of four progress steps and picks which action buttons are visible, based on card_zhuangtai
 * and versionHelper.ttkystrDlrSf. It also stores cardid, strlsid, username, strtx, strnc, strlb
 * and strjg, which the click methods read later, so those methods depend on the detail reply
 * having arrived. The four request methods send cardid to an action endpoint and get their replies
 * back as messages 11 to 14; on success these set result code 2 and close the screen.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.ChatActivity;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;

/**
 * Each public method taking a View has the signature Android uses for onClick attributes in
 * layouts; this class attaches no click listeners in code.
 */
public class ttkyddnyActivity extends dicengActivity {

	/**
	 * The wz and sj views form four label and time pairs, one per progress step, matching the
	 * layout ids ending in 1 to 4. The handler fills the sj texts and colours the pair of the
	 * current step.
	 */
	private TextView txtddzt, txtddbh, txtddjdwz, txtddjdsj, txtzzfwwz, txtzzfwsj, txtddclwz, txtddclsj, txtwcddwz, txtwcddsj, txtyhnc, txtdanjia, txtddmc, txtddsl, txtddzj,
			txtddsm;
	private ImageView imgtx, imgddjd, imgzzfw, imgddcl, imgwcdd;
	private Button btnckta, btnwcdd, btnjsdd, btnjjdd, btnqxdd, btntydd;
	/**
	 * These start empty and are set only by a successful detail reply. Before that arrives, a
	 * request method sends an empty cardid and the navigation methods pass empty extras.
	 */
	private String strddid = "", strlsid = "", cardid = "", strnc = "", strtx = "", strjg = "", strlb = "",username="";
	/**
	 * Every request replaces this dialog with a new one. The handler and the worker threads
	 * dismiss whichever dialog is current at that moment.
	 */
	private ProgressDialog pd;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so the
	 * cases below run on the UI thread. Code 2 comes from loadData, 11 from fun_jsdd, 12 from
	 * fun_jjdd, 13 from fun_qxdd and 14 from fun_wcdd; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2 :
					try {
						// msg.obj is the JSONObject sent by a worker thread. It is turned back
						// into text and parsed again here.
						JSONObject objresult = new JSONObject(msg.obj.toString());
						// A returnflag of 200 means success; any other value shows the reply's err
						// text. A missing key throws into the outer catch, which only dismisses
						// the dialog, so views filled before the failing key keep their new
						// values.
						if (objresult.getInt("returnflag") == 200) {
							txtddzt.setText("订单状态：" + objresult.getJSONObject("data").getString("card_zhuangtai_tit"));
							txtddbh.setText("订单编号：" + objresult.getJSONObject("data").getString("bianhao"));
							cardid = objresult.getJSONObject("data").getString("id");
							try {
								// The field is parsed as an int and formatted by
								// httpHelper.getDateToString, then two fixed year prefixes are
								// stripped. The inner catch blanks the view when the field is
								// missing, empty or not an integer, so one bad time does not stop
								// the rest of the screen from filling.
								txtddjdsj.setText(httpHelper.getDateToString(Integer.parseInt(objresult.getJSONObject("data").getString("card_fukuanshijian"))).replace("2015-", "").replace("2016-", ""));
							} catch (Exception e) {
								txtddjdsj.setText("");
							}
							try {
								txtzzfwsj.setText(httpHelper.getDateToString(Integer.parseInt(objresult.getJSONObject("data").getString("card_jiedanshijian"))).replace("2015-", "").replace("2016-", ""));
							} catch (Exception e) {
								txtzzfwsj.setText("");
							}
							try {
								txtddclsj.setText(httpHelper.getDateToString(Integer.parseInt(objresult.getJSONObject("data").getString("card_wanjieshijian"))).replace("2015-", "").replace("2016-", ""));
							} catch (Exception e) {
								txtddclsj.setText("");
							}
							try {
								// The fourth time depends on the status: 3 or 4 use
								// card_quxiaoshijian, 6 uses card_tongyishijian, and any other
								// status leaves it blank.
								if (objresult.getJSONObject("data").getString("card_zhuangtai").equals("3") || objresult.getJSONObject("data").getString("card_zhuangtai").equals("4")) {
									txtwcddsj.setText(httpHelper.getDateToString(Integer.parseInt(objresult.getJSONObject("data").getString("card_quxiaoshijian"))).replace("2015-", "").replace("2016-", ""));
								} else {
									if (objresult.getJSONObject("data").getString("card_zhuangtai").equals("6")) {
										txtwcddsj.setText(httpHelper.getDateToString(Integer.parseInt(objresult.getJSONObject("data").getString("card_tongyishijian"))).replace("2015-", "").replace("2016-", ""));
									} else {
										txtwcddsj.setText("");
									}
								}
							} catch (Exception e) {
								txtwcddsj.setText("");
							}
							// When the flag is 1, the ls_ fields are read; otherwise the xs_
							// fields are read. strlsid is opened by fun_chakan only in the flag-1
							// case.
							if (versionHelper.ttkystrDlrSf == 1) {
								txtyhnc.setText(objresult.getJSONObject("data").getString("ls_name"));
								strlsid = objresult.getJSONObject("data").getString("ls_userid");
								strnc = objresult.getJSONObject("data").getString("ls_name");
							} else {
								txtyhnc.setText(objresult.getJSONObject("data").getString("xs_name"));
								strlsid = objresult.getJSONObject("data").getString("xs_userid");
								strnc = objresult.getJSONObject("data").getString("xs_name");
							}
							// fun_chakan passes username to ChatActivity when the flag is not 1.
							username = objresult.getJSONObject("data").getString("username");
							txtdanjia.setText(objresult.getJSONObject("data").getString("buy_danjia") + "元");
							txtddmc.setText(objresult.getJSONObject("data").getString("changjingname"));
							txtddsl.setText("*" + objresult.getJSONObject("data").getString("buy_shuliang"));
							txtddzj.setText(objresult.getJSONObject("data").getString("buy_zongjia"));
							// A literal backslash followed by n in card_miaoshu becomes a real
							// line break. For example, the six characters a\nb\nc become three
							// lines.
							txtddsm.setText(objresult.getJSONObject("data").getString("card_miaoshu").replace("\\n", "\n"));
							String fileName = objresult.getJSONObject("data").getString("avatar");
							// decodeFile treats avatar as a local file path and returns null if it
							// cannot decode the file. A null bitmap leaves the image view empty.
							Bitmap bm = BitmapFactory.decodeFile(fileName);
							imgtx.setImageBitmap(bm);
							// The raw avatar string is kept for fun_tydd, which forwards it as
							// tximg.
							strtx = fileName;
							// strjg gets the same buy_zongjia value that is shown in txtddzj.
							strjg = objresult.getJSONObject("data").getString("buy_zongjia");
							strlb = objresult.getJSONObject("data").getString("changjingname");
							// Exactly one step icon becomes ico_duihao_lan and only its label and
							// time turn #00BFCC. Status 2 marks step 1, 9 marks step 2, 5 marks
							// step 3, and every other status, including 3, 4 and 6, marks step 4.
							if (objresult.getJSONObject("data").getString("card_zhuangtai").equals("2")) {
								imgddjd.setBackgroundResource(R.drawable.ico_duihao_lan);
								imgzzfw.setBackgroundResource(R.drawable.ico_homepage_duihao);
								imgddcl.setBackgroundResource(R.drawable.ico_homepage_duihao);
								imgwcdd.setBackgroundResource(R.drawable.ico_homepage_duihao);
								txtddjdwz.setTextColor(Color.parseColor("#00BFCC"));
								txtddjdsj.setTextColor(Color.parseColor("#00BFCC"));
								// For status 2, a flag of 1 shows only btnqxdd. Any other flag
								// shows btnjsdd and btnjjdd and relabels btnckta.
								if (versionHelper.ttkystrDlrSf == 1) {
									btnqxdd.setVisibility(View.VISIBLE);
									btnwcdd.setVisibility(View.GONE);
									btnjsdd.setVisibility(View.GONE);
									btnjjdd.setVisibility(View.GONE);
									btntydd.setVisibility(View.GONE);
								} else {
									btnckta.setText("聊聊");
									btnqxdd.setVisibility(View.GONE);
									btnwcdd.setVisibility(View.GONE);
									btnjsdd.setVisibility(View.VISIBLE);
									btnjjdd.setVisibility(View.VISIBLE);
									btntydd.setVisibility(View.GONE);
								}
							} else {
								if (objresult.getJSONObject("data").getString("card_zhuangtai").equals("9")) {
									imgddjd.setBackgroundResource(R.drawable.ico_homepage_duihao);
									imgzzfw.setBackgroundResource(R.drawable.ico_duihao_lan);
									imgddcl.setBackgroundResource(R.drawable.ico_homepage_duihao);
									imgwcdd.setBackgroundResource(R.drawable.ico_homepage_duihao);
									txtzzfwwz.setTextColor(Color.parseColor("#00BFCC"));
									txtzzfwsj.setTextColor(Color.parseColor("#00BFCC"));
									// For status 9, a flag of 1 hides all five action buttons, and
									// any other flag shows only btnwcdd.
									if (versionHelper.ttkystrDlrSf == 1) {
										btnqxdd.setVisibility(View.GONE);
										btnwcdd.setVisibility(View.GONE);
										btnjsdd.setVisibility(View.GONE);
										btnjjdd.setVisibility(View.GONE);
										btntydd.setVisibility(View.GONE);
									} else {
										btnqxdd.setVisibility(View.GONE);
										btnwcdd.setVisibility(View.VISIBLE);
										btnjsdd.setVisibility(View.GONE);
										btnjjdd.setVisibility(View.GONE);
										btntydd.setVisibility(View.GONE);
									}
								} else {
									if (objresult.getJSONObject("data").getString("card_zhuangtai").equals("5")) {
										imgddjd.setBackgroundResource(R.drawable.ico_homepage_duihao);
										imgzzfw.setBackgroundResource(R.drawable.ico_homepage_duihao);
										imgddcl.setBackgroundResource(R.drawable.ico_duihao_lan);
										imgwcdd.setBackgroundResource(R.drawable.ico_homepage_duihao);
										txtddclwz.setTextColor(Color.parseColor("#00BFCC"));
										txtddclsj.setTextColor(Color.parseColor("#00BFCC"));
										// For status 5, a flag of 1 shows only btntydd, and any
										// other flag hides all five.
										if (versionHelper.ttkystrDlrSf == 1) {
											btnqxdd.setVisibility(View.GONE);
											btnwcdd.setVisibility(View.GONE);
											btnjsdd.setVisibility(View.GONE);
											btnjjdd.setVisibility(View.GONE);
											btntydd.setVisibility(View.VISIBLE);
										} else {
											btnqxdd.setVisibility(View.GONE);
											btnwcdd.setVisibility(View.GONE);
											btnjsdd.setVisibility(View.GONE);
											btnjjdd.setVisibility(View.GONE);
											btntydd.setVisibility(View.GONE);
										}
									} else {
										imgddjd.setBackgroundResource(R.drawable.ico_homepage_duihao);
										imgzzfw.setBackgroundResource(R.drawable.ico_homepage_duihao);
										imgddcl.setBackgroundResource(R.drawable.ico_homepage_duihao);
										imgwcdd.setBackgroundResource(R.drawable.ico_duihao_lan);
										txtwcddwz.setTextColor(Color.parseColor("#00BFCC"));
										txtwcddsj.setTextColor(Color.parseColor("#00BFCC"));
										// The fallback step hides all five action buttons for
										// either flag; only the btnckta label changes when the
										// flag is not 1.
										if (versionHelper.ttkystrDlrSf == 1) {
											btnqxdd.setVisibility(View.GONE);
											btnwcdd.setVisibility(View.GONE);
											btnjsdd.setVisibility(View.GONE);
											btnjjdd.setVisibility(View.GONE);
											btntydd.setVisibility(View.GONE);
										} else {
											btnckta.setText("聊聊");
											btnqxdd.setVisibility(View.GONE);
											btnwcdd.setVisibility(View.GONE);
											btnjsdd.setVisibility(View.GONE);
											btnjjdd.setVisibility(View.GONE);
											btntydd.setVisibility(View.GONE);
										}
									}
								}
							}
						} else {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
						}
						// The dialog is dismissed on both the success path and the err path, and
						// the catch below dismisses it on a parse failure.
						pd.dismiss();
					} catch (Exception e) {
						pd.dismiss();
					}
					break;
				// Cases 11 to 14 are handled the same way. On success the reply's err text is
				// still shown as a toast, result code 2 is set and the screen closes. On failure
				// the toast appears and the screen stays open.
				case 11 :
					try {
						JSONObject objresult = new JSONObject(msg.obj.toString());
						if (objresult.getInt("returnflag") == 200) {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
							Intent intent = new Intent();
							// This uses the same result code 2 that back and fun_tydd return, so
							// the caller receives 2 however the screen closes.
							setResult(2, intent);
							finish();
						} else {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					} catch (Exception e) {
						pd.dismiss();
					}
					break;
				case 12 :
					try {
						JSONObject objresult = new JSONObject(msg.obj.toString());
						if (objresult.getInt("returnflag") == 200) {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
							Intent intent = new Intent();
							setResult(2, intent);
							finish();
						} else {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					} catch (Exception e) {
						pd.dismiss();
					}
					break;
				case 13 :
					try {
						JSONObject objresult = new JSONObject(msg.obj.toString());
						if (objresult.getInt("returnflag") == 200) {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
							Intent intent = new Intent();
							setResult(2, intent);
							finish();
						} else {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					} catch (Exception e) {
						pd.dismiss();
					}
					break;
				case 14 :
					try {
						JSONObject objresult = new JSONObject(msg.obj.toString());
						if (objresult.getInt("returnflag") == 200) {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
							Intent intent = new Intent();
							setResult(2, intent);
							finish();
						} else {
							Toast.makeText(ttkyddnyActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					} catch (Exception e) {
						pd.dismiss();
					}
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If anything in setup throws, including layout inflation or a view lookup, the catch
		// calls httpHelper.logout and starts SplashActivity with FLAG_ACTIVITY_CLEAR_TASK.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_ddny);
			txtddzt = (TextView) findViewById(R.id.user_ttky_ddny_ddzt);
			txtddbh = (TextView) findViewById(R.id.user_ttky_ddny_ddbh);
			txtddjdwz = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdmc1);
			txtddjdsj = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdsj1);
			txtzzfwwz = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdmc2);
			txtzzfwsj = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdsj2);
			txtddclwz = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdmc3);
			txtddclsj = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdsj3);
			txtwcddwz = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdmc4);
			txtwcddsj = (TextView) findViewById(R.id.user_ttky_ddny_ddjdjdsj4);
			txtyhnc = (TextView) findViewById(R.id.user_ttky_ddlbitem_nc);
			txtdanjia = (TextView) findViewById(R.id.user_ttky_ddlbitem_jg);
			txtddmc = (TextView) findViewById(R.id.user_ttky_ddlbitem_lb);
			txtddsl = (TextView) findViewById(R.id.user_ttky_ddlbitem_sl);
			txtddzj = (TextView) findViewById(R.id.user_ttky_ddlbitem_sfje);
			txtddsm = (TextView) findViewById(R.id.user_ttky_ddlbitem_ddsmwz);
			imgtx = (ImageView) findViewById(R.id.user_ttky_ddlbitem_tx);
			imgddjd = (ImageView) findViewById(R.id.user_ttky_ddny_ddjdimg1);
			imgzzfw = (ImageView) findViewById(R.id.user_ttky_ddny_ddjdimg2);
			imgddcl = (ImageView) findViewById(R.id.user_ttky_ddny_ddjdimg3);
			imgwcdd = (ImageView) findViewById(R.id.user_ttky_ddny_ddjdimg4);
			btnckta = (Button) findViewById(R.id.user_ttky_ddlbitem_btn);
			btnwcdd = (Button) findViewById(R.id.user_ttky_ddny_wjdd);
			btnjsdd = (Button) findViewById(R.id.user_ttky_ddny_jsdd);
			btnjjdd = (Button) findViewById(R.id.user_ttky_ddny_jjdd);
			btnqxdd = (Button) findViewById(R.id.user_ttky_ddny_qxdd);
			btntydd = (Button) findViewById(R.id.user_ttky_ddny_tydd);
			try {
				// If the ddid extra is absent, strddid becomes null. JSONObject.put with a null
				// value then leaves the id key out of the detail request.
				strddid = getIntent().getStringExtra("ddid");
			} catch (Exception e) {
				Toast.makeText(ttkyddnyActivity.this, "数据错误，请重试", Toast.LENGTH_SHORT).show();
				finish();
			}
			// This sets the initial label; the detail handler may relabel btnckta later when the
			// flag is not 1.
			if (versionHelper.ttkystrDlrSf == 1)
				btnckta.setText("查看TA");
			else
				btnckta.setText("上课");
			loadData();
		} catch (Exception e) {
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	private void loadData() {
		// The three-argument show makes a dialog that cannot be cancelled, so the screen is
		// blocked until the detail reply or an error dismisses it. The action methods set
		// cancelable to true instead.
		pd = ProgressDialog.show(ttkyddnyActivity.this, "", getString(R.string.jdttsyy));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The body holds r1 as the user id, r2 and s3 as the two entries from fun_getR2,
				// and id. If any put throws, the stack trace is printed and the request is still
				// sent with whatever keys were added.
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("id", strddid);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				// The network call runs here on the worker thread, not the UI thread. A null
				// result counts as a failure.
				JSONObject resultJson = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/order.php?action=xiangqing");
				// A null or empty reply counts as a network error. Looper.prepare lets this worker
				// thread create a Toast. Its looper is quit before Looper.loop, so loop returns at
				// once and the finish() after it closes the screen.
				if (resultJson == null || resultJson.toString().equals("")) {
					Looper.prepare();
					Toast.makeText(ttkyddnyActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				} else {
					// obtainMessage takes a pooled Message already targeted at handler, and the
					// JSONObject travels in obj.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					// The message goes to the UI-thread handler. The looper prepared here is quit
					// before loop, so the worker thread ends afterwards.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	/**
	 * This returns result code 2 with an empty intent.
	 */
	public void back(View v) {
		Intent intent = new Intent();
		setResult(2, intent);
		finish();
	}

	/**
	 * When the flag is 1, ttkylsgrzyActivity opens with the extra userid set to strlsid. Otherwise
	 * ChatActivity opens with the extra userId, capital I, set to username. Both values are empty
	 * until the detail reply has arrived.
	 */
	public void fun_chakan(View v) {
		Intent inte = new Intent();
		if (versionHelper.ttkystrDlrSf == 1) {
			inte.setClass(this, ttkylsgrzyActivity.class);
			inte.putExtra("userid", strlsid);
		} else {
			inte.setClass(this, ChatActivity.class);
			inte.putExtra("userId", username);
		}
		startActivity(inte);
	}

	/**
	 * This posts cardid to the wanjie action, and the reply comes back as message 14. Because the
	 * dialog is cancelable, the user can dismiss it while the request keeps running.
	 */
	public void fun_wcdd(View v) {
		pd = ProgressDialog.show(ttkyddnyActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("cardid", cardid);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/order.php?action=wanjie");
				// A network failure here closes the whole screen, while a rejected reply in the
				// handler keeps it open.
				if (resultJson == null || resultJson.toString().equals("")) {
					Looper.prepare();
					Toast.makeText(ttkyddnyActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 14;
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
	 * This posts cardid to the jiedan action, and the reply comes back as message 11. It follows
	 * the same thread and looper steps as fun_wcdd.
	 */
	public void fun_jsdd(View v) {
		pd = ProgressDialog.show(ttkyddnyActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("cardid", cardid);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/order.php?action=jiedan");
				if (resultJson == null || resultJson.toString().equals("")) {
					Looper.prepare();
					Toast.makeText(ttkyddnyActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 11;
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
	 * This posts cardid to the jujue action, and the reply comes back as message 12.
	 */
	public void fun_jjdd(View v) {
		pd = ProgressDialog.show(ttkyddnyActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("cardid", cardid);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/order.php?action=jujue");
				if (resultJson == null || resultJson.toString().equals("")) {
					Looper.prepare();
					Toast.makeText(ttkyddnyActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 12;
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
	 * This posts cardid to the quxiao action, and the reply comes back as message 13.
	 */
	public void fun_qxdd(View v) {
		pd = ProgressDialog.show(ttkyddnyActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("cardid", cardid);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/order.php?action=quxiao");
				if (resultJson == null || resultJson.toString().equals("")) {
					Looper.prepare();
					Toast.makeText(ttkyddnyActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 13;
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
	 * No request is sent here. ttkyfwwjActivity opens with the avatar, name, changjingname and
	 * total price saved by the detail reply.
	 */
	public void fun_tydd(View v) {
		Intent inte = new Intent();
		inte.setClass(this, ttkyfwwjActivity.class);
		inte.putExtra("tximg", strtx);
		inte.putExtra("nc", strnc);
		inte.putExtra("lb", strlb);
		inte.putExtra("jg", strjg);
		// The ddid extra carries cardid, the id field from the detail reply, not the strddid this
		// screen was started with.
		inte.putExtra("ddid", cardid);
		startActivity(inte);
		// Setting result 2 and finishing means this order screen does not stay on the back stack
		// behind ttkyfwwjActivity.
		setResult(2, new Intent());
		finish();
	}
}
