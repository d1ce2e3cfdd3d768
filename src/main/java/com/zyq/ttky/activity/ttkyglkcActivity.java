/*
 * Lists items fetched from the server and switches a free-time flag between "0" and "1". onCreate
 * colours parts of two help texts, attaches an adapter over listdata, starts loadData and sets the
 * two toggle images from versionHelper.ttkyfreetime. loadData, fun_ksym and fun_kswm each show a
 * progress dialog, post a JSON request on a worker thread and pass the reply to handler as message
 * 1, 2 or 3. Message 1 replaces listdata and resizes the ListView to fit every row. Messages 2 and
 * 3 store "1" or "0" in ttkyfreetime on success and swap the images. onPlay opens ttkykcxxActivity
 * for a row, and a result code of 2 from it reloads the list.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkyglkcitemAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.widget.AutoListView;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Of the listener callbacks implemented here, only onPlay acts. isCandelete returns false for
 * every position and the rest have empty bodies.
 */
public class ttkyglkcActivity extends dicengActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		AdapterView.OnItemClickListener, OnDeleteListioner {
	ListView list;
	private ttkyglkcitemAdapter adapter;
	TextView txtjs1, txtjs2;
	LinearLayout linmsj,linysj;
	ImageView imgyks,imgwks;
	private ProgressDialog pd;
	/**
	 * Changed in place by handler case 1 (clear then addAll) rather than replaced, so the list
	 * object given to the adapter in onCreate is the one that gets updated.
	 */
	List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_glkc);
			txtjs1=(TextView)findViewById(R.id.ttky_glkc_txt1);
			txtjs2=(TextView)findViewById(R.id.ttky_glkc_txt2);
			imgyks= (ImageView) findViewById(R.id.user_ttky_glkc_kswmdh);
			imgwks = (ImageView)findViewById(R.id.user_ttky_glkc_ksymdh);
			//---改变TXT样式---
			SpannableStringBuilder builder = new SpannableStringBuilder(txtjs1.getText().toString());
			ForegroundColorSpan heiSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
			ForegroundColorSpan lanSpan = new ForegroundColorSpan(Color.parseColor("#00BFCC"));
			builder.setSpan(heiSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(lanSpan, 20, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(heiSpan, 23, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtjs1.setText(builder);
			SpannableStringBuilder builder1 = new SpannableStringBuilder(txtjs2.getText().toString());
			builder1.setSpan(heiSpan, 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder1.setSpan(lanSpan, 21, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder1.setSpan(heiSpan, 23, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtjs2.setText(builder1);
		
			Drawable drxz = getResources().getDrawable(R.drawable.ico_choice_1);
			Drawable drwxz = getResources().getDrawable(
					R.drawable.ico_choice_2);
			adapter = new ttkyglkcitemAdapter(ttkyglkcActivity.this, listdata,
					drxz, drwxz);
			list = (ListView) findViewById(R.id.user_ttky_glkc_kclist);
			list.setAdapter(adapter);
			adapter.setOnDeleteListioner(this);
	
			// loadData only starts a background request, so the toggle images below are set before
			// the list arrives.
			loadData();
			// "0" gives the blue-left/grey-right pair and any other value gives the opposite pair.
			// A null ttkyfreetime throws here and takes the logout path.
			if(versionHelper.ttkyfreetime.equals("0")){
				imgyks.setBackgroundResource(R.drawable.pic_left_lan);
				imgwks.setBackgroundResource(R.drawable.pic_right_hui);
			}else{
				imgyks.setBackgroundResource(R.drawable.pic_left_hui);
				imgwks.setBackgroundResource(R.drawable.pic_right_lan);
			}
		
		} catch (Exception e) {
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}

	}

	/**
	 * Sends only the user fields r1, r2 and s3. The reply is a list of row maps that handler case
	 * 1 loads into listdata.
	 */
	public void loadData() {
		pd = ProgressDialog.show(ttkyglkcActivity.this, "",
				getString(R.string.jdttsyy));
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
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<Map<String, Object>> resultList = httpHelper
						.getttkyListData(jsonobj.toString(), "",
								"member/fabukecheng.php?action=changjinglist");
				// An empty list prints as "[]", so it still goes to the handler and clears the
				// screen; only a null result shows the network-error Toast and finishes the
				// activity.
				if (resultList != null && !resultList.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = resultList;
					// The worker thread prepares a Looper so that Toast works here; it is quit
					// first, so loop() returns at once and the thread ends.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkyglkcActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT)
							.show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();

	}

	/**
	 * fun_ksym sends freetime "1" and replies as message 2; fun_kswm below sends "0" to the same
	 * action and replies as message 3.
	 */
	public void fun_ksym(View v) {
		pd = ProgressDialog.show(ttkyglkcActivity.this, "",
				getString(R.string.jdttsyy));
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
					jsonobj.put("freetime", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(
						jsonobj.toString(), "",
						"member/other.php?action=updatefreetime");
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
					Toast.makeText(ttkyglkcActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT)
							.show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();
	}

	public void fun_kswm(View v) {
		pd = ProgressDialog.show(ttkyglkcActivity.this, "",
				getString(R.string.jdttsyy));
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
					jsonobj.put("freetime", "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(
						jsonobj.toString(), "",
						"member/other.php?action=updatefreetime");
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = resultJson;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkyglkcActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT)
							.show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject objresult;
			List<Map<String, Object>> result;
			switch (msg.what) {
			case 1:
				try {
					try {
						// A null or empty-text object, or any exception while reading it, falls
						// back to an empty list, so the clear below always runs.
						if(msg.obj != null && !msg.obj.toString().equals("")){
							result = (List<Map<String, Object>>) msg.obj;	
						}else{
							result= new ArrayList<Map<String, Object>>();
						}
						
					} catch (Exception e) {
						result= new ArrayList<Map<String, Object>>();
					}
					listdata.clear();
					listdata.addAll(result);//载入数据
					adapter.notifyDataSetChanged();
					// Each row is measured with spec 0 (unspecified) and gets 5 px added, then one
					// divider per gap is added. Example: 3 rows of 100 px with a 2 px divider
					// gives 3 × 105 + 2 × 2 = 319. With no rows the result is minus one divider
					// height.
					int totalHeight = 0;
					ListAdapter listAdapter = list.getAdapter();
					for (int i = 0; i < listAdapter.getCount(); i++) {
						View listItem = listAdapter.getView(i, null, list);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight()+5; 
					}
					
					ViewGroup.LayoutParams params = list.getLayoutParams();
					params.height = totalHeight+ (list.getDividerHeight() * (listAdapter.getCount() - 1));
					list.setLayoutParams(params);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:
				try {
					pd.dismiss();
					objresult = new JSONObject(msg.obj.toString());
					// Success stores "1" in ttkyfreetime, matching the image pair onCreate picks
					// for that value when the screen is next opened. A failure shows a Toast and
					// leaves the flag and images unchanged.
					if (objresult.getInt("returnflag") == 200) {
						imgyks.setBackgroundResource(R.drawable.pic_left_hui);
						imgwks.setBackgroundResource(R.drawable.pic_right_lan);
						versionHelper.ttkyfreetime = "1";
					} else {
						Toast.makeText(ttkyglkcActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT)
								.show();
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
				}
				break;
			case 3:
				try {
					pd.dismiss();
					objresult = new JSONObject(msg.obj.toString());
					// Mirror of case 2: success restores the blue-left pair and stores "0".
					if (objresult.getInt("returnflag") == 200) {
						imgyks.setBackgroundResource(R.drawable.pic_left_lan);
						imgwks.setBackgroundResource(R.drawable.pic_right_hui);
						versionHelper.ttkyfreetime = "0";
					} else {
						Toast.makeText(ttkyglkcActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT)
								.show();
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public boolean isCandelete(int position) {
		return false;
	}

	@Override
	public void onEdit(int ID) {
	}

	@Override
	public void onLook(View v, int ID) {
	}

	/**
	 * ID is used as an index into listdata. Each row must hold "youxiao", "id" and "title",
	 * because a missing key makes toString throw. Request code 1 is what onActivityResult checks.
	 */
	@Override
	public void onPlay(int ID) {
		Intent inte=new Intent();
		inte.setClass(ttkyglkcActivity.this, ttkykcxxActivity.class);
		inte.putExtra("isedit", listdata.get(ID).get("youxiao").toString());
		inte.putExtra("kcid", listdata.get(ID).get("id").toString());
		inte.putExtra("kcmc", listdata.get(ID).get("title").toString());
		startActivityForResult(inte, 1);
	}

	@Override
	public void onDelete(int ID) {
	}

	@Override
	public void onLoad() {
	}

	public void back(View v) {
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    Log.i("Main", "requestCode:"+requestCode+"resultCode:"+resultCode);
	    // Only result code 2 for request 1 triggers a reload; any other result leaves the current
	    // list as it is.
	    if (requestCode ==1 && resultCode == 2){  
	        loadData();
	    }
	}
	@Override
	public void onSend(int ID) {
		
	}

	@Override
	public void onBack() {
		
	}

}
