/*
 * Runs one chat HTTP request in the background and routes the response on the UI thread.
 * doInBackground may open a progress dialog, then sends a GET when mType is
 * TYPE_GET_CHAT_AVAILABILITY and a form-encoded POST otherwise, returning the body as one string.
 * onPostExecute hands that string to the MessageManager singleton to parse by type, re-sorts every
 * stored message list, closes the dialog and notifies the chat fragment held by AppDelegate. The
 * GET constructor sets no POST request or form pairs, so it fits only the availability type.
 */
package com.ixvano.yorkdale.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.fragment.ChatRoomFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyncTask extends AsyncTask<String, Integer, String> {
	

	AppDelegate mAppDelegate;
	private Activity mActivity;
	
	ChatRoomFragment mCrf;
	
	private ProgressDialog mDialog;
	
	public String data = null;
	/**
	 * Request kinds; mType picks both the HTTP method in doInBackground and how onPostExecute
	 * parses and reports the result.
	 */
	public final static int TYPE_CONNECTION = 0;
	public final static int TYPE_SEND = 1;
	public final static int TYPE_GET_MSG = 2;
	public final static int TYPE_GET_MSG_HISTORY = 3;
	public final static int TYPE_GET_CHAT_AVAILABILITY = 4;
	public int mType = TYPE_CONNECTION;
	private String mDialogMsg;
	
	HttpPost mHttppostAuth;
	HttpGet mHttpget;
	List<NameValuePair> mNameValuePairs;
	/**
	 * Holds the response body; it stays null when the request throws, and that null is what
	 * onPostExecute receives.
	 */
	private String postResponse;
	
	/*
	 * For POST
	 */
	public HttpAsyncTask(AppDelegate appDelegate, Activity act, HttpPost httppost, List<NameValuePair> pair, int type, String dialogMsg) {
		this.mAppDelegate = appDelegate;
		this.mActivity = act;
		this.mType = type;
		this.mHttppostAuth = httppost;
		this.mNameValuePairs = pair;
		this.mDialogMsg = dialogMsg;
	}
	
	/*
	 * For GET
	 */
	public HttpAsyncTask(AppDelegate appDelegate, Activity act, HttpGet httpget, int type, String dialogMsg) {
		this.mAppDelegate = appDelegate;
		this.mActivity = act;
		this.mType = type;
		this.mHttpget = httpget;
		this.mDialogMsg = dialogMsg;
	}
	
	/**
	 * The dialog is built through runOnUiThread because this is called from doInBackground on a
	 * worker thread; with no Activity or an empty message no dialog is shown.
	 */
	public void createDialog() {
		if(mActivity!=null && !mDialogMsg.equals("")) {
			mActivity.runOnUiThread(new Runnable() {
				 public void run() {
					 	mDialog = new ProgressDialog(mActivity);
						mDialog.setMessage(mDialogMsg);
						mDialog.setCancelable(true);
						if(!mDialog.isShowing())
							mDialog.show();
				}
			});
		}
	}
	@Override
	protected String doInBackground(String... params) {
		createDialog();
		return (mType == TYPE_GET_CHAT_AVAILABILITY) ? downloadGETStrings() : downloadPOSTStrings();
	}

	private String downloadPOSTStrings() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		try {
			mHttppostAuth.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
			
			HttpResponse response = httpclient.execute(mHttppostAuth);
			
			postResponse = inputStreamToString(response.getEntity().getContent()).toString();
			
		} catch (IOException e) {
			Log.e("error", "error in downloadPOSTStrings: "+e);
			e.printStackTrace();
		} 
			
		return postResponse;
	}
	
	private String downloadGETStrings() {
		try {
			DefaultHttpClient httpclientGet = new DefaultHttpClient();
		    HttpResponse responseGet = httpclientGet.execute(mHttpget);
		    
		    postResponse = inputStreamToString(responseGet.getEntity().getContent()).toString();
		} catch (IOException e) {
			Log.e("error", "downloadGETStrings(): "+e);
			e.printStackTrace();
		}
		return postResponse;
	}
	
	
	/**
	 * Lines are joined without separators, so a body with lines "{" and "}" becomes "{}"; a read
	 * error midway returns what was read so far.
	 */
	public StringBuilder inputStreamToString(InputStream is) {
	    String line = "";
	    StringBuilder total = new StringBuilder();
	    
	    // Wrap a BufferedReader around the InputStream
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

	    // Read response until the end
	    try {
			while ((line = rd.readLine()) != null) { 
			    total.append(line); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    // Return full string
	    return total;
	}

	/**
	 * Case-insensitive substring test: "Status: SUCCESS" and "success" both give true, and null
	 * gives false.
	 */
	public boolean checkForSuccessOrFail(String argument) {
		// A request that failed has no response, which counts as a failure.
		if (argument == null) {
			return false;
		}
		argument = argument.toLowerCase();
	    if (argument.contains("success")) {
	        return true;
	    } else {
	        return false;
	    }
	}

	@Override
	protected void onPostExecute(String result) {
		
		// SEND and GET_MSG responses hold one message object and history holds an array;
		// TYPE_CONNECTION results are not parsed into messages.
		if(mType == TYPE_SEND){
			MessageManager.getInstance(mActivity).parseSingleJSON(result, mType);
		}else if(mType == TYPE_GET_MSG){
			MessageManager.getInstance(mActivity).parseSingleJSON(result, mType);
		}else if(mType == TYPE_GET_MSG_HISTORY){
			MessageManager.getInstance(mActivity).parseJSON(result, mType);
		}else if(mType == TYPE_GET_CHAT_AVAILABILITY){
			try {
				// Parse the JSON string from web into a JSONObject
				JSONObject job = new JSONObject(result);
				// optBoolean gives false when "status" is missing or cannot be read as a boolean;
				// unparseable JSON also clears the flag, while any other exception leaves it
				// unchanged.
				mAppDelegate.mIsChatAvailable = job.optBoolean("status");
			} catch (JSONException e) {
				Log.e("error", "parse error in LandMarkManager: "+e);
				e.printStackTrace();
				mAppDelegate.mIsChatAvailable = false;
			}catch (Exception e){
			
			}
		}
		
		// Runs after every response type, so all three id lists are ordered by created time before
		// any fragment reads them.
		MessageManager.getInstance(mActivity).sortMsgsByCreatedTime();
		
		// Any exception below, such as from a fragment that is not set, is printed and not
		// rethrown.
		try {
			if(mDialog!= null){
				mDialog.cancel();
			}
			
			switch (mType) {
			case TYPE_CONNECTION:
				// Connection success is judged only by the word "success" in the body, and the
				// same verdict is stored globally and sent to the welcome fragment.
				mAppDelegate.mIsChatAvailable = checkForSuccessOrFail(result);
				mAppDelegate.mChatWelcomeFragment.asyncComplete(result, checkForSuccessOrFail(result), mType);
				break;
			
			case TYPE_SEND:
				mAppDelegate.mChatRoomFragment.asyncComplete(result, true, mType);
				break;
				
			case TYPE_GET_MSG:
				mAppDelegate.mChatRoomFragment.asyncComplete(result, true, mType);
				break;
				
			case TYPE_GET_MSG_HISTORY:
				mAppDelegate.mChatWelcomeFragment.asyncComplete(result, true, mType);
				break;	
			
			case TYPE_GET_CHAT_AVAILABILITY:
				// The welcome fragment is refreshed only while it exists and reports itself
				// running; otherwise the availability flag is just stored.
				if(mAppDelegate.mChatWelcomeFragment != null && mAppDelegate.mChatWelcomeFragment.mIsRunning){
					mAppDelegate.mChatWelcomeFragment.enableDisableChat();
				}
				break;	
				
			default:
				break;
			}
		} catch (Exception e) { e.printStackTrace(); }
			
   }

}
