/*
 * Lets the user set three integer prices and a service time window for one item, then saves them
 * to the server. onCreate colours two text views, reads the item id and edit flag from the intent,
 * and in edit mode calls getData to load stored values. getData and fun_save each post JSON on a
 * worker thread and pass the reply to handler as message 2 or 3. The handler runs on the main
 * thread and fills the fields or finishes with result 2. The fields strfwsdlx, strkssj and strjssj
 * are set by the time dialogs or by a load, and fun_save reads them; the price buttons and
 * listeners keep the 7-day and half-month prices at 7 and 15 times the single price.
 */
package com.zyq.ttky.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import java.util.Calendar;

import org.json.JSONObject;

public class ttkykcxxActivity extends dicengActivity implements
		OnKeyListener, OnFocusChangeListener {
	TextView txtjs1, txtjs2;
	private EditText edtqtbjg, edtbybjg, edtdjkjg;
	private TextView txtname, txtsc, txtfwsd;
	/**
	 * strid comes from the "kcid" extra and is sent as "changjing"; strfwsdlx is "1" or "2" once
	 * chosen and "" before; strkssj and strjssj hold hours as decimal strings, and "" marks a
	 * rejected custom choice.
	 */
	private String strid = "", isedit = "0", strkssj = "0", strjssj = "0",
			strfwsdlx = "";
	/**
	 * Shared by getData and fun_save; whichever ran last owns it, and the handler or the worker's
	 * failure branch dismisses it.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Any exception during setup, including a span range past the layout text's end,
			// reaches the outer catch, which logs out and restarts at the splash screen.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_kcxx);
			txtjs1 = (TextView) findViewById(R.id.ttky_kcxx_txt1);
			txtjs2 = (TextView) findViewById(R.id.ttky_kcxx_txt2);
			txtname = (TextView) findViewById(R.id.ttky_kcxx_name);
			txtsc = (TextView) findViewById(R.id.user_ttky_kcxx_kcsc);
			txtfwsd = (TextView) findViewById(R.id.user_ttky_kcxx_fwsd);
			edtqtbjg = (EditText) findViewById(R.id.user_kcxx_qtbjiage);
			edtbybjg = (EditText) findViewById(R.id.user_kcxx_bybjiage);
			edtdjkjg = (EditText) findViewById(R.id.user_kcxx_djkjiage);
			edtdjkjg.setOnFocusChangeListener(this);
			edtdjkjg.setOnKeyListener(this);

			SpannableStringBuilder builder = new SpannableStringBuilder(txtjs1
					.getText().toString());
			ForegroundColorSpan heiSpan = new ForegroundColorSpan(
					Color.parseColor("#666666"));
			ForegroundColorSpan lanSpan = new ForegroundColorSpan(
					Color.parseColor("#00BFCC"));
			// The span offsets are fixed character positions in the layout text, so changing that
			// string means changing these ranges too.
			builder.setSpan(heiSpan, 0, 19,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(lanSpan, 20, 22,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			builder.setSpan(heiSpan, 23, 25,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtjs1.setText(builder);

			SpannableStringBuilder builder1 = new SpannableStringBuilder(txtjs2
					.getText().toString());
			builder1.setSpan(heiSpan, 0, 20,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder1.setSpan(lanSpan, 21, 22,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			builder1.setSpan(heiSpan, 23, 24,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtjs2.setText(builder1);

			try {
				// A throw while reading extras resets isedit to "0", so the screen opens empty
				// instead of loading.
				isedit = getIntent().getStringExtra("isedit");
				strid = getIntent().getStringExtra("kcid");
				txtname.setText(getIntent().getStringExtra("kcmc"));
			} catch (Exception e) {
				isedit = "0";
			}

			// Only the value "1" triggers a server load; any other flag leaves the fields empty
			// for a new entry.
			if (isedit.equals("1")) {
				getData();
			}
		} catch (Exception e) {
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	public void fun_save(View v) {
		// Blocks the save until a period type has been picked or loaded, or after the custom
		// dialog cleared strkssj on a rejected range.
		if (strfwsdlx.equals("") || strkssj.equals("")) {
			Toast.makeText(this, "请选择服务时段", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// A parse failure on an empty or non-numeric field is caught below and stops the save
			// like a negative price.
			if (Integer.parseInt(edtdjkjg.getText().toString()) < 0) {
				Toast.makeText(
						this,
						"请正确填写单节课价格，价格不能为空，如不想发布单节课，请填写0，发布单节课则不能小于1元",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Integer.parseInt(edtqtbjg.getText().toString()) < 0) {
				Toast.makeText(
						this,
						"请正确填写七天包价格，价格不能为空，如不想发布七天包，请填写0，发布七天包则不能小于1元",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Integer.parseInt(edtbybjg.getText().toString()) < 0) {
				Toast.makeText(
						this,
						"请正确填写半月包价格，价格不能为空，如不想发布半月包，请填写0，发布半月包则不能小于1元",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "请正确填写价格，价格为不小于0的整数", Toast.LENGTH_SHORT).show();
			return;
		}

		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The prices go out as the raw field text that was just checked to parse, for
				// example "10", "70", "150".
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("changjing", strid);
					jsonobj.put("dankecheng", edtdjkjg.getText().toString());
					jsonobj.put("qitianbao", edtqtbjg.getText().toString());
					jsonobj.put("banyuebao", edtbybjg.getText().toString());
					jsonobj.put("fuwushiduan", strfwsdlx);
					jsonobj.put("qishishiduan", strkssj);
					jsonobj.put("jieshushiduan", strjssj);
				} catch (Exception e3) {
					e3.printStackTrace();
				}

				// A null or empty reply takes the error branch; anything else goes to the handler
				// as message 3.
				JSONObject resultJson = httpHelper.getttkyOneData(
						jsonobj.toString(), "",
						"member/fabukecheng.php?action=fabu");
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = resultJson;
					// Looper.prepare() lets this worker thread own a looper; it is quit before
					// loop(), so loop() returns at once and the thread ends.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					// The toast needs a looper on the calling thread, which this worker thread
					// gets from prepare(); loop() returns at once, its looper quit, and finish() runs.
					Looper.prepare();
					Toast.makeText(ttkykcxxActivity.this, "网络连接错误，请重试",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();
	}

	/**
	 * It is created in a field initializer on the main thread, so its messages run there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Handles the getData reply: with returnflag 200 it copies the data object's prices
			// into the fields and stores its period values so a later save resends them.
			case 2: {
				try {
					JSONObject objresult = new JSONObject(msg.obj.toString());
					if (objresult.getInt("returnflag") == 200) {
						edtdjkjg.setText(objresult.getJSONObject("data")
								.getString("dankecheng"));
						edtqtbjg.setText(objresult.getJSONObject("data")
								.getString("qitianbao"));
						edtbybjg.setText(objresult.getJSONObject("data")
								.getString("banyuebao"));
						if (objresult.getJSONObject("data")
								.getString("fuwushiduan").equals("1")) {
							txtfwsd.setText("可以协商");
						} else {
							txtfwsd.setText(objresult.getJSONObject("data")
									.getString("qishishiduan")
									+ "点-"
									+ objresult.getJSONObject("data")
											.getString("jieshushiduan") + "点");
						}
						strfwsdlx = objresult.getJSONObject("data")
								.getString("fuwushiduan");
						strkssj = objresult.getJSONObject("data").getString(
								"qishishiduan");
						strjssj = objresult.getJSONObject("data").getString(
								"jieshushiduan");
						pd.dismiss();
					} else {
						Toast.makeText(ttkykcxxActivity.this, "操作失败，请重试",
								Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
					break;
				} catch (Exception e) {
					pd.dismiss();
					break;
				}
			}
			// Handles the save reply. On returnflag 200 it shows the server's "err" text, sets
			// result code 2 and closes; any other flag shows the text and keeps the screen open.
			case 3: {
				pd.dismiss();
				try {
					JSONObject objresult = new JSONObject(msg.obj.toString());
					if (objresult.getInt("returnflag") == 200) {
						Toast.makeText(ttkykcxxActivity.this,
								objresult.getString("err"), Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						setResult(2, intent);
						finish();
					} else {
						Toast.makeText(ttkykcxxActivity.this,
								objresult.getString("err"), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				} catch (Exception e) {
					break;
				}
			}
			}
		}
	};

	/**
	 * Works like fun_save's upload but sends only the ids and strid to the "changjing" action and
	 * reports as message 2.
	 */
	public void getData() {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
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
					jsonobj.put("changjing", strid);
				} catch (Exception e3) {
					e3.printStackTrace();
				}

				JSONObject resultJson = httpHelper.getttkyOneData(
						jsonobj.toString(), "",
						"member/fabukecheng.php?action=changjing");
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkykcxxActivity.this, "网络连接错误，请重试",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();
	}

	/**
	 * "Negotiable" sets type "1" and start "0" but leaves strjssj as it was; "custom" sets type
	 * "2" and resets the hours to 5 and 23 before opening the picker.
	 */
	public void fun_selfwsd(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("服务时间类型");
		builder.setPositiveButton("可以协商", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				strfwsdlx = "1";
				strkssj = "0";
				txtfwsd.setText("可以协商");
			}
		});

		builder.setNegativeButton("自定义时间",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						strfwsdlx = "2";
						strkssj = "5";
						strjssj = "23";
						fun_zdysj();
					}
				});
		builder.show();
	}

	private void fun_zdysj() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

		View view = View.inflate(this, R.layout.activity_alert_fwsd1, null);
		final ImageView btnjia1 = (ImageView) view.findViewById(R.id.btn_jia1);
		final ImageView btnjia2 = (ImageView) view.findViewById(R.id.btn_jia2);
		final ImageView btnjian1 = (ImageView) view.findViewById(R.id.btn_jian1);
		final ImageView btnjian2 = (ImageView) view.findViewById(R.id.btn_jian2);
		final TextView txtkssj = (TextView) view.findViewById(R.id.fwkssj);
		final TextView txtjssj = (TextView) view.findViewById(R.id.fwjssj);
		// A start or end hour that is not numeric, such as "" after a rejected choice, falls back
		// to the 5 to 23 default.
		try {
			Integer.parseInt(strkssj);
			Integer.parseInt(strjssj);
		} catch (Exception e) {
			strkssj = "5";
			strjssj = "23";
		}

		if (strkssj.equals("") && strjssj.equals("")) {

		} else {
			txtkssj.setText(strkssj);
			txtjssj.setText(strjssj);
		}
		// Each stepper wraps within 5 to 23: plus on 23 gives 5, minus on 5 gives 23, so 22 steps
		// to 23 and then to 5.
		btnjia1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Integer.parseInt(txtkssj.getText().toString()) >= 23) {
					txtkssj.setText("5");
				} else {

					int time = Integer.parseInt(txtkssj.getText().toString()) + 1;
					txtkssj.setText(String.valueOf(time));
				}
			}
		});
		btnjian1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Integer.parseInt(txtkssj.getText().toString()) <= 5) {
					txtkssj.setText("23");
				} else {
					int time = Integer.parseInt(txtkssj.getText().toString()) - 1;
					txtkssj.setText(String.valueOf(time));
				}
			}
		});
		btnjia2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Integer.parseInt(txtjssj.getText().toString()) >= 23) {
					txtjssj.setText("5");
				} else {
					int time = Integer.parseInt(txtjssj.getText().toString()) + 1;
					txtjssj.setText(String.valueOf(time));
				}
			}
		});
		btnjian2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Integer.parseInt(txtjssj.getText().toString()) <= 5) {
					txtjssj.setText("23");
				} else {
					int time = Integer.parseInt(txtjssj.getText().toString()) - 1;
					txtjssj.setText(String.valueOf(time));
				}
			}
		});
		builder1.setView(view);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		builder1.setTitle("请选择服务时段");
		builder1.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// The picker's values are written to the shared fields before they are
						// checked, so a rejection must blank them to keep fun_save from sending
						// them.
						strkssj = txtkssj.getText().toString();
						strjssj = txtjssj.getText().toString();
						// For example, start 20 and end 8 are rejected and both hours become "",
						// while 8 and 20 pass and show "8点-20点".
						if (Integer.parseInt(strkssj) >= Integer
								.parseInt(strjssj)) {
							Toast.makeText(ttkykcxxActivity.this,
									"开始时间不能早于结束时间", Toast.LENGTH_SHORT)
									.show();
							strkssj = "";
							strjssj = "";
						} else if (Integer.parseInt(strkssj) < 5
								&& Integer.parseInt(strkssj) > 23) {
							Toast.makeText(ttkykcxxActivity.this,
									"服务时段限制为5-23点之间", Toast.LENGTH_SHORT)
									.show();
							strkssj = "";
							strjssj = "";
						} else if (Integer.parseInt(strjssj) < 5
								&& Integer.parseInt(strjssj) > 23) {
							Toast.makeText(ttkykcxxActivity.this,
									"服务时段限制为5-23点之间", Toast.LENGTH_SHORT)
									.show();
							strkssj = "";
							strjssj = "";
						} else {
							txtfwsd.setText(strkssj + "点" + "-" + strjssj + "点");
							dialog.cancel();
						}
					}
				});

		builder1.setNegativeButton("取消", null);
		Dialog dialog = builder1.create();
		dialog.show();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Lowers the single price by one and rewrites the other two from it. For example, 10 becomes
	 * 9, with 63 and 135. A zero or negative value instead shows the toast and writes "0".
	 * Non-numeric text throws, and the error is swallowed, so nothing changes.
	 */
	public void fun_djkjian(View v) {
		try {
			if (Integer.parseInt(edtdjkjg.getText().toString()) <= 0) {
				Toast.makeText(
						this,
						"请正确填写单节课价格，价格不能为空，如不想发布单节课，请填写0，发布单节课则不能小于1元",
						Toast.LENGTH_SHORT).show();
				edtdjkjg.setText("0");
			} else {
				edtdjkjg.setText(String.valueOf(Integer.parseInt(edtdjkjg
						.getText().toString()) - 1));
				edtqtbjg.setText(String.valueOf(Integer.parseInt(edtdjkjg
						.getText().toString()) * 7));
				edtbybjg.setText(String.valueOf(Integer.parseInt(edtdjkjg
						.getText().toString()) * 15));
			} 
		} catch (Exception e) {
		}
	}

	/**
	 * Raises the single price and recomputes the packages, for example 9 to 10, 70 and 150; an int
	 * overflow in the products wraps silently.
	 */
	public void fun_djkjia(View v) {
		try {
			edtdjkjg.setText(String.valueOf(Integer.parseInt(edtdjkjg.getText()
					.toString()) + 1));
			edtqtbjg.setText(String.valueOf(Integer.parseInt(edtdjkjg.getText()
					.toString()) * 7));
			edtbybjg.setText(String.valueOf(Integer.parseInt(edtdjkjg.getText()
					.toString()) * 15));
			
		} catch (Exception e) {
		}
	}

	/**
	 * Changes only the 7-day price, with a floor of 0; unlike the single-price stepper it does not
	 * touch the other fields.
	 */
	public void fun_qtbjian(View v) {
		try {
			if (Integer.parseInt(edtqtbjg.getText().toString()) <= 0) {
				Toast.makeText(this,
						"请正确填写七天包价格，价格不能为空，如不想发布七天包，请填写0，发布七天包则不能小于1元",
						Toast.LENGTH_SHORT).show();
				edtqtbjg.setText("0");
			} else {
				edtqtbjg.setText(String.valueOf(Integer.parseInt(edtqtbjg
						.getText().toString()) - 1));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adjusts the 7-day price alone; a later single-price change overwrites it with seven times
	 * that price.
	 */
	public void fun_qtbjia(View v) {
		try {
			edtqtbjg.setText(String.valueOf(Integer.parseInt(edtqtbjg.getText()
					.toString()) + 1));
		} catch (Exception e) {
		}
	}

	/**
	 * Changes only the half-month price, with a floor of 0, and otherwise works like fun_qtbjian.
	 */
	public void fun_bybjian(View v) {
		try {
			if (Integer.parseInt(edtbybjg.getText().toString()) <= 0) {
				Toast.makeText(this,
						"请正确填写半月包价格，价格不能为空，如不想发布半月包，请填写0，发布半月包则不能小于1元",
						Toast.LENGTH_SHORT).show();
				edtbybjg.setText("0");
			} else {
				edtbybjg.setText(String.valueOf(Integer.parseInt(edtbybjg
						.getText().toString()) - 1));
			}
		} catch (Exception e) {
		}
	}

	public void fun_bybjia(View v) {
		try {
			edtbybjg.setText(String.valueOf(Integer.parseInt(edtbybjg.getText()
					.toString()) + 1));
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			if (Integer.parseInt(edtdjkjg.getText().toString()) <= 0) {
				Toast.makeText(
						this,
						"请正确填写单节课价格，价格不能为空，如不想发布单节课，请填写0，发布单节课则不能小于1元",
						Toast.LENGTH_SHORT).show();
				edtdjkjg.setText("0");
			} else {
				edtqtbjg.setText(String.valueOf(Integer.parseInt(edtdjkjg
						.getText().toString()) * 7));
				edtbybjg.setText(String.valueOf(Integer.parseInt(edtdjkjg
						.getText().toString()) * 15));
			}
		} catch (Exception e) {
		}
		// Returning false lets the EditText still process the key, so typing keeps working.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			if (Integer.parseInt(edtdjkjg.getText().toString()) <= 0) {
				Toast.makeText(
						this,
						"请正确填写单节课价格，价格不能为空，如不想发布单节课，请填写0，发布单节课则不能小于1元",
						Toast.LENGTH_SHORT).show();
				edtdjkjg.setText("0");
			} else {
				edtqtbjg.setText(String.valueOf(Integer.parseInt(edtdjkjg
						.getText().toString()) * 7));
				edtbybjg.setText(String.valueOf(Integer.parseInt(edtdjkjg
						.getText().toString()) * 15));
			}
		} catch (Exception e) {
		}
	}

}
