/*
 * Shows selectable tags as TextViews. Each item's "check" value picks between two caller-supplied
 * backgrounds. A tap passes the tapped view and its position to the listener's onLook.
 */
package com.zyq.ttky.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

/**
 * 优势标签表格：每项需要"id"、"title"和"check"（"1"已选，"0"未选）
 */
public class ttkylsgrzlysitemAdapter extends BaseAdapter {
	private List<Map<String,Object>> list;
	private Context context;
	private Drawable drxz;// 已选背景
	private Drawable drwxz;// 未选背景
	private OnDeleteListioner mOnDeleteListioner;

	public ttkylsgrzlysitemAdapter(Context context, List<Map<String,Object>> list, Drawable drxz, Drawable drwxz)
	{
		this.list = list;
		this.context = context;
		this.drxz = drxz;
		this.drwxz = drwxz;
	}

	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position)
	{
		// Returns the item's "id" value; a position outside the list throws.
		return list.get(position).get("id");
	}

	public long getItemId(int id)
	{
		return id;
	}

	/**
	 * 点击标签时把这一项的视图交给onLook，由它改这一视图的背景
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ttky_lsgrzl_ysbqitem, null);
		}
		// The item layout's root must itself be a TextView, since the whole row view is cast to
		// one.
		TextView txtbt = (TextView) convertView;
		txtbt.setText(list.get(position).get("title").toString());
		// 每个视图用自己的一份背景
		if(list.get(position).get("check").toString().equals("1")){
			// drxz and drwxz are never set on a view directly. Any check value other than "1"
			// counts as unselected.
			txtbt.setBackground(drxz.getConstantState().newDrawable());
		}else{
			txtbt.setBackground(drwxz.getConstantState().newDrawable());
		}
		// The listener is replaced on every bind, so a reused view reports its current position.
		txtbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onLook(view, position);
				}
			}
		});
		return convertView;
	}
}
