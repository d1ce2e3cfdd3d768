/*
 * Shows a personal-centre screen as a support-library Fragment, filling order counts, balance,
 * nickname and avatar first from static fields cached in versionHelper and then from the server.
 * onActivityCreated binds the views and checks that versionHelper.ttkystrDlrSf is 2; otherwise it
 * clears the saved password, logs out and restarts at the login screen. fun_getsj fetches fresh
 * data on a worker thread and passes the JSON to handler, which writes it back into versionHelper
 * and the views. Reloads are started from onResume, onPause, onHiddenChanged and onActivityResult.
 * onClick routes each row or order panel to its activity.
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

/**
 * The fragment is its own OnClickListener, so one switch in onClick serves all eleven rows and
 * panels registered in onActivityCreated.
 */
public class ttkylsgrzxActivity  extends Fragment implements View.OnClickListener
{
	RelativeLayout qbddgl,wdxs,grzl,rzsz,kcgl,cwzx,sjvip,xtsz;
	LinearLayout dd1,dd2,dd3;//待接单，正在服务，待处理
	TextView txtddsl1,txtddsl2,txtddsl3;//待接单、正在服务、待处理的个数
	TextView txtNc,txtzhye;//昵称、账户余额
	/**
	 * Holds the last decoded avatar; BitmapFactory.decodeFile returns null for an unreadable path,
	 * and setImageBitmap(null) then shows no image.
	 */
	Bitmap bm;
	ImageView imgTx,imggrzlsfwc,imgrzszsfwc;
	
