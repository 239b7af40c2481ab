/*
 * Runs one chat conversation, the one for the inquiry type held on the app object. onCreateView
 * registers the fragment on AppDelegate, binds the list to an adapter over the stored message ids
 * for that type, and wires the send button and the keyboard action. Sending starts a status
 * animation in the main activity and posts the message, while getMessage posts a fetch by id. Both
 * end in asyncComplete, which refreshes the list and scrolls to the newest row, or reports the
 * error.
 */
package com.ixvano.yorkdale.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.chat.HttpAsyncTask;
import com.ixvano.yorkdale.chat.MessageManager;
import com.ixvano.yorkdale.listAdapter.MessageAdapter;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Chat conversation for the inquiry type stored on AppDelegate. Request results come back through
 * asyncComplete with type TYPE_SEND for send and TYPE_GET_MSG for fetch by id.
 */
public class ChatRoomFragment extends Fragment {

	private View mParentView;
	private Button btn_send;
	private ListView lv_chat;
	private EditText newMsg;
	MessageAdapter mMessageAdapter;
	AppDelegate mAppDelegate;

	private int downloadCounter = 0;
	/**
	 * True from onResume until onStop.
	 */
	public boolean mIsRunning = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		mAppDelegate.mChatRoomFragment = this;

		mParentView = inflater.inflate(R.layout.fragment_chat_room, container,
				false);

		// resize the layout when the soft keyboard is shown
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		lv_chat = (ListView) mParentView.findViewById(R.id.lv_chat);

		newMsg = (EditText) mParentView.findViewById(R.id.newMsg);
		// Any editor action, such as the keyboard's send or done key, takes the same path as
		// tapping the button; returning false leaves the event unconsumed, so default handling
		// still runs.
		newMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// btn_send is assigned after this listener is set, but the listener only runs
				// after onCreateView has returned, by which time the field holds the button.
				btn_send.performClick();
				return false;
			}
		});

		btn_send = (Button) mParentView.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status animation starts only for text that sendMessage sends. asyncComplete
				// with TYPE_SEND stops it or switches it to "Failed".
				if (newMsg.getText().toString().trim().length() > 0)
					mAppDelegate.mMainActivity.startLeftTopAnimationFromChatRoom(
							true, "Sending");
				sendMessage();
			}
		});

		createMessageList();

		return mParentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		mAppDelegate.mDataManager
				.recordScreen("Chat Details");
		mIsRunning = true;
		// Each resume clears the unread count.
		mAppDelegate.resetUnreadMsgToZero();

		mAppDelegate.mDataManager
				.recordEventWithCategory(
						"Chat",
						"Details",
						mAppDelegate.mInquiryType, 0);
	}

	public void getMessage(int id) {
		HttpPost httppostAuth = new HttpPost(
				"https://chat.example/v1//get_message_by_id");

		// Add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// The id is sent as decimal text. TYPE_GET_MSG refreshes the list without touching the send
		// animation.
		nameValuePairs.add(new BasicNameValuePair("id", "" + id));

		new HttpAsyncTask(mAppDelegate, getActivity(), httppostAuth,
				nameValuePairs, HttpAsyncTask.TYPE_GET_MSG, "").execute();
	}

	public void sendMessage() {
		// The text is trimmed, so whitespace-only input sends nothing and leaves the field as it
		// is.
		String newMessage = newMsg.getText().toString().trim();
		if (newMessage.length() > 0) {
			HttpPost httppostAuth = new HttpPost(
					"https://chat.example/v1//apiMessage");

			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("user_name", Utility
					.loadFromSharedPreferences(getActivity(),
							"chat user name", "")));
			nameValuePairs.add(new BasicNameValuePair("inquiry_type",
					mAppDelegate.mInquiryType));
			nameValuePairs.add(new BasicNameValuePair("property_code", "Yorkdale".toLowerCase()));

			// get device token
			final String deviceToken = (String) ParseInstallation
					.getCurrentInstallation().get("deviceToken");
			nameValuePairs.add(new BasicNameValuePair("channel", deviceToken
					+ "_" + mAppDelegate.mInquiryType));
			nameValuePairs.add(new BasicNameValuePair("msg_body", newMessage));

			new HttpAsyncTask(mAppDelegate, getActivity(), httppostAuth,
					nameValuePairs, HttpAsyncTask.TYPE_SEND, "").execute();
			// The field is cleared as soon as the task starts, before any reply arrives; a failed
			// send does not restore the text.
			newMsg.setText("");
		}
	}

	/**
	 * On success, any type refreshes the list and scrolls to the end, and only TYPE_SEND also
	 * stops the animation. On failure, only TYPE_SEND switches the animation to "Failed", and
	 * every type shows msg as an alert at the bottom.
	 */
	public void asyncComplete(String msg, boolean success, int type) {
		if (success) {
			if (type == HttpAsyncTask.TYPE_SEND) {
				mAppDelegate.mMainActivity.stopLeftTopAnimation();
			}
			mMessageAdapter.notifyDataSetChanged();
			// The last row is count - 1; for example, 12 messages select row 11.
			lv_chat.setSelection(mMessageAdapter.getCount() - 1);
		} else {
			if (type == HttpAsyncTask.TYPE_SEND) {
				mAppDelegate.mMainActivity.startLeftTopAnimationFromChatRoom(
						false, "Failed");
			}
			AppMsg.makeText(getActivity(), msg, AppMsg.STYLE_ALERT)
					.setLayoutGravity(Gravity.BOTTOM).show();
		}
	}

	/**
	 * Any exception while building the adapter is swallowed, and the list is left without a new
	 * adapter.
	 */
	public void createMessageList() {
		try {
			mMessageAdapter = new MessageAdapter(
					mAppDelegate,
					getActivity(),
					MessageManager
							.getInstance(getActivity())
							.getMessagesIDListForThisInquiryType(
									mAppDelegate.mInquiryType));
			lv_chat.setAdapter(mMessageAdapter);
			lv_chat.setSelection(mMessageAdapter.getCount() - 1);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mIsRunning = false;
		// Stopping the animation here keeps the main activity's status animation from running on
		// after this screen stops.
		mAppDelegate.mMainActivity.stopLeftTopAnimation();
	}
}
