/*
 * Lets the user pick one of three chat inquiry types (CustomerService, Security, Parking), shows
 * the unread count for each, and opens the chat. A button click first makes sure a chat user name
 * is saved, prompting for one if it is not. createChat then stores the type on AppDelegate,
 * subscribes to the device's push channel and posts a connect request. Results arrive in
 * asyncComplete: a successful connect for a known type clears its pending flag and asks for the
 * message history. A successful history load, or having no stored conversation, switches to the
 * chat fragment. The buttons are disabled when push is turned off or chat is unavailable.
 */
package com.ixvano.yorkdale.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.chat.HttpAsyncTask;
import com.ixvano.yorkdale.chat.MessageManager;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ChatWelcomeFragment extends Fragment implements View.OnClickListener {

	View mParentView;
	Button btn_cs, btn_security, btn_lf;
	AppDelegate mAppDelegate;
	TextView numb_cs, numb_security, numb_lf;
	/**
	 * True from onResume until onStop.
	 */
	public boolean mIsRunning = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		// Stored on AppDelegate so that other code holding the app object can reach this instance.
		mAppDelegate.mChatWelcomeFragment = this;

		mParentView = inflater.inflate(R.layout.fragment_chat_welcome,
				container, false);

		btn_cs = (Button) mParentView.findViewById(R.id.btn_cs);
		btn_security = (Button) mParentView.findViewById(R.id.btn_security);
		btn_lf = (Button) mParentView.findViewById(R.id.btn_lf);
		btn_cs.setOnClickListener(this);
		btn_security.setOnClickListener(this);
		btn_lf.setOnClickListener(this);

		numb_cs = (TextView) mParentView.findViewById(R.id.numb_cs);
		numb_security = (TextView) mParentView.findViewById(R.id.numb_security);
		numb_lf = (TextView) mParentView.findViewById(R.id.numb_lf);

		TextView tv_faq = (TextView) mParentView.findViewById(R.id.tv_faq);
		tv_faq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAppDelegate.mMainActivity
						.changeFragmentByTag(getString(R.string.extra_fragment_chat_faq));
			}
		});

		// Both calls use the views bound above. enableDisableChat has to come after the
		// setOnClickListener calls, because setting a click listener makes a view clickable again
		// and would undo setClickable(false).
		setUnreadMsgIndicator();

		enableDisableChat();

		return mParentView;
	}

	/**
	 * Only ever disables: nothing here re-enables the buttons, so they are enabled only by the
	 * state left by setOnClickListener.
	 */
	public void enableDisableChat() {
		SharedPreferences pref = getActivity().getSharedPreferences(
				"PreferenceManager", Context.MODE_PRIVATE);
		// The preference defaults to true when never set. Push on with chat available leaves the
		// buttons untouched. Push on with chat unavailable disables all three and warns that the
		// admin is not available. Push off disables them and shows the push warning, whatever the
		// chat availability.
		if (pref.getBoolean("push_enabled", true)) {
			if (!AppDelegate.mIsChatAvailable) {
				btn_cs.setClickable(false);
				btn_cs.setBackgroundResource(R.drawable.button_rectangle_for_chat_welcome_disabled);
				btn_security.setClickable(false);
				btn_security.setBackgroundResource(R.drawable.button_rectangle_for_chat_welcome_disabled);
				btn_lf.setClickable(false);
				btn_lf.setBackgroundResource(R.drawable.button_rectangle_for_chat_welcome_disabled);
				AppMsg.makeText(getActivity(),
						R.string.warning_msg_admin_not_available,
						AppMsg.STYLE_ALERT).show();
			}
		} else {
			btn_cs.setClickable(false);
			btn_cs.setBackgroundResource(R.drawable.button_rectangle_for_chat_welcome_disabled);
			btn_security.setClickable(false);
			btn_security.setBackgroundResource(R.drawable.button_rectangle_for_chat_welcome_disabled);
			btn_lf.setClickable(false);
			btn_lf.setBackgroundResource(R.drawable.button_rectangle_for_chat_welcome_disabled);
			AppMsg.makeText(getActivity(),
					R.string.warning_msg_push_preference_disabled,
					AppMsg.STYLE_ALERT).show();
		}
	}

	public void setUnreadMsgIndicator() {
		// Posted to the UI thread, so it may be called from a background thread, as long as
		// getActivity() is not null.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A count of 0 shows an empty label, and any other count shows its digits; for
				// example, 3 shows "3". getPendingMsgNumber is called twice per label.
				numb_cs.setText(mAppDelegate.getPendingMsgNumber("CustomerService") == 0 ? ""
						: ""
								+ mAppDelegate
										.getPendingMsgNumber("CustomerService"));
				numb_security.setText(mAppDelegate
						.getPendingMsgNumber("Security") == 0 ? "" : ""
						+ mAppDelegate.getPendingMsgNumber("Security"));
				numb_lf.setText(mAppDelegate.getPendingMsgNumber("Parking") == 0 ? ""
						: "" + mAppDelegate.getPendingMsgNumber("Parking"));

				// Each circle badge is hidden for a count of 0 and shown otherwise, matching its
				// label.
				View circle = mParentView.findViewById(R.id.circle_cs);
				if (mAppDelegate.getPendingMsgNumber("CustomerService") == 0)
					circle.setVisibility(View.GONE);
				else
					circle.setVisibility(View.VISIBLE);

				circle = mParentView.findViewById(R.id.circle_security);
				if (mAppDelegate.getPendingMsgNumber("Security") == 0)
					circle.setVisibility(View.GONE);
				else
					circle.setVisibility(View.VISIBLE);

				circle = mParentView.findViewById(R.id.circle_lf);
				if (mAppDelegate.getPendingMsgNumber("Parking") == 0)
					circle.setVisibility(View.GONE);
				else
					circle.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(final View v) {

		// Only an empty saved name brings up the prompt. The dialog is not cancelable, so it
		// closes only through OK or Cancel.
		if (Utility.loadFromSharedPreferences(getActivity(), "chat user name",
				"").equals("")) {
			final View promptsView = LayoutInflater.from(getActivity()).inflate(
					R.layout.prompts_user_name, null);
			// set prompts_user_name layout to alertdialog builder
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());

			alertDialogBuilder.setView(promptsView);

			final EditText userInput = (EditText) promptsView
					.findViewById(R.id.et_username);
			// In this branch the saved name is empty, so the field starts out empty.
			userInput.setText(Utility.loadFromSharedPreferences(getActivity(),
					"chat user name", ""));

			// set dialog buttons
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Whatever was typed is saved, even an empty string. This
									// click still starts the chat, but an empty name makes the
									// next click prompt again.
									Utility.saveToSharedPreferences(
											getActivity(), "chat user name",
											userInput.getText().toString());
									// v is final so that this callback can map the clicked
									// button's id to its inquiry type after the dialog closes.
									switch (v.getId()) {
									case R.id.btn_cs:
										createChat("CustomerService");
										break;

									case R.id.btn_security:
										createChat("Security");
										break;
									case R.id.btn_lf:
										createChat("Parking");
										break;
									default:
										break;
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel saves nothing and starts no chat.
									dialog.cancel();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} else {
			// Same id-to-type mapping as in the dialog path, used when a name is already saved.
			switch (v.getId()) {
			case R.id.btn_cs:
				createChat("CustomerService");
				break;

			case R.id.btn_security:
				createChat("Security");
				break;
			case R.id.btn_lf:
				createChat("Parking");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The type is stored before any request because asyncComplete and getMsgHistory read it back
	 * from AppDelegate. Three parameters are added now; channel and device_token are added only
	 * after the push subscription finishes.
	 */
	public void createChat(final String inquiryType) {
		mAppDelegate.setInquiryType(inquiryType);

		final HttpPost httppostAuth = new HttpPost(
				"https://chat.example/v1//apiConnect");

		// Add your data
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				5);
		nameValuePairs.add(new BasicNameValuePair("user_name", Utility
				.loadFromSharedPreferences(getActivity(), "chat user name", "")));
		nameValuePairs.add(new BasicNameValuePair("inquiry_type", inquiryType));
		nameValuePairs.add(new BasicNameValuePair("property_code", "Yorkdale".toLowerCase()));

		// get device token
		final String deviceToken = (String) ParseInstallation
				.getCurrentInstallation().get("deviceToken");
		// The push channel is "channel_" plus the token, for example channel_abc. The chat channel
		// sent on connect is token_type, for example abc_Security.
		final String channel = "channel_"
				+ (String) ParseInstallation.getCurrentInstallation().get(
						"deviceToken");

		// Without a token the user sees an error, and no subscription or request takes place,
		// though the inquiry type has already been stored.
		if (deviceToken == null)
			AppMsg.makeText(getActivity(),
					getString(R.string.warning_msg_error), AppMsg.STYLE_ALERT)
					.setLayoutGravity(Gravity.BOTTOM).show();
		else {

			// subscribe to this device's push channel, then connect
			ParsePush.subscribeInBackground(channel, new SaveCallback() {
				// e is not inspected, so the connect request is sent whether or not the
				// subscription succeeded.
				@Override
				public void done(ParseException e) {
					nameValuePairs.add(new BasicNameValuePair("channel",
							deviceToken + "_" + inquiryType));
					nameValuePairs
							.add(new BasicNameValuePair("device_token",
									deviceToken));
					// TYPE_CONNECTION routes the reply to asyncComplete, and the connecting text
					// goes to the task along with it.
					new HttpAsyncTask(mAppDelegate, getActivity(),
							httppostAuth, nameValuePairs, HttpAsyncTask.TYPE_CONNECTION,
							getString(R.string.warning_msg_connecting))
							.execute();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mAppDelegate.mDataManager
				.recordScreen("Chat");
		mIsRunning = true;

		// A pending chat recorded on the main activity is resumed only if its id is nonzero and
		// its type is set. Both are cleared after createChat so that a later resume does not
		// connect again; the id itself is not sent.
		if (mAppDelegate.mMainActivity.pendingNormalChatMessageId != 0
				&& mAppDelegate.mMainActivity.pendingNormalChatMessageInquiryType != null) {
			createChat(mAppDelegate.mMainActivity.pendingNormalChatMessageInquiryType);
			mAppDelegate.mMainActivity.pendingNormalChatMessageId = 0;
			mAppDelegate.mMainActivity.pendingNormalChatMessageInquiryType = null;
		}
	}

	public void asyncComplete(String msg, boolean success, int type) {
		if (success) {
			switch (type) {
			case HttpAsyncTask.TYPE_CONNECTION:
				// An inquiry type other than the three known ones skips the pending flag and the
				// history, and opens the chat fragment directly.
				if (mAppDelegate.mInquiryType
						.equals("CustomerService")) {
					// Clears the pending-message flag for the connected type before its history is
					// loaded.
					mAppDelegate.setPendingMsgType("CustomerService",
							false);
					getMsgHistory();
				} else if (mAppDelegate.mInquiryType
						.equals("Security")) {
					mAppDelegate
							.setPendingMsgType(
									"Security",
									false);
					getMsgHistory();
				} else if (mAppDelegate.mInquiryType
						.equals("Parking")) {
					mAppDelegate.setPendingMsgType("Parking",
							false);
					getMsgHistory();
				} else {
					mAppDelegate.mMainActivity
							.changeFragmentByTag(getString(R.string.extra_fragment_chat));
				}

				break;

			// Order is connect, then history, then the chat fragment; the history reply is the
			// step that opens the chat.
			case HttpAsyncTask.TYPE_GET_MSG_HISTORY:
				mAppDelegate.mMainActivity
						.changeFragmentByTag(getString(R.string.extra_fragment_chat));
				break;
			default:
				break;
			}

		} else {

			// A failed request of any type shows msg as a bottom alert and stays on this screen.
			AppMsg.makeText(getActivity(), msg, AppMsg.STYLE_ALERT)
					.setLayoutGravity(Gravity.BOTTOM).show();
		}
	}

	public void getMsgHistory() {
		// A conversation id of 0 means no stored conversation for the current type, so there is no
		// history to load and the chat opens at once.
		int conversationID = MessageManager.getInstance(getActivity())
				.getConversationID(mAppDelegate.mInquiryType);

		if (conversationID != 0) {
			HttpPost httppostAuth = new HttpPost(
					"https://chat.example/v1//get_message_history");

			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("conversation_id", ""
					+ conversationID));
			// The record count is sent as the text "20", just as the id is sent as decimal text.
			nameValuePairs
					.add(new BasicNameValuePair("number_of_records", "20"));

			new HttpAsyncTask(mAppDelegate, getActivity(), httppostAuth,
					nameValuePairs, HttpAsyncTask.TYPE_GET_MSG_HISTORY, "Loading messages").execute();

		} else {
			mAppDelegate.mMainActivity
					.changeFragmentByTag(getString(R.string.extra_fragment_chat));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mIsRunning = false;
	}
}
