/*
 * Lists courses from maps holding "id", "title" and "youxiao". Each row shows the title and one of
 * two caller-supplied drawables. A tap on a row passes its position to the listener's onPlay.
 */
package com.zyq.ttky.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

/**
 * 管理课程列表的适配器：课程名称，已发布（youxiao为1）的课程显示选中图标；点击一行设置价格
 */
public class ttkyglkcitemAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	private OnDeleteListioner mOnDeleteListioner;
	private Drawable drxz, drwxz;

	public ttkyglkcitemAdapter(Context context, List<Map<String, Object>> list, Drawable drxz, Drawable drwxz) {
		this.list = list;
		this.context = context;
		this.drxz = drxz;
		this.drwxz = drwxz;
	}

	public void setOnDeleteListioner(OnDeleteListioner listioner) {
		this.mOnDeleteListioner = listioner;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Past the end of the list this returns the string "0" instead of throwing. Inside the
		// list it returns the map's "id" value, of whatever type was stored.
		return (position < list.size()) ? list.get(position).get("id") : "0";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so both child views are looked up on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ttky_glkc_item, null);
		}
		TextView txtmc = (TextView) convertView.findViewById(R.id.user_ttky_glkcitem_mc);
		ImageView imgzt = (ImageView) convertView.findViewById(R.id.user_ttky_glkcitem_zt);
		txtmc.setText(list.get(position).get("title").toString());
		// Any youxiao value other than "1" shows drwxz. The key must be present, because toString
		// is called on it.
		if (list.get(position).get("youxiao").toString().equals("1")) {
			imgzt.setImageDrawable(drxz);
		} else {
			imgzt.setImageDrawable(drwxz);
		}
		// A new listener is attached on every bind, so a reused row reports its current position.
		// With no listener set, taps do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onPlay(position);
				}
			}
		});
		return convertView;
	}
}
