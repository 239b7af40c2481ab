/*
 * Receives pushes delivered through Parse and sorts them into chat replies and general messages.
 * Each push becomes a status-bar notification or an in-app update. onPushReceive reads the JSON
 * payload from the com.parse.Data extra. A payload whose extra object names an inquiry type and a
 * non-zero message ID is treated as chat; any other payload is stored by MessageManager and passed
 * to generateNotification. Chat and general notifications use separate notification IDs and
 * pending-intent request codes, so each kind replaces only earlier notices of its own kind.
 * Opening a push, or tapping either kind of notification, starts MainActivity with extras naming
 * what to show.
 */
package com.ixvano.yorkdale.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ixvano.mallmanager.MessageManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.MainActivity;
import com.ixvano.yorkdale.R;
import com.parse.ParsePushBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushReceiver extends ParsePushBroadcastReceiver {

    /**
     * Application object, fetched from the receiving context inside onPushReceive and
     * generateNotification before use.
     */
    AppDelegate mAppDelegate;
    private static final long WIDGET_REFRESH_DELAY_MS = 5000L;

	public static final String EXTRA_MESSAGE_ID_KEY = "_uamid";
	public static final String ACTIVITY_NAME_KEY = "activity";

    /**
     * Fixed IDs mean each new general notification replaces the previous general one, and each new
     * chat notification replaces the previous chat one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_ID_CHAT = 2;
    /**
     * Unread rich-message count shown as the notification number; generateNotification adds to its
     * current value.
     */
    public int numMessages = 0;

	/**
	 * Copies every string extra of the intent into a map, skipping the collapse key, the sender
	 * and a set of delivery-service keys.
	 */
	private Map<String, String> getNotificationExtras(Intent intent) {

		Map<String, String> extras = new HashMap<String, String>();
		Set<String> keys = intent.getExtras().keySet();

		for (String key : keys) {
			List<String> keysToIgnore = Arrays.asList("collapse_key",
					"from", "com.urbanairship.push.NOTIFICATION_ID", "com.urbanairship.push.CANONICAL_PUSH_ID", "com.urbanairship.push.ALERT");

			if (!keysToIgnore.contains(key)) {
				extras.put(key, intent.getStringExtra(key));
			}
		}

		return extras;
	}

    @Override
    protected void onPushReceive(Context context, Intent intent)
    {
        try
        {
            // When the user has turned pushes off the push is dropped entirely; the preference
            // defaults to enabled.
            boolean isPushEnabled = Utility.loadFromSharedPreferences(context, "push_enabled", true);

            if (!isPushEnabled)
                return;

            // A data extra that is not valid JSON throws JSONException, which the catch at the end
            // logs before the push is ignored.
            final JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));

            // A missing, empty or literal "null" title falls back to a fixed default title.
            String title = json.optString("title", "");
            if (title.equals("null") || title.equals(""))
                title = "Lakeview Plaza";
            String message = json.optString("alert", ""); // the text

            // Extra is a dictionary passed from the server. {"id":7,
            // "inquiry_type":"Security", "msg_body":"Help!!!"}

            boolean isHandleChatRoom = false;

            // First par: a bit anoyying. Sometimes some old users would not
            // have this field, so we determine it as chat room or not by
            // whether it has a extra field.
            if (!json.optString("extra", "").equals("") && !json.optString("extra", "").equals("null")) {
                // The extra field carries a nested JSON object as a string, so it is parsed a
                // second time.
                JSONObject extra = new JSONObject(json.optString("extra", ""));

                mAppDelegate = (AppDelegate) context.getApplicationContext();

                final int msgID = extra.optInt("id", 0);
                final String inquiryType = extra.optString("inquiry_type", "");

                final String msgBody = extra.optString("msg_body", "");

                // A push counts as chat only with both a non-empty inquiry type and a non-zero ID;
                // otherwise it falls through to the general path below.
                if (inquiryType != null && !inquiryType.equals("") && msgID != 0) {

                    isHandleChatRoom = true;

                    // let the open chat room of this inquiry type fetch the message itself
                    if (msgID != 0) {
                        // When the chat room for this same inquiry type is open and running, it
                        // fetches the message itself, and no notification or pending flag is
                        // raised.
                        if (mAppDelegate.mChatRoomFragment != null && mAppDelegate.mChatRoomFragment.mIsRunning && inquiryType != null
                                && inquiryType.equals(mAppDelegate.mInquiryType) && msgID != 0) {
                            mAppDelegate.mChatRoomFragment.getMessage(msgID);
                            return;
                        }
                    }

                    // Only the three known inquiry types mark a pending message; any other type
                    // still gets a notification but no pending flag.
                    if (inquiryType.equals("CustomerService")) {
                        mAppDelegate.setPendingMsgType("CustomerService", true);
                        mAppDelegate.setPendingMsgNumber("CustomerService");
                    } else if (inquiryType.equals("Security")) {
                        mAppDelegate.setPendingMsgType("Security", true);
                        mAppDelegate.setPendingMsgNumber("Security");
                    } else if (inquiryType.equals("Parking")) {
                        mAppDelegate.setPendingMsgType("Parking", true);
                        mAppDelegate.setPendingMsgNumber("Parking");
                    }

                    if (mAppDelegate.mChatWelcomeFragment != null && mAppDelegate.mChatWelcomeFragment.mIsRunning) {
                        mAppDelegate.mChatWelcomeFragment.setUnreadMsgIndicator();
                    }

                    mAppDelegate.updateAllUnreadMsgIndicatorRelated();

                    Class<? extends Activity> cls = getActivity(context, intent);
                    // A tap on the chat notification opens MainActivity with the inquiry type and
                    // chat ID as extras.
                    Intent contentIntent = new Intent(context, MainActivity.class);
                    contentIntent.putExtra("com.ixvano.tec.INQUIRY_TYPE_RECEIVED", inquiryType);
                    contentIntent.putExtra("com.ixvano.tec.CHAT_ID_RECEIVED", msgID);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);
                    // Its own request code with FLAG_UPDATE_CURRENT means the newest chat push
                    // replaces the extras of the earlier chat pending intent, not a general one's.
                    PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID_CHAT, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Chat notifications use the alert text as their title and the message body as
                    // their text.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon).setContentTitle(message)
                            .setContentText(msgBody).setAutoCancel(true);

                    if (Utility.loadFromSharedPreferences(context, "push_enabled", true)) {
                        mBuilder.setContentIntent(pendingIntent);
                        mNotificationManager.notify(NOTIFICATION_ID_CHAT, mBuilder.build());
                    }

                }
            }


            // General path: the raw payload is stored and the unread indicators refreshed before
            // the notification is built.
            if (!isHandleChatRoom) {
                MessageManager mMessageManager = MessageManager.getInstance(context);
                mMessageManager.addMessage(json.toString());
                ArrayList<HashMap<String, Object>> mMessageAL = mMessageManager.mMessageAL;
                mAppDelegate = (AppDelegate) context.getApplicationContext();
                if (mAppDelegate != null) {
                    mAppDelegate.updateAllUnreadMsgIndicatorRelated();
                }
                generateNotification(context, intent, json.toString(), title, message);
            }
        } catch (JSONException e) {
            Log.v("ParsePushReceiver", "Unexpected JSONException when receiving push data: ", e);
        }

    }


    @Override
    protected void onPushOpen(Context context, Intent intent)
    {
        Class<? extends Activity> cls = getActivity(context, intent);
        Intent launchIntent = new Intent(context, MainActivity.class);

        // Get Store/Promotion/Event/Rich Push
        MessageManager mMessageManager = MessageManager.getInstance(context);
        String data = intent.getStringExtra("com.parse.Data");
        // These helpers also serve generateNotification. They pick out the target ID and the extra
        // key naming its kind (store, promotion or event); a zero ID or an empty type adds no
        // extra.
        int pushSpecificID = mMessageManager.getNormalPushID(data);

        String richPushID = mMessageManager.getRichPushID(data);

        String type = mMessageManager.getNormalPushType(data,   "com.ixvano.tec.STORE_ID_RECEIVED",
                                                                "com.ixvano.tec.PROMO_ID_RECEIVED",
                                                                "com.ixvano.tec.EVENT_ID_RECEIVED");
        if (pushSpecificID != 0 && !type.equals("")) {
            launchIntent.putExtra(type, pushSpecificID);
        }

        // Get richPush specific message ID
        if (!richPushID.equals("0")) {
            // A rich-push ID of "0" means the payload names no rich message.
            launchIntent.putExtra("com.ixvano.tec.MESSAGE_ID_RECEIVED", richPushID);
        }

        // From Jelly Bean on, the back stack declared for cls is rebuilt before MainActivity
        // starts. Older releases start MainActivity directly in a new task and clear the
        // activities above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(cls);
            stackBuilder.addNextIntent(launchIntent);
            stackBuilder.startActivities();
        } else {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }

    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Delegates to Parse's receiver, which dispatches to onPushReceive and onPushOpen.
		super.onReceive(context, intent);
	}

    @SuppressWarnings("deprecation")
	private void generateNotification(Context context, Intent intent, String data, String title, String message) {

		try {

            // Fetched here if not already set, so the count below can read the stored rich
            // messages.
            if (mAppDelegate == null) {
                mAppDelegate = (AppDelegate) context.getApplicationContext();
            }

            // Get Store/Promotion/Event/Rich Push
            MessageManager mMessageManager = MessageManager.getInstance(context);

            int pushSpecificID = mMessageManager.getNormalPushID(data);
            String richPushID = mMessageManager.getRichPushID(data);
            String type = mMessageManager.getNormalPushType(data, "com.ixvano.tec.STORE_ID_RECEIVED", "com.ixvano.tec.PROMO_ID_RECEIVED", "com.ixvano.tec.EVENT_ID_RECEIVED");

            // count the number of total pending unread msgs
            for (int i=0; i<mAppDelegate.mRichPushMsgsParse.size(); i++) {
                HashMap<String, Object> msgMap = mAppDelegate.mRichPushMsgsParse.get(i);
                int mPushSpecificMessageID = mMessageManager.getRichPushMessageID(msgMap);
                boolean isRead = mMessageManager.getMessageReadStatus(msgMap);
                if (mPushSpecificMessageID != 0 && !isRead) {
                    numMessages++;
                }
            }


            // Get main activity from context
            Class<? extends Activity> cls = getActivity(context, intent);
            // Prepare Intent for Notification
            Intent contentIntent = new Intent(context, MainActivity.class);
            if (pushSpecificID != 0 && !type.equals("")) {
                contentIntent.putExtra(type, pushSpecificID);
            }

            // Get richPush specific message ID
            if (!richPushID.equals("0")) {
                contentIntent.putExtra("com.ixvano.tec.MESSAGE_ID_RECEIVED", richPushID);
            }

            // Sets up stack builder and adds the parent stack of MainActivity
            TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
            stackBuilder.addParentStack(MainActivity.class);

            // Adds intent to stack builder
            stackBuilder.addNextIntent(contentIntent);

            // Gets a PendingIntent containing the entire back stack
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


            // Send Notification
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(message).setNumber(richPushID.equals("0")?0:numMessages).setAutoCancel(true);

            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
		}
	}


}
