/*
 * Drives the chat feature end to end under Robolectric: each test starts the app on stub data
 * through AppRun, opens the chat menu and works through its views, buttons and dialogs. A staff
 * answer is posted straight to the stub server over HTTP, and the push the app would receive for
 * it is then broadcast by hand with the returned message id, so the app and the server agree on
 * the message. The tests share static state: AppDelegate.mIsChatAvailable, the MessageManager
 * instance, the current ParseInstallation and ShadowAlertDialog's latest dialog. tearDown stops
 * the stub server after each test.
 */
package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.yorkdale.chat.HttpAsyncTask;
import com.ixvano.yorkdale.chat.MessageManager;
import com.ixvano.yorkdale.fragment.ChatRoomFragment;
import com.parse.ParseInstallation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Chat with the mall against the stub server's chat API. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@After
	public void tearDown() {
		// Runs after every test, including the one that already stopped the server itself, so each
		// test's AppRun start meets no server left over from the test before.
		StubServer.stop();
	}

	/** The mall's staff answer on the channel; returns the stored message's id. */
	private static int staffReply(String channel, String text) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL("https://chat.example/staff/reply").openConnection();
		// setDoOutput(true) must come before getOutputStream; on HttpURLConnection it also turns
		// the request from GET into POST.
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// Only the channel and the text are URL-encoded; the sender name is written already
			// encoded, with '+' for its space.
			out.write(("user_name=Guest+Services&channel=" + URLEncoder.encode(channel, "UTF-8") + "&msg_body="
					+ URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
		}
		try (InputStream in = post.getInputStream(); Scanner body = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// response body as one token, which is parsed as JSON for its "id".
			return new JSONObject(body.useDelimiter("\\A").next()).getInt("id");
		}
	}

	/** The chat push the push service delivers for a staff reply. */
	private static void chatPush(Context context, int id, String inquiryType, String text) throws Exception {
		// The fields the app needs for a chat reply: the server's message id, the inquiry type
		// whose room it belongs to, and the text.
		JSONObject extra = new JSONObject().put("id", id).put("inquiry_type", inquiryType).put("msg_body", text);
		// "extra" is stored as a JSON string inside the outer object, not as a nested object, so
		// the receiver has to parse it a second time.
		JSONObject data = new JSONObject().put("title", "Maple Grove").put("alert", text).put("extra", extra.toString());
		// setPackage limits the broadcast to this app's own receivers; the action and the
		// "com.parse.Data" extra are the form the push library's receiver reads.
		context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName())
				.putExtra("com.parse.Data", data.toString()));
	}

	private static String lastMessage(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_chat);
		// Returns "" rather than failing while the list is missing, has no adapter or is empty, so
		// it can be polled inside idleUntil until the message arrives.
		if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0)
			return "";
		// Renders a fresh row for the last position with no convertView: with 3 messages it builds
		// row 2, the newest.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) row.findViewById(R.id.msg)).getText().toString();
	}

	/** Opens the chat from the menu and taps a button; answers the name prompt when it comes. */
	private static void openChat(final MainActivity main, int button, String name) throws Exception {
		// The buttons cannot be clicked while chat is unavailable, so this waits up to 10 s for
		// the availability check to report true first.
		assertTrue(AppRun.idleUntil(() -> AppDelegate.mIsChatAvailable, 10000));
		AppRun.openFromMenu(main, R.string.menu_chat);
		main.findViewById(button).performClick();
		// A null name means the caller expects no name prompt, as on every visit after the first.
		if (name != null) {
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) prompt.findViewById(R.id.et_username)).setText(name);
			// The positive button stores the name and goes on to the room.
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The room counts as open once the fragment in the content container is a
		// ChatRoomFragment.
		assertTrue(AppRun.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
				instanceof ChatRoomFragment, 10000));
	}

	@Test
	public void connectSendAndSeeTheMallsReplyArriveInTheRoom() throws Exception {
		final MainActivity main = AppRun.start("stubs/data");
		openChat(main, R.id.btn_security, "Ann");

		// blank text sends nothing, so nothing shows "Sending"
		((EditText) main.findViewById(R.id.newMsg)).setText("  ");
		main.findViewById(R.id.btn_send).performClick();
		// Blank input (two spaces here) must not start a send, so the indicator does not read
		// "Sending".
		assertFalse("Sending".equals(((TextView) main.findViewById(R.id.tv_sending_progress_indicator)).getText().toString()));

		((EditText) main.findViewById(R.id.newMsg)).setText("Lost my keys near the food court");
		main.findViewById(R.id.btn_send).performClick();
		// Checked right after the click, before the looper runs the send, so the indicator must
		// switch to "Sending" at once.
		assertEquals("Sending", ((TextView) main.findViewById(R.id.tv_sending_progress_indicator)).getText().toString());
		assertTrue(AppRun.idleUntil(() -> lastMessage(main).equals("Lost my keys near the food court"), 10000));
		// Once the sent message shows in the list the indicator must be cleared to an empty
		// string.
		assertEquals("", ((TextView) main.findViewById(R.id.tv_sending_progress_indicator)).getText().toString());

		// The channel is the installation's device token, an underscore and the inquiry type; the
		// second test builds its channel the same way.
		String channel = ParseInstallation.getCurrentInstallation().get("deviceToken") + "_Security";
		int id = staffReply(channel, "A guard is on the way");
		// The id from the server goes into the push so it names the message the server stored.
		chatPush(main, id, "Security", "A guard is on the way");
		assertTrue(AppRun.idleUntil(() -> lastMessage(main).equals("A guard is on the way"), 10000));

		// the name is asked only the first time: the next tap goes straight to the room
		AppRun.openFromMenu(main, R.string.menu_chat);
		// Clears the record of the first visit's name prompt so that a prompt found below can only
		// be a new one.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.btn_security).performClick();
		assertTrue(AppRun.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
				instanceof ChatRoomFragment, 10000));
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Either no dialog was shown, or the dialog shown is not the name prompt.
		assertTrue(latest == null || latest.findViewById(R.id.et_username) == null);
	}

	@Test
	public void repliesWithTheRoomClosedAreCountedPerInquiryTypeAndTheNotificationOpensTheConversation() throws Exception {
		// launch keeps the ActivityController so the test can later deliver the notification's
		// intent to the running activity.
		ActivityController<MainActivity> running = AppRun.launch("stubs/data");
		final MainActivity main = running.get();
		openChat(main, R.id.btn_cs, "Ann");
		((EditText) main.findViewById(R.id.newMsg)).setText("Is my parcel in?");
		main.findViewById(R.id.btn_send).performClick();
		assertTrue(AppRun.idleUntil(() -> lastMessage(main).equals("Is my parcel in?"), 10000));
		// Going back to home closes the room, so the replies below arrive while it is not on
		// screen.
		AppRun.openFromMenu(main, R.string.menu_home);

		String token = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");
		// staffReply runs first and its id is used for the push, keeping each push matched to its
		// stored message.
		chatPush(main, staffReply(token + "_CustomerService", "Your parcel is at the desk"), "CustomerService", "Your parcel is at the desk");
		chatPush(main, staffReply(token + "_CustomerService", "Open until 9"), "CustomerService", "Open until 9");
		final AppDelegate app = (AppDelegate) main.getApplication();
		// The result is not checked here; the assertion just below reports the actual count if the
		// 5 s wait runs out.
		AppRun.idleUntil(() -> app.getPendingMsgNumber("CustomerService") == 2, 5000);

		assertEquals(2, app.getPendingMsgNumber("CustomerService"));
		assertEquals(0, app.getPendingMsgNumber("Security"));
		// The home screen's badge shows the total unread count, here the two CustomerService
		// replies.
		assertEquals("2", ((TextView) main.findViewById(R.id.numb_unread)).getText().toString());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

		AppRun.openFromMenu(main, R.string.menu_chat);
		assertEquals("2", ((TextView) main.findViewById(R.id.numb_cs)).getText().toString());
		// With no Security replies pending, its circle is hidden rather than showing 0.
		assertEquals(View.GONE, main.findViewById(R.id.circle_security).getVisibility());

		// a general push after them leaves the chat notification's conversation as it was
		main.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(main.getPackageName())
				.putExtra("com.parse.Data", "{\"title\":\"Winter Sale\",\"alert\":\"Coats 30% off\",\"promo_id\":201}"));
		// Delivers the general push before the notification is read, so the test checks that it
		// leaves the chat notification pointing at the same conversation.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// opening the notification brings the user to that conversation, with the history loaded
		AppRun.openFromMenu(main, R.string.menu_home);
		// Takes the content intent of the notification posted with id 2; its saved intent is what
		// tapping the notification would start.
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
		// Pause, new intent, resume is how a tap reaches an activity that is already running.
		running.pause().newIntent(tapped).resume();
		assertTrue(AppRun.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
				instanceof ChatRoomFragment && lastMessage(main).equals("Open until 9"), 10000));
		// Opening the conversation resets that inquiry type's pending count to 0.
		assertEquals(0, app.getPendingMsgNumber("CustomerService"));
		// every reply read: the menu button's badge is gone
		assertEquals(View.GONE, main.findViewById(R.id.rl_gold_circle).getVisibility());
	}

	@Test
	public void aConnectionThatFailsMarksChatUnavailable() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		// Availability must first be true, so the change to false below can come only from the
		// failed connection.
		assertTrue(AppRun.idleUntil(() -> AppDelegate.mIsChatAvailable, 10000));
		AppRun.openFromMenu(main, R.string.menu_chat);
		// The server goes down after the chat screen is open, so the connection started by the
		// button tap has nothing to reach.
		StubServer.stop();
		main.findViewById(R.id.btn_lf).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The name prompt is answered only if it is shown, so the test works whether or not a name
		// is already stored.
		if (prompt != null && prompt.findViewById(R.id.et_username) != null) {
			((EditText) prompt.findViewById(R.id.et_username)).setText("Ann");
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		assertTrue(AppRun.idleUntil(() -> !AppDelegate.mIsChatAvailable, 10000));
	}

	@Test
	public void historyKeepsClosedMessagesAndATimeThatDoesNotParseShowsBlank() throws Exception {
		MainActivity main = AppRun.start("stubs/data");
		// Works on the shared MessageManager directly, with no server or views involved.
		MessageManager messages = MessageManager.getInstance(main);
		// A sent message, open, id 801, is recorded first.
		messages.parseSingleJSON("{\"id\":801,\"inquiry_type\":\"Parking\",\"status\":\"open\"}", HttpAsyncTask.TYPE_SEND);
		// The history then brings a closed message, id 802, of the same inquiry type.
		messages.parseJSON("[{\"id\":802,\"inquiry_type\":\"Parking\",\"status\":\"closed\",\"created_at\":\"2026-12-01\"}]",
				HttpAsyncTask.TYPE_GET_MSG_HISTORY);
		assertTrue(messages.getMessagesIDListForThisInquiryType("Parking").contains(802));
		// A created_at value in date-only form gives an empty string as its time.
		assertEquals("", messages.getCreatedTime("Parking", 802));
	}

	@Test
	public void chatUnavailableOrPushOffDisablesTheButtons() throws Exception {
		// A copy keeps the edit below out of the stubs/data that the other tests use.
		java.nio.file.Path data = AppRun.copyOfSampleData();
		// The stubbed availability answer now reports false.
		java.nio.file.Files.write(data.resolve("is_chat_available"), "{\"status\": false}".getBytes());
		MainActivity main = AppRun.start(data.toString());
		// The condition is never true, so this simply runs the looper for the full 300 ms and lets
		// the startup availability check finish.
		AppRun.idleUntil(() -> false, 300);
		assertFalse(AppDelegate.mIsChatAvailable);
		AppRun.openFromMenu(main, R.string.menu_chat);
		assertFalse(main.findViewById(R.id.btn_cs).isClickable());
		assertFalse(main.findViewById(R.id.btn_lf).isClickable());

		// Availability is forced back on, so that the push preference is the only reason left for
		// a disabled button.
		AppDelegate.mIsChatAvailable = true;
		// commit writes synchronously, so the preference is stored before the chat screen is built
		// again below.
		main.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).edit().putBoolean("push_enabled", false).commit();
		AppRun.openFromMenu(main, R.string.menu_home);
		// Leaving for home and coming back rebuilds the chat screen, so it reads the new
		// preference.
		AppRun.openFromMenu(main, R.string.menu_chat);
		assertFalse(main.findViewById(R.id.btn_security).isClickable());
		// The FAQ view stays on the screen while the buttons are disabled.
		assertNotNull(main.findViewById(R.id.tv_faq));
	}
}
