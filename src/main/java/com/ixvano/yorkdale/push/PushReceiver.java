/*
 * Turns an opened push notification into a launch of MainActivity that carries the notification's
 * identifiers as intent extras. Broadcasts with any action other than the notification-opened one
 * are ignored. A rich push message forwards only its message id. Any other push has its payload
 * copied into a map, with the fixed transport keys removed. Each value is then checked with
 * isInteger, which decides whether it is forwarded as a parsed int or, for one key, as a string.
 */
package com.ixvano.yorkdale.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.MainActivity;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushReceiver extends BroadcastReceiver {
    
    public static final String EXTRA_MESSAGE_ID_KEY = "_uamid";
    public static final String ACTIVITY_NAME_KEY = "activity";
    
    private static final long WIDGET_REFRESH_DELAY_MS = 5000;
    
    AppDelegate mSOAppDelegate;

    /**
     * A helper method to extract the push extras from the intent.
     * 
     * @param intent The intent with the push data.
     * @return A Map containing all the push extras.
     */
    private Map<String, String> getNotificationExtras(Intent intent) {
        // Reads every extra through getStringExtra, so each map value is the extra read as a
        // String.
        Map<String, String> extrasMap = new HashMap<String, String>();
        Set<String> keys = intent.getExtras().keySet();
        for (String key : keys) {
            List<String> PUSH_EXTRA_KEYS = Arrays.asList(
                "collapse_key",
                "from",
                "com.urbanairship.push.CANONICAL_PUSH_ID",
                "com.urbanairship.push.ALERT"
            );
            // Drops the collapse key, sender, canonical id and alert text, so only payload keys
            // reach onReceive's mapping loop.
            if(!PUSH_EXTRA_KEYS.contains(key))
                extrasMap.put(key, intent.getStringExtra(key));
        }
        return extrasMap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Only the opened action is handled, so a push that is received but never tapped launches
        // nothing.
        if ("com.urbanairship.push.NOTIFICATION_OPENED".equals(intent.getAction())) {
            
            if (RichPushManager.isRichPushMessage(intent.getExtras())) {
                // Get the message id from a rich push message id.
                // This is used to show a RichPush message with an alert.
                String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID_KEY);
                Logger.debug("Notified of a notification opened with id " + messageId);
                
                // Launch the main activity with the message id
                Intent launch = new Intent(Intent.ACTION_MAIN);
                launch.setClass(UAirship.shared().getApplicationContext(), MainActivity.class);
                launch.putExtra("com.ixvano.tec.MESSAGE_ID_RECEIVED", messageId);
                // The activity is started from the application context, which is not an Activity,
                // so NEW_TASK is needed for startActivity to work there. CLEAR_TOP returns to an
                // existing MainActivity and closes the screens stacked above it.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UAirship.shared().getApplicationContext().startActivity(launch);
                
            } else {
                String alert;
                Map<String, String> extras;
                int notificationID;
                
                // Falls back to 0 when the notification id extra is missing; the value is only
                // logged.
                notificationID = intent.getIntExtra("com.urbanairship.push.NOTIFICATION_ID", 0);
                alert = intent.getStringExtra("com.urbanairship.push.ALERT");
                extras = getNotificationExtras(intent);

                Logger.info("Received push notification. Alert: " + alert + ". Payload: "
                        + extras.toString() + ". NotificationID=" + notificationID);

                Logger.info("Got Extras: " + extras);
                Logger.info("Got Alert: " + alert);

                // Launch the main activity with the ids found in the payload
                Intent launch = new Intent(Intent.ACTION_MAIN);
                launch.setClass(UAirship.shared().getApplicationContext(), MainActivity.class);
                
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    // Integer-looking values are routed by key: promo_id, store_id, event_id and
                    // id. For example, {promo_id:"42", store_id:"-3"} yields PROMO_ID_RECEIVED=42
                    // and STORE_ID_RECEIVED=-3.
                    if (isInteger(extras.get(key))) {
                        String id = extras.get(key);
                        int idNum = 0;
                        
                        try {
                            idNum = Integer.parseInt(id);
                        } catch (NumberFormatException e) {
                            // Values outside the int range stay 0
                        }
                        
                        if (key.equals("promo_id")) {
                            launch.putExtra("com.ixvano.tec.PROMO_ID_RECEIVED", idNum);
                        } else if (key.equals("store_id")) { 
                            launch.putExtra("com.ixvano.tec.STORE_ID_RECEIVED", idNum);
                        } else if (key.equals("event_id")) { 
                            launch.putExtra("com.ixvano.tec.EVENT_ID_RECEIVED", idNum);
                        } else if (key.equals("id")) { 
                            launch.putExtra("com.ixvano.tec.CHAT_ID_RECEIVED", idNum);
                        }
                    } else {    // String
                        // Of the non-integer values, only inquiry_type is forwarded. A key such as
                        // promo_id with the value "abc" is dropped.
                        if (key.equals("inquiry_type")) {
                            launch.putExtra("com.ixvano.tec.INQUIRY_TYPE_RECEIVED", extras.get(key).toString());
                        } 
                    }
                }
                
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UAirship.shared().getApplicationContext().startActivity(launch);
            }
        }
    }

    
    
    /**
     * Accepts an optional leading minus followed by decimal digits only. "-12" passes, while null,
     * "", "-", "+5", "1.0" and " 7" fail. There is no length limit, so "99999999999" passes here
     * but fails parseInt in onReceive.
     */
    public static boolean isInteger(String str) {

        if (str != null) {
            int length = str.length();
            if (length == 0) {
                return false;
            }
            int i = 0;
            // A lone "-" is rejected here; otherwise the digit loop would run zero times and
            // return true.
            if (str.charAt(0) == '-') {
                if (length == 1) {
                    return false;
                }
                i = 1;
            }

            for (; i < length; i++) {
                char c = str.charAt(i);

                if (c >= '0' && c <= '9') {
                    continue;
                }
                return false;
            }
            return true;
        }
        return false;
    }

}
