/*
 * Lists record rows in the activity_ttky_szjl_item layout, four text fields per row. Which keys
 * fill them depends on the global versionHelper.ttkystrDlrSf, read again on every bind. A
 * ViewHolder kept in each row's tag lets a recycled view be refilled without new lookups.
 */
package com.zyq.ttky.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

public class ttkyszjlitemAdapter extends BaseAdapter {

    /**
     * Each map must carry the keys of whichever branch in getView is in effect, each with a
     * non-null value.
     */
    private List<Map<String, Object>> list;
    private Context context;
    private OnDeleteListioner mOnDeleteListioner;

    public ttkyszjlitemAdapter(Context context, List<Map<String, Object>> list) {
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
        // Returns the row's "id", or the string "0" for a position at or past the end.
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
        // Inflates only when no recycled view is offered, and stores the looked-up text views in
        // the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_ttky_szjl_item, null);
            holder.txtdbt = (TextView) convertView
                    .findViewById(R.id.user_ttky_szjlitem_nc);
            holder.txtxbt = (TextView) convertView
                    .findViewById(R.id.user_ttky_szjlitem_lb);
            holder.txtsj = (TextView) convertView
                    .findViewById(R.id.user_ttky_szjlitem_sj);
            holder.txtje = (TextView) convertView
                    .findViewById(R.id.user_ttky_szjlitem_jg);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // When the flag is 1, a row shows ls_name, changjingname, time and buy_zongjia. For any
        // other value it shows tixianyinhang, an empty second line, time and tixianjine. Because
        // the flag is read at bind time, changing it only affects rows bound afterwards.
        if(versionHelper.ttkystrDlrSf == 1){
            holder.txtdbt.setText(list.get(position).get("ls_name").toString());
            holder.txtxbt.setText(list.get(position).get("changjingname").toString());
            // "timeline" must be a numeric string within int range, or the parse throws out of
            // getView.
            holder.txtsj.setText(httpHelper.getDateToString(Integer.parseInt(list.get(position).get("timeline").toString())));
            holder.txtje.setText(list.get(position).get("buy_zongjia").toString());
        }else{
            holder.txtdbt.setText(list.get(position).get("tixianyinhang").toString());
            // Set to empty explicitly so a recycled row does not keep the other branch's text.
            holder.txtxbt.setText("");
            holder.txtsj.setText(httpHelper.getDateToString(Integer.parseInt(list.get(position).get("timeline").toString())));
            holder.txtje.setText(list.get(position).get("tixianjine").toString());
        }
        return convertView;
    }

    /**
     * Static holder for the four text views of one row, stored in that row's tag.
     */
    private static class ViewHolder{
        TextView txtdbt,txtxbt,txtsj,txtje;
    }

}
