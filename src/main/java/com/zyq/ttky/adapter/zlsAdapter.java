/*
 * Binds a list of string-keyed maps, one per person, to rows of a list widget. Each row shows an
 * avatar decoded from a local file path, shrunk by cacluateInSampledSize, along with name,
 * duration, school, course, a rating percentage, up to three comma-separated tags and four
 * certification labels. getView reuses inflated rows through a ViewHolder kept in the view's tag.
 * setList swaps the backing list and asks the widget to redraw. Any exception while filling a row
 * is caught and printed, and the row keeps whatever was set before the failure.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

public class zlsAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;
	private Drawable nan;
	private Drawable nv;
	private OnDeleteListioner mOnDeleteListioner;
	/**
	 * Holder of the row being bound right now; each getView call overwrites it before use.
	 */
	private ViewHolder holder;
	/**
	 * Last decoded avatar bitmap; getView resets it to null before each decode.
	 */
	Bitmap bm = null;
	
	public zlsAdapter(Context context, List<Map<String, Object>> list,Drawable nan,Drawable nv) {
		this.list = list;
		this.context = context;
		this.nan = nan;
		this.nv = nv;
	}
	
	/**
	 * Stores the given list reference as is, then triggers a redraw, so getCount and getView read
	 * the new list from then on.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
        this.mOnDeleteListioner = onDeleteListioner;
    }

	@Override
	public int getCount() {
		// The list must be non-null by the time the widget first counts rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// For a position inside the list this returns that map's "id" value; for one at or past
		// the end it returns the string "0", e.g. position 5 of a 5-item list gives "0".
		if(position < list.size())
			return list.get(position).get("id");
		else
			return "0";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewgroup) {
		// A null convertView means no row is available to recycle: inflate one and cache its child
		// lookups. Otherwise reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ttky_zls_item, null);
			holder.imgTx = (ImageView) convertView.findViewById(R.id.user_ttky_zlsitem_tx);
			holder.txtNc= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_nc);
			holder.txtplsc= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_plsc);
			holder.txtxuexiao= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_xxmc);
			holder.txtzhuanye= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_zymc);
			holder.txthpl= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_hpl);
			holder.txtbq1= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_bq1);
			holder.txtbq2= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_bq2);
			holder.txtbq3= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_bq3);
			holder.txtrz1= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_rz1);
			holder.txtrz2= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_rz2);
			holder.txtrz3= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_rz3);
			holder.txtrz4= (TextView) convertView.findViewById(R.id.user_ttky_zlsitem_rz4);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
                
            }
        };
        // Used as both the width and the height bound when downsampling the avatar.
        int reqWidth = 70;
        try {
            bm = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass only fills outWidth/outHeight and allocates no pixels, so the sample
            // size can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(list.get(position).get("avatar").toString(), opts);
            int inSampleSize = cacluateInSampledSize(opts, reqWidth, reqWidth);
            opts.inSampleSize = inSampleSize;
            opts.inJustDecodeBounds = false;
            
            // Second, real decode using the computed inSampleSize.
            bm = BitmapFactory.decodeFile(list.get(position).get("avatar").toString(), opts);
            holder.imgTx.setImageBitmap(bm);
            // Each key read below must exist with a non-null value. Otherwise toString throws, the
            // catch below ends the binding, and later views keep the recycled row's old content.
            holder.txtNc.setText(list.get(position).get("realname").toString());
            holder.txtplsc.setText(list.get(position).get("peilianshichang").toString());
            holder.txtxuexiao.setText(list.get(position).get("school").toString());
                        
            holder.txtzhuanye.setText(" / " + list.get(position).get("course").toString());
            // "goods" is shown with a percent sign, e.g. 95 becomes "95%".
            holder.txthpl.setText(list.get(position).get("goods").toString() + "%");
            
            //保签1 保签2 保签3
            String strbq = list.get(position).get("bqinfo").toString();
            // The three tag views are emptied first, so a recycled row keeps no earlier tags; a
            // single tag needs no comma. At most the first three parts are shown.
            holder.txtbq1.setText("");
            holder.txtbq2.setText("");
            holder.txtbq3.setText("");
            if(!TextUtils.isEmpty(strbq)){
            	// Example: "a,b" fills bq1 with "a" and bq2 with "b", and bq3 stays empty from the
            	// reset above.
            	String[] arrbq = strbq.split(",");
            	if(arrbq.length > 0){
            		holder.txtbq1.setText(arrbq[0]);
            	}
            	if(arrbq.length > 1){
            		holder.txtbq2.setText(arrbq[1]);
            	}
            	if(arrbq.length > 2){
            		holder.txtbq3.setText(arrbq[2]);
            	}
            }
            //身份认证/实名认证/证书认证/技能证书
            holder.txtrz1.setText(list.get(position).get("shenfen").toString());
            // "ide" picks the first label's background: "1" and "2" each have their own drawable,
            // and any other value falls to the third.
            if(list.get(position).get("ide").toString().equals("1")){
            	holder.txtrz1.setBackgroundResource(R.drawable.txt_wyxb);
            }else if(list.get(position).get("ide").toString().equals("2")){
            	holder.txtrz1.setBackgroundResource(R.drawable.txt_zyls);
            }else{
            	holder.txtrz1.setBackgroundResource(R.drawable.txt_zyrs);
            }
            holder.txtrz2.setText(list.get(position).get("shiming").toString());
            holder.txtrz2.setBackgroundResource(R.drawable.txt_sfrz);
            holder.txtrz3.setText(list.get(position).get("zhengshu").toString());
            holder.txtrz3.setBackgroundResource(R.drawable.txt_zzrz);
            // An empty value or the fixed unset text hides the fourth label entirely.
            if(list.get(position).get("jineng").toString().equals("") || list.get(position).get("jineng").toString().equals("未设置")){
            	holder.txtrz4.setVisibility(View.GONE);
            }else{
	            holder.txtrz4.setText(list.get(position).get("jineng").toString());
	            holder.txtrz4.setBackgroundResource(R.drawable.txt_jnzs);
	            // recycled rows may have hidden this view before
	            holder.txtrz4.setVisibility(View.VISIBLE);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
		return convertView;
	}
	
    /**
     * When the image exceeds either bound, this takes the smaller of the integer height and width
     * ratios. Example: 280x210 with bounds 70 gives widthRatio 4 and heightRatio 3, so 3, and the
     * image decodes to about 93x70. Images within both bounds keep 1, and null options return 1.
     */
    private static int cacluateInSampledSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        int realWidth = 1;
        int realHeight = 0;
        int realInSampleSize = 1;
        if (opts == null) return realInSampleSize;
        realWidth = opts.outWidth;
        realHeight = opts.outHeight;
        if(realWidth > reqWidth || realHeight > reqHeight) {
            int heightRatio = realHeight / reqHeight;
            int widthRatio = realWidth / reqWidth;
            realInSampleSize = (widthRatio > heightRatio) ? heightRatio : widthRatio;
        }
        return realInSampleSize;
    }
	
	/**
	 * Caches one row's child views so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
        /** 头像 */
        ImageView imgTx;
        /** 昵称 */
        TextView  txtNc;
        /** 陪练时长 */
        TextView  txtplsc;
        /** 学校 */
        TextView  txtxuexiao;
        /** 专业 */
        TextView  txtzhuanye;
        /** 好评率 */
        TextView  txthpl;
        /** 保签1 */
        TextView  txtbq1;
        /** 保签2 */
        TextView  txtbq2;
        /** 保签3 */
        TextView  txtbq3;
        /** 认证1 */
        TextView  txtrz1;
        /** 认证2 */
        TextView  txtrz2;
        /** 认证3 */
        TextView  txtrz3;
        /** 认证4 */
        TextView  txtrz4;
    }
	
}
