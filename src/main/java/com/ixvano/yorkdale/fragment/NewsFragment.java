/*
 * Lists notices that MessageManager keeps as maps, with a date, a title and an unread dot for
 * each. A notice opens in a detail fragment when its row is tapped or when the main activity holds
 * a pending message id. createNoticeHash reloads the list on each resume and inbox update, and
 * shows a text view instead when offline or when there are no notices. Opening a notice marks it
 * read in MessageManager, pushes MessageDetailParseFragment through the shared news container and
 * refreshes unread indicators across the app. A second adapter works on RichPushMessage objects
 * from the RichPush inbox; it can toggle read state or delete behind confirmation dialogs, and
 * readAll marks every message in that list read.
 */
package com.ixvano.yorkdale.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.MessageManager;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.view.CustomOnTouchListener;
import com.ixvano.yorkdale.view.Shadow;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends Fragment implements RichPushManager.Listener,
		RichPushInbox.Listener {

	/**
	 * 24 h × 3600 s × 1000 ms = 86,400,000 ms; the factors are int literals, and the product fits
	 * in an int before it widens to long.
	 */
	private static final long ONE_DAY_MS = 24 * 3600 * 1000;
	View mParentView;
	AppDelegate mAppDelegate;
	ListView mNoticeListView;
	public RichPushMsgListAdapter mNoticeListAdapter;
	public RichPushMsgListAdapterForParse mNoticeListAdapterForParse;
	private List<RichPushMessage> mRichPushMsgs;
	/**
	 * Backs the map-based adapter and is replaced both by createNoticeHash and by the list that
	 * markRead returns.
	 */
	private List<HashMap<String, Object>> mRichPushMsgsParse;
	private RichPushInbox richPushInbox;
	private Shadow mShadow;
	/**
	 * True between onResume and onStop.
	 */
	public boolean mIsRunning = false;

	public static NewsFragment getInstance() {
		NewsFragment newsFragment = new NewsFragment();
		return newsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAppDelegate = (AppDelegate) this.getActivity()
				.getApplicationContext();
		// Storing this instance on the application object lets other code reach the fragment and
		// its adapters.
		mAppDelegate.mNewsFragment = this;

		mParentView = inflater.inflate(R.layout.fragment_message_list,
				container, false);
		mNoticeListView = (ListView) mParentView.findViewById(R.id.noticeListView);

		mNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's map comes from the adapter, so position indexes the list the adapter
				// was built with.
				HashMap<String, Object> message = mNoticeListAdapterForParse.getItem(position);
				int richPushID = MessageManager.getInstance(getActivity()).getRichPushMessageID(message);
				// markRead returns a new list that replaces the field. getView and getCount read
				// the field directly, so rows redrawn later use the new list, while getItem keeps
				// using the adapter's original list until createNoticeHash builds a new adapter.
				mRichPushMsgsParse = MessageManager.getInstance(getActivity()).markRead(richPushID, true);

				MessageDetailParseFragment messageDetailFragment = MessageDetailParseFragment
						.newInstance(MessageManager.getInstance(getActivity()).getMessageRichDescription(message));
				// The detail fragment is added through the news container fragment held by
				// AppDelegate.
				mAppDelegate.mDummyNewsFragment
						.addFragment(messageDetailFragment);
				// Unread badges elsewhere in the app are refreshed because this notice's read
				// state just changed.
				mAppDelegate.updateAllUnreadMsgIndicatorRelated();
			}
		});
		return mParentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAppDelegate.mDataManager
				.recordScreen("Notification List");
		mIsRunning = true;
		// A Shadow view is added over the whole content, once per view.
		if (mShadow == null || mShadow.getParent() != mParentView) {
			// Shadow draws the shadowright drawable at shadow_width over mParentView; a view newly
			// created by onCreateView fails the parent check and so gets a new shadow.
			mShadow = new Shadow(getActivity());
			mShadow.mShadowWidth = (int) getResources().getDimension(
					R.dimen.shadow_width);
			mShadow.mSecondaryShadowDrawable = getActivity()
					.getResources().getDrawable(R.drawable.shadowright);
			mShadow.mContent = mParentView;
			ViewGroup.LayoutParams aboveParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			((ViewGroup) mParentView).addView(mShadow, aboveParams);
		}
		// The list is rebuilt on every resume, so new notices and changed read states show up.
		createNoticeHash(true);
		// The pending id is a string field on the main activity; both null and the literal text
		// "null" mean nothing is pending.
		if (mAppDelegate.mMainActivity.pendingRichMessageId != null
				&& !mAppDelegate.mMainActivity.pendingRichMessageId
						.equals("null")) {
			// Integer.valueOf throws NumberFormatException for non-numeric text, and nothing here
			// catches it.
			int richPushID = Integer.valueOf(mAppDelegate.mMainActivity.pendingRichMessageId);
			// The detail opens only if MessageManager still has a message with this id; either
			// way, indicators are refreshed and the pending id is cleared so the next resume does
			// not open it again.
			if(MessageManager.getInstance(getActivity()).doesRichPushExist(richPushID)) {
				mRichPushMsgsParse = MessageManager.getInstance(getActivity()).markRead(Integer.valueOf(mAppDelegate.mMainActivity.pendingRichMessageId), true);

		        MessageDetailParseFragment messageDetailFragment = MessageDetailParseFragment.newInstance(MessageManager.getInstance(getActivity()).getMessageRichDescription(richPushID));
		        mAppDelegate.mDummyNewsFragment.addFragment(messageDetailFragment);

		    }
			mAppDelegate.updateAllUnreadMsgIndicatorRelated();
			mAppDelegate.mMainActivity.pendingRichMessageId = null;
		}
	}
	
	/**
	 * When offline, hides the list and writes a fixed connection notice into messageTV. When
	 * online, loads the list from MessageManager, shows either the list or messageTV, and installs
	 * a new adapter and touch listener on each call.
	 */
	public void createNoticeHash(boolean createListView) {
		if (!mAppDelegate.isInternetOn()) {
			mNoticeListView.setVisibility(View.GONE);
			((TextView) mParentView.findViewById(R.id.messageTV))
					.setVisibility(View.VISIBLE);
			((TextView) mParentView.findViewById(R.id.messageTV))
					.setText("Please check your Internet connection "
							+ "\nto view the latest Notice");
		} else {
			try {
				mRichPushMsgsParse = MessageManager.getInstance(getActivity()).getMessageArrayListHashMap();

				// With zero notices, messageTV is shown with its current text, which is the
				// layout's text unless an earlier offline call replaced it.
				if (mRichPushMsgsParse.size() == 0) {
					mNoticeListView.setVisibility(View.GONE);
					((TextView) mParentView.findViewById(R.id.messageTV))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) mParentView.findViewById(R.id.messageTV))
							.setVisibility(View.GONE);
					mNoticeListView.setVisibility(View.VISIBLE);
				}
				// The constructor hands mRichPushMsgsParse to ArrayAdapter, so the field must be
				// loaded first, as done above.
				mNoticeListAdapterForParse = new RichPushMsgListAdapterForParse();
				mNoticeListView.setAdapter(mNoticeListAdapterForParse);
				mNoticeListView.setOnTouchListener(new CustomOnTouchListener());
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Caches a row's subviews in the row view's tag so recycled rows skip findViewById; the
	 * map-based adapter fills only the first three fields.
	 */
	class ViewHolder {
		TextView noticeDateTV;
		TextView noticeDetailTV;
		ImageView noticeReadStateIV;
		ImageView noticeDeleteIV;
		ImageView noticeChangeReadStatus;
	}

	public class RichPushMsgListAdapterForParse extends
	ArrayAdapter<HashMap<String, Object>> {
		private ViewHolder viewHolder = null;
		int layout;

		public RichPushMsgListAdapterForParse() {
			super(getActivity(), R.layout.list_message, mRichPushMsgsParse);
		}

		/**
		 * A non-null convertView is a recycled row whose tag already holds its ViewHolder, so only
		 * the text and the dot are rebound.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = convertView;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.list_message, parent, false);

				viewHolder.noticeDateTV = (TextView) v
						.findViewById(R.id.noticeDateTV);
				viewHolder.noticeDetailTV = (TextView) v
						.findViewById(R.id.noticeDetailTV);
				viewHolder.noticeReadStateIV = (ImageView) v
						.findViewById(R.id.noticeReadStateIV);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// A marquee scrolls only on a single-line, selected TextView, so all of these settings
			// are applied, and the scroll repeats 10 times.
			viewHolder.noticeDetailTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			viewHolder.noticeDetailTV.setMarqueeRepeatLimit(10);
			viewHolder.noticeDetailTV.setSingleLine();
			viewHolder.noticeDetailTV.setSelected(true);
			viewHolder.noticeDetailTV.setGravity(Gravity.CENTER);
			HashMap<String, Object> message = mRichPushMsgsParse.get(position);
			viewHolder.noticeDateTV
					.setText(MessageManager.getInstance(getActivity()).getMessageCreatedAt(message, "MMMM dd"));
			viewHolder.noticeDetailTV
			.setText(MessageManager.getInstance(getActivity()).getMessageTitle(message));
			// The unread dot is hidden for read messages and shown for the rest.
			if (MessageManager.getInstance(getActivity()).getMessageReadStatus(message)) {
				viewHolder.noticeReadStateIV.setVisibility(View.GONE);
			} else {
				viewHolder.noticeReadStateIV.setVisibility(View.VISIBLE);
			}
			return v;
		}

		@Override
		public int getCount() {
			return mRichPushMsgsParse.size();
		}
	}

	/**
	 * Backed by mRichPushMsgs, whose size getCount returns. getView sets new click listeners on
	 * each call, so a recycled row acts on the message at its current position.
	 */
	public class RichPushMsgListAdapter extends
			ArrayAdapter<RichPushMessage> {
		private ViewHolder viewHolder = null;
		int layout;

		public RichPushMsgListAdapter() {
			super(getActivity(), R.layout.list_message, mRichPushMsgs);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = convertView;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.list_message, parent, false);

				viewHolder.noticeDateTV = (TextView) v
						.findViewById(R.id.noticeDateTV);
				viewHolder.noticeDetailTV = (TextView) v
						.findViewById(R.id.noticeDetailTV);
				viewHolder.noticeReadStateIV = (ImageView) v
						.findViewById(R.id.noticeReadStateIV);
				viewHolder.noticeDeleteIV = (ImageView) v
						.findViewById(R.id.noticeDeleteIV);
				viewHolder.noticeChangeReadStatus = (ImageView) v
						.findViewById(R.id.noticeChangeReadStatus);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// The message is final so the click listeners below capture this row's message.
			final RichPushMessage message = mRichPushMsgs.get(position);
			viewHolder.noticeDateTV
					.setText(getMessageDate(message.getSentDate()));
			viewHolder.noticeDetailTV.setText(message.getTitle());
			Log.d("push", "position : " + position + " message.messageId: "
					+ message.getMessageId() + " message.isRead(): "
					+ message.isRead());
			if (message.isRead()) {
				viewHolder.noticeReadStateIV.setVisibility(View.GONE);
			} else {
				viewHolder.noticeReadStateIV.setVisibility(View.VISIBLE);
			}

			// The dialog text is chosen from the read state at click time; OK flips that state,
			// then redraws the list and unread indicators.
			viewHolder.noticeChangeReadStatus
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("Delete");
							if   (message.isRead()) {
								builder.setMessage("Do you want to mark it as unread?");
							}else
							{
								builder.setMessage("Do you want to mark it as read?");

							}
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if   (message.isRead()) {
												message.markUnread();
											}else
											{
												message.markRead();
											}

											mNoticeListAdapter.notifyDataSetChanged();
											mAppDelegate.updateAllUnreadMsgIndicatorRelated();
										}
									});
							builder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							AlertDialog alert = builder.create();
							alert.show();

						}
					});

			viewHolder.noticeDeleteIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("Delete");
					builder.setMessage("Do you want to delete a notice?");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The message is looked up by position when OK is pressed.
									// After deletion, the whole inbox list is reloaded into
									// mRichPushMsgs, which getView and getCount read, so
									// notifyDataSetChanged shows the shorter list.
									RichPushMessage message = mRichPushMsgs
											.get(position);
									message.delete();
									mRichPushMsgs = RichPushManager.shared()
											.getRichPushUser().getInbox()
											.getMessages();
									mNoticeListAdapter.notifyDataSetChanged();
									mAppDelegate
											.updateAllUnreadMsgIndicatorRelated();
								}
							});
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			return v;
		}

		@Override
		public int getCount() {
			return mRichPushMsgs.size();
		}
	}

	/**
	 * Messages older than ONE_DAY_MS show the locale's date format and newer ones only the time.
	 * For example, sent 25 hours ago gives a date, while 23 hours ago, or exactly 24 hours because
	 * the comparison is strict, gives a time.
	 */
	private String getMessageDate(Date sentDate) {

		long sentInMls = sentDate.getTime();
		long currentTime = System.currentTimeMillis();
		if (currentTime - sentInMls > ONE_DAY_MS)
			return DateFormat.getDateFormat(getActivity()).format(sentDate);
		else
			return DateFormat.getTimeFormat(getActivity()).format(sentDate);

	}

	/**
	 * Marks each message in mRichPushMsgs read and redraws through mNoticeListAdapter;
	 * MessageManager's map list is left untouched.
	 */
	public void readAll() {
		
		for (int i = 0; i < mRichPushMsgs.size(); i++) {
			final RichPushMessage message = mRichPushMsgs.get(i);
			message.markRead();
		}
		mNoticeListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUpdateMessages(boolean success) {
	}

	@Override
	public void onUpdateUser(boolean success) {

	}

	@Override
	public void onUpdateInbox() {
		// An inbox update rebuilds the map-based list through createNoticeHash.
		updateRichPushMessages();
	}

	private void updateRichPushMessages() {
		createNoticeHash(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		RichPushManager.shared().removeListener(this);
		// Cleared on stop, so it is true only while the fragment is between onResume and onStop.
		mIsRunning = false;
	}
}