	/**
	 * Assigned only on the logout paths, just before the saved "userpass" entry is removed.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	/**
	 * False until the first onResume, so that call skips a fetch because the views were just
	 * filled from the cache; every later onResume or onPause fetches.
	 */
	private boolean isfirst = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the child views are looked up later through
		// getView() in onActivityCreated.
		View view = inflater.inflate(R.layout.activity_ttky_lsgrzx, container, false);
		return view ;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// Any exception during setup, for example a null versionHelper.ttkyyhnc making equals
		// throw, is caught below and sends the user to the splash screen.
		try 
		{
			super.onActivityCreated(savedInstanceState);
			qbddgl = (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_ddgl);
			wdxs = (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_wdxslin);
			grzl = (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_grzllin);
			rzsz = (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_rzszlin);
			kcgl = (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_kcgllin);
			cwzx= (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_cwzxlin);
			sjvip= (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_viplin);
			xtsz= (RelativeLayout) getView().findViewById(R.id.user_ttky_lsgrzx_xtszlin);
			
			dd1 = (LinearLayout) getView().findViewById(R.id.user_ttky_lsgrzx_ddjdlin);
			dd2 = (LinearLayout) getView().findViewById(R.id.user_ttky_lsgrzx_zzfwlin);
			dd3 = (LinearLayout) getView().findViewById(R.id.user_ttky_lsgrzx_ddcllin);
			
			txtddsl1 = (TextView) getView().findViewById(R.id.user_ttky_lsgrzx_ddjdsl);
			txtddsl2 = (TextView) getView().findViewById(R.id.user_ttky_lsgrzx_zzfwsl);
			txtddsl3 = (TextView) getView().findViewById(R.id.user_ttky_lsgrzx_ddclsl);
			
			
			qbddgl.setOnClickListener(this);
			wdxs.setOnClickListener(this);
			grzl.setOnClickListener(this);
			
			dd1.setOnClickListener(this);
			dd2.setOnClickListener(this);
			dd3.setOnClickListener(this);
			rzsz.setOnClickListener(this);
			cwzx.setOnClickListener(this);
			kcgl.setOnClickListener(this);
			sjvip.setOnClickListener(this);
			xtsz.setOnClickListener(this);
			
			imgTx = (ImageView) getView().findViewById(R.id.user_ttky_lsgrzx_tx);
			txtNc = (TextView) getView().findViewById(R.id.user_ttky_lsgrzx_nc);
			txtzhye = (TextView) getView().findViewById(R.id.user_ttky_lsgrzx_zhye);
			
			// These are the cached values from versionHelper. fun_getsj refreshes them later.
			txtddsl1.setText(versionHelper.ttkydjdsl);
			txtddsl2.setText(versionHelper.ttkyfwzsl);
			txtddsl3.setText(versionHelper.ttkyddclsl);
			txtzhye.setText(versionHelper.ttkyzhye);
			txtNc.setText(versionHelper.ttkyyhnc);
			bm = BitmapFactory.decodeFile(versionHelper.ttkyyhtx);  
	    	imgTx.setImageBitmap(bm); 
	    	
	    	// This choice replaces the nickname set just above: an empty nickname falls back to
	    	// ttkystrUserbh, and one longer than six chars is cut to its first six, so an 8-char
	    	// name keeps chars 0 to 5.
	    	if(versionHelper.ttkyyhnc.equals("")){
	    		txtNc.setText(versionHelper.ttkystrUserbh);
	    	}else if(versionHelper.ttkyyhnc.length()>6){
	    		txtNc.setText(versionHelper.ttkyyhnc.substring(0,6));
	    	}else{
	    		txtNc.setText(versionHelper.ttkyyhnc);
	    	}
			
	    	// Any role value other than 2 forces a logout. The password is removed before commit,
	    	// and CLEAR_TASK with NEW_TASK empties the back stack so Back cannot return here.
	    	if(versionHelper.ttkystrDlrSf!=2)
	    	{
	    		Toast.makeText(getActivity(), "登陆失效，请重新登陆", Toast.LENGTH_SHORT).show();
        		sp= getActivity().getSharedPreferences("ttkyuserInfo", Context.MODE_PRIVATE);
    			editor=sp.edit(); 
    			editor.remove("userpass");
    			versionHelper.strUserId="";
    			logout();
    			editor.commit();
    			Intent inte = new Intent(getActivity(), ttkyloginActivity.class);
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(inte);
				getActivity().finish();
        	}
		} catch (Exception e) 
		{
			// Recovery path: httpHelper.logout() runs before the task is cleared and the splash
			// activity started.
			httpHelper.logout();
			Intent inte = new Intent(getActivity(), SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(inte);
			getActivity().finish();			
		}

		
		
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		 Log.i("Main", "requestCode:"+requestCode+"resultCode:"+resultCode);
		// Only request code 9 answered with result code 2 reloads; other results are only logged.
		if(requestCode ==9 && resultCode == 2) 
		{
            fun_getsj();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The reload below runs when the fragment becomes hidden, not when it is shown again.
		this.hidden = hidden;
		if (hidden) {
            fun_getsj();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isfirst){
			fun_getsj();
		}
		isfirst = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Together with onResume, one pause and resume cycle starts two fetches once isfirst is
		// true.
		if(isfirst){
			fun_getsj();
		}
		isfirst = true;
	}
	private boolean hidden;
	

	void logout() {
		// Shows a progress dialog that touches outside cannot dismiss, then asks DemoApplication
		// to log out. All three EMCallBack methods ignore the outcome.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		DemoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * messages from fun_getsj's worker are handled on that thread rather than on the worker.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// The reply must hold a "data" object with all five keys. A missing key throws
			// JSONException after the earlier keys are stored in versionHelper, so the cache can
			// change while the views keep their old text. The avatar path is not in the reply; the
			// same file is only decoded again.
			case 2:
				JSONObject objresult = (JSONObject)msg.obj;
                try {
	                versionHelper.ttkydjdsl = objresult.getJSONObject("data").getString("daijiedan");
	                versionHelper.ttkyfwzsl = objresult.getJSONObject("data").getString("zhengzaifuwu");
	                versionHelper.ttkyddclsl = objresult.getJSONObject("data").getString("daichuli");
	                versionHelper.ttkyzhye = objresult.getJSONObject("data").getString("hamoney");
	                versionHelper.ttkyyhnc = objresult.getJSONObject("data").getString("realname");

	                txtddsl1.setText(versionHelper.ttkydjdsl);
	                txtddsl2.setText(versionHelper.ttkyfwzsl);
	                txtddsl3.setText(versionHelper.ttkyddclsl);
	                txtNc.setText(versionHelper.ttkyyhnc);
	                txtzhye.setText(versionHelper.ttkyzhye);
	                // Unlike onActivityCreated, this path shows the full nickname with no empty
	                // fallback and no six-char cut.
	                bm = BitmapFactory.decodeFile(versionHelper.ttkyyhtx);
	                imgTx.setImageBitmap(bm);
                } catch (JSONException e) {
	                e.printStackTrace();
                }
                
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
     private void fun_getsj()
     {
    	 // Taken here, while the fragment is attached: after a reload started from onPause the
    	 // fragment may be detached before the reply, and getActivity() is then null.
    	 final Context context = getActivity();
    	 new Thread(new Runnable() 
    	 {
    		public void run() 
 			{
 				// Request body is {"userid": versionHelper.ttkystrUserId}; JSONObject.put with a
 				// String key only throws for a null key, so the catch is not normally reached.
 				JSONObject jsonObj = new JSONObject();
 				try {
 					jsonObj.put("userid", versionHelper.ttkystrUserId);
 				} catch (JSONException e1) {
 					e1.printStackTrace();
 				}
 				JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(), "userinfo", "itemconfig.php?mod=dingdan");
 				// A null reply and one whose text is empty are both treated as a network error.
 				if (resultJson == null || resultJson.toString().equals("")) 
 				{
 					// A Toast needs a Looper on the calling thread, so one is prepared here. It is
 					// quit before loop(), so loop() returns and this worker thread ends.
 					Looper.prepare();
 					Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					Looper.myLooper().quit();
					Looper.loop();
 			    } else 
 			    {
 			    	// The message goes to handler's own Looper; the prepare, quit and loop steps
 			    	// that follow only let this worker end and do not deliver the message.
 			    	isfirst = true;
 			    	Message msg = handler.obtainMessage();
 					msg.what = 2;
 					msg.obj = resultJson;
 					Looper.prepare();
 					handler.sendMessage(msg);
 					Looper.myLooper().quit();
 					Looper.loop();
 				}
 			}
    	} ).start();
     }
     
 	@Override
 	public void onSaveInstanceState(Bundle outState) {
 		super.onSaveInstanceState(outState);

 		// Casts the host to mainActivity, so the fragment must sit in that activity. A conflict
 		// takes precedence over a removed account; when neither holds, nothing extra is saved.
 		if (((mainActivity) getActivity()).isConflict) {
 			outState.putBoolean("isConflict", true);
 		} else if (((mainActivity) getActivity()).getCurrentAccountRemoved()) {
 			outState.putBoolean("account_removed", true);
 		}

 	}
 	
 	//弹出是否登陆提示框
     private void openLogin() 
     {
		 // The positive button only closes the dialog; the negative button runs the logout
		 // sequence.
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setTitle("提示");
		 builder.setMessage("是否确认登陆");
		 builder.setPositiveButton("先随便看看", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		 builder.setNegativeButton("去登陆", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same steps as the role check in onActivityCreated, except that logout() runs
					// before strUserId is cleared.
					sp= getActivity().getSharedPreferences("ttkyuserInfo", Context.MODE_PRIVATE);
		    		editor=sp.edit(); 
		    		editor.remove("userpass");
		    		logout();
		    		versionHelper.strUserId="";
		    		editor.commit();
					Intent inte = new Intent(getActivity(), ttkyloginActivity.class);
					inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(inte);
					getActivity().finish();
				}
			});
		 builder.show();

	 }

