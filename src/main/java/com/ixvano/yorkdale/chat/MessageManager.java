/*
 * Keeps chat messages in three separate stores, one per inquiry type (CustomerService, Security,
 * Parking), each a map from message id to a field map plus a list of ids that gives display order.
 * getInstance builds the single instance once, loading all stores from SharedPreferences, and
 * replaces the static Activity on every call. parseJSON and parseSingleJSON turn server JSON into
 * createMsg calls, which decide whether a message is stored; each stored message rewrites its
 * whole store to preferences as Gson JSON. Accessors look up fields by inquiry type and id, and
 * sortMsgsByCreatedTime orders the id lists by created time.
 */
package com.ixvano.yorkdale.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.mfmall.utility.Utility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {

	/** Standard Singleton **/
	private static MessageManager messageManager = null;
	
	/**
	 * Replaced by every getInstance call; the latest Activity supplies SharedPreferences for
	 * loading and saving and the stored chat user name.
	 */
	private static Activity mActivity;
	
	/**
	 * Inquiry-type values that select a store; any other string selects the Parking store.
	 */
	public final String INQUIRY_TYPE_CS = "CustomerService";
	public final String INQUIRY_TYPE_SECURITY = "Security";
	public final String INQUIRY_TYPE_LF = "Parking";
	
	private final String KEY_MSG_ID = "id";
	private final String KEY_USER_NAME = "user_name";
	private final String KEY_MSG = "msg_body";
	private final String KEY_MSG_TYPE = "inquiry_type";
	private final String KEY_CREATED_AT = "created_at";
	private final String KEY_UPDATED_AT = "updated_at";
	private final String KEY_CHANNEL = "channel";
	private final String KEY_CONVERSATION_ID = "conversation_id";
	private final String KEY_STATUS = "status";
	/**
	 * Local-only field, set by createMsg and never read from JSON; it is saved with the message.
	 */
	private final String KEY_IS_MY_MSG = "is this my msg";
	
	private final String CHAT_OPEN_INDICATOR = "open";

	/**
	 * Shared by convertDate and the comparator; it needs milliseconds and a numeric zone offset,
	 * so timestamps in another shape give "" from convertDate and sort as equal.
	 */
	SimpleDateFormat mInputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	/**
	 * Set by parseSingleJSON before each createMsg call; history type makes createMsg store a
	 * message whatever its status.
	 */
	int mHttpAsynTaskType = HttpAsyncTask.TYPE_CONNECTION;
	
	/**
	 * Per-type store of message id to field map. After a reload through Gson, numeric fields
	 * inside a field map come back as Double rather than Integer.
	 */
	public HashMap<Integer, HashMap<String, Object>> mMessagesCS;
	public HashMap<Integer, HashMap<String, Object>> mMessagesSecurity;
	public HashMap<Integer, HashMap<String, Object>> mMessagesLF;
	/**
	 * Per-type display order of ids; each id here is expected to be a key in the matching map.
	 */
	public ArrayList<Integer> mMessageIDListCS;
	public ArrayList<Integer> mMessageIDListSecurity;
	public ArrayList<Integer> mMessageIDListLF;
	
	private Gson mGson;
	
	private MessageManager(){
		if(mMessagesCS == null)
			mMessagesCS = new HashMap<Integer, HashMap<String,Object>>();
		if(mMessagesSecurity == null)
			mMessagesSecurity = new HashMap<Integer, HashMap<String,Object>>();
		if(mMessagesLF == null)
			mMessagesLF = new HashMap<Integer, HashMap<String,Object>>();
		
		if(mMessageIDListCS == null)
			mMessageIDListCS = new ArrayList<Integer>();
		if(mMessageIDListSecurity == null)
			mMessageIDListSecurity = new ArrayList<Integer>();
		if(mMessageIDListLF == null)
			mMessageIDListLF = new ArrayList<Integer>();
		
		mGson = new Gson();
		
		loadMessages();
		loadMessagesIDList();
	}

    /**
     * Only the first call builds the instance, so that Activity's preferences fill the stores;
     * later calls only swap the Activity.
     */
    public static synchronized MessageManager getInstance(Activity act) {
    	mActivity = act;
        if (messageManager == null) {
        	messageManager = new MessageManager();
        }
        return messageManager;
    }
    
    /**
     * Precondition for these getters: id must be a key in the store for inquiryType, or the lookup
     * throws NullPointerException.
     */
    public boolean isMyMsg(String inquiryType, int id){
    	return (Boolean) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(id)).get(KEY_IS_MY_MSG);
    }
    
    public String getUserName(String inquiryType, int id){
    	return (String) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(id)).get(KEY_USER_NAME);
    }
    
    public String getMessage(String inquiryType, int id){
    	return (String) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(id)).get(KEY_MSG);
    }
    
    public String getChannel(String inquiryType, int id){
    	return (String) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(id)).get(KEY_CHANNEL);
    }
    
    /**
     * Reads conversation_id of the last id in the list, the newest message after
     * sortMsgsByCreatedTime. Freshly created entries hold an Integer and reloaded ones a Double,
     * which is rounded: 41.0 + 0.5 = 41.5, cast to 41. An empty list or missing entry yields 0.
     */
    public int getConversationID(String inquiryType){
    	int i;
		try{
			ArrayList<Integer> msgList = getMessagesIDListForThisInquiryType(inquiryType);
			int lastID = msgList.get(msgList.size()-1);
			if(((HashMap) getMessagesForThisInquiryType(inquiryType).get(lastID)).get(KEY_CONVERSATION_ID) instanceof Double){
				Double c = (Double) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(lastID)).get(KEY_CONVERSATION_ID);
				i = (int) (c + 0.5);
			}else{
				i = (Integer) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(lastID)).get(KEY_CONVERSATION_ID);
			}
		}catch (Exception e){
            e.printStackTrace();
            i = 0;
        }
		return i;
    }
    
    public String getCreatedTime(String inquiryType, int id){
    	String time = (String) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(id)).get(KEY_CREATED_AT);
    	return convertDate(time);
    }
    
    public String getUpdatedTime(String inquiryType, int id){
    	String time = (String) ((HashMap) getMessagesForThisInquiryType(inquiryType).get(id)).get(KEY_UPDATED_AT);
    	return convertDate(time);
    }
    
    /**
     * The input must include milliseconds and a numeric offset such as +0000; other input gives
     * "". The output pattern does not pad minutes, so 2:07 PM prints as "2:7 PM".
     */
    public String convertDate(String inputDate){
    	Date date = null;
        try {
            date = mInputDateFormat.parse(inputDate);
        }
        catch (ParseException e) {
        }
        catch (Exception e){
        	
        }
        // Try to output the date a nice (compact) way
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("MMMM dd, h:m a");
        return date == null ? "" : outputDateFormat.format(date);
    }
    
    /**
     * Both selectors return raw types, so callers cast the elements they read.
     */
    public ArrayList getMessagesIDListForThisInquiryType(String inquiryType){
		return inquiryType.equals(INQUIRY_TYPE_CS)? mMessageIDListCS:inquiryType.equals(INQUIRY_TYPE_SECURITY)?mMessageIDListSecurity:mMessageIDListLF;
	}
	
	public HashMap getMessagesForThisInquiryType(String inquiryType){
		return inquiryType.equals(INQUIRY_TYPE_CS)?mMessagesCS:inquiryType.equals(INQUIRY_TYPE_SECURITY)?mMessagesSecurity:mMessagesLF;
	}
	
	/**
	 * These keys must match the literal keys read in loadMessages and loadMessagesIDList, or saved
	 * chats are not found after a restart.
	 */
	public String getIDListKey(String inquiryType){
		return inquiryType.equals(INQUIRY_TYPE_CS)?"chat_cs_ID":inquiryType.equals(INQUIRY_TYPE_SECURITY)?"chat_security_ID":"chat_parking_ID";
	}
	
	public String getHMKey(String inquiryType){
		return inquiryType.equals(INQUIRY_TYPE_CS)?"chat_cs":inquiryType.equals(INQUIRY_TYPE_SECURITY)?"chat_security":"chat_parking";
	}
    
    /**
     * A message counts as mine when its username equals the "chat user name" preference. During
     * history loads every message is stored; otherwise only status exactly "open" is stored, so
     * "Open" or "closed" is dropped. msgType selects the store.
     */
    public void createMsg(String msgType, String msg, int msgID, String username, String createdTime, String updatedTime, String channel, int conversationID, String status){
    	HashMap<String, Object> msgDetail = new HashMap<String, Object>();
    	msgDetail.put(KEY_MSG_TYPE, msgType);
    	msgDetail.put(KEY_MSG, msg);
    	msgDetail.put(KEY_MSG_ID, msgID);
    	msgDetail.put(KEY_USER_NAME, username);
    	msgDetail.put(KEY_CREATED_AT, createdTime);
    	msgDetail.put(KEY_UPDATED_AT, updatedTime);
    	msgDetail.put(KEY_CHANNEL, channel);
    	msgDetail.put(KEY_CONVERSATION_ID, conversationID);
    	msgDetail.put(KEY_IS_MY_MSG, Utility.loadFromSharedPreferences(mActivity, "chat user name", "").equals(username));
    	msgDetail.put(KEY_STATUS, status);
    	
    	if(mHttpAsynTaskType == HttpAsyncTask.TYPE_GET_MSG_HISTORY){
	    	putInCorrespondingMessageHmAndIDList(msgType, msgDetail, msgID);
    	}else if(status.equals(CHAT_OPEN_INDICATOR)){
    		putInCorrespondingMessageHmAndIDList(msgType, msgDetail, msgID);
    	}
    }
	
	/**
	 * Each array element is turned back into a string and parsed again by parseSingleJSON, so
	 * every message goes through the same storage rules; input that is not a JSON array is logged
	 * and nothing is stored.
	 */
	public void parseJSON(String JSONstring, int httpAsynTaskType){
		try {
			// Parse the JSON string from web into a JSONArray
			JSONArray jobArray = new JSONArray(JSONstring);
			// Iterate through each object found within the JSONArray
			for (int i = 0; i < jobArray.length(); i++) {
				JSONObject job = jobArray.optJSONObject(i);
				parseSingleJSON(job.toString(), httpAsynTaskType);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in LandMarkManager: "+e);
			e.printStackTrace();
		}
	}
	
	public void parseSingleJSON(String JSONstring, int httpAsynTaskType){
		try {
			// Parse the JSON string from web into a JSONObject
			JSONObject job = new JSONObject(JSONstring);
			// The task type is set first, so createMsg judges this message by it. Missing fields
			// get defaults: id 0 and an empty inquiry type. Status defaults to "open", so
			// messages without a status are kept.
			mHttpAsynTaskType = httpAsynTaskType;
			createMsg(job.optString(KEY_MSG_TYPE, ""), job.optString(KEY_MSG, ""), job.optInt(KEY_MSG_ID, 0), 
					job.optString(KEY_USER_NAME, ""), job.optString(KEY_CREATED_AT), job.optString(KEY_UPDATED_AT), 
					job.optString(KEY_CHANNEL), job.optInt(KEY_CONVERSATION_ID, 0), job.optString(KEY_STATUS, CHAT_OPEN_INDICATOR));
		} catch (JSONException e) {
			Log.e("error", "parse error in LandMarkManager: "+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts the id list in place, oldest created time first; any exception is printed rather than
	 * thrown.
	 */
	public void sortMsgsByCreatedTime(String msgType){
		try{
			Collections.sort(getMessagesIDListForThisInquiryType(msgType), new startDateComparator(getMessagesForThisInquiryType(msgType)));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void sortMsgsByCreatedTime(){
		sortMsgsByCreatedTime(INQUIRY_TYPE_CS);
		sortMsgsByCreatedTime(INQUIRY_TYPE_SECURITY);
		sortMsgsByCreatedTime(INQUIRY_TYPE_LF);
	}
	
	/**
	 * Putting an existing id replaces its fields and keeps its list position; a new id goes to the
	 * end until the next sort. The whole store for that type is then written out, so each message
	 * costs a full rewrite.
	 */
	private void putInCorrespondingMessageHmAndIDList(String inquiryType, HashMap msgDetail, int msgID){
		getMessagesForThisInquiryType(inquiryType).put(msgID, msgDetail);
		if(!getMessagesIDListForThisInquiryType(inquiryType).contains(msgID))
			getMessagesIDListForThisInquiryType(inquiryType).add(msgID);
		
		saveChatInPreference(getMessagesForThisInquiryType(inquiryType), getHMKey(inquiryType), getMessagesIDListForThisInquiryType(inquiryType), getIDListKey(inquiryType));
	}
	
	/**
	 * Map and list go into the "PreferenceManager" file in one commit, which writes synchronously
	 * on the calling thread.
	 */
	private void saveChatInPreference(HashMap hm, String HMKey, ArrayList msgList, String IDListkey){

        // We need an Editor object to make preference changes.
        SharedPreferences prefs = mActivity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
            
        String messagesHM = mGson.toJson(hm);
        prefsEditor.putString(HMKey, messagesHM);
        
        String messageIDlist = mGson.toJson(msgList);
        prefsEditor.putString(IDListkey, messageIDlist);
        
        prefsEditor.commit();
    }
	
	/**
	 * A missing or empty preference keeps the empty map made in the constructor; the TypeToken
	 * restores Integer map keys.
	 */
	private void loadMessages(){
		//load CS
        String CHAT_MESSAGES = mActivity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getString("chat_cs", "");
        Type listType = new TypeToken< HashMap<Integer, HashMap<String, Object>>>(){}.getType();
        
        if(!CHAT_MESSAGES.equals("")){
        	mMessagesCS = mGson.fromJson(CHAT_MESSAGES, listType);
        }
        
        //load Security
        String CHAT_MESSAGES_SECURITY = mActivity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getString("chat_security", "");
        listType = new TypeToken< HashMap<Integer, HashMap<String, Object>>>(){}.getType();
        
        if(!CHAT_MESSAGES_SECURITY.equals("")){
        	mMessagesSecurity = mGson.fromJson(CHAT_MESSAGES_SECURITY, listType);
        }
        
        //load Parking
        String CHAT_MESSAGES_LF = mActivity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getString("chat_parking", "");
        listType = new TypeToken< HashMap<Integer, HashMap<String, Object>>>(){}.getType();
        
        if(!CHAT_MESSAGES_LF.equals("")){
        	mMessagesLF = mGson.fromJson(CHAT_MESSAGES_LF, listType);
        }
	}
	
	/**
	 * Same rule as loadMessages, applied to the three id lists under the keys getIDListKey
	 * produces.
	 */
	private void loadMessagesIDList(){
		//load CS
		String CHAT_ID_LIST_CS = mActivity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getString("chat_cs_ID", "");
		java.lang.reflect.Type listType = new TypeToken< ArrayList<Integer> >(){}.getType();
		if(!CHAT_ID_LIST_CS.equals("")){
			mMessageIDListCS = mGson.fromJson(CHAT_ID_LIST_CS, listType);
		}
		
		//load Security
		String CHAT_ID_LIST_SECURITY = mActivity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getString("chat_security_ID", "");
		listType = new TypeToken< ArrayList<Integer> >(){}.getType();
		if(!CHAT_ID_LIST_SECURITY.equals("")){
			mMessageIDListSecurity = mGson.fromJson(CHAT_ID_LIST_SECURITY, listType);
		}
		
		//load Parking
		String CHAT_ID_LIST_LF = mActivity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).getString("chat_parking_ID", "");
		listType = new TypeToken< ArrayList<Integer> >(){}.getType();
		if(!CHAT_ID_LIST_LF.equals("")){
			mMessageIDListLF = mGson.fromJson(CHAT_ID_LIST_LF, listType);
		}	
	}
	
	/**
	 * Orders ids by the created_at of their map entries, ascending; a missing entry or unparseable
	 * time makes the pair compare as equal.
	 */
	public class startDateComparator implements Comparator<Integer>{
		HashMap hmToSort;
		ArrayList alToSort;
		
		public startDateComparator(HashMap hm){
			this.hmToSort = hm;
		}
		
		/**
		 * If o1 was created before o2, compareTo gives a negative number and o1 sorts first; equal
		 * times give 0 and keep their relative order.
		 */
		public int compare(Integer o1, Integer o2) {
			int i = 0;
			try{
				String o1timeStr = (String) ((HashMap) hmToSort.get(o1)).get(KEY_CREATED_AT);
				Long o1time = mInputDateFormat.parse(o1timeStr).getTime();
				String o2timeStr = (String) ((HashMap) hmToSort.get(o2)).get(KEY_CREATED_AT);
				Long o2time = mInputDateFormat.parse(o2timeStr).getTime();
				i = o1time.compareTo(o2time);
			}catch (Exception e){
				
			}	
			return i;
		}
	}

}
