/*
 * Binds a list of voice recording maps to rows of the activity_yycgx_childitem layout, showing a
 * name, a time and a formatted length. Each row's delete and send texts and its play area call
 * onDelete, onSend and onPlay with the row position on the listener set through
 * setOnDeleteListioner. Each map must hold "yyname", "yysj" and a numeric "yysc". The delete flag
 * is only stored and returned through setDelete and isDelete.
 */
package com.zyq.ttky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Voice录音时间长度列表的适配器
 * */
public class yycgxadapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Starts as an empty list but the constructor replaces it with the caller's list.
	 */
	private List<Map<String,Object>> mlist = new ArrayList<Map<String,Object>>();
	private boolean delete = false;
	private OnDeleteListioner mOnDeleteListioner;

	public yycgxadapter(Context context,List<Map<String,Object>> list){
		this.mContext = context;
		this.mlist = list;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}


	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public int getCount() {
		return mlist.size();
	}

	/**
	 * Returns the whole row map; a position outside the list throws from List.get.
	 */
	public Object getItem(int pos) {
		return mlist.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and has its views looked up; a reused row brings its holder
		// back through the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_yycgx_childitem, null);
			viewHolder = new ViewHolder();
			viewHolder.yyname = (TextView)convertView.findViewById(R.id.user_yycgxchild_yyname);
			viewHolder.yysc = (TextView)convertView.findViewById(R.id.user_yycgxchild_lysc);
			viewHolder.yysj = (TextView)convertView.findViewById(R.id.user_yycgxchild_lysj);
			viewHolder.delete_action =(TextView)convertView.findViewById(R.id.delete_action);
			viewHolder.send_action =(TextView)convertView.findViewById(R.id.send_action);
			viewHolder.play_action = (LinearLayout) convertView.findViewById(R.id.user_yycgx_one);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Made per bind so each tap reports the position the recycled row now shows.
		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.delete_action:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onDelete(pos);
						}
						break;
					case R.id.send_action:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onSend(pos);
						}
						break;
					case R.id.user_yycgx_one:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onPlay(pos);
						}
						break;

				}
			}
		};

		viewHolder.delete_action.setOnClickListener(mOnClickListener);
		viewHolder.send_action.setOnClickListener(mOnClickListener);
		viewHolder.play_action.setOnClickListener(mOnClickListener);

		viewHolder.yyname.setText(mlist.get(pos).get("yyname").toString());
		viewHolder.yysj.setText(mlist.get(pos).get("yysj").toString());
		// "yysc" must parse as an int or getView throws NumberFormatException.
		int strYYsc=Integer.parseInt(mlist.get(pos).get("yysc").toString());
		String strsd="";
		// Values above 60 are split into whole units of 60 and the rest, each followed by the same
		// fixed two-character suffix; 125 gives "2", suffix, "5", suffix. 60 or less, such as 60,
		// stays a single number followed by the suffix.
		if(strYYsc>60){
			strsd=String.valueOf(strYYsc/60);
			// The remainder is found by parsing "yysc" again and subtracting 60 times the
			// quotient, so 125 minus 2 times 60 gives 5.
			strsd=strsd+"\ufffd\ufffd"+String.valueOf(Integer.parseInt(mlist.get(pos).get("yysc").toString())-(Integer.parseInt(strsd))*60)+"\ufffd\ufffd";
		}else{
			strsd=String.valueOf(strYYsc)+"\ufffd\ufffd";
		}
		viewHolder.yysc.setText(strsd);
		return convertView;
	}

	public static class ViewHolder{
		public TextView yyname,yysj,yysc;
		public TextView delete_action,send_action;
		public LinearLayout play_action;
	}

}
