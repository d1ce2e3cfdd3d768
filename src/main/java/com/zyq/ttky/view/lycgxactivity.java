/*
 * Lists the current user's saved voice recordings from xmw_yycgxlist and lets each row be played,
 * deleted or sent back to the caller. onResume reloads mlist as one map per row, keyed yyid,
 * yyname, yysj, yysc and yylujing, then refreshes the sliding list adapter. Delete opens an action
 * sheet, and its first button removes the row from the table, the list and the view. Send returns
 * the file name and length with result code 99. Play starts MediaPlayer and a once-per-second
 * handler tick that counts up to the stored length, then resets the player.
 */
package com.zyq.ttky.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.yycgxadapter;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.widget.DelSlideListView;
import com.zyq.ttky.widget.ListViewonSingleTapUpListenner;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class lycgxactivity extends dicengActivity implements OnDeleteListioner,ListViewonSingleTapUpListenner,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener{
	DelSlideListView mDelSlideListView;
	yycgxadapter mMyAdapter;
	List<Map<String,Object>> mlist = new ArrayList<Map<String,Object>>();
	/**
	 * delID keeps the row index from onDelete until the action sheet's onClick uses it.
	 */
	int delID = 0;
	int sendID = 0;
	private boolean playFlag = false;
	private MediaPlayer mPlayer = null;
	/**
	 * yyzsc is the clip length in seconds, read from the yysc column; yybfsc counts the one-second
	 * ticks since playback began.
	 */
	private int yyzsc = 0;
	private int yybfsc = 0;
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		  
		    switch (msg.what) {
		    // For a 3-second clip, ticks at seconds 1, 2 and 3 bring yybfsc to 3; the third tick
		    // resets the player and queues no further tick.
		    case 1:
		    	yybfsc++;
		    	if (yybfsc == yyzsc) {
		    		playFlag = false;
		    		mPlayer.reset();
				}else {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				}
		    default:
		    }
		    super.handleMessage(msg);
		}	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmxx_lycgx);
		mDelSlideListView = (DelSlideListView) this.findViewById(R.id.user_lycgx_list);
		//初始化视图
		mMyAdapter = new yycgxadapter(this,this.mlist);
		mDelSlideListView.setAdapter(mMyAdapter);
		mDelSlideListView.setDeleteListioner(this);
		mDelSlideListView.setSingleTapUpListenner(this);
		mMyAdapter.setOnDeleteListioner(this);
		mPlayer = new MediaPlayer();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed before release, so a later tick cannot call reset on a
		// released player.
		handler.removeMessages(1);
		mPlayer.release();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps rows from being appended again each time the screen resumes.
		this.mlist.clear();
		// The column order in this select sets the indexes read below: 0 is _id and 4 is the
		// recording path.
		String strSql ="select _id,yyname,yysj,yysc,yylujing from xmw_yycgxlist where userid='"+versionHelper.strUserId+"'";
		List<List<String>> list = dbHelper.select(this, strSql, null);
		for (int i = 0; i < list.size(); i++) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("yyid", list.get(i).get(0).toString());
			map.put("yyname", list.get(i).get(1).toString());
			map.put("yysj", list.get(i).get(2).toString());
			map.put("yysc", list.get(i).get(3).toString());
			map.put("yylujing", list.get(i).get(4).toString());
			this.mlist.add(map);
		}
		this.mMyAdapter.notifyDataSetChanged();
	}
	public void back(View v){
		this.finish();
	}
	@Override
	public void onSingleTapUp() {
		
	}
	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	
	@Override
	public void onDelete(int ID) {
		// The index is stored because the user's choice on the sheet arrives later, in onClick.
		delID = ID;
		ActionSheet.showSheet(this, this, this);
	}
	@Override
	public void onBack() {
		
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		// Only button 0 deletes; any other button index leaves the row in place.
		case 0:
			//执行删除
			String strSql = "delete from xmw_yycgxlist where _id="+this.mlist.get(delID).get("yyid").toString();
			dbHelper.delete(this, strSql, null);
			// The entry is removed from mlist before the adapter is notified, so the redrawn list
			// matches the data.
			mlist.remove(delID);
			mDelSlideListView.deleteItem();
			mMyAdapter.notifyDataSetChanged();
			break;
		}
	}
	@Override
	public void onSend(int ID) {
		sendID = ID;
		Intent inte = new Intent();
		// The path and length strings are returned unchanged as the lyfilename and lysc extras.
		inte.putExtra("lyfilename", this.mlist.get(sendID).get("yylujing").toString());
		inte.putExtra("lysc", this.mlist.get(sendID).get("yysc").toString());
		setResult(99, inte);
		this.finish();
	}
	@Override
	public void onPlay(int ID) {
		sendID = ID;
		// Drops the earlier clip's pending ticks, so its timer cannot stop this clip early.
		handler.removeMessages(1);
		if (mPlayer != null) {
			// Resets the player, playing or done with an earlier clip, so setDataSource below is
			// not called in an invalid state.
			mPlayer.reset();
		}
		// yylujing is relative to versionHelper.strLyPath, which is prefixed both for the
		// existence check and for the data source.
		String yypath = this.mlist.get(sendID).get("yylujing").toString();
		File f = new File(versionHelper.strLyPath + yypath);
		// When the file is missing, an alert is shown, the stale row is deleted from the table and
		// the list, and nothing plays.
		if (!f.exists()) {
			new AlertDialog.Builder(this).setTitle("\ufffd\ufffd\u02be")
	          .setMessage("\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd")
	          .setPositiveButton("\u0237\ufffd\ufffd",null).show();
			// 录音文件已不存在，删除该条记录
			String strSql = "delete from xmw_yycgxlist where _id="+this.mlist.get(sendID).get("yyid").toString();
			dbHelper.delete(this, strSql, null);
			mlist.remove(sendID);
			mDelSlideListView.deleteItem();
			mMyAdapter.notifyDataSetChanged();
		}else {
			// Each caught exception is only printed, and playFlag and the tick timer are still set
			// afterwards.
			try {
			   mPlayer.setDataSource(versionHelper.strLyPath + yypath);
			   mPlayer.prepare();
			   mPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			playFlag = true;
			// The player is reset once the clip's length in seconds has passed.
			yyzsc = Integer.parseInt(this.mlist.get(sendID).get("yysc").toString());
			yybfsc = 0;
			// The first tick arrives one second after playback starts.
			Message message = handler.obtainMessage(1);
			handler.sendMessageDelayed(message, 1000);
			}
	}
	@Override
	public void onEdit(int ID) {
		
	}
	@Override
	public void onLook(View v, int ID) {
		
	}
}
