/*
 * Turns push-notification JSON payloads into string-keyed maps and keeps a list of them as one
 * Gson JSON string in the "PreferenceManager" SharedPreferences under KEY_PUSH_MESSAGE_LIST.
 * addMessage is the entry point: it reloads the stored list, builds the new map with getMessageHM,
 * keeps any retailer "extra" payload in mRetailerMessage, and appends and saves only rich pushes
 * that carry no store, promo or event id. The lookup and mark methods reload the list from
 * preferences on each call, so the stored list, not mMessageAL, is what they read. mContext must
 * be set through getInstance before anything that reads or writes storage.
 */
package com.ixvano.mallmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance carries mContext, the last loaded list and the last retailer message between
 * callers.
 */
public class MessageManager extends MFMallSuperClass {
	private final static String TAG = "MessageManager";
	
	public Context mContext;
	public HashMap<String, HashMap<String, Object>> mMessages;
	/**
	 * Overwritten by addMessage with a fresh copy of the stored list before the new message is
	 * appended.
	 */
	public ArrayList<HashMap<String, Object>> mMessageAL;
	public ArrayList<Integer> mPOIIDList;
	/**
	 * Replaced by each push whose "extra" object has a non-zero retailer_id, and kept until the
	 * next such push.
	 */
	public HashMap<String,Object> mRetailerMessage;
	
	private static MessageManager messageManager = new MessageManager();
    /**
     * Rebinds mContext on every call, so the context from the most recent caller is the one used
     * for preference reads and writes.
     */
    public static synchronized MessageManager getInstance(Context context)
    {
        if (messageManager == null)
        	messageManager = new MessageManager();
        messageManager.mContext = context;
        
        return messageManager;
    }
    
    /**
     * The whole message list is stored as a single JSON array string under this one key.
     */
    public static String KEY_PUSH_MESSAGE_LIST = "key_push_messagelist";
    
    public String KEY_ALERT = "alert";
    public String KEY_TITLE = "title";
    public String KEY_RICHPUSH_ID = "richpush_id";
    public String KEY_STORE_ID = "store_id";
    public String KEY_PROMO_ID = "promo_id";
    public String KEY_EVENT_ID = "event_id";
    public String KEY_RICH_PUSH_URL = "url";
    public String KEY_CREATED_AT = "created_at";
    public String KEY_RICH_DESCRIPTION = "rich_description";
    /**
     * Holds epoch milliseconds as a double, the numeric type Gson also gives back when the list is
     * reloaded.
     */
    public String KEY_CREATED_AT_IN_LONG = "created_at_in_long";
    public String KEY_READ_STATUS = "read_status";
    
    public String KEY_STORE_NAME = "store_name";
    public String KEY_PROMO_TITLE = "promo_title";
    public String KEY_PROMO_DESCRIPTION = "promo_description";
    public String KEY_START_DATE = "start_date";
    public String KEY_END_DATE = "end_date";
    public String KEY_START_DATE_IN_LONG = "start_date_in_long";
    public String KEY_END_DATE_IN_LONG = "end_date_in_long";
    public String KEY_IMAGE_URL = "promo_image_url";
	public String KEY_RETAILER_ID = "retailer_id";
    
