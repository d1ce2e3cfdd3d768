package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zyq.ttky.activity.ttkyloginActivity;
import com.zyq.ttky.activity.ttkyltlsjlActivity;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import backend.Server;

/**
 * Each test logs in a parent with its own number against a fresh server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
	}

	@Test
	public void parentSendsTwoMessagesToATeacherAndTheHistoryListsThem() throws Exception {
		mainActivity home = parent("13800000001");
		ChatActivity chat = parentWrites("13900000001", "王老师您好", "想约周六上午的数学课");
		// The contact's name fills in after the page opens, so the test waits for it.
		Harness.waitFor(() -> text(chat, R.id.name).equals("王老师"));
		ListView messages = (ListView) chat.findViewById(R.id.user_chat_list);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("王老师您好", message(messages, 0));
		assertEquals("想约周六上午的数学课", message(messages, 1));
		// The input box is cleared after each send.
		assertEquals("", text(chat, R.id.user_chat_nr));

		Harness.click(home, "消息");
		ttkyltlsjlActivity history = Harness.next(home);
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View conversation = row(list, 0);
		assertEquals("王老师", text(conversation, R.id.user_ltlsjl_item_nc));
		assertEquals("想约周六上午的数学课", text(conversation, R.id.user_ltlsjl_item_nr));
		long sent = EMChatManager.getInstance().getConversation("13900000001").getLastMessage().getMsgTime();
		// Message time is in milliseconds, while getDateToString is fed seconds, hence / 1000.
		assertEquals(httpHelper.getDateToString(sent / 1000), text(conversation, R.id.user_ltlsjl_item_sj));
		// The sender's own messages leave the unread count INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, conversation.findViewById(R.id.user_ltlsjl_item_wdsl).getVisibility());
	}

	@Test
	public void guestIsSentToLogInFromTheMessagesTab() throws Exception {
		// An empty user id means nobody is logged in.
		versionHelper.ttkystrUserId = "";
		mainActivity home = Robolectric.buildActivity(mainActivity.class).setup().get();
		Harness.click(home, "消息");
		assertTrue(Harness.next(home) instanceof ttkyloginActivity);
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		parent("13800000002");
		// Whitespace-only text counts as empty: nothing reaches the list or the conversation.
		ChatActivity chat = parentWrites("13900000001", "   ");
		assertEquals(0, ((ListView) chat.findViewById(R.id.user_chat_list)).getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversation("13900000001").getAllMessages().size());
	}

	@Test
	public void chatWithOneselfIsRefused() throws Exception {
		parent("13800000003");
		ChatActivity chat = open("13800000003");
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isFinishing());
		// Refusing also means no conversation with oneself is created.
		assertNull(EMChatManager.getInstance().getAllConversations().get("13800000003"));
	}

	@Test
	public void teacherDeletesAConversationFromTheLongPressMenu() throws Exception {
		// Usertype 2 is the teacher account, the same value registration as a teacher stores.
		server.store.addUser("13900000104", "123456", 2, "李老师");
		parent("13800000004");
		parentWrites("13900000104", "李老师，孩子英语要补习");
		mainActivity home = Harness.login("13900000104", "123456");
		// The messages tab badge counts unread messages, here one.
		assertEquals("1", text(home, R.id.main_tab_xx_wdsl));
		Harness.click(home, "消息");
		ttkyltlsjlActivity history = Harness.next(home);
		ListView list = (ListView) history.findViewById(R.id.list);
		// Here the row shows the sender's mobile number, not the name given to addUser.
		assertEquals("13800000004", text(row(list, 0), R.id.user_ltlsjl_item_nc));
		// A long press needs a laid-out child, not a row built by row().
		Harness.waitFor(() -> list.getChildCount() == 1);
		assertTrue(list.getChildAt(0).performLongClick());
		// Item 0 of the long-press menu deletes the conversation.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

		assertEquals(0, list.getAdapter().getCount());
		assertNull(EMChatManager.getInstance().getAllConversations().get("13800000004"));
		// The tab badge goes GONE once nothing is unread, while the history row uses INVISIBLE.
		Harness.waitFor(() -> home.findViewById(R.id.main_tab_xx_wdsl).getVisibility() == View.GONE);
	}

	@Test
	public void teacherSeesTheParentsMessagesUnreadUntilOpened() throws Exception {
		server.store.addUser("13900000105", "123456", 2, "张老师");
		parent("13800000005");
		parentWrites("13900000105", "张老师好", "请问周末有空吗");
		mainActivity home = Harness.login("13900000105", "123456");
		Harness.click(home, "消息");
		ttkyltlsjlActivity history = Harness.next(home);
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals("2", text(row(list, 0), R.id.user_ltlsjl_item_wdsl));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.user_ltlsjl_item_wdsl).getVisibility());

		// Opening the conversation marks its messages read, which the second visit checks.
		list.performItemClick(row(list, 0), 0, 0);
		ChatActivity chat = Harness.next(history);
		ListView messages = (ListView) chat.findViewById(R.id.user_chat_list);
		assertEquals("张老师好", message(messages, 0));
		assertEquals("请问周末有空吗", message(messages, 1));

		Harness.click(home, "消息");
		ttkyltlsjlActivity again = Harness.next(home);
		View conversation = row((ListView) again.findViewById(R.id.list), 0);
		assertEquals(View.INVISIBLE, conversation.findViewById(R.id.user_ltlsjl_item_wdsl).getVisibility());
	}

	@Test
	public void teachersMessagesReachTheParentOnTheHomeScreen() throws Exception {
		mainActivity home = parent("13800000006");
		Harness.click(home, "我的");
		// Runs pending main-looper work so the tab's views exist before the click by id.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.user_ttky_jzgrzx_xtszlin).performClick();
		Activity xtsz = Harness.next(home);
		Harness.click(xtsz, "消息设置");
		// This tap turns sound off, leaving vibration alone in the notification defaults.
		Harness.click(Harness.next(xtsz), "新消息声音提醒");
		Harness.click(home, "首页");

		EMChatManager.getInstance().sendTextMessage("13900000001", "13800000006", "周六上午九点上课");
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shown = shadowOf(manager);
		// Both messages use notification id 11, so the second replaces the first.
		Harness.waitFor(() -> shown.getNotification(11) != null);
		assertEquals("王老师: 周六上午九点上课", shown.getNotification(11).tickerText.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, shown.getNotification(11).defaults);
		assertEquals("家教", manager.getNotificationChannel(shown.getNotification(11).getChannelId()).getName());
		// The sender's real name is cached in the local table on the first message.
		assertEquals("王老师", dbHelper.select(home, "select realname from xmw_lxrtximg where username=?", new String[] { "13900000001" }).get(0).get(0));

		// The name changes on the server afterwards. The ticker still shows the cached name.
		server.store.find("user", "username", "13900000001").put("realname", "王二");
		EMChatManager.getInstance().sendTextMessage("13900000001", "13800000006", "请带上练习册");
		Harness.waitFor(() -> shown.getNotification(11).tickerText.toString().endsWith("请带上练习册"));
		assertEquals("王老师: 请带上练习册", shown.getNotification(11).tickerText.toString());
		// The badge counts both unread messages.
		assertEquals("2", text(home, R.id.main_tab_xx_wdsl));
	}

	/** A new parent account, logged in. */
	private mainActivity parent(String mobile) throws Exception {
		server.store.addUser(mobile, "123456", 1, "陈家长");
		return Harness.login(mobile, "123456");
	}

	/** Opens the chat with that user, as the teacher's page and the order do. */
	private ChatActivity open(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", userId);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** The logged-in user opens the chat and sends each text. */
	private ChatActivity parentWrites(String userId, String... texts) {
		ChatActivity chat = open(userId);
		for (String text : texts) {
			((EditText) chat.findViewById(R.id.user_chat_nr)).setText(text);
			chat.findViewById(R.id.user_chat_fs).performClick();
		}
		return chat;
	}

	/** The row the list shows at that position. */
	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading laid-out children, so it works
		// before layout.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of a message row. */
	private static String message(ListView list, int position) {
		return ((TextView) row(list, position)).getText().toString();
	}
}
