/*
 * Binds withdrawal or other money records to rows of the activity_grzx_szjl_childitem layout. The
 * type string given to the constructor decides, for every row, which icon and which map keys are
 * used. When it equals "提现" rows show the second drawable with "dateline", "money" and "state";
 * any other type shows the first drawable with "sendtimeline", "sendamount" and "paystatus". Each
 * row is labeled with the type string itself, and amounts get a "¥" prefix.
 */
package com.zyq.ttky.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

/**
 * 提现记录
 */
public class txjlAdapter extends BaseAdapter {
	private List<Map<String,Object>> list;
	/**
	 * Fixed for the adapter's life; chooses which set of keys every row reads.
	 */
	private String withdrawType="";
	private Context context;
	private ViewHolder holder;
	private OnDeleteListioner mOnDeleteListioner;

	private Drawable receiveDrawable;
	private Drawable payDrawable;

	/**
	 * dr1 is the icon for non-withdrawal rows, dr2 the icon for withdrawal rows, and strtxcz is
	 * the record type that selects the key set.
	 */
	public txjlAdapter(Context context, List<Map<String,Object>> list,Drawable dr1,Drawable dr2,String strtxcz)
	{
		// 初始化操作
		this.list = list;
		this.context = context;
		this.receiveDrawable = dr1;
		this.payDrawable = dr2;
		this.withdrawType=strtxcz;
	}

	@Override
	public int getCount() {
		return this.list.size();// 返回Item项的数量
	}

	public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
		this.mOnDeleteListioner = onDeleteListioner;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's "id" value, or the string "0" for a position at or past the end.
		if(position<list.size()){
			return list.get(position).get("id");
		}else{
			return "0";
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows are inflated and looked up once; reused rows recover their holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_grzx_szjl_childitem, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_grzxszjlchild_kpmc);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.user_grzxszjlchild_img);
			holder.timeText = (TextView) convertView.findViewById(R.id.user_grzxszjlchild_sj);
			holder.amountText = (TextView) convertView.findViewById(R.id.user_grzxszjlchild_je);
			holder.statusText = (TextView) convertView.findViewById(R.id.user_grzxszjlchild_zt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};

		// With type "提现" the else branch runs; any other string, such as an empty one, takes this
		// branch.
		if(!withdrawType.equals("提现")){
			holder.iconImage.setImageDrawable(receiveDrawable);
			holder.nameText.setText(withdrawType);
			// Times are parsed as long here, so a non-numeric value throws NumberFormatException
			// out of getView.
			holder.timeText.setText(httpHelper.getDateToString(Long.parseLong(list.get(position).get("sendtimeline").toString())));
			// The amount is shown as stored after the prefix, so "12.50" becomes "¥12.50".
			holder.amountText.setText("¥"+list.get(position).get("sendamount").toString());
			holder.statusText.setText(list.get(position).get("paystatus").toString());
		}else{
			holder.iconImage.setImageDrawable(payDrawable);
			holder.nameText.setText(withdrawType);
			holder.timeText.setText(httpHelper.getDateToString(Long.parseLong(list.get(position).get("dateline").toString())));
			holder.amountText.setText("¥"+list.get(position).get("money").toString());
			holder.statusText.setText(list.get(position).get("state").toString());
		}


		return convertView;
	}
	
	private static class ViewHolder {
		TextView nameText;
		ImageView iconImage;
		TextView timeText;
		TextView amountText;
		TextView statusText;
	}

}
