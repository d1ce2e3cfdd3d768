/*
 * Shows review rows in the activity_ttky_pjck_item layout: review time, content, reviewer name,
 * the "goods" label, avatar, and a read-only star rating. getView creates a local ViewHolder for a
 * new row and keeps it as the view tag. For a recycled row it takes the holder back from the tag,
 * then fills every field from the map at that position.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

public class ttkypjckitemAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private Context context;
    private OnDeleteListioner mOnDeleteListioner;

    public ttkypjckitemAdapter(Context context, List<Map<String, Object>> list) {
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
        // Returns the row's "id", or the string "0" when position is at or past the end.
        return (position < list.size()) ? list.get(position).get("id"):"0";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "NewApi", "ResourceAsColor" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a new row is inflated and has its children looked up. A recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_ttky_pjck_item, null);
            holder.txtpjsj = (TextView) convertView
                    .findViewById(R.id.user_ttkypjck_item_pjsj);
            holder.txtpjnr = (TextView) convertView
                    .findViewById(R.id.user_ttkypjck_item_pjnr);
            holder.txtyhnc = (TextView) convertView
                    .findViewById(R.id.user_ttkypjck_item_nc);
            holder.txtpjlb = (TextView) convertView
                    .findViewById(R.id.user_ttkypjck_item_pjlb);
            holder.imgtx = (ImageView) convertView
                    .findViewById(R.id.user_ttkypjck_item_tx);
            holder.pjfs = (RatingBar)convertView
                    .findViewById(R.id.user_ttkypjck_item_pjfs);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // "timeline" must parse as an int, or getView throws a NumberFormatException.
        holder.txtpjsj.setText(httpHelper.getDateToString(Integer.parseInt(list.get(position).get("timeline").toString())));
        holder.txtpjnr.setText(list.get(position).get("content").toString());
        holder.txtyhnc.setText(list.get(position).get("realname").toString());
        holder.txtpjlb.setText(list.get(position).get("goods").toString());
        // If the file cannot be decoded, the bitmap is null and the avatar shows nothing.
        String fileName = list.get(position).get("avatar").toString();
        Bitmap bm = BitmapFactory.decodeFile(fileName);
        holder.imgtx.setImageBitmap(bm);
        // "zonghe" is parsed as a float: "4.5" sets a rating of 4.5, which the RatingBar fits to
        // its own star count and step size.
        holder.pjfs.setRating(Float.parseFloat(list.get(position).get("zonghe").toString()));
        // Disabled so the shown score cannot be changed by touch.
        holder.pjfs.setEnabled(false);
        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter. The holder lives only in each row's tag.
     */
    private static class ViewHolder{
        TextView txtpjsj,txtpjnr,txtyhnc,txtpjlb;
        ImageView imgtx;
        RatingBar pjfs;
    }

}
