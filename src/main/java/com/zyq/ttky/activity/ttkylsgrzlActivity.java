/*
 * Loads a user's profile from the server into an edit form and posts the edited form back with a
 * voice recording. loadalldata fetches on a worker thread and hands the JSON to the handler, which
 * fills the views; fun_tj checks the fields and uploads them, and the handler closes the screen on
 * success. Tag selection lives in the static versionHelper.ttkybqlist ("check" flags), with
 * strysbq and checkcount limiting it to three. The region and recording screens report back
 * through onActivityResult. When the profile's sfrz is not "0", issh locks the identity fields and
 * blocks the pickers.
 */
package com.zyq.ttky.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkylsgrzlysitemAdapter;
import com.zyq.ttky.dqxz.xzdqiosActivity;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.view.yykplyActivity;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.yd.SplashActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen; it also acts as the tag grid adapter's listener, and only onLook does any work.
 */
public class ttkylsgrzlActivity extends dicengActivity implements OnDeleteListioner{
	private EditText edtname;
	private EditText edtxuexiao;
	private EditText edtzhuanye;
	private EditText edtjieshao;
	private TextView txtcsrq;
	private TextView txtdq;
	private TextView txtyy;
	private RadioGroup btnxb;
	private RadioGroup btnsf;
	private TextView txtxbxs;
	private TextView txtsfxs;
	private RadioButton xbnan;
	private RadioButton xbnv;
	private RadioButton sfxs;
	private RadioButton sfls;
	private RadioButton sfzyrs;
	private GridView gridview;
	private ttkylsgrzlysitemAdapter adapter;
	/**
	 * Birth year, month and day as strings; strnian stays empty until a date is loaded or picked,
	 * and fun_tj refuses to submit while it is empty.
	 */
	private String strnian="";
	private String stryue="";
	private String strri="";
	/**
	 * Province and city ids come from the loaded profile or from the region chooser and are sent
	 * as provinceid and cityid.
	 */
	private String strsfid="";
	private String strsfmc="";
	private String strcsid="";
	private String strcsmc="";
	/**
	 * stroldyypath is the recording path the server already holds; strnewyypath is the file name
	 * of a fresh recording. Either one lets fun_tj pass its recording check.
	 */
	private String stroldyypath="";
	private String strnewyypath="";
	/**
	 * Number of tags currently checked, compared against the limit of 3 in onLook.
	 */
	private int checkcount=0;
	private String strysbq="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If any setup step throws, the user is logged out and sent to SplashActivity instead of
		// seeing a half-built form.
		try {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_lsgrzl);
		edtname=(EditText) findViewById(R.id.user_ttky_lsgrzl_xm);
		edtxuexiao=(EditText) findViewById(R.id.user_ttky_lsgrzl_xx);
		edtzhuanye=(EditText) findViewById(R.id.user_ttky_lsgrzl_zy);
		edtjieshao=(EditText)findViewById(R.id.user_ttky_lsgrzl_zwjs);
		txtcsrq=(TextView) findViewById(R.id.user_ttky_lsgrzl_csrq);
		txtdq=(TextView) findViewById(R.id.user_ttky_lsgrzl_dq);
		txtyy=(TextView) findViewById(R.id.user_ttky_lsgrzl_yy);
		btnxb=(RadioGroup) findViewById(R.id.user_ttky_lsgrzl_xb);
		btnsf=(RadioGroup) findViewById(R.id.user_ttky_lsgrzl_sf);
		txtxbxs=(TextView) findViewById(R.id.user_ttky_lsgrzl_xbxs);
		txtsfxs=(TextView) findViewById(R.id.user_ttky_lsgrzl_sfxs);
		xbnan=(RadioButton) findViewById(R.id.user_ttky_lsgrzl_nan);
		xbnv=(RadioButton) findViewById(R.id.user_ttky_lsgrzl_nv);
		sfxs=(RadioButton) findViewById(R.id.user_ttky_lsgrzl_zxs);
		sfls=(RadioButton) findViewById(R.id.user_ttky_lsgrzl_ls);
		sfzyrs=(RadioButton) findViewById(R.id.user_ttky_lsgrzl_zyrs);
		gridview=(GridView) findViewById(R.id.user_ttky_lsgrzl_ysbq);
		Drawable drxz=getResources().getDrawable(R.drawable.btn_ysbxz);
		Drawable drwxz=getResources().getDrawable(R.drawable.btn_white);
		// The adapter is given the static tag list plus the selected and unselected backgrounds,
		// so flag changes made here show up on its next refresh.
		adapter=new ttkylsgrzlysitemAdapter(ttkylsgrzlActivity.this,versionHelper.ttkybqlist,drxz,drwxz);
		gridview.setAdapter(adapter);
		adapter.setOnDeleteListioner(this);		
		// Called last, because the handler's profile branch writes into the views found above.
		loadalldata();
		}catch(Exception ex){
			httpHelper.logout();
			Intent inte=new Intent(ttkylsgrzlActivity.this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}
	/**
	 * Uses request code 2, the same as fun_getly, so its result is also read as an "amrname"
	 * recording.
	 */
	public void fun_sc(View v){
		Intent inta=new Intent();
		inta.setClass(ttkylsgrzlActivity.this, ttkysctxActivity.class);
		startActivityForResult(inta, 2);
	}
	public void back(View v) {
		finish();
	}
	/**
	 * Checks every tag whose id appears in the comma-separated strtag; "未设置" means no tags. For
	 * example, "4,9" with both ids in the list checks two tags, raises checkcount by 2 and makes
	 * strysbq "4,9,".
	 */
	private void loadgriddata(String strtag){
		// the list is static: flags left from an earlier visit that was not saved are cleared first
		for(int i=0;i<versionHelper.ttkybqlist.size();i++){
			versionHelper.ttkybqlist.get(i).put("check","0");
		}
		if(!TextUtils.isEmpty(strtag)&&!strtag.equals("未设置")){
			String[] tags=strtag.split(",");
			if(tags.length>0){
				for(int i=0;i<versionHelper.ttkybqlist.size();i++){
					for(int j=0;j<tags.length;j++){
						if(versionHelper.ttkybqlist.get(i).get("id").toString().equals(tags[j])){
							versionHelper.ttkybqlist.get(i).put("check","1");
							checkcount++;
							// Each selected id is stored with a trailing comma, for example
							// "4,9,", so onLook can drop one by replacing ",9," with ",".
							strysbq+=versionHelper.ttkybqlist.get(i).get("id").toString()+",";
						}
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Shows a cancelable progress dialog, then fetches the profile off the UI thread. A reply is
	 * passed on as what=2; a null or empty reply shows an error toast and closes the screen.
	 */
	private void loadalldata(){
		pd = ProgressDialog.show(ttkylsgrzlActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj=new JSONObject();
				try{
					// The profile is requested with versionHelper.ttkystrUserId plus the r2/s3
					// pair from fun_getR2.
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para=httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
				}catch(Exception err){
					err.printStackTrace();
				}
				JSONObject resultJson=httpHelper.getttkyOneData(jsonobj.toString(), "","member/profile.php?action=profile");
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = resultJson;
					// A Looper is prepared on this worker thread so the handler send and the Toast
					// below have a message loop; it is quit first, so loop() returns and the thread ends.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkylsgrzlActivity.this,
							"网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();
	}
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there.
	 * what=1 carries the save reply as a String; what=2 carries the profile as a JSONObject.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				try{
					JSONObject jsonobj=new JSONObject(msg.obj.toString());
					// A returnflag of 200 shows the server message, copies the name into
					// versionHelper.ttkyyhnc and closes the screen. Any other flag only shows the
					// message.
					if(jsonobj.getInt("returnflag")==200){
						Toast.makeText(ttkylsgrzlActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT).show();
						versionHelper.ttkyyhnc=edtname.getText().toString();
						finish();
					}else{
						Toast.makeText(ttkylsgrzlActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case 2:
				pd.dismiss();
				JSONObject editobj=(JSONObject)msg.obj;
				try{
					if(editobj.getInt("returnflag")==200){
						// Tags are applied before the text fields so the grid shows the saved
						// selection.
						loadgriddata(editobj.getJSONObject("data").getString("tag"));
						edtname.setText(editobj.getJSONObject("data").getString("realname"));
						edtxuexiao.setText(editobj.getJSONObject("data").getString("school"));
						edtzhuanye.setText(editobj.getJSONObject("data").getString("course"));
						edtjieshao.setText(editobj.getJSONObject("data").getString("monolog"));
						// An ageyear of "0" means no birth date; strnian then stays empty, so the
						// user must pick a date before saving.
						if(!editobj.getJSONObject("data").getString("ageyear").equals("0")){
							txtcsrq.setText(editobj.getJSONObject("data").getString("ageyear")+"-"+
								editobj.getJSONObject("data").getString("agemonth")+"-"+
								editobj.getJSONObject("data").getString("ageday"));
							strnian=editobj.getJSONObject("data").getString("ageyear");
							stryue=editobj.getJSONObject("data").getString("agemonth");
							strri=editobj.getJSONObject("data").getString("ageday");
						}
						// The "未设置" placeholder becomes a prompt for the province and an empty
						// string for the city.
						txtdq.setText(editobj.getJSONObject("data").getString("proname").replace("未设置", "请选择您所在的地区")+"  "+
								editobj.getJSONObject("data").getString("cityname").replace("未设置", ""));
						strsfid=editobj.getJSONObject("data").getString("provinceid");
						strcsid=editobj.getJSONObject("data").getString("cityid");
						// A stored recording is kept as stroldyypath; it satisfies fun_tj's
						// recording check and is sent back as oldfile.
						if(!editobj.getJSONObject("data").getString("uploadfiles").equals("未设置")){
							stroldyypath=editobj.getJSONObject("data").getString("uploadfiles");
							txtyy.setText("已完成录音");
						}
						// Sex "1" checks the first button; any other value is treated as the
						// second.
						if(editobj.getJSONObject("data").getString("sex").equals("1")){
							txtxbxs.setText("男");
							btnxb.check(R.id.user_ttky_lsgrzl_nan);
						}else{
							txtxbxs.setText("女");
							btnxb.check(R.id.user_ttky_lsgrzl_nv);
						}
						// ide "1" and "2" select the first two identities; any other value falls
						// to the third.
						if(editobj.getJSONObject("data").getString("ide").equals("1")){
							btnsf.check(R.id.user_ttky_lsgrzl_zxs);
							txtsfxs.setText("在校生");
						}else if(editobj.getJSONObject("data").getString("ide").equals("2")){
							btnsf.check(R.id.user_ttky_lsgrzl_ls);
							txtsfxs.setText("老师");
						}else{
							btnsf.check(R.id.user_ttky_lsgrzl_zyrs);
							txtsfxs.setText("专业人士");
						}
						// Any non-zero sfrz sets issh, disables name, school and course, and swaps
						// both radio groups for read-only text labels.
						if(!editobj.getJSONObject("data").getString("sfrz").equals("0")){
							issh=true;
							edtname.setEnabled(false);
							btnsf.setVisibility(View.GONE);
							edtxuexiao.setEnabled(false);
							edtzhuanye.setEnabled(false);
							btnxb.setVisibility(View.GONE);
							txtxbxs.setVisibility(View.VISIBLE);
							txtsfxs.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(ttkylsgrzlActivity.this, editobj.getString("err"), Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private ProgressDialog pd;// 等待进度圈 
	/**
	 * Requires name, birth year, province, school and course, plus either a new or an old
	 * recording. It then builds the full profile on a worker thread and uploads it with the audio
	 * file, sending the reply to the handler as what=1.
	 */
	public void fun_tj(View v){
		if(edtname.getText().toString().equals("")||strnian.equals("")||strsfid.equals("")||
				edtxuexiao.getText().toString().equals("")||
				edtzhuanye.getText().toString().equals("")){
			Toast.makeText(ttkylsgrzlActivity.this, "请先完善资料，红色星号为必填", Toast.LENGTH_SHORT).show();
			return;
		}
		if(strnewyypath.equals("")&&stroldyypath.equals("")){
			Toast.makeText(ttkylsgrzlActivity.this, "请先完成录音", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = ProgressDialog.show(ttkylsgrzlActivity.this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonobj=new JSONObject();
				try{
					// Saving uses versionHelper.strUserId as r1.
					jsonobj.put("r1", versionHelper.strUserId);
					String[] para=httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("realname", edtname.getText().toString());
					jsonobj.put("provinceid", strsfid);
					jsonobj.put("cityid", strcsid);
					jsonobj.put("ageyear", strnian);
					jsonobj.put("agemonth", stryue);
					jsonobj.put("ageday", strri);
					jsonobj.put("school", edtxuexiao.getText().toString());
					jsonobj.put("course", edtzhuanye.getText().toString());
					// The sex and ide codes mirror the mapping read in the handler's profile
					// branch: male is 1, otherwise 2; the identities are 1, 2, else 3.
					if(btnxb.getCheckedRadioButtonId()==R.id.user_ttky_lsgrzl_nan){
						jsonobj.put("sex", "1");
					}else{
						jsonobj.put("sex", "2");
					}
					if(btnsf.getCheckedRadioButtonId()==R.id.user_ttky_lsgrzl_zxs){
						jsonobj.put("ide", "1");
					}else if(btnsf.getCheckedRadioButtonId()==R.id.user_ttky_lsgrzl_ls){
						jsonobj.put("ide", "2");
					}else{
						jsonobj.put("ide", "3");
					}
					jsonobj.put("monolog", edtjieshao.getText().toString());
					// Drops the trailing comma kept by the selection bookkeeping, so "4,9," is
					// sent as "4,9". strysbq keeps it for the next tap or save.
					String strtag=strysbq;
					if(strtag.endsWith(",")){
						strtag=strtag.substring(0, strtag.length()-1);
					}
					jsonobj.put("tag", strtag);
					jsonobj.put("oldfile", stroldyypath);
				}catch(Exception err){
					err.printStackTrace();
				}
				// The file path is versionHelper.strLyPath joined with the new recording name;
				// when nothing new was recorded, that name is empty.
				String strresult=httpHelper.uploadwithpostttky("",jsonobj.toString(),versionHelper.strLyPath+strnewyypath,"audio/amr","member/profile.php?action=saveprofile");
				if (strresult != null && !strresult.equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = strresult;
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkylsgrzlActivity.this,
							"网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}
	/**
	 * Set once the server reports sfrz as non-zero; it stops the recording, date and region
	 * pickers from opening.
	 */
	private boolean issh=false;
	/**
	 * Passes the current server path as "oldfile" and the tag "grzl" to the recorder. Its result
	 * comes back with request code 2.
	 */
	public void fun_getly(View v){
		if(!issh){
			Intent inta=new Intent();
			inta.setClass(ttkylsgrzlActivity.this, yykplyActivity.class);
			inta.putExtra("oldfile", stroldyypath);
			inta.putExtra("ly", "grzl");
			startActivityForResult(inta, 2);
		}
	}
	/**
	 * Opens a date dialog that starts on today or on the stored date. The month is stored 1-based
	 * and the picker is 0-based, so "1990", "05", "07" opens at init(1990, 4, 7).
	 */
	public void fun_selcsrq(View v) {
		if(!issh){
        AlertDialog.Builder builder = new AlertDialog.Builder(ttkylsgrzlActivity.this);
        View view = View.inflate(ttkylsgrzlActivity.this, R.layout.activity_alert_selectdate, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        builder.setView(view);
 
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        StringBuffer sb2 = new StringBuffer();
		sb2.append(String.format("%d%02d%02d",
		cal.get(Calendar.YEAR)-10, cal.get(Calendar.MONTH) + 1,
		cal.get(Calendar.DATE)));
		String strdate=sb2.toString();
        if(strnian.equals("")){
        	datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
        		cal.get(Calendar.DAY_OF_MONTH), null);
        }else{
        	datePicker.init(Integer.parseInt(strnian), Integer.parseInt(stryue)-1,
            		Integer.parseInt(strri), null);
        }
        
        builder.setTitle("选取出生日期");
        // Confirming shows the date as yyyy-MM-dd and stores the parts with zero padding, so March
        // 7 gives stryue "03" and strri "07".
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.clearFocus();
                StringBuffer sb = new StringBuffer();
        		sb.append(String.format("%d-%02d-%02d",
        		datePicker.getYear(), datePicker.getMonth() + 1,
        		datePicker.getDayOfMonth()));
        		StringBuffer sb1 = new StringBuffer();
                sb1.append(String.format("%d%02d%02d", datePicker.getYear(),
                datePicker.getMonth() + 1,
                datePicker.getDayOfMonth()));
                String strdate=sb1.toString();
        		txtcsrq.setText(sb);
        		strnian=String.valueOf(datePicker.getYear());
				stryue=String.valueOf(datePicker.getMonth() + 1);
				strri=String.valueOf(datePicker.getDayOfMonth());
				if(strri.length()==1){
					strri="0"+strri;
				}
				if(stryue.length()==1){
					stryue="0"+stryue;
				}
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", null);
        Dialog dialog = builder.create();
        dialog.show();
		}
    }
	/**
	 * versionHelper.dqxzly is set to "grzl" before the region chooser starts, and the chooser
	 * replies with request code 1.
	 */
	public void fun_seldq(View v){
		if(!issh){
		Intent inta=new Intent();
		inta.setClass(ttkylsgrzlActivity.this, xzdqiosActivity.class);
		versionHelper.dqxzly="grzl";
		startActivityForResult(inta, 1);
		}
	}
	/**
	 * Only result code 2 is handled; any other result leaves the earlier values in place. Request
	 * 1 delivers the province and city names and ids, and request 2 delivers the new recording
	 * name.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1){
			if (resultCode == 2) {
				Bundle b = data.getExtras();
				txtdq.setText(b.getString("sf")+b.getString("cs"));
				strsfid = b.getString("sfid");
				strcsid = b.getString("csid");
				strsfmc = b.getString("sf");
				strcsmc = b.getString("cs");
			}
		}else if(requestCode==2){
			if (resultCode == 2) {
				Bundle b = data.getExtras();
				strnewyypath=b.getString("amrname");
				txtyy.setText("已完成录音");
			}
		}
	}
	@Override
	public void onSend(int ID) {}
	@Override
	public void onLook(View v, int ID) {
		if(versionHelper.ttkybqlist.get(ID).get("check").equals("0")){
			if(checkcount>=3){
				Toast.makeText(ttkylsgrzlActivity.this, "最多只能选择3个优势标签", Toast.LENGTH_SHORT).show();
			}else{
				v.setBackgroundResource(R.drawable.btn_ysbxz);
				versionHelper.ttkybqlist.get(ID).put("check", "1");
				strysbq+=versionHelper.ttkybqlist.get(ID).get("id").toString()+",";
				checkcount++;
			}
		}else{
			v.setBackgroundResource(R.drawable.btn_white);
			versionHelper.ttkybqlist.get(ID).put("check", "0");
			// Matched with the comma before it as well, so dropping "3" leaves "13," whole.
			strysbq=(","+strysbq).replace(","+versionHelper.ttkybqlist.get(ID).get("id").toString()+",", ",").substring(1);
			checkcount--;
		}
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
	/**
	 * Returns false for every position, and the adapter's other callbacks do nothing here.
	 */
	@Override
	public boolean isCandelete(int position) {
		return false;
	}
}
