/*
 * Fills one row of the order list per map in the list, using the activity_ttky_ddlb_item layout.
 * getView inflates a row only when no recycled view is offered, keeps its child views in a
 * ViewHolder stored as the view tag, and then refills text, avatar and button from the map at that
 * position. A click on the row's button is passed to the registered OnDeleteListioner as onPlay
 * with the row position.
 */
package com.zyq.ttky.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

/**
 * 我的订单列表的适配器
 *
 */
public class ttkyddlbitemAdapter extends BaseAdapter {

    /**
     * Every map must hold each key getView reads with a non-null value, because each one is read
     * through toString().
     */
    private List<Map<String, Object>> list;
    private Context context;
    private OnDeleteListioner mOnDeleteListioner;
    /**
     * drxz backs the button when card_zhuangtai is "1"; drwxz is used in every other case.
     */
    private Drawable drxz,drwxz;

    /**
     * Shared across calls, but getView reassigns it on each call before use, so it always refers
     * to the row being bound.
     */
    private ViewHolder holder;

    private class ViewHolder {
        TextView txtxdsj,txtddzt,txtyhnc,txtddjg,txtddmc,txtddsl,txtsfjg,txtddbz;
        Button btnck;
        ImageView imgtx;
    }

    public ttkyddlbitemAdapter(Context context, List<Map<String, Object>> list,Drawable drxz,Drawable drwxz) {
        this.list = list;
        this.context = context;
        this.drwxz= drwxz;
        this.drxz = drxz;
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
        // Returns the row's "id" value, or the string "0" when position is at or past the end:
        // with three rows, getItem(3) gives "0". A negative position still reaches list.get and
        // throws.
        return (position < list.size()) ? list.get(position).get("id"):"0";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "NewApi", "ResourceAsColor" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // No recycled view, so the layout is inflated and its children are looked up once and kept
        // in the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_ttky_ddlb_item, null);
            holder.txtxdsj = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_xdsj);
            holder.txtddzt = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_ddzt);
            holder.txtyhnc = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_nc);
            holder.txtddjg = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_jg);
            holder.txtddmc = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_lb);
            holder.txtddsl = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_sl);
            holder.txtsfjg = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_sfje);
            holder.txtddbz = (TextView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_ddts);
            holder.btnck = (Button) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_btn);
            holder.imgtx = (ImageView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_tx);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Created on each bind, so the captured position is the row shown now, not the one a
        // recycled view last held.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.user_ttky_ddlbitem_btn) {
                    if (mOnDeleteListioner != null) {
                        mOnDeleteListioner.onPlay(position);
                    }
                }
            }
        };

        try {
            // "未设置" leaves only the label. Any other value must parse as an int before it is
            // formatted. A failure here is printed, and the rest of the row is still filled.
            if(list.get(position).get("card_fukuanshijian").toString().equals("未设置")){
                holder.txtxdsj.setText("下单时间：");
            }else{
                holder.txtxdsj.setText("下单时间："+ httpHelper.getDateToString(Integer.parseInt(list.get(position).get("card_fukuanshijian").toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.txtddzt.setText(list.get(position).get("card_zhuangtai_tit").toString());
        holder.txtyhnc.setText(list.get(position).get("ls_name").toString());
        holder.txtddjg.setText(list.get(position).get("buy_danjia").toString()+"元");
        holder.txtddmc.setText(list.get(position).get("changjingname").toString());
        holder.txtddsl.setText(list.get(position).get("buy_shuliang").toString());
        holder.txtsfjg.setText(list.get(position).get("buy_zongjia").toString());
        holder.txtddbz.setText(list.get(position).get("card_miaoshu").toString());

        // decodeFile returns null for a path it cannot read, and setImageBitmap(null) then shows
        // no avatar.
        String fileName =list.get(position).get("avatar").toString();
        Bitmap bm = BitmapFactory.decodeFile(fileName);
        holder.imgtx.setImageBitmap(bm);


        // Both branches set background, text colour and text, so a recycled button never keeps the
        // other state's look. "1" gives drxz with white "立即支付"; anything else gives drwxz with
        // grey "查看详情".
        if(list.get(position).get("card_zhuangtai").toString().equals("1")){
            holder.btnck.setBackground(drxz);
            holder.btnck.setTextColor(Color.parseColor("#FFFFFF"));
            holder.btnck.setText("立即支付");
        }else{
            holder.btnck.setBackground(drwxz);
            holder.btnck.setTextColor(Color.parseColor("#666666"));
            holder.btnck.setText("查看详情");
        }

        holder.btnck.setOnClickListener(mOnClickListener);
        return convertView;
    }
}
