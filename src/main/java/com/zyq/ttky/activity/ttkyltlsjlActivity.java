/*
 * Shows the chat conversations stored by EMChatManager as a list, sorted with the most recent
 * message first. Conversations with no messages, and those whose user name is one of three fixed
 * names, are left out. onCreate builds the list once through fun_loadhistory, which creates the
 * adapter over the shared conversationList; refresh, run from onResume and after a delete, refills
 * that same list in place, so the adapter should already exist when it runs. Tapping a row opens
 * ChatActivity, and a long press deletes the conversation. A background helper copies a contact's
 * profile into versionHelper.listmsr and the xmw_lxrtximg table, and a Handler rebuilds
 * versionHelper.strDzzlb from a JSON reply.
 */
package com.zyq.ttky.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zyq.ttky.DemoApplication;
import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ChatAllHistoryAdapter;
import com.zyq.ttky.db.InviteMessgeDao;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.ChatActivity;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系
 */
public class ttkyltlsjlActivity extends dicengActivity implements View.OnClickListener{
	/**
	 * Broadcast action sent after a deletion, carrying the extra "data" = "updateUnreadLabel", so
	 * receivers can recount unread messages.
	 */
	public static final String action = "ttky_updateUnreadLabel";

	private int pos=0;
	private int maxpos = 0;
	Map<String, Object> msrlist;
	public RelativeLayout errorItem;
	public TextView errorText;
	private boolean hidden;
	private ListView listView;
	/**
	 * The adapter is given this exact list instance, which is why refresh clears and refills it
	 * rather than assigning a new list.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private EditText query;
	private ImageButton clearSearch;
	private InputMethodManager inputMethodManager;
	private TextView ptxx;
	private TextView ddxx;
	public RelativeLayout lxr;
	private ChatAllHistoryAdapter adapter;
	private int cklx=0;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_ltlsjl);
			// When restored with isConflict true, the method returns before any view is bound or
			// the adapter is created; the onResume refresh that follows then skips the notify
			// because adapter is null, and the exception from the scroll is swallowed.
			if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
				return;
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
			errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
			lxr=(RelativeLayout) findViewById(R.id.user_lxlsjl_lxr);
			this.listView = (ListView) findViewById(R.id.list);

			// Must run before the click listener below can fire, because that listener reads the
			// adapter this call creates.
			fun_loadhistory();
			final String st2 = getResources().getString(R.string.Cant_chat_with_yourself);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EMConversation conversation = adapter.getItem(position);
					String username = conversation.getUserName();
					// Compared with the logged-in user name from DemoApplication, so a
					// conversation with oneself only shows a toast.
					if (username.equals(DemoApplication.getInstance().getUserName()))
						Toast.makeText(ttkyltlsjlActivity.this, st2, Toast.LENGTH_SHORT).show();
					else {
							// 进入聊天页面
							Intent intent = new Intent(ttkyltlsjlActivity.this, ChatActivity.class);
							// Group chats pass chatType 2 plus groupId; single chats pass only
							// userId, so ChatActivity receives no chatType extra for them.
							if(conversation.isGroup()){
								// it is group chat
								intent.putExtra("chatType", 2);
								intent.putExtra("groupId", username);
							}else{
								// it is single chat
								intent.putExtra("userId", username);
							}

							startActivity(intent);
						
					}
				}
			});
			// Makes a long press on a row go through onCreateContextMenu and then
			// onContextItemSelected.
			registerForContextMenu(listView);
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();

					// Returning false leaves the touch to the ListView, so scrolling and row
					// clicks still work; hiding the keyboard is only a side effect.
					return false;
				}


			});
		} catch (Exception e1) {
			httpHelper.logout();
			Intent inte=new Intent(this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	private void fun_loadhistory() {
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter = new ChatAllHistoryAdapter(this, 1, conversationList);

		listView.setAdapter(adapter);
		// A new adapter is built on every call; refresh is the path that reuses the existing one.
		listView.deferNotifyDataSetChanged();
		try {
			// Shifts the list content down by 5 pixels; any exception is ignored.
			listView.scrollTo(0, 5);
		} catch (Exception e) {
		}

	}

	void hideSoftKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not already
		// SOFT_INPUT_STATE_HIDDEN and some view has focus, since the window token comes from the
		// focused view.
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if(getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			// The menu info gives the row position of the long press. The conversation is deleted
			// from the chat SDK by user name and group flag, then its InviteMessgeDao rows, then
			// it is removed from the adapter. refresh then reloads from the SDK, so the row stays
			// gone because the SDK no longer holds it.
			EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			// 删除此会话
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(this);
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			refresh();
			
			// 更新消息未读数
			Intent intent = new Intent(action); 
			intent.putExtra("data", "updateUnreadLabel");
			sendBroadcast(intent);
			return true;
		}
		// Any other menu item is handed to the superclass.
		return super.onContextItemSelected(item);
	}


	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {


	}


	public void back(View v)
	{
		this.finish();
	}

	//刷新页面
	public void refresh() {
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		// The null check covers the conflict path in onCreate, where onResume calls refresh before
		// any adapter exists.
		if(adapter!=null){
		adapter.notifyDataSetChanged();
		}
		try {
			listView.scrollTo(0, 5);
		} catch (Exception e) {
		}

	}
	
	public static void refresh1() {

	}


	private void fun_getddzlb() {

	}
	/**
	 * Handles only what 68. msg.obj is parsed as a JSON object whose "data" array is joined into
	 * versionHelper.strDzzlb, one user name followed by a comma per entry:
	 * [{"username":"a"},{"username":"b"}] gives "a,b,". A failure inside the loop leaves the names
	 * gathered so far.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsobj;
			switch (msg.what) {
			case 68:	
				try {
					Log.e("ddzlog", "ddzok");
					jsobj=new JSONObject(msg.obj.toString());
					JSONArray result = jsobj.getJSONArray("data");
					try {
						versionHelper.strDzzlb="";
						int numItems = result.length();
						for (int i = 0; i < numItems; i++) {
							JSONObject result1 = result.getJSONObject(i);
							versionHelper.strDzzlb=versionHelper.strDzzlb.concat(result1.getString("username")+",");
						}
					} catch (Exception e) {
						Log.e("ddzlist", e.getMessage());
					}
					Log.e("ddzlog", "ddzok11");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so a value can sit inside a quoted SQL literal: O'Neil becomes
		// O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	//获取好友头像
	private void fun_getusravatr(final int postion,final String strname) {
		// Runs on a new thread. It builds a JSON request holding the user name,
		// versionHelper.strUserId and the r2/s3 pair from httpHelper.fun_getR2, Base64-encodes it
		// with NO_WRAP so the body stays on one line, and posts it through getOneData. Only a
		// reply with returnflag "200" updates anything, and every exception is silently dropped.
		Thread thgz=new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj=new JSONObject();
				try {
					jsobj.put("action", "getMemberFriendList");
					jsobj.put("job", "search");
					jsobj.put("username",strname);
					jsobj.put("userid", versionHelper.strUserId);
					String[] para=httpHelper.fun_getR2();
					jsobj.put("r2",para[0]);
					jsobj.put("s3",para[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strpostdata = new String(Base64.encode(jsobj.toString().getBytes(), Base64.NO_WRAP));
				JSONObject resultJson=httpHelper.getOneData(strpostdata,"data");
				try {
					if(resultJson != null && !resultJson.toString().equals("") && resultJson.getString("returnflag").equals("200")){
						// post1 stays -1 when no entry matches; because the loop does not break,
						// the last matching index wins.
						int post1=-1;
						for (int i = 0; i < versionHelper.listmsr.size(); i++) {
							if(versionHelper.listmsr.get(i).get("username").equals(strname)){
								post1=i;
							}
						}
						if(post1>=0){
							// Six profile fields are copied from the reply's "data" object into
							// the matching listmsr map, with content stored under monolog, utype
							// under sf and sex under xb.
							versionHelper.listmsr.get(post1).put("userid", resultJson.getJSONObject("data").get("userid").toString());
							versionHelper.listmsr.get(post1).put("realname", resultJson.getJSONObject("data").get("realname").toString());
							versionHelper.listmsr.get(post1).put("monolog", resultJson.getJSONObject("data").get("content").toString());
							versionHelper.listmsr.get(post1).put("avatar", resultJson.getJSONObject("data").get("avatar").toString());
							versionHelper.listmsr.get(post1).put("sf", resultJson.getJSONObject("data").get("utype").toString());
							versionHelper.listmsr.get(post1).put("xb", resultJson.getJSONObject("data").get("sex").toString());
							// The stored tximg is versionHelper.strUrl followed by the avatar
							// path, whereas listmsr keeps the bare avatar path.
							String strSql="insert into xmw_lxrtximg (username,userid,tximg,realname) values ('"+escapeSql(strname)+"','"+escapeSql(resultJson.getJSONObject("data").getString("userid"))+"','"+escapeSql(versionHelper.strUrl+resultJson.getJSONObject("data").getString("avatar"))+"','"+escapeSql(resultJson.getJSONObject("data").getString("realname"))+"')";
							String strSql1="select _id,username,userid,tximg from xmw_lxrtximg where username='"+escapeSql(strname)+"'";
							List<List<String>> list1=dbHelper.select(ttkyltlsjlActivity.this, strSql1, null);
							// No row for this user name means insert; otherwise only tximg and
							// realname are updated, and the first stored userid is kept.
							if(list1.size()<=0){
								try {
									dbHelper.insertOrUpdate(ttkyltlsjlActivity.this, strSql, null);
								} catch (Exception e) {
									Toast.makeText(ttkyltlsjlActivity.this, "存储错误，请重试", Toast.LENGTH_SHORT).show();
								}
									}else{
										String strSql2="update xmw_lxrtximg set tximg='"+escapeSql(versionHelper.strUrl+resultJson.getJSONObject("data").getString("avatar"))+"' ,realname='"+escapeSql(resultJson.getJSONObject("data").getString("realname"))+"' where username='"+escapeSql(strname)+"' ";
										try {
											dbHelper.insertOrUpdate(ttkyltlsjlActivity.this, strSql2, null);
										} catch (Exception e) {
											Toast.makeText(ttkyltlsjlActivity.this, "存储错误，请重试", Toast.LENGTH_SHORT).show();
										}
									}
							if(adapter != null)
								adapter.notifyDataSetChanged();
						}	
					}
				} catch (JSONException e) {
				}catch(Exception e){
				}
			}
		});
		thgz.start();
	}

	/**
	 * 获取所有会话
	 * @return 按最后消息时间排序的会话列表
	 */
	@SuppressLint("NewApi")
	public List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// 过滤掉messages seize为0的conversation
		List<EMConversation> list = new ArrayList<EMConversation>();
		try {
			for (EMConversation conversation : conversations.values()) {
				// Skipping empty conversations means every conversation handed to the sort has at
				// least one message for getLastMessage.
				if (conversation.getAllMessages().size() != 0)
				{
					if(conversation.getUserName().equals("10000000001") || conversation.getUserName().equals("10000000002") || conversation.getUserName().equals("admin"))
					{
						// 这些系统账号不显示在列表中
					}
					else
					{
						list.add(conversation);
					}
				}
			}
			// An exception anywhere in the scan or the sort is printed, and whatever list was
			// built so far is returned.
			sortConversationByLastChatTime(list);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Sorts newest first. If con1 was sent at 100 and con2 at 200, compare returns 1, so con1
		// goes after con2. Explicit comparisons are used instead of subtracting the long times.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so messages that arrived meanwhile and their new
		// order appear.
		refresh();
	}



	@Override
	public void onPause() {
		super.onPause();
	}


}
