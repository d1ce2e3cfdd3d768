/*
 * Shows a rating summary and a paged list of reviews for the user id passed in the intent,
 * filtered by the category string strxzzt ("2", "1", "0" or "-1"). The four tab methods set the
 * filter and call fun_sel, which highlights one tab and reloads page 1; the XListView
 * pull-to-refresh and load-more callbacks call loadData with 0 or 1. loadData posts id, page and
 * leibie to pingjia.php on a worker thread, then passes the rows to the handler, where what 0
 * replaces the list and fills the summary and what 1 appends. pageNum is shared across calls and
 * moves forward only when a page returns rows.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkypjckitemAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.widget.AutoListView;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 跑腿员评价查看
 *
 */

public class ttkypjckActivity extends dicengActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
AdapterView.OnItemClickListener, OnDeleteListioner,XListView.IXListViewListener {

	private ttkypjckitemAdapter adapter;
	private ProgressDialog pd;
	private TextView qb;
	private TextView hp;
	private TextView zp;
	private TextView cp;
	private TextView zfs;
	private TextView pjrs;
	private TextView fs1;
	private TextView fs2;
	private TextView fs3;
	private RatingBar xxzfs;
	private RatingBar xxfs1;
	private RatingBar xxfs2;
	private RatingBar xxfs3;
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_pjck);
		this.qb=(TextView) findViewById(R.id.user_ttky_pjck_qb);
		this.hp=(TextView) findViewById(R.id.user_ttky_pjck_hp);
		this.zp=(TextView) findViewById(R.id.user_ttky_pjck_zp);
		this.cp=(TextView) findViewById(R.id.user_ttky_pjck_cp);
		this.zfs=(TextView) findViewById(R.id.user_ttky_pjck_pjzf);
		this.pjrs=(TextView) findViewById(R.id.user_ttky_pjck_pjrs);
		this.fs1=(TextView) findViewById(R.id.user_ttky_pjck_jxxffs);
		this.fs2=(TextView) findViewById(R.id.user_ttky_pjck_jxtdfs);
		this.fs3=(TextView) findViewById(R.id.user_ttky_pjck_xysdfs);
		this.xxzfs=(RatingBar) findViewById(R.id.user_ttky_pjck_pjfs);
		this.xxfs1=(RatingBar) findViewById(R.id.user_ttky_pjck_jxxfxx);
		this.xxfs2=(RatingBar) findViewById(R.id.user_ttky_pjck_jxtdxx);
		this.xxfs3=(RatingBar) findViewById(R.id.user_ttky_pjck_xysd);
		// The four RatingBars are disabled so they only display scores.
		this.xxzfs.setEnabled(false);
		this.xxfs1.setEnabled(false);
		this.xxfs2.setEnabled(false);
		this.xxfs3.setEnabled(false);
		this.xlistview=(XListView) findViewById(R.id.user_ttky_pjck_pjlist);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
		adapter=new ttkypjckitemAdapter(this,listdata);
		xlistview.setAdapter(adapter);
		adapter.setOnDeleteListioner(this);
		try {
			// getStringExtra gives null when "state" is absent; fun_sel then throws on
			// strxzzt.equals, and the catch sets "2" without loading anything until a tab is
			// tapped or the list is pulled.
			strxzzt=this.getIntent().getStringExtra("state");
			struserid=this.getIntent().getStringExtra("userid");
			fun_sel();
		} catch (Exception e) {
			strxzzt="2";
		}
		} catch (Exception e1) {
			httpHelper.logout();
			Intent inte=new Intent(this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}
	private XListView xlistview;
	/**
	 * The next page to request: loadData(0) resets it to 1, and each non-empty result adds 1, so
	 * after a refresh with rows, load more asks for page 2.
	 */
	private int pageNum = 0;	
	private String strxzzt="";
	private String struserid="";
	private List<Map<String, Object>> listdata= new ArrayList<Map<String, Object>>();//定义一个集合
	private void fun_sel() {
		// An unknown filter value leaves the tab backgrounds as they were but still reloads.
		if(strxzzt.equals("2"))
		{
			qb.setBackgroundResource(R.drawable.txtbxzlan);
			hp.setBackgroundResource(R.drawable.txtbxzbaio);
			zp.setBackgroundResource(R.drawable.txtbxzbaio);
			cp.setBackgroundResource(R.drawable.txtbxzbaio);
		}else if(strxzzt.equals("1")){
			qb.setBackgroundResource(R.drawable.txtbxzbaio);
			hp.setBackgroundResource(R.drawable.txtbxzlan);
			zp.setBackgroundResource(R.drawable.txtbxzbaio);
			cp.setBackgroundResource(R.drawable.txtbxzbaio);
		}else if(strxzzt.equals("0")){
			qb.setBackgroundResource(R.drawable.txtbxzbaio);
			hp.setBackgroundResource(R.drawable.txtbxzbaio);
			zp.setBackgroundResource(R.drawable.txtbxzlan);
			cp.setBackgroundResource(R.drawable.txtbxzbaio);
		}else if(strxzzt.equals("-1")){
			qb.setBackgroundResource(R.drawable.txtbxzbaio);
			hp.setBackgroundResource(R.drawable.txtbxzbaio);
			zp.setBackgroundResource(R.drawable.txtbxzbaio);
			cp.setBackgroundResource(R.drawable.txtbxzlan);
		}
		loadData(0);	
	}

	public void fun_selqb(View v)
	{
		strxzzt="2";
		fun_sel();
	}
	public void fun_selhp(View v)
	{
		strxzzt="1";
		fun_sel();
	}
	public void fun_selzp(View v)
	{
		strxzzt="0";
		fun_sel();
	}
	public void fun_selcp(View v)
	{
		strxzzt="-1";
		fun_sel();
	}


	public void loadData(final int what) {//加载数据
		// Created on the calling thread and closed either by the handler or by the failure branch
		// of the worker.
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {

				JSONObject jsonobj=new JSONObject();
				if(what==0)
				{
					// A refresh always restarts at page 1 before the request is built.
					pageNum=1;
				}
				try {
					jsonobj.put("id",struserid);
					jsonobj.put("page",pageNum);
					jsonobj.put("leibie",strxzzt);

				} catch (Exception e) {
					e.printStackTrace();
				}
				List<Map<String, Object>> resultList = httpHelper.getttkyListData(jsonobj.toString(),"avatar","pingjia.php");//获取数据
				// A null result is treated as a network failure: the worker shows an error toast,
				// dismisses the dialog and finishes the activity.
				if(resultList==null)
				{Looper.prepare();
					Toast.makeText(ttkypjckActivity.this, "网络连接错误，请重试",Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
				else{
					try {
						if(resultList.size()>0)
						{
							// Not advancing on an empty page means the next load more asks for the
							// same page again.
							pageNum++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					//将数据传到handler中
					Message msg = handler.obtainMessage();
					// The handler uses 0 to replace the list and 1 to append to it.
					msg.what = what;//用来区分是刷新还是加载更多
					msg.obj = resultList;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();

				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<Map<String, Object>> result;
			try{
				try {
					// A null or empty-string obj is treated as an empty list, and so is a failure
					// while reading it.
					if(msg.obj != null && !msg.obj.toString().equals(""))
						result = (List<Map<String, Object>>)msg.obj;
					else
						result = new ArrayList<Map<String, Object>>();
				} catch (Exception e) {
					result = new ArrayList<Map<String, Object>>();
				}

				switch (msg.what) {
				case 0:
					xlistview.stopRefresh();//停止下拉刷新
					listdata.clear();
					listdata.addAll(result);
					try {
						// The summary comes from the first row's pj_* fields. An empty result
						// throws here and is caught, so the previous summary text and stars stay
						// on screen.
						zfs.setText(result.get(0).get("pj_xingxing").toString()+"分");
						pjrs.setText("共"+result.get(0).get("pj_renshu").toString()+"人评价");
						fs1.setText(result.get(0).get("pj_star_1").toString()+"分");
						fs2.setText(result.get(0).get("pj_star_2").toString()+"分");
						fs3.setText(result.get(0).get("pj_star_3").toString()+"分");
						// The same strings are parsed as floats to set the star ratings; a value
						// that is not a number stops the remaining updates in this block.
						xxzfs.setRating(Float.parseFloat(result.get(0).get("pj_xingxing").toString()));
						xxfs1.setRating(Float.parseFloat(result.get(0).get("pj_star_1").toString()));
						xxfs2.setRating(Float.parseFloat(result.get(0).get("pj_star_2").toString()));
						xxfs3.setRating(Float.parseFloat(result.get(0).get("pj_star_3").toString()));
					} catch (Exception e) {
					}
					break;
				case 1:
					xlistview.stopLoadMore();//停止加载更多
					// Load more only appends; pageNum was already advanced on the worker thread.
					listdata.addAll(result);
					break;
				}
				// Runs for both cases, and the outer catch still dismisses the dialog when
				// something above throws.
				adapter.notifyDataSetChanged();
				pd.dismiss();
			}catch(Exception e)
			{pd.dismiss();e.printStackTrace();}
		};
	};
	public void back(View v)
	{
		this.finish();
	}
	@Override
	public boolean isCandelete(int position) {
		// Always false, so the adapter's delete listener never allows a row to be deleted.
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	@Override
	public void onLoad() {

	}
	@Override
	public void onRefresh() {
		// A pull-to-refresh reloads page 1 with the current filter.
		loadData(0);
	}
	@Override
	public void onLoadMore() {
		// Requests the page held in pageNum and appends the rows.
		loadData(1);
	}
	@Override
	public void onLook(View v, int ID) {

	}
	@Override
	public void onEdit(int ID) {

	}

	@Override
	public void onDelete(int ID) {

	}
	@Override
	public void onPlay(int ID) {

	}
	@Override
	public void onBack() {

	}
	@Override
	public void onSend(int ID) {

	}

}
