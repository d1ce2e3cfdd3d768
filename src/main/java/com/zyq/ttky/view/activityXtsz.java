/*
 * Provides a settings screen as public methods that each take a View. They open message settings,
 * the linked-project page or password change, run an update check, log out, or clear cached data.
 * Logout removes the saved password, logs out through httpHelper, blanks the cached user id and
 * restarts at the login screen in a fresh task. Clearing the cache deletes the xmwdb.db database
 * and the files in the picture and recording folders whose names ttkyyhtx does not contain. The
 * update check shows a progress dialog that the update callback dismisses.
 */
package com.zyq.ttky.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.zyq.ttky.R;
import com.zyq.ttky.activity.ttkyloginActivity;
import com.zyq.ttky.activity.ttkyxgmmActivity;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;

import java.io.File;

/**
 * 系统设置
 *
 */
@SuppressLint("SdCardPath")
public class activityXtsz extends dicengActivity{
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ProgressDialog pd;
	private  ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzyxtsz);
		// The dialog is built once and reused by every update check: fun_zdsj shows it and
		// onCheckComplete hides it.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
	}
	/**退出**/
	public void back(View v){
		finish();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**消息设置**/
	public void fun_xxsz(View v){
		Intent intent=new Intent();
		intent.setClass(this, xxszActivity.class);
		startActivity(intent);
	}
	/**自动升级**/
	public void fun_zdsj(View v){
		dialog.show();
		BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
	}
	/**系统反馈**/
	public void fun_xtfx(View v){
		
	}
	/**联系项目**/
	public void fun_ljxm(View v){
		Intent intent=new Intent();
		intent.setClass(this, ljxmwebActivity.class);
		startActivity(intent);
	}
	/**修改密码**/
	public void fun_xgmm(View v){
		Intent intent=new Intent();
		intent.setClass(this, ttkyxgmmActivity.class);
		startActivity(intent);
	}
	/**退出登录**/
	public void fun_tcdl(View v){
		sp = getSharedPreferences("ttkyuserInfo", Context.MODE_PRIVATE); 
    	editor = sp.edit();
    	// Only the password key is removed and the other ttkyuserInfo entries stay; commit then
    	// writes the change synchronously.
    	editor.remove("userpass");
    	httpHelper.logout();
    	versionHelper.ttkystrUserId="";
    	//清空个人信息
    	editor.commit();
    	Intent inte = new Intent(this,ttkyloginActivity.class);  
    	// CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
    	inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		startActivity(inte);
		// Closes this settings screen too, after the login screen has been started.
		finish();
	}
	/**清空缓存**/
	public void fun_qkhc(View v){
		try {
			pd = ProgressDialog.show(this, "","加载中，请稍后……");
			pd.setCancelable(true);
			// deleteDatabase removes the app's private database by name and returns false instead
			// of throwing when it does not exist.
			deleteDatabase("xmwdb.db");  
			File dir;
			dir = new File(versionHelper.strPicPath+"/");
			deleteFilesByDirectory(dir);
			dir = new File(versionHelper.strLyPath+"/");
			deleteFilesByDirectory(dir);
	        pd.dismiss();
	        Toast.makeText(this, "清除完成", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// On any exception the dialog is still dismissed and no toast appears; files deleted
			// before the failure stay deleted.
			pd.dismiss();
			Log.e("11", "清除失败");
		}
	}
    private static void deleteFilesByDirectory(File directory) {  
        // A null path, a missing path or a plain file is skipped without error.
        if (directory != null && directory.exists() && directory.isDirectory()) {  
            // Only direct children are visited; File.delete removes a subfolder only when it is
            // empty.
            for (File item : directory.listFiles()) {  
                // 保留用户头像文件
                if (!versionHelper.ttkyyhtx.contains(item.getName().toString())) {
					item.delete();
				}
            }
        }  
    }  
    
    /**
     * Only the completion callback is implemented, so the shared dialog is dismissed whatever the
     * check's outcome.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			dialog.dismiss(); 
		}

	}
}
