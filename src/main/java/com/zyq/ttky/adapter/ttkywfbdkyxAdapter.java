/*
 * Binds a list of row maps to rows of the activity_ttky_wfbdkyx_item layout, showing a name, a
 * time, a play length, like and comment counts and an avatar decoded from a local file path. Each
 * map must hold non-null values under "realname", "timeline", "filelength", "zan", "pinglun" and
 * "avatar", because getView calls toString on every one. Taps on the length text and on the delete
 * area are passed with the row position to the OnDeleteListioner set through setOnDeleteListioner.
 * If no listener is set, those taps do nothing.
 */
package com.zyq.ttky.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

public class ttkywfbdkyxAdapter extends BaseAdapter {
	/**
	 * Row data; the adapter keeps the caller's list object itself, so later changes to it show on
	 * the next redraw.
	 */
	private List<Map<String,Object>> list;
	private Context context;
	private OnDeleteListioner mOnDeleteListioner;
	/**
	 * Holds the views of the row being bound; getView reassigns it on each call, so it only
	 * describes the current row while that call runs.
	 */
	private ViewHolder holder;

	public ttkywfbdkyxAdapter(Context context, List<Map<String,Object>> list)
	{
		// 初始化操作
		this.list = list;
		this.context = context;	
	}

	/**
	 * The listener may be set or replaced at any time, because each click reads this field when it
	 * happens.
	 */
	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public int getCount() {
		return this.list.size();// 返回Item项的数量
	}

	/**
	 * Returns the row's "id" value, or the string "0" for a position at or past the end of the
	 * list.
	 */
	public Object getItem(int position)
	{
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

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the view tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ttky_wfbdkyx_item, null);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.user_ttky_wfbdyxitem_nc);
			holder.timeText = (TextView) convertView.findViewById(R.id.user_ttky_wfbdyitem_sj);
			holder.durationText = (TextView) convertView.findViewById(R.id.user_ttky_wfbdyitem_bfsj);
			holder.likeCountText = (TextView) convertView.findViewById(R.id.user_ttky_wfbdyitem_zansl);
			holder.commentCountText = (TextView) convertView.findViewById(R.id.user_ttky_wfbdyitem_plsl);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.user_ttky_wfbdyitem_headtx);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.user_ttky_wfbdyitem_sclin);
			holder.playImage = (ImageView) convertView.findViewById(R.id.user_ttky_wfbdyitem_yyimg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		// A new listener is made on each bind and captures the final position, so a recycled row
		// reports the position it now shows, not the one it was first built for.
		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.user_ttky_wfbdyitem_bfsj:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onLook(view,position);
						}
						break;
					case R.id.user_ttky_wfbdyitem_sclin:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onDelete(position);
						}
						break;
				}
			}
		};


		holder.nicknameText.setText(list.get(position).get("realname").toString());
		// "timeline" is parsed as an int before formatting; a non-numeric value throws
		// NumberFormatException out of getView.
		holder.timeText.setText(httpHelper.getDateToString(Integer.parseInt(list.get(position).get("timeline").toString())));
		holder.durationText.setText(versionHelper.fun_getbfsc(list.get(position).get("filelength").toString()));
		holder.likeCountText.setText(list.get(position).get("zan").toString());
		holder.commentCountText.setText(list.get(position).get("pinglun").toString());

		String strimagepath=list.get(position).get("avatar").toString();
		// The "avatar" value is read as a local file path; when the file cannot be decoded
		// BitmapFactory returns null and the image is cleared.
		Bitmap bm = BitmapFactory.decodeFile(strimagepath);
		holder.avatarImage.setImageBitmap(bm);
		// Listeners are set again on every bind so recycled views point at the listener holding
		// this row's position.
		holder.durationText.setOnClickListener(mOnClickListener);
		holder.deleteLayout.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private class ViewHolder {
		TextView nicknameText;
		TextView timeText;
		TextView durationText;
		TextView likeCountText;
		TextView commentCountText;
		ImageView avatarImage;
		RelativeLayout deleteLayout;
		ImageView playImage;
	}
}