    /**
     * Date-only pattern with no time zone set, so a parsed day maps to its local midnight in the
     * device's default zone.
     */
    private SimpleDateFormat promoDateTemplate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * The trailing Z is matched as literal text; created_at is read in UTC, which the Z marks.
     */
    private SimpleDateFormat blogDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    {
        blogDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
		
	/**
	 * Builds a map that holds every key with a default, so readers need no presence checks. An
	 * empty string returns an empty map, and so does malformed JSON, because the JSONObject
	 * constructor throws before any put. Ids stay strings and default to "0".
	 */
	public HashMap<String,Object> getMessageHM(String JSONstring)
	{
		HashMap<String,Object> message = new HashMap<String, Object>();
		
		if (!JSONstring.equals(""))
		{	
			try {
					JSONObject messageJSON = new JSONObject(JSONstring);
					
				    message.put(KEY_TITLE,messageJSON.optString(KEY_TITLE,""));
					message.put(KEY_ALERT,messageJSON.optString(KEY_ALERT,""));
					message.put(KEY_RICHPUSH_ID,messageJSON.optString(KEY_RICHPUSH_ID,"0"));
					message.put(KEY_STORE_ID,messageJSON.optString(KEY_STORE_ID,"0"));
					message.put(KEY_PROMO_ID,messageJSON.optString(KEY_PROMO_ID,"0"));
					message.put(KEY_EVENT_ID,messageJSON.optString(KEY_EVENT_ID,"0"));
					message.put(KEY_RICH_PUSH_URL,messageJSON.optString(KEY_RICH_PUSH_URL,""));
					message.put(KEY_CREATED_AT,messageJSON.optString(KEY_CREATED_AT,""));
					message.put(KEY_RICH_DESCRIPTION,messageJSON.optString(KEY_RICH_DESCRIPTION,""));
				    // New messages start unread; markRead and markAllMessagesAsRead change this
				    // flag later.
				    message.put(KEY_READ_STATUS,false);
				  
				    try {
						// A missing or empty created_at stores 0, and so does a value without the
						// literal T and Z, which fails to parse; the key is therefore always
						// present.
						if(!messageJSON.optString(KEY_CREATED_AT,"").equals("")){
				    		// getTime() returns a long that is widened to double here, so the
				    		// stored value is a Double, the type getMessageCreatedAt casts to.
				    		double created_time_in_long = blogDateFormatter.parse(messageJSON.optString(KEY_CREATED_AT,"")).getTime();
							message.put(KEY_CREATED_AT_IN_LONG,created_time_in_long);
				    	}else{
				    		message.put(KEY_CREATED_AT_IN_LONG,0);
				    	}
				  	} catch (ParseException e) {
						message.put(KEY_CREATED_AT_IN_LONG,0);
					}
					
				   
				    
				    
				    message.put(KEY_STORE_NAME,messageJSON.optString(KEY_STORE_NAME,""));
				    message.put(KEY_PROMO_TITLE,messageJSON.optString(KEY_PROMO_TITLE,""));
				    message.put(KEY_PROMO_DESCRIPTION,messageJSON.optString(KEY_PROMO_DESCRIPTION,""));
				    message.put(KEY_START_DATE,messageJSON.optString(KEY_START_DATE,""));
				    message.put(KEY_END_DATE,messageJSON.optString(KEY_END_DATE,""));
				    message.put(KEY_IMAGE_URL,messageJSON.optString(KEY_IMAGE_URL,""));
				    message.put(KEY_RETAILER_ID,messageJSON.optString(KEY_RETAILER_ID,""));
				    
				    try {
				    	// Start and end dates follow the created_at pattern: empty or unparsable
				    	// values store 0, and parsing uses the date-only promoDateTemplate.
				    	if(!messageJSON.optString(KEY_START_DATE,"").equals("")){
				    		double start_time_in_long = promoDateTemplate.parse(messageJSON.optString(KEY_START_DATE,"")).getTime();
				    		message.put(KEY_START_DATE_IN_LONG,start_time_in_long);
				    	}else{
				    		message.put(KEY_START_DATE_IN_LONG,0);
				    	}
		    		} catch (ParseException e) {
						message.put(KEY_START_DATE_IN_LONG,0);
					}
				
				    try {
				    	if(!messageJSON.optString(KEY_END_DATE,"").equals("")){
				    		double end_time_in_long = promoDateTemplate.parse(messageJSON.optString(KEY_END_DATE,"")).getTime();
							message.put(KEY_END_DATE_IN_LONG,end_time_in_long);
				    	}else{
				    		message.put(KEY_END_DATE_IN_LONG,0);
				    	}
		    		} catch (ParseException e) {
						message.put(KEY_END_DATE_IN_LONG,0);
					}
				    
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}
		
		return message;
	}
	
	/**
	 * Picks one id with the precedence store, promo, event. For {"store_id":"0","promo_id":"7"}
	 * the store id is 0, so the result is 7. The literal "null", which optString returns for a
	 * JSON null, is skipped and leaves that id at 0. A non-numeric id throws
	 * NumberFormatException, which is not caught here; addMessage's outer catch absorbs it.
	 */
	public int getNormalPushID(String JSONstring)
	{
		int normalID = 0;
		int storeID = 0;
		int promoID = 0;
		int eventID = 0;
		
		if (!JSONstring.equals(""))
		{	
			try {
					JSONObject messageJSON = new JSONObject(JSONstring);
					
					if(!messageJSON.optString(KEY_STORE_ID,"0").equals("null"))
						storeID = Integer.valueOf(messageJSON.optString(KEY_STORE_ID,"0"));
					
					if(!messageJSON.optString(KEY_PROMO_ID,"0").equals("null"))
						promoID = Integer.valueOf(messageJSON.optString(KEY_PROMO_ID,"0"));
					
					if(!messageJSON.optString(KEY_EVENT_ID,"0").equals("null"))
						 eventID = Integer.valueOf(messageJSON.optString(KEY_EVENT_ID,"0"));
					
					if(storeID!=0)
						normalID = storeID;
					else if(promoID!=0)
						normalID = promoID;
					else if(eventID!=0)
						normalID = eventID;
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}
		
		return normalID;
	}

	/**
	 * Returns the richpush_id text, or "0" when the input is empty or malformed or the key is
	 * missing or JSON null. The isNull check turns JSON null into "0" before the comparisons. Both
	 * branches below return the same richID, so the result is always that value.
	 */
	public String getRichPushID(String JSONstring)
	{
		String richID = "0";
		
		if (!JSONstring.equals(""))
		{	
			try {
				JSONObject messageJSON = new JSONObject(JSONstring);
				richID = messageJSON.isNull(KEY_RICHPUSH_ID) ? "0" : messageJSON.optString(KEY_RICHPUSH_ID,"0");
				
				if(!richID.equals("0"))
					return richID;
					
				if(!richID.equals("null"))
					return richID;
					
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		
		return richID;
	}
	
	/**
	 * retailer_id sits in a nested "extra" object. optString returns that object as JSON text,
	 * which is parsed again. A missing "extra" gives new JSONObject(""), which throws
	 * JSONException, and the result is 0.
	 */
	public int getRetailerPushID(String JSONstring){
		int retailerID = 0;
		
		if (!JSONstring.equals(""))
		{	
			try {
					JSONObject messageJSON = new JSONObject(JSONstring);
					
					JSONObject extraJSON = new JSONObject(messageJSON.optString("extra",""));
					retailerID = Integer.valueOf(extraJSON.optString(KEY_RETAILER_ID,"0"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}
		
		return retailerID;
	}
	
	/**
	 * Same store, promo, event precedence as getNormalPushID, but it returns the caller-supplied
	 * label for the winning id, or "" when all three are 0. The two methods must keep the same
	 * order.
	 */
	public String getNormalPushType(String JSONstring, String NORMAL_PUSH_STORE_ID_RECEIVED, String NORMAL_PUSH_PROMO_ID_RECEIVED, String NORMAL_PUSH_EVENT_ID_RECEIVED)
	{
		int storeID = 0;
		int promoID = 0;
		int eventID = 0;
		
		String normalPushString = "";
		
		if (!JSONstring.equals(""))
		{	
			try {
					JSONObject messageJSON = new JSONObject(JSONstring);
					if(!messageJSON.optString(KEY_STORE_ID,"0").equals("null"))
						storeID = Integer.valueOf(messageJSON.optString(KEY_STORE_ID,"0"));
					
					if(!messageJSON.optString(KEY_PROMO_ID,"0").equals("null"))
						promoID = Integer.valueOf(messageJSON.optString(KEY_PROMO_ID,"0"));
					
					if(!messageJSON.optString(KEY_EVENT_ID,"0").equals("null"))
						 eventID = Integer.valueOf(messageJSON.optString(KEY_EVENT_ID,"0"));
					
					
					if(storeID!=0)
						normalPushString = NORMAL_PUSH_STORE_ID_RECEIVED;
					else if(promoID!=0)
						normalPushString = NORMAL_PUSH_PROMO_ID_RECEIVED;
					else if(eventID!=0)
						normalPushString = NORMAL_PUSH_EVENT_ID_RECEIVED;
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}
		
		
		return normalPushString;
	}
		
		public void removeDuplicateMsg(ArrayList<HashMap<String, Object>> messageAL)
		{
		}
		
		/**
		 * Does nothing while mContext is null. Any exception from the helpers, including
		 * number-format errors, is caught at the bottom, and the message is then not stored.
		 */
		public void addMessage(String json)
		{
			
			try{
					if(mContext!=null){
						
						// Reloads the stored list first so the new entry is appended to the
						// persisted state rather than to whatever mMessageAL held before.
						mMessageAL = getMessageArrayListHashMap();
						HashMap<String, Object> newMessage = getMessageHM(json);
						
						if(getRetailerPushID(json)!=0){
							try {
								JSONObject messageJSON = new JSONObject(json);
								String retailer_json = messageJSON.optString("extra","");
								
								if(!retailer_json.equals(""))
									mRetailerMessage = new HashMap<String, Object>(getMessageHM(retailer_json));
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						
						// only rich pushes without a store, promo or event id are stored
						if(getNormalPushID(json)==0 && !getRichPushID(json).equals("0")){
							mMessageAL.add(newMessage);
							saveMessages(mMessageAL);
						}
					}
			}catch(Exception e){
				e.printStackTrace();
				}
			
		}

	
	/**
	 * Replaces the whole stored list with the serialized argument; commit() writes synchronously.
	 * mContext is dereferenced without a check, so it must already be set.
	 */
	public void saveMessages(ArrayList<HashMap<String, Object>> messageAL)
	{
			
			SharedPreferences prefs = mContext.getSharedPreferences(
					"PreferenceManager", mContext.MODE_PRIVATE);
			
			SharedPreferences.Editor prefsEditor = prefs.edit();
	        
			Gson gson = new Gson();
			String messageArrayListJSON = gson.toJson(messageAL);
			
			prefsEditor.putString(KEY_PUSH_MESSAGE_LIST, messageArrayListJSON);
			
			prefsEditor.commit();
	}
	

	 /**
	  * Returns a new list on each call, decoded from preferences. No context or no stored string
	  * yields an empty list, because fromJson on "" returns null, which is replaced. Gson decodes
	  * numbers in these Object-valued maps as Double, booleans as Boolean and text as String.
	  */
	 public ArrayList<HashMap<String, Object>> getMessageArrayListHashMap(){  
		 Gson gson;
		 String messageJSON;
		 ArrayList<HashMap<String, Object>> messageAL = new ArrayList<HashMap<String, Object>>();
	     if(mContext!=null)
	     {
	    	 gson = new Gson();
	    	 messageJSON = mContext.getSharedPreferences("PreferenceManager", mContext.MODE_PRIVATE).getString(KEY_PUSH_MESSAGE_LIST, "");

		     Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
		     messageAL = gson.fromJson(messageJSON, listType);
	     }
	    
	     if(messageAL==null){
	    	 messageAL = new ArrayList<HashMap<String, Object>>();
	     }
	    
	     return messageAL;
	 }

	 /**
	  * Linear scan over the stored list. Entries whose id cannot be parsed count as 0, so asking
	  * for 0 matches them.
	  */
	 public boolean doesRichPushExist(int richPushID)
	 {
		 ArrayList<HashMap<String, Object>> messageAL = getMessageArrayListHashMap();
		 for(HashMap<String, Object>message:messageAL){
			 if(getRichPushMessageID(message)==richPushID)
				 return true;
		 }
	     
	     return false;
	 }
	 
	 public String getMessageTitle(HashMap<String, Object> message){
			
			String value = "";
			
			try{
				value = (String) message.get(KEY_TITLE);
				}catch(Exception e){
					Log.e(TAG,"getString "+e);
				}
				
				return value;
			}
	 
	 /**
	  * The argument is written to every entry, so passing false marks them all unread. The updated
	  * list is saved whole and returned.
	  */
	 public ArrayList<HashMap<String, Object>> markAllMessagesAsRead(boolean markAllMessagesAsRead)
	 {
		 ArrayList<HashMap<String, Object>> messageAL = getMessageArrayListHashMap();
		 try{
		     for(HashMap<String, Object> message:messageAL){ message.put(KEY_READ_STATUS, markAllMessagesAsRead); }
		    
		     saveMessages(messageAL);
		 }catch(Exception e){
				Log.e(TAG,"getString "+e);
			}
		 return messageAL;
	 }
	 
	 /**
	  * Stops at the first entry with a matching id and saves only then. If no entry matches,
	  * nothing is written and the unchanged list is returned.
	  */
	 public ArrayList<HashMap<String, Object>> markRead(int richPushID, boolean markRead)
	 {
		 ArrayList<HashMap<String, Object>> messageAL = getMessageArrayListHashMap();
		 for(HashMap<String, Object> message:messageAL){
			 if(getRichPushMessageID(message)==richPushID){
				 message.put(KEY_READ_STATUS, markRead);
				 saveMessages(messageAL);
				 break;
			 }
			 
			
		 }
	    
	    return messageAL;
	 }

	/**
	 * A missing key gives null, whose unboxing throws; the catch leaves the result false.
	 */
	public boolean getMessageReadStatus(HashMap<String, Object> message){
		
		boolean value = false;
		
		try{
			value = (Boolean) message.get(KEY_READ_STATUS);
			}catch(Exception e){
				Log.e(TAG,"getString "+e);
			}
			
			return value;
		}
	
	public String getMessageAlert(HashMap<String, Object> message){
		
		String value = "";
		
		try{
			value = (String) message.get(KEY_ALERT);
			}catch(Exception e){
				Log.e(TAG,"getString "+e);
			}	
			return value;
		}
	
	/**
	 * Formats the stored epoch milliseconds with an Android DateFormat template string, truncating
	 * the double to long. A map straight from getMessageHM may hold an Integer 0, which fails the
	 * Double cast. Both that case and a missing key leave 0, which formats as the epoch start.
	 */
	public String getMessageCreatedAt(HashMap<String, Object> message, String timeTemplate)
	{
		double startDate = 0;
		String createdTimeInFormat = "";
		
		try{
			startDate = (Double)message.get(KEY_CREATED_AT_IN_LONG);
		}catch(Exception e){
			Log.e(TAG,"getMessageCreatedAt "+e);
		}
		
		DateFormat df = new DateFormat();
		createdTimeInFormat  = df.format(timeTemplate,(long)startDate).toString(); 
		
		return createdTimeInFormat;
	}
	
	/**
	 * Goes through toString() so it accepts either a String or a Number. Ids are stored as strings
	 * such as "12", which parse to 12. A missing key or non-integer text logs the error and
	 * returns 0.
	 */
	public int getRichPushMessageID(HashMap<String, Object> message){
		
		int ID = 0;
		
		try{
			ID = Integer.valueOf(message.get(KEY_RICHPUSH_ID).toString());
			}catch(Exception e){
				Log.e(TAG,"getMessageID "+e);
			}
		
		return ID;

	}
	
		public String getMessageRichDescription(HashMap<String, Object> message){
		
			String value = "";
		
			try{
				value = (String) message.get(KEY_RICH_DESCRIPTION);
				}catch(Exception e){
					Log.e(TAG,"getString "+e);
				}
				
				return value;
			}
		
		/**
		 * Looks the id up in the stored list and returns "" when no entry matches.
		 */
		public String getMessageRichDescription(int richPushID){
			
			String value = "";
		
			try{
				 ArrayList<HashMap<String, Object>> messageAL = getMessageArrayListHashMap();
				 for(HashMap<String, Object> message:messageAL){
					 if(getRichPushMessageID(message)==richPushID){
						 value = getMessageRichDescription(message);
						 break;
					 }
				 }
			}catch(Exception e){
					Log.e(TAG,"getString "+e);
			}
				
			return value;
	}

	
	/**
	 * A non-static inner class: it needs an enclosing MessageManager and uses that instance's key
	 * names, getters and date formatter.
	 */
	public class Pushmessage {
		public String title, alert, url, rich_description, created_at, store_name, promo_title, promo_description, start_date, end_date, promo_image_url, retailer_id;
		public int richpush_id, store_id, promo_id, event_id;
		public double created_at_in_long;
		public long start_date_in_long, end_date_in_long;
		public boolean read_status;
		
		public Pushmessage(HashMap<String, Object> pushMessage)
		{
			title = getMessageTitle(pushMessage);
			alert = getMessageAlert(pushMessage);
			richpush_id = getRichPushMessageID(pushMessage);
			// These three ids are parsed without a catch, so a map lacking any of them makes the
			// constructor throw.
			store_id = Integer.valueOf(pushMessage.get(KEY_STORE_ID).toString());
			promo_id = Integer.valueOf(pushMessage.get(KEY_PROMO_ID).toString());
			event_id = Integer.valueOf(pushMessage.get(KEY_EVENT_ID).toString());
			url = (String) pushMessage.get(KEY_RICH_PUSH_URL);
			rich_description = (String) pushMessage.get(KEY_RICH_DESCRIPTION);
			created_at = (String) pushMessage.get(KEY_CREATED_AT);
			store_name = (String) pushMessage.get(KEY_STORE_NAME);
			promo_title = (String) pushMessage.get(KEY_PROMO_TITLE);
			promo_description = (String) pushMessage.get(KEY_PROMO_DESCRIPTION);
			start_date = (String) pushMessage.get(KEY_START_DATE);
			end_date = (String) pushMessage.get(KEY_END_DATE);
			promo_image_url = (String) pushMessage.get(KEY_IMAGE_URL);
			retailer_id = (String) pushMessage.get(KEY_RETAILER_ID);
			try {
				// An empty or unparsable date leaves the field 0. read_status is set to false
				// below whatever the map holds.
				start_date_in_long = promoDateTemplate.parse(start_date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			try {
				end_date_in_long = promoDateTemplate.parse(end_date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			read_status = false;
		}
		
		
	}

}
