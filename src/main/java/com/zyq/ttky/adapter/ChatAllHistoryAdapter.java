/*
 * Renders one row per chat conversation. The name comes from a local xmw_lxrtximg lookup keyed by
 * the conversation's user name, falling back to that user name. The text and time come from the
 * conversation's last message. Rows reuse inflated views through a ViewHolder kept in the view's
 * tag.
 */
package com.zyq.ttky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zyq.ttky.R;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.utils.CommonUtils;

import java.util.List;

/**
 * 聊天历史列表：每个会话一行，显示对方名字、最后一条消息、时间和未读数
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so the four findViewById calls run
		// only when a new row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_ttky_ltlsjl_item, null);
			holder.txtnc = (TextView) convertView.findViewById(R.id.user_ltlsjl_item_nc);
			holder.txtnr = (TextView) convertView.findViewById(R.id.user_ltlsjl_item_nr);
			holder.txtsj = (TextView) convertView.findViewById(R.id.user_ltlsjl_item_sj);
			holder.txtwdsl = (TextView) convertView.findViewById(R.id.user_ltlsjl_item_wdsl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		// 有缓存的联系人显示其姓名，否则显示用户名
		List<List<String>> list = dbHelper.select(getContext(), "select realname from xmw_lxrtximg where username=?", new String[] { username });
		// If several rows match, the first row's realname is shown.
		holder.txtnc.setText(list.size() > 0 ? list.get(0).get(0) : username);
		int unread = conversation.getUnreadCount();
		holder.txtwdsl.setText(String.valueOf(unread));
		// INVISIBLE rather than GONE keeps the badge's space when the unread count is 0.
		holder.txtwdsl.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		EMMessage lastMessage = conversation.getLastMessage();
		holder.txtnr.setText(CommonUtils.getMessageDigest(lastMessage, getContext()));
		// The message time is divided by 1000 before formatting. For example, 1,500,999 becomes
		// 1500, because long division drops the remainder.
		holder.txtsj.setText(httpHelper.getDateToString(lastMessage.getMsgTime() / 1000));
		return convertView;
	}

	private static class ViewHolder {
		TextView txtnc, txtnr, txtsj, txtwdsl;
	}
}
