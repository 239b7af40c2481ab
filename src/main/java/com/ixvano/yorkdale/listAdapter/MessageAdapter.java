/*
 * Feeds a chat list view from a list of message ids, asking the MessageManager singleton, with the
 * AppDelegate's mInquiryType, for each message's sender side, user name, text and creation time.
 * getView reuses a recycled row only when its holder was built for the same sender side, and
 * otherwise inflates a fresh chat_list_cell. Own messages align user, bubble and time to the right
 * on a gold bubble; others align left on a grey bubble.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.chat.MessageManager;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	private AppDelegate mAppDelegate;

	private Activity mActivity;
	/**
	 * Message ids in display order; the row at position n shows the message whose id sits at index
	 * n.
	 */
	private ArrayList<Integer> mMessagesIDList;

	public MessageAdapter(AppDelegate mAppDelegate, Activity mActivity, ArrayList<Integer> mMessagesIDList) {
		this.mAppDelegate = mAppDelegate;
		this.mActivity = mActivity;
		this.mMessagesIDList = mMessagesIDList;
	}

	@Override
	public int getCount() {

		return mMessagesIDList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed message id, not the message content.
		return mMessagesIDList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Shared by all getView calls and overwritten at the start of each, so it only holds the
	 * holder of the row being bound in the current call.
	 */
	private ViewHolder holder = null;

	/**
	 * Holds the views of an individual chat message row.
	 * 
	 */
	private class ViewHolder {

		TextView message;
		TextView msgTime;
		LinearLayout msgLL;
		TextView user;
		/**
		 * Sender side the row's layout was built for, compared when the row is recycled to decide
		 * whether it can be reused.
		 */
		boolean myMsg;

	}

	/**
	 * Returns the individual row of the message list view. A new row is
	 * inflated when the recycled one belongs to the other sender side.
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		final int messageID = mMessagesIDList.get(position);

		if (v == null) {
			holder = new ViewHolder();

			v = LayoutInflater.from(mActivity).inflate(R.layout.chat_list_cell, parent, false);
			holder.myMsg = MessageManager.getInstance(mActivity).isMyMsg(mAppDelegate.mInquiryType, messageID);
			holder.message = (TextView) v.findViewById(R.id.msg);
			holder.msgTime = (TextView) v.findViewById(R.id.msgTime);
			holder.msgLL = (LinearLayout) v.findViewById(R.id.msgLL);
			holder.user = (TextView) v.findViewById(R.id.user);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();

			// addRule only adds rules to the existing layout params, so a row laid out for the
			// other side would keep its old alignment and margin; such a row is dropped and
			// rebuilt, e.g. a right-aligned row asked to show another user's message.
			if (holder.myMsg != MessageManager.getInstance(mActivity).isMyMsg(mAppDelegate.mInquiryType, messageID)) {
				holder = new ViewHolder();

				v = LayoutInflater.from(mActivity).inflate(R.layout.chat_list_cell, parent, false);
				holder.myMsg = MessageManager.getInstance(mActivity).isMyMsg(mAppDelegate.mInquiryType, messageID);
				holder.message = (TextView) v.findViewById(R.id.msg);
				holder.msgTime = (TextView) v.findViewById(R.id.msgTime);
				holder.msgLL = (LinearLayout) v.findViewById(R.id.msgLL);
				holder.user = (TextView) v.findViewById(R.id.user);

				v.setTag(holder);
			}

		}
		RelativeLayout.LayoutParams tvParams;
		RelativeLayout.LayoutParams llParams;
		RelativeLayout.LayoutParams dateParams;

		if (holder.myMsg) {
			// msg is mine, put to right

			tvParams = (RelativeLayout.LayoutParams) holder.user
					.getLayoutParams();
			tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			llParams = (RelativeLayout.LayoutParams) holder.msgLL
					.getLayoutParams();
			llParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llParams.addRule(RelativeLayout.BELOW, R.id.user);
			// The 20 dp margin on the opposite side keeps the bubble off that edge; dpToPx
			// converts it to pixels for this screen.
			llParams.leftMargin = Utility.dpToPx(mActivity, 20);

			dateParams = (RelativeLayout.LayoutParams) holder.msgTime.getLayoutParams();
			dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			holder.msgLL.setBackgroundResource(R.drawable.gold_bubble);
			holder.msgTime.setTextColor(mActivity.getResources().getColor(R.color.offWhite));
		}
		else
		{
			// msg is not mine
			tvParams = (RelativeLayout.LayoutParams) holder.user
					.getLayoutParams();
			tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			llParams = (RelativeLayout.LayoutParams) holder.msgLL
					.getLayoutParams();
			llParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			llParams.addRule(RelativeLayout.BELOW, R.id.user);
			llParams.rightMargin = Utility.dpToPx(mActivity, 20);

			dateParams = (RelativeLayout.LayoutParams) holder.msgTime.getLayoutParams();
			dateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			holder.msgLL.setBackgroundResource(R.drawable.grey_bubble);
			holder.msgTime.setTextColor(mActivity.getResources().getColor(R.color.offWhite));
		}

		// The changed params are set back so the views pick up the new rules on their next layout.
		holder.user.setLayoutParams(tvParams);
		holder.msgTime.setLayoutParams(dateParams);

		holder.user.setText(MessageManager.getInstance(mActivity).getUserName(mAppDelegate.mInquiryType,messageID));

		holder.msgLL.setLayoutParams(llParams);
		// Message text is parsed as HTML, so markup in a stored message shows as styled spans
		// rather than raw tags.
		holder.message.setText(Html.fromHtml(MessageManager.getInstance(mActivity).getMessage(mAppDelegate.mInquiryType,messageID)), TextView.BufferType.SPANNABLE);
		holder.msgTime.setText(MessageManager.getInstance(mActivity).getCreatedTime(mAppDelegate.mInquiryType,messageID));

		if (position == 0){

			Log.d("IMDetails", "reached position 0");

		}

		return v;

	}

}
