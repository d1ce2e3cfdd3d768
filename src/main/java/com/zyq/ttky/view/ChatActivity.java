/*
 * One-to-one text chat with the user named by the "userId" extra. It refuses to chat with the
 * signed-in user, marks the conversation read, and lists the messages from getAllMessages. The
 * header name comes from the local xmw_lxrtximg cache or, failing that, from userinfo.php on a
 * worker thread; handler shows and caches that reply. fun_send sends through EMChatManager and
 * refreshes the adapter.
 */
package com.zyq.ttky.view;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zyq.ttky.DemoApplication;
import com.zyq.ttky.R;
import com.zyq.ttky.chat.BaseActivity;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.utils.CommonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 聊天页面：与userId指定的用户单聊
 */
public class ChatActivity extends BaseActivity {
	private String toChatUsername;
	private TextView txtname;
	private EditText txtnr;
	private ListView listView;
	private ArrayAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toChatUsername = getIntent().getStringExtra("userId");
		// A missing "userId" extra makes this throw, so callers must always pass it.
		if (toChatUsername.equals(DemoApplication.getInstance().getUserName())) {
			Toast.makeText(this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
			// The return stops the rest of onCreate from running on a finishing activity.
			finish();
			return;
		}
		setContentView(R.layout.activity_chat);
		txtname = (TextView) findViewById(R.id.name);
		txtnr = (EditText) findViewById(R.id.user_chat_nr);
		listView = (ListView) findViewById(R.id.user_chat_list);
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// 打开会话即清除未读数
		conversation.markAllRead();
		adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1, conversation.getAllMessages()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txt = (TextView) super.getView(position, convertView, parent);
				EMMessage message = getItem(position);
				txt.setText(CommonUtils.getMessageDigest(message, ChatActivity.this));
				// 对方的消息靠左，自己的靠右
				txt.setGravity(message.getFrom().equals(toChatUsername) ? Gravity.LEFT : Gravity.RIGHT);
				return txt;
			}
		};
		listView.setAdapter(adapter);
		// Scrolls to the newest message; with no messages the index is -1.
		listView.setSelection(adapter.getCount() - 1);
		fun_showname();
	}

	/** 对方姓名：先查本地联系人缓存，没有则显示用户名并从服务器取 */
	private void fun_showname() {
		List<List<String>> list = dbHelper.select(this, "select realname from xmw_lxrtximg where username=?", new String[] { toChatUsername });
		if (list.size() > 0) {
			txtname.setText(list.get(0).get(0));
			return;
		}
		// The user name is shown first, so the header has text while the request runs.
		txtname.setText(toChatUsername);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("username", toChatUsername);
					jsonObj.put("userid", versionHelper.strUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(), "no", "userinfo.php");
				// A null reply sends nothing, and the user name stays in the header.
				if (resultJson != null) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = resultJson;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Ignores msg.what and treats every message as the userinfo reply. Any missing field or wrong
	 * type lands in the catch, and the header is left as it was.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonobj = (JSONObject) msg.obj;
				if (jsonobj.getInt("returnflag") == 200) {
					JSONObject data = jsonobj.getJSONObject("data");
					txtname.setText(data.getString("realname"));
					SQLiteDatabase db = dbHelper.getDB(ChatActivity.this, "w");
					// Caches the contact so fun_showname and the history list can find realname
					// locally later. The avatar is stored as versionHelper.strUrl plus the
					// returned path.
					db.execSQL("insert into xmw_lxrtximg (username,userid,tximg,realname) values (?,?,?,?)", new Object[] {
							data.getString("username"), data.getString("userid"), versionHelper.strUrl + data.getString("avatar"), data.getString("realname") });
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 发送：空消息不发送 */
	public void fun_send(View v) {
		String content = txtnr.getText().toString();
		// Whitespace-only input is rejected, but other text is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		EMChatManager.getInstance().sendTextMessage(toChatUsername, content);
		// The input is cleared only after the send call returns.
		txtnr.setText("");
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}
}
