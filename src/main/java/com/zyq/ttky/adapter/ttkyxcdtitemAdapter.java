/*
 * Binds a list of row maps to rows of the activity_ttky_xcdt_item layout, showing name, age, time,
 * play length, like and comment counts, an avatar from a local file, a gender icon and a liked
 * icon. Each map must hold non-null values under "realname", "age", "timeline", "filelength",
 * "zan", "pinglun", "avatar", "sex" and "dianzan". Taps are routed by view id to the
 * OnDeleteListioner: the like area calls onPlay, the comment area onSend and the length text
 * onLook with the tapped view. The male and female drawables given to the constructor pick the
 * gender icon.
 */
package com.zyq.ttky.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

public class ttkyxcdtitemAdapter extends BaseAdapter {
	private List<Map<String,Object>> list;
	private Context context;
	private OnDeleteListioner mOnDeleteListioner;
	private ViewHolder holder;
	private Drawable selectedDrawable;
	private Drawable unselectedDrawable;
	/**
	 * Set behind the gender icon when "sex" is "1"; femaleDrawable covers every other value.
	 */
	private Drawable maleDrawable;
	private Drawable femaleDrawable;

	/**
	 * Arguments come in the order liked, not liked, male, female, and are stored in the matching
	 * fields below.
	 */
	public ttkyxcdtitemAdapter(Context context, List<Map<String,Object>> list
			,Drawable drdz,Drawable drundz,Drawable drnan,Drawable drnv)
	{
		// 初始化操作
		this.list = list;
		this.context = context;
		this.unselectedDrawable=drundz;
		this.selectedDrawable=drdz;
		this.maleDrawable=drnan;
		this.femaleDrawable=drnv;
	}

	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public int getCount() {
		// Row count is read live from the caller's list.
		return this.list.size();// 返回Item项的数量
	}

	public Object getItem(int position)
	{
		// Returns the row's "id" value, or the string "0" once the position reaches the list size.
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
		// Views are looked up only when a row is first inflated; reused rows get their holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ttky_xcdt_item, null);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.user_ttky_xcdtitem_nc);
			holder.ageText = (TextView) convertView.findViewById(R.id.user_ttky_xcdtitem_nl);
			holder.timeText = (TextView) convertView.findViewById(R.id.user_ttky_xcdtitem_sj);
			holder.durationText = (TextView) convertView.findViewById(R.id.user_ttky_xcdtitem_bfsj);
			holder.likeCountText = (TextView) convertView.findViewById(R.id.user_ttky_xcdtitem_zansl);
			holder.commentCountText = (TextView) convertView.findViewById(R.id.user_ttky_xcdtitem_plsl);
			holder.likeLayout = (RelativeLayout) convertView.findViewById(R.id.user_ttky_xcdtitem_zanlin);
			holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.user_ttky_xcdtitem_pllin);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.user_ttky_xcdtitem_headtx);
			holder.genderImage = (ImageView) convertView.findViewById(R.id.user_ttky_xcdtitem_xb);
			holder.playImage = (ImageView) convertView.findViewById(R.id.user_ttky_xcdtitem_yyimg);
			holder.likeImage = (ImageView) convertView.findViewById(R.id.user_ttky_xcdtitem_zanimg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Made per bind so the captured position matches the row now shown in a recycled view.
		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					// The like area reports onPlay with the position; what a like does is left to
					// the listener.
					case R.id.user_ttky_xcdtitem_zanlin:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onPlay(position);
						}
						break;
					case R.id.user_ttky_xcdtitem_pllin:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onSend(position);
						}
						break;
					case R.id.user_ttky_xcdtitem_bfsj:
						if (mOnDeleteListioner != null) {
							mOnDeleteListioner.onLook(view,position);
						}
						break;
				}
			}
		};

		holder.nicknameText.setText(list.get(position).get("realname").toString());
		// An empty age shows nothing; otherwise the value gets the 岁 suffix, so "25" shows as
		// "25岁". Both branches set the text, so a recycled row never keeps the previous age.
		if(TextUtils.isEmpty(list.get(position).get("age").toString())){
			holder.ageText.setText("");
		}else{
			holder.ageText.setText(list.get(position).get("age").toString()+"岁");
		}
		// "timeline" must parse as an int; anything else throws NumberFormatException from
		// getView.
		holder.timeText.setText(httpHelper.getDateToString(Integer.parseInt(list.get(position).get("timeline").toString())));
		holder.durationText.setText(versionHelper.fun_getbfsc(list.get(position).get("filelength").toString()));

		holder.likeCountText.setText(list.get(position).get("zan").toString());
		holder.commentCountText.setText(list.get(position).get("pinglun").toString());

		String strimagepath=list.get(position).get("avatar").toString();
		// When the path cannot be decoded, decodeFile returns null and the avatar is cleared.
		Bitmap bm = BitmapFactory.decodeFile(strimagepath);
		holder.avatarImage.setImageBitmap(bm);

		// Only the exact string "1" selects the male icon, so "01" or " 1" fall to the female one.
		if(list.get(position).get("sex").toString().equals("1")){
			holder.genderImage.setBackground(maleDrawable);
		}else{
			holder.genderImage.setBackground(femaleDrawable);
		}

		// Only "1" marks the row as liked; both branches set an icon, so reused rows are fully
		// reset.
		if(list.get(position).get("dianzan").toString().equals("1")){
			holder.likeImage.setBackgroundResource(R.drawable.ico_xc_zanguo);
		}else{
			holder.likeImage.setBackgroundResource(R.drawable.ico_xc_zan);
		}

		// Listeners are set on every bind so recycled views report the current position.
		holder.likeLayout.setOnClickListener(mOnClickListener);
		holder.commentLayout.setOnClickListener(mOnClickListener);
		holder.durationText.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private class ViewHolder {
		TextView nicknameText;
		TextView ageText;
		TextView timeText;
		TextView durationText;
		TextView likeCountText;
		TextView commentCountText;
		RelativeLayout likeLayout;
		RelativeLayout commentLayout;
		ImageView avatarImage;
		ImageView genderImage;
		ImageView playImage;
		ImageView likeImage;
	}
}
