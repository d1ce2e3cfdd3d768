/*
 * Shows comment rows, each a map, in the ttkykyxxplitem layout. A row shows an avatar, a marker
 * drawable chosen by "sex", a name, an age, a time, and either text content or a voice block.
 * getView reuses a cached ViewHolder from the view tag when a recycled view is offered. Taps on
 * the avatar and on the voice-duration text go to the registered OnDeleteListioner, as
 * onDelete(position) and onLook(view, position).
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.List;
import java.util.Map;

public class ttkykyxxplitemAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private Context context;
    /**
     * drnan is shown when "sex" is "1" and drnv when it is "2"; any other value clears the marker.
     */
    private Drawable drnan, drnv;

    private OnDeleteListioner mOnDeleteListioner;
    /**
     * Reassigned at the start of every getView call before use, so it never carries another row's
     * views into a bind.
     */
    private ViewHolder holder;

    private class ViewHolder {
        TextView txtnc, txtnl, txtsj, txtyysc, txtplnr;
        RelativeLayout yylin;
        ImageView imgtx, imgxb, imgbf;
    }

    public ttkykyxxplitemAdapter(Context context,
                                 List<Map<String, Object>> list, Drawable drnan, Drawable drnv) {
        this.list = list;
        this.context = context;
        this.drnan = drnan;
        this.drnv = drnv;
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
        // Returns the row's "id", or the string "0" for a position at or past the end of the list.
        return (position < list.size()) ? list.get(position).get("id") : "0";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates and looks up the child views only for a new row. A recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ttkykyxxplitem, null);
            holder.txtnc = (TextView) convertView
                    .findViewById(R.id.user_ttky_kyxxplitem_nc);
            holder.imgtx = (ImageView) convertView
                    .findViewById(R.id.user_ttky_kyxxplitem_tx);
            holder.imgxb = (ImageView) convertView
                    .findViewById(R.id.user_ttky_kyxxplitem_xb);
            holder.imgbf = (ImageView) convertView
                    .findViewById(R.id.user_ttky_kyxxplitem_plyyimg);
            holder.txtnl = (TextView) convertView
                    .findViewById(R.id.user_ttky_kyxxplitem_nl);
            holder.txtsj = (TextView) convertView
                    .findViewById(R.id.user_ttky_kyxxplitem_sj);
            holder.txtyysc = (TextView) convertView
                    .findViewById(R.id.user_ttky_kyxxplitem_plyysj);
            holder.txtplnr = (TextView) convertView
                    .findViewById(R.id.user_ttky_kyxxiplitem_plwznr);
            holder.yylin = (RelativeLayout) convertView
                    .findViewById(R.id.user_ttky_kyxxiplitem_plyylin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebuilt on each bind so the captured position matches the row now displayed. Each
        // callback runs only when a listener is set.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.user_ttky_kyxxplitem_tx) {
                    if (mOnDeleteListioner != null) {
                        mOnDeleteListioner.onDelete(position);
                    }
                } else if (v.getId() == R.id.user_ttky_kyxxplitem_plyysj) {
                    if (mOnDeleteListioner != null) {
                        mOnDeleteListioner.onLook(v, position);
                    }
                }
            }
        };

        // A path that cannot be decoded gives a null bitmap, which leaves the avatar blank.
        String fileName = list.get(position).get("avatar").toString();
        Bitmap bm = BitmapFactory.decodeFile(fileName);
        holder.imgtx.setImageBitmap(bm);
        if (list.get(position).get("sex").toString().equals("1")) {
            holder.imgxb.setBackgroundDrawable(drnan);
        } else if (list.get(position).get("sex").toString().equals("2")) {
            holder.imgxb.setBackgroundDrawable(drnv);
        } else {
            // Clearing is needed here: a recycled view would otherwise keep the previous row's
            // marker.
            holder.imgxb.setBackgroundDrawable(null);
        }
        holder.txtnc.setText(list.get(position).get("realname").toString());

        // An empty age clears the field rather than showing a bare unit. For example, "25" becomes
        // "25岁".
        if (TextUtils.isEmpty(list.get(position).get("age").toString())) {
            holder.txtnl.setText("");
        } else {
            holder.txtnl.setText(list.get(position).get("age").toString() + "岁");
        }
        try {
            // Empty content means a voice comment. The text view is hidden, the voice block is
            // shown, and versionHelper.fun_getbfsc turns "filelength" into the label. Both
            // visibilities are set in each branch so a recycled row switches cleanly. Exceptions
            // here are printed and the bind continues.
            if (TextUtils.isEmpty(list.get(position).get("content").toString())) {
                holder.txtplnr.setVisibility(View.GONE);
                holder.yylin.setVisibility(View.VISIBLE);
                holder.txtyysc.setText(versionHelper.fun_getbfsc(list.get(
                        position).get("filelength").toString()));
            } else {
                holder.txtplnr.setVisibility(View.VISIBLE);
                holder.yylin.setVisibility(View.GONE);
                holder.txtplnr.setText(list.get(position).get("content")
                        .toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "timeline" must be a numeric string that fits an int. This parse is outside the try, so
        // a bad value throws out of getView.
        holder.txtsj.setText(httpHelper.getDateToString(Integer.parseInt(list
                .get(position).get("timeline").toString())));
        // The listener is attached on every bind, replacing the one set for the view's previous
        // row.
        holder.imgtx.setOnClickListener(mOnClickListener);
        holder.txtyysc.setOnClickListener(mOnClickListener);
        return convertView;
    }
}
