/*
 * Lists people rows in the activity_ttky_wdls_item layout, each with a name, avatar, a text line
 * and a view that is shown or hidden. The global versionHelper.ttkystrDlrSf, read on each bind,
 * chooses which map keys fill those views. getView inflates a row once, caches its views in a
 * ViewHolder kept as the tag, and reuses them when the view is recycled.
 */
package com.zyq.ttky.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

public class ttkywdlsitemAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private Context context;
    private OnDeleteListioner mOnDeleteListioner;
    /**
     * Reassigned on every getView call before use, so it only ever holds the views of the row
     * being bound.
     */
    private ViewHolder holder;
    private class ViewHolder {
        TextView txtnc,txtpx,txtjs;
        ImageView imgtx;
    }

    public ttkywdlsitemAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        this.context = context;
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
        // Returns the row's "id", or the string "0" when the position is at or past the end.
        return (position < list.size()) ? list.get(position).get("id"):"0";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "NewApi", "ResourceAsColor" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its views are looked up once. A recycled row takes its holder
        // from the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_ttky_wdls_item, null);
            holder.txtnc = (TextView) convertView
                    .findViewById(R.id.user_ttky_wdlsitem_nc);
            holder.imgtx = (ImageView) convertView
                    .findViewById(R.id.user_ttky_ddlbitem_tx);
            holder.txtpx = (TextView) convertView
                    .findViewById(R.id.ser_ttky_wdlsitem_zt);
            holder.txtjs = (TextView) convertView
                    .findViewById(R.id.user_ttky_wdlsitem_grjs);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // With the flag at 1, a row uses realname, avatar and monolog. txtpx is hidden when
        // "dingdanguanxi" is "0" and shown for any other value. For any other flag value, the row
        // uses xs_name, avatar and changjingname, and txtpx is always hidden.
        if(versionHelper.ttkystrDlrSf == 1){
            holder.txtnc.setText(list.get(position).get("realname").toString());
            String fileName =list.get(position).get("avatar").toString();
            // An unreadable path gives a null bitmap, and the avatar is left empty.
            Bitmap bm = BitmapFactory.decodeFile(fileName);
            holder.imgtx.setImageBitmap(bm);
            if(list.get(position).get("dingdanguanxi").toString().equals("0")){
                holder.txtpx.setVisibility(View.GONE);
            }else{
                holder.txtpx.setVisibility(View.VISIBLE);
            }
            holder.txtjs.setText(list.get(position).get("monolog").toString());
        }else{
            holder.txtnc.setText(list.get(position).get("xs_name").toString());
            // Hidden explicitly so a recycled row from the other branch does not keep it visible.
            holder.txtpx.setVisibility(View.GONE);
            String fileName =list.get(position).get("avatar").toString();
            Bitmap bm = BitmapFactory.decodeFile(fileName);
            holder.imgtx.setImageBitmap(bm);
            holder.txtjs.setText(list.get(position).get("changjingname").toString());
        }


        return convertView;
    }
}