	@Override
	public void onClick(View v) {
		Intent intent;
		// The four order panels all open ttkyddlbActivity, told apart only by the "state" extra:
		// "0" for all orders, "2" for awaiting acceptance, "9" for in service and "5" for awaiting
		// handling, matching the field comments. The VIP row starts no activity and only shows a
		// toast.
		switch (v.getId()) 
		{
		case R.id.user_ttky_lsgrzx_ddgl:
			intent = new Intent(getActivity(), ttkyddlbActivity.class);
			intent.putExtra("state", "0");
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_ddjdlin:
			intent = new Intent(getActivity(), ttkyddlbActivity.class);
			intent.putExtra("state", "2");
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_zzfwlin:
			intent = new Intent(getActivity(), ttkyddlbActivity.class);
			intent.putExtra("state", "9");
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_ddcllin:
			intent = new Intent(getActivity(), ttkyddlbActivity.class);
			intent.putExtra("state", "5");
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_wdxslin:
			intent = new Intent(getActivity(), ttkywdlsActivity.class);
			intent.putExtra("state", "0");
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_grzllin:
			intent = new Intent(getActivity(), ttkylsgrzlActivity.class);
			intent.putExtra("com", "grzx");
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_rzszlin:
			intent = new Intent(getActivity(), ttkyrzszActivity.class);
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_kcgllin:
			intent = new Intent(getActivity(), ttkyglkcActivity.class);
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_cwzxlin:
			intent = new Intent(getActivity(), ttkylscwzxActivity.class);
			startActivity(intent);
			break;
		case R.id.user_ttky_lsgrzx_viplin:
			Toast.makeText(getActivity(), "目前我们已免费赠送您使用VIP功能，无需另行开通", Toast.LENGTH_SHORT).show();
			break;
		case R.id.user_ttky_lsgrzx_xtszlin:
			intent = new Intent(getActivity(), activityXtsz.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
