/*
 * Binds a list of row maps to tiles of the activity_ttky_zykemuitem layout, each with an icon, a
 * background color, a title and a description. The row's "id" value picks the icon and color, and
 * "title" and "miaoshu" fill the two texts. A tap anywhere on the tile calls onLook on the
 * listener set through setOnDeleteListioner, with the tapped view and the position. All of getView
 * runs inside one try block, so a binding error is printed and the view is still returned.
 */
package com.zyq.ttky.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

public class ttkyzykemuAdapter extends BaseAdapter {
	private List<Map<String,Object>> list;
    private Context context;
    /**
     * Read when a tap happens, so it may be set after rows are shown.
     */
    private OnDeleteListioner mOnDeleteListioner;

	public ttkyzykemuAdapter(Context context, List<Map<String,Object>> list)
	{
		// 初始化操作
		this.list = list;
		this.context = context;		
	}

	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public int getCount() {
		return this.list.size();// 返回Item项的数量
	}

	public Object getItem(int position)
	{
		// Returns the row's "id" value, or the string "0" for a position at or past the end.
		if(position<list.size()){
			return list.get(position).get("id");
		}else{
			return "0";
		}

	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A local holder here, so each call works only on the holder of its own row view.
		ViewHolder holder;

		// Any exception while binding, such as a missing key whose null value has toString called
		// on it, is printed and the row is returned with whatever was set before the failure.
		try{
			// Only a new row is inflated and has its views looked up; a reused row brings its
			// holder back through the tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_ttky_zykemuitem, null);

				holder.contentLayout =(LinearLayout)convertView.findViewById(R.id.user_ttky_zykemuitem);
				holder.iconImage = (ImageView)convertView.findViewById(R.id.user_ttky_zykemuitem_img);
				holder.titleText = (TextView) convertView.findViewById(R.id.user_ttky_zykemuitem_bt);
				holder.descriptionText = (TextView) convertView.findViewById(R.id.user_ttky_zykemuitem_nr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Built per bind so the captured position is the row now shown, even in a recycled
			// view.
			OnClickListener mOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.user_ttky_zykemuitem:
							if (mOnDeleteListioner != null) {
								mOnDeleteListioner.onLook(view,position);
							}
							break;
					}
				}
			};

			// Ids "1" to "4" each have their own icon and color, with "3" using ico_cj_004 and "4"
			// using ico_cj_003; "5" to "8" and any other id get the same icon and color as "1".
			// Every branch sets both, so a reused tile never keeps the previous look.
			if(list.get(position).get("id").toString().equals("1")){
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_001);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#5087BE"));
			}else if(list.get(position).get("id").toString().equals("2")){
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_002);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#F0A2CF"));
			}else if(list.get(position).get("id").toString().equals("3")){
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_004);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#87CB5A"));
			}else if(list.get(position).get("id").toString().equals("4")) {
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_003);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#707094"));
			}else if(list.get(position).get("id").toString().equals("5")) {
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_001);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#5087BE"));
			}else if(list.get(position).get("id").toString().equals("6")){
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_001);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#5087BE"));
			}else if(list.get(position).get("id").toString().equals("7")) {
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_001);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#5087BE"));
			}else if(list.get(position).get("id").toString().equals("8")) {
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_001);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#5087BE"));
			}else{
				holder.iconImage.setBackgroundResource(R.drawable.ico_cj_001);
				holder.contentLayout.setBackgroundColor(Color.parseColor("#5087BE"));
			}

			// The title comes from "title" and the description from "miaoshu"; both must be
			// non-null.
			holder.titleText.setText(list.get(position).get("title").toString());
			holder.descriptionText.setText(list.get(position).get("miaoshu").toString());
			holder.contentLayout.setOnClickListener(mOnClickListener);
		}catch (Exception ex){
			ex.printStackTrace();
		}


		return convertView;
		}





		/**
		 * Static, so it holds no reference to the adapter.
		 */
		private static class ViewHolder {
			LinearLayout contentLayout;
			TextView titleText;
			TextView descriptionText;
			ImageView iconImage;
		}


}
