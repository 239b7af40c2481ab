/*
 * Static helpers for an Android app, most of which read and write one private preferences file
 * named "PreferenceManager". Favourite ids are kept there as a comma-separated string; one call
 * toggles an id in that string and can show a toast through the AppMsg library. Store and category
 * push subscriptions go through Parse, and the subscribed ids are also kept in the same file as
 * Gson JSON lists keyed by the sort name. The longer favourite overloads store toast settings in
 * static fields and then call the four-argument toggle, so those settings carry over into later
 * calls. The remaining helpers convert between dp and px, read screen size, downsample bitmaps,
 * search and sort id lists, and match search text.
 */
package com.ixvano.mfmall.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.riocanlibrary.R;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Utility {
	
	
	/**
	 * Read by the four-argument favourite toggle. The longer overloads overwrite these fields, and
	 * the values stay in force for every later toggle until another overload changes them. A null
	 * message selects the built-in "Favored" or "Unfavored" text.
	 */
	private static String mMsgToAppearWhenFavAdded, mMsgToAppeareWhenFavRemoved;
	/**
	 * A toast colour of 0 means the library's info colour is used. The layout and gravity apply
	 * only when a custom message is set; the built-in texts always use the default layout at the
	 * bottom.
	 */
	private static int mToastColor, mToastLayout = R.layout.app_msg, mGravity = Gravity.BOTTOM ;
	/**
	 * Stays null until the overload that takes layout params runs; that overload turns a null
	 * argument into a full-width, wrap-height frame layout.
	 */
	private static FrameLayout.LayoutParams mParams;
	
	
	/**
	 * All preference helpers share the file "PreferenceManager" in private mode. Writes use
	 * commit, so they finish before returning. A null string value removes the key.
	 */
	public static void saveToSharedPreferences(Context cxt, String key, String value){
		if(cxt != null){
		
			SharedPreferences prefs = cxt.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
			Editor prefsEditor = prefs.edit();
			if(value == null)
				prefsEditor.remove(key);
			else
				prefsEditor.putString(key, value);
			prefsEditor.commit();
		}
	}
	/**
	 * Behaves like the Context overload above; a null activity makes the call do nothing.
	 */
	public static void saveToSharedPreferences(Activity activity, String key, String value){
		if(activity != null){
		
			SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
			Editor prefsEditor = prefs.edit();
			if(value == null){
	             prefsEditor.remove(key);
			}else{
	             prefsEditor.putString(key, value);
			}
			prefsEditor.commit();
		}
	}
	
	/**
	 * Unlike the string overloads, there is no removal path here; a long value is always written.
	 */
	public static void saveToSharedPreferences(Activity activity, String key, long value){
		
		if(activity != null){
			
			SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
			Editor prefsEditor = prefs.edit();
			
			prefsEditor.putLong(key, value);
			prefsEditor.commit();
		}
	}
	
	public static void saveToSharedPreferences(Context cxt, String key, int value){
		if(cxt != null){
			
			SharedPreferences prefs = cxt.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
			Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(key, value);
			prefsEditor.commit();
		}
	}
	
	public static void saveToSharedPreferences(Activity activity, String key, int value){
		if(activity != null){
			
			SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
			Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(key, value);
			prefsEditor.commit();
		}
		
	}
	
	public static void saveToSharedPreferences(Context cxt, String key, boolean value){
		if(cxt != null){
		
			SharedPreferences prefs = cxt.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
			Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean(key, value);
			prefsEditor.commit();
		}
	}
	
	public static void saveToSharedPreferences(Activity activity, String key, boolean value){
		if(activity != null){
			
			SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
			Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean(key, value);
			prefsEditor.commit();
		}
	}
		
	/**
	 * There is no null check on activity here. The whole list is serialised into one JSON string
	 * under key, replacing any earlier value; loadGson reads it back.
	 */
	public static void saveGson(Activity activity, String key, ArrayList<HashMap<String,Object>> imagesHM){
		
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        Editor prefsEditor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(imagesHM);
        prefsEditor.putString(key, json);
        prefsEditor.commit();
	}
	
	/**
	 * A null key or context returns null rather than defaultValue, so callers can get null even
	 * when they pass a non-null default.
	 */
	public static String loadFromSharedPreferences(Context cxt, String key, String defaultValue){
		if(key == null || cxt == null)
			return null;
		SharedPreferences prefs = cxt.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        String data = prefs.getString(key, defaultValue);
        return data;
        
	}
	
	public static String loadFromSharedPreferences(Activity activity, String key, String defaultValue){
		
		if(key == null || activity == null)
			return null;
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        String data = prefs.getString(key, defaultValue);
        return data;
        
	}
	
	/**
	 * On a null key or activity this returns 0, not defaultValue; the int and boolean loaders
	 * return 0 and false in the same case.
	 */
	public static long loadFromSharedPreferences(Activity activity, String key, long defaultValue){
		
		if(key == null || activity == null)
			return 0;
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
         
        return prefs.getLong(key, defaultValue);
        
	}
	
	public static int loadFromSharedPreferences(Context cxt, String key, int defaultValue){
		if(key == null || cxt == null)
		return 0;
		SharedPreferences prefs = cxt.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
        
	}
	
	public static int loadFromSharedPreferences(Activity activity, String key, int defaultValue){
		
		if(key == null || activity == null)
			return 0;
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
         
        return prefs.getInt(key, defaultValue);
        
	}
	
	public static boolean loadFromSharedPreferences(Context cxt, String key, boolean defaultValue){
		
		if(key == null || cxt == null)
			return false;
		SharedPreferences prefs = cxt.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
        
	}
	
	public static boolean loadFromSharedPreferences(Activity activity, String key, boolean defaultValue){
		
		if(key == null || activity == null)
			return false;
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
         
        return prefs.getBoolean(key, defaultValue);
        
	}
	
	/**
	 * Reads the comma-separated list written by saveFavouriteToSharedPreferences. An empty or
	 * missing value gives an empty array. Any entry that is not an int throws
	 * NumberFormatException.
	 */
	public static int[]  loadFavouriteFromSharedPreferences(Activity activity, String key, int defaultValue){
		
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        String favStores = prefs.getString(key, "");
        String[] _favStores = new String[0];
        // The length check matters because "".split(",") yields one empty element, which parseInt
        // would reject.
        if(favStores.length() > 0){
        	_favStores = favStores.split(",");
        }
        int[] ints = new int[_favStores.length];
        for(int i = 0; i < _favStores.length; i++){
        		ints[i] = Integer.parseInt(_favStores[i]);
        }
        return ints;
        
	}
	
	/**
	 * Toggles value in the stored list. With "3,5,7" and value 5, the loop builds "3,7," and marks
	 * it as existing; the trailing comma is trimmed and "3,7" is saved. With value 9, the result
	 * is "3,5,7,9". With an empty list, the result is "9".
	 */
	public static void saveFavouriteToSharedPreferences(Activity activity, String key, int value, boolean showToast){
		
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        String favStores = prefs.getString(key, "");
        String[] _favStores = new String[0];
        String newFavStores = "";
        String[] _newFavStores = new String[0];
        if(favStores.length() > 0){
        	_favStores = favStores.split(",");
        }
        boolean valueAlreadyExist = false;
        for(int i = 0; i < _favStores.length; i++){
        	// Entries are compared as strings, and every entry equal to value is dropped, so
        	// repeated copies of it are removed together.
        	if(!_favStores[i].equals(String.valueOf(value))){
        		newFavStores += _favStores[i] + ",";
        	}else{
        		valueAlreadyExist = true;
        	}
        }
        
        AppMsg.Style favStyle;
        if(mToastColor == 0){
        	favStyle = new AppMsg.Style(2800, R.color.info);
        }else{
        	favStyle = new AppMsg.Style(2800, mToastColor);
        }
        // The toast appears before the list is written. An id that already existed counts as a
        // removal and gets the removed message.
        if(showToast){
	        if(valueAlreadyExist){
	        	
	    		if(mMsgToAppeareWhenFavRemoved == null)
	        		AppMsg.makeText(activity, "Unfavored", favStyle).setLayoutGravity(Gravity.BOTTOM).setLayoutParams(mParams).show();
	        	else
	        		AppMsg.makeText(activity, mMsgToAppeareWhenFavRemoved, favStyle, mToastLayout).setLayoutGravity(mGravity).setLayoutParams(mParams).show();
	        }else{
	        	if(mMsgToAppearWhenFavAdded == null)
	        		AppMsg.makeText(activity, "Favored", favStyle).setLayoutGravity(Gravity.BOTTOM).setLayoutParams(mParams).show();
	        	else{
	        		
	    			AppMsg.makeText(activity, mMsgToAppearWhenFavAdded, favStyle, mToastLayout).setLayoutGravity(mGravity).setLayoutParams(mParams).show();
	    		}
	    	}
        }
        //delete , sign at the end of the string
        if(newFavStores != "" && newFavStores.substring(newFavStores.length() - 1).equals(",")){
        	// Removes the comma left by the loop, e.g. "3,7," becomes "3,7".
        	newFavStores = newFavStores.substring(0, newFavStores.length() - 1);
        }

        if(newFavStores.length() > 0){
        	_newFavStores = newFavStores.split(",");
        }
        
        if(!valueAlreadyExist)
        {
        	// _newFavStores is only used to tell whether any entries remain, which decides between
        	// appending ",value" and storing value alone.
        	if(_newFavStores.length > 0){
        		newFavStores += "," + value;
        	}else{
        		newFavStores = "" + value;
        	}
        }
        Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, newFavStores);
        prefsEditor.commit();
	}
	/**
	 * Sets only the messages; colour, layout, gravity and params left by earlier calls stay as
	 * they were.
	 */
	public static void saveFavouriteToSharedPreferences(Activity activity, String key, int value, String msgToAppearWhenFavAdded, String msgToAppeareWhenFavRemoved, boolean showToast){
		
		mMsgToAppearWhenFavAdded = msgToAppearWhenFavAdded;
		mMsgToAppeareWhenFavRemoved = msgToAppeareWhenFavRemoved;
		
		saveFavouriteToSharedPreferences(activity, key, value, showToast);
	}
	
	public static void saveFavouriteToSharedPreferences(Activity activity, String key, int value, int toastColor, String msgToAppearWhenFavAdded, String msgToAppeareWhenFavRemoved, boolean showToast){
		
		mToastColor = toastColor;

		mMsgToAppearWhenFavAdded = msgToAppearWhenFavAdded;
		mMsgToAppeareWhenFavRemoved = msgToAppeareWhenFavRemoved;
		
		saveFavouriteToSharedPreferences(activity, key, value, showToast);
	}
	
	public static void saveFavouriteToSharedPreferences(Activity activity, String key, int value, int toastColor, String msgToAppearWhenFavAdded, String msgToAppeareWhenFavRemoved, int toastLayout, boolean showToast){
		
		mToastColor = toastColor;

		mMsgToAppearWhenFavAdded = msgToAppearWhenFavAdded;
		mMsgToAppeareWhenFavRemoved = msgToAppeareWhenFavRemoved;
		
		mToastLayout = toastLayout;
		
		saveFavouriteToSharedPreferences(activity, key, value, showToast);
	}
	
	/**
	 * Only this overload sets mParams and mGravity; every overload after it inherits them.
	 */
	public static void saveFavouriteToSharedPreferences(Activity activity, String key, int value, int toastColor, String msgToAppearWhenFavAdded, String msgToAppeareWhenFavRemoved, int toastLayout, int gravity, boolean showToast, FrameLayout.LayoutParams params){
		
		if(params == null){
			mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		}else{
			mParams = params;
		}
		
		mToastColor = toastColor;

		mMsgToAppearWhenFavAdded = msgToAppearWhenFavAdded;
		mMsgToAppeareWhenFavRemoved = msgToAppeareWhenFavRemoved;
		
		mToastLayout = toastLayout;
		mGravity = gravity;
		
		saveFavouriteToSharedPreferences(activity, key, value, showToast);
	}
	
	public static void saveFavouriteToSharedPreferences(Activity activity, String key, int value, int toastColor, boolean showToast){
		
		mToastColor = toastColor;
		
		saveFavouriteToSharedPreferences(activity, key, value, showToast);
	}
	
	/**
	 * The cast truncates toward zero: at density 1.5, 10.5dp gives 15.75, which becomes 15px.
	 */
	public static int dpToPx(Activity activity, float dp) {
		
		   Resources r = activity.getResources();
		   int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		   return px;
	}
	
	public static int pxToDp(Activity activity, float px) {
		 // Adding 0.5 before the cast rounds to the nearest dp: 25px at density 1.5 gives 16.67 +
		 // 0.5, which becomes 17.
		 int dp = (int) (px / activity.getResources().getDisplayMetrics().density + 0.5);
		 
		 
		    return dp;
	}
	
	@SuppressWarnings("deprecation")
	public static int getDisplayWidthInPx(Context context){
		
		// Uses the deprecated Display.getWidth; the Activity overload reads
		// DisplayMetrics.widthPixels instead.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    
	   return display.getWidth();
	}
	
	public static int getDisplayWidthInPx(Activity activity){
		
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int screenWidth = metrics.widthPixels;
	    
	   return screenWidth;
	}
	
	public static int getDisplayHeightInPx(Activity activity){
		
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int screenHeight = metrics.heightPixels;
	    
	   return screenHeight;
	}
	
	//this method is for getting the height and keep the ratio like image original height and original width
	public static int getHeightForThisWidthKeepingRatio(Activity act, int imageWidth, int imageHeight){
		// Scales the image to the full screen width. With a width of 1080 and a 400x300 image,
		// 1080*300/400 gives 810. Multiplying first keeps integer division from truncating the
		// ratio early. An imageWidth of 0 throws ArithmeticException.
		int windowWidth = Utility.getDisplayWidthInPx(act);
		return windowWidth * imageHeight/imageWidth;
	}

	public static final boolean isInternetOn(Activity activity) {

		boolean result = false;
	    try {    	
	    	// Any exception here is printed and the method returns false.
	    	ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
	    	if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
	            return true;
	        }
	    	
	         
	    } catch (Exception e) {
	    	
	            e.printStackTrace();
	    }
	    return result;
	}
	
	/**
	 * A null array gives an empty list.
	 */
	public static ArrayList convertArrayToArrayList(int[] array){
		
		 ArrayList<Integer> arrayList = new ArrayList<Integer>();
		 if(array != null){
			 for(int i = 0; i < array.length; i++){
				 arrayList.add(array[i]);
			 }
		 }
		 
		return arrayList;
		
	}
	
	public static String categoryNameFromStoreID(int storeID, HashMap<Integer, HashMap<String, Object>> storeHM, HashMap<Integer, HashMap<String, Object>> categoryHM){
		
		String s = "";
		try{
			// Takes the store's first id in "categories" and returns that category's "name". A
			// missing store, a wrong type or an unknown category all end as "".
			int[] categories = (int[])storeHM.get(storeID).get("categories");
			if(categories != null && categories.length > 0){
				if(categoryHM.containsKey(categories[0]))
					s = (String) categoryHM.get(categories[0]).get("name");
			}
		}catch(Exception e){
			;
		}
		return s;
	}
	
	public static boolean favIDInTheRightSection(int favID, ArrayList<Integer> al){
		for(int i = 0; i < al.size(); i++){
			// The Integer is unboxed here, so values are compared, not references.
			if(al.get(i) == favID)
				return true;
		}
		return false;
	}
	
	
	
	public static boolean isFavStore(Activity act, int[] favStoreList, int storeId, String favKind){
		
		boolean result = false;
		// Reads the favourites saved under favKind and scans them for storeId.
		int[] favIds = loadFavouriteFromSharedPreferences(act, favKind, 0);
		for(int i = 0; i < favIds.length; i++){
			if(favIds[i] == storeId){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Rebuilds al as the same ids, ordered by the "name" of their entries in hm. The ids are used
	 * as keys in tempHM, so repeats collapse to one. Each entry's "id" value must equal its key,
	 * because the list is rebuilt from "id".
	 */
	public static void sortHashMapAfterFiltering(HashMap hm, ArrayList al){
		try{
		
			HashMap<Integer, HashMap<String, Object>> tempHM = new HashMap<Integer, HashMap<String, Object>>();
			
			for(int i = 0; i < al.size(); i++){
				tempHM.put((Integer) al.get(i), (HashMap) hm.get(al.get(i)));
			}
			
			
			// Clear the list
			al.clear();
			
			// Make a list of the values
			ArrayList<HashMap> valuesList = new ArrayList<HashMap>(tempHM.values());
			// Sort it by name
			Collections.sort(valuesList, new nameComparator());
			
			//take the sorted values and put all the keys in the list
			for(int i = 0; i < valuesList.size(); i++){
				addIfNotExist(al, (Integer) valuesList.get(i).get("id")); //get all ids of promotions from the list and populate the arraylist 
			}
			
		}catch(Exception e){
			// The list is cleared before sorting, so an exception after that point leaves al
			// holding only the ids added so far.
			e.printStackTrace();
		}
	}
	/**
	 * Orders ids through a related map: each value in hm gives an id under storeNameKey, and that
	 * id's entry is looked up in getStoreNameFromThisHm. Those entries are sorted by name, and
	 * each one's int[] under sortKey is appended once. There is no try block; a missing
	 * storeNameKey value throws on unboxing after al has already been cleared.
	 */
	public static void sortHashMapWithoutStorename(HashMap hm, HashMap getStoreNameFromThisHm, ArrayList al, String storeNameKey, String sortKey){
			
			
			// Clear the list
			al.clear();
			
			// Make a list of the values
			ArrayList<HashMap> valuesList = new ArrayList<HashMap>(hm.values());
			
			ArrayList<HashMap> valuesListWithStoreName = new ArrayList<HashMap>();
			
			for(int i = 0; i < valuesList.size(); i++){
				int promotionable_id = (Integer)valuesList.get(i).get(storeNameKey);
				HashMap value = (HashMap) getStoreNameFromThisHm.get(promotionable_id);
				// Id 0 and unknown ids are skipped. A store named by several entries is added once
				// per entry, but addIfNotExist still keeps each id only once.
				if(promotionable_id != 0 && value != null)
				valuesListWithStoreName.add(value);
			}
			
			
			// Sort the stores by name
			Collections.sort(valuesListWithStoreName, new nameComparator());
			
			for(int i = 0; i < valuesListWithStoreName.size(); i++){
				int[] promoArray = (int[])valuesListWithStoreName.get(i).get(sortKey);
				for(int j = 0; j< promoArray.length; j++){
					addIfNotExist(al, promoArray[j]); //get all ids of promotions from the list and populate the arraylist 
				}
			}
			
			
		
	}
	
	/**
	 * Uses a linear scan, so filling a list of n ids this way takes about n squared comparisons.
	 */
	public static void addIfNotExist(ArrayList<Integer> al, int ID){
		for(int i = 0; i < al.size(); i++){
			if(al.get(i) == ID)
				return ;
		}
		al.add(ID);
	}
	
	/**
	 * Counts failed decodes over all calls and is never reset here. Retries happen only while it
	 * is below 3 after incrementing, so there are at most two retries in total; later failures
	 * return null.
	 */
	public static int bitmapDecodeCounter = 0;
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass only fills outWidth and outHeight without allocating pixels;
	    // calculateInSampleSize needs those values.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	    
	    Bitmap bitmap = null;
	    try{

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    bitmap = BitmapFactory.decodeResource(res, resId, options);
		    
	    } catch (Exception | OutOfMemoryError e) {
	        Log.e("error", "bitmap memory error");
	        bitmapDecodeCounter++;
	        if(bitmapDecodeCounter < 3){
		        // Retries at three quarters of the size after integer division, e.g. 400x300
		        // becomes 300x225.
		        float w = (reqWidth/4) *3;
		        float h = (reqHeight/4) *3;
		        bitmap = decodeSampledBitmapFromResource(res, resId,
		        		(int)w, (int)h);
	        }
	    }
	    return bitmap;
	}

	/**
	 * Returns 1 when the image already fits. Otherwise it uses the smaller of the two rounded
	 * ratios, so one side stays near the requested size. For a raw size of 2000x1500 and a request
	 * of 500x500, the ratios are 4 and 3, so the result is 3.
	 */
	public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    int heightRatio = 1;
	    int widthRatio = 1;

	    if (height > reqHeight || width > reqWidth) {
	         heightRatio = Math.round((float) height / (float) reqHeight);
	         widthRatio = Math.round((float) width / (float) reqWidth);
	        
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	public static boolean doesArraylistContain(ArrayList<Integer> al, int id){
        for(int number:al) {
            if(number == id)
            	return true;
        }
        return false;
	}
	
	/**
	 * A null id returns false, but a null element in the list throws.
	 */
	public static boolean doesArraylistContain(ArrayList<String> al, String id){
        for(String number:al) {
            if(number.equals(id))
            	return true;
        }
        return false;
	}
	
	/**
	 * The array must not be null, because the for-each loop reads it directly.
	 */
	public static boolean doesArraycontain(int[] array, int key){
        boolean result = false;
		for(int id : array) {
            if(id == key){
            	result =  true;
            	break;
            }
        }
        return result;
	}
	
	/**
	 * Maps "Sunday" to 1 through "Saturday" to 7. The match is exact and case-sensitive, and any
	 * other text returns 0.
	 */
	public static int getDay(String day){
		int i = 0;
		String[] daysWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

        for (int j = 0; j < daysWeek.length; j++) {
            if (day.equals(daysWeek[j])) {
                i = j+1;
                break;
            }
        }
        return i;
	}
	
	public static void hideSoftKeyboard(Activity act, EditText editText){
		// A null editText makes the call do nothing.
		if(editText != null){
			InputMethodManager imm = (InputMethodManager) act.getSystemService(
				      Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	/**
	 * Compares the "name" values case-insensitively using toString. If either map lacks a name,
	 * the exception is swallowed and the pair counts as equal.
	 */
	public static class nameComparator implements Comparator<HashMap> {
	    @Override
	    public int compare(HashMap o1, HashMap o2) {
	    	int i = 0;
	    	try {
	    		
	    		i = o1.get("name").toString().toLowerCase().compareTo(o2.get("name").toString().toLowerCase());
	    	}catch(Exception e){
	    		;
	    	}
	        

	        return i;
	    }
	}
	public static class StringMatcher {//한글 검색 부분
		private static final char KOREAN_UNICODE_START = 'a';
		private static final char KOREAN_UNICODE_END = 'a';
		private static final char KOREAN_UNIT = (KOREAN_UNICODE_END - KOREAN_UNICODE_START) / 19;
		 
		// 초성
		private static final char[] KOREAN_INITIAL = {
		    'a'
		};

		
		/**
		 * Looks for keyword as a contiguous run in value, starting at the first position where its
		 * first character matches. Once at least one character has matched, a mismatch ends the
		 * scan. Characters that pass isKorean and isInitialSound are compared through
		 * getInitialSound rather than directly. Example: for "cat" and "at", c differs while j is
		 * 0, so i advances; then a and t match, giving true.
		 */
		public static boolean match(String value, String keyword) {
			if (value == null || keyword == null) {
			    return false;
			}
			if (keyword.length() > value.length()) {
			    return false;
			}
			// An empty keyword matches every value.
			if (keyword.length() == 0) {
			    return true;
			}
			int i = 0;
			int j = 0;
			do {
			    if (isKorean(value.charAt(i)) && isInitialSound(keyword.charAt(j))) {
			        if (keyword.charAt(j) == getInitialSound(value.charAt(i))) {
			            i++;
			            j++;
			        } else {
			            if (j > 0) {
			                // 불일치로 판단하고 루프 종료
			                break;
			            }
			            i++;
			        }
			    } else {
			        if (keyword.charAt(j) == value.charAt(i)) {
			            i++;
			            j++;
			        } else {
			            if (j > 0) {
			                // 불일치로 판단하고 루프 종료
			                break;
			            }
			            i++;
			        }
			    }
			} while (i < value.length() && j < keyword.length());
			 
			// True only when every keyword character was consumed.
			boolean result = (j == keyword.length()) ? true : false;
			return result;
		}

		private static boolean isKorean(char c) {
			return c >= KOREAN_UNICODE_START && c <= KOREAN_UNICODE_START;
		}

		private static boolean isInitialSound(char c) {
			boolean result = false;
		    for (char initial : KOREAN_INITIAL) {
		        if (c == initial) {
		            result = true;
		            break;
		        }
		    }
		    return result;
		}

		private static char getInitialSound(char c) {
		    int hanBegin = 0x61;
		    int index = (c - hanBegin) / KOREAN_UNIT;
		    return KOREAN_INITIAL[index];
		}
	}
	
	
	
	public static boolean isTagSavedForParse(Context context, String sort, int ID){
		
		boolean result = false;
		try{
			// Checks whether the current Parse installation's channels include the tag, e.g.
			// "store_12". Any exception gives false.
			List<String> subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
			if(subscribedChannels != null){
				String tag = getTagPrefix(sort, ID);
				if(subscribedChannels.contains(tag))
					result = true;
			}
		}catch(Exception e){
			
		}
		
		return result;
	}
	
	/**
	 * Starts the channel subscription in the background and, without waiting for it, appends ID to
	 * the local JSON list stored under the sort string itself, e.g. "STORE". There is no duplicate
	 * check, so adding the same ID twice stores it twice.
	 */
	public static void addTagForParse(Activity activity, String sort, int ID, int toastColor, int layoutID, int gravity, boolean showToast, String notificationOnForStore, String notificationOnForCat){
		
		
		try{
			String tag = getTagPrefix(sort, ID);
			ParsePush.subscribeInBackground(tag);
				  
			ArrayList<Integer> tagAL = getParseDataArrayList(activity, sort);
			tagAL.add(ID);
			
			SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
	        Editor prefsEditor = prefs.edit();
			Gson gson = new Gson();
			String messageArrayListJSON = gson.toJson(tagAL);
	        prefsEditor.putString(sort, messageArrayListJSON);
	        prefsEditor.commit();
	        
	        
	        // A toast appears only for "STORE" or "CATEGORY"; a layoutID of 0 selects the
	        // library's default layout.
	        if(showToast){
	        	
	        	AppMsg.Style favStyle;
	        	favStyle = new AppMsg.Style(2800, toastColor);
	        	if(sort.equals("STORE")){
	    			if(layoutID == 0)
	    				AppMsg.makeText(activity, notificationOnForStore, favStyle).setLayoutGravity(gravity).show();
	    			else
	    				AppMsg.makeText(activity, notificationOnForStore, favStyle, layoutID).setLayoutGravity(gravity).show();
	    		}else if(sort.equals("CATEGORY")){
	    			if(layoutID == 0)
	    				AppMsg.makeText(activity, notificationOnForCat, favStyle).setLayoutGravity(gravity).show();
	    			else
	    				AppMsg.makeText(activity, notificationOnForCat, favStyle, layoutID).setLayoutGravity(gravity).show();
	    		}
	        	
	        	
	        }
		   
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void removeTagForParse(Activity activity, String sort, int ID, int toastColor, int layoutID, int gravity, boolean showToast, String notificationOffForStore, String notificationOffForCat){
		
			
			
			try{
				String tag = getTagPrefix(sort, ID);
				ParsePush.unsubscribeInBackground(tag);
				
				ArrayList<Integer> tagAL = getParseDataArrayList(activity, sort);
				// The Integer cast selects remove(Object), so the ID is removed by value; as a
				// plain int it would be treated as an index. Only the first matching entry is
				// removed.
				if(doesArraylistContain(tagAL, ID))
					tagAL.remove((Integer) ID);
					
				SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
		        Editor prefsEditor = prefs.edit();
				Gson gson = new Gson();
				String messageArrayListJSON = gson.toJson(tagAL);
		        prefsEditor.putString(sort, messageArrayListJSON);
		        prefsEditor.commit();
		        
		        if(showToast){
		        	
		        	AppMsg.Style favStyle;
		        	favStyle = new AppMsg.Style(1000, toastColor);
		        	if(sort.equals("STORE")){
		    			if(layoutID == 0)
		    				AppMsg.makeText(activity, notificationOffForStore, favStyle).setLayoutGravity(gravity).show();
		    			else
		    				AppMsg.makeText(activity, notificationOffForStore, favStyle, layoutID).setLayoutGravity(gravity).show();
		    		}else if(sort.equals("CATEGORY")){
		    			if(layoutID == 0)
		    				AppMsg.makeText(activity, notificationOffForCat, favStyle).setLayoutGravity(gravity).show();
		    			else
		    				AppMsg.makeText(activity, notificationOffForCat, favStyle, layoutID).setLayoutGravity(gravity).show();
		    		}
		        	
		        	
		        }
				
					  
			}catch(Exception e){		
				e.printStackTrace();
			}
	}
	
	/**
	 * A missing key reads as "", which Gson parses to null, so this method then returns null.
	 * Numbers come back as Double, e.g. a stored 5 reads back as 5.0.
	 */
	public static ArrayList<HashMap<String,Object>> loadGson(Activity activity, String key){
		
		Gson gson = new Gson();
		SharedPreferences prefs = activity.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
        String json = prefs.getString(key, "");
        
        Type listType = new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType();
        
        ArrayList<HashMap<String,Object>> obj = gson.fromJson(json, listType);
		return obj ;
	}
	
	public static int getTagID(String tag){
		
		int tagID = 0;
		try{
			// "store_12" gives 12. Non-numeric text after the underscore is printed and gives 0. A
			// tag without an underscore throws ArrayIndexOutOfBoundsException, which is not
			// caught.
			tagID = Integer.valueOf(tag.split("_")[1]);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return tagID;
	}
	
	public static String getTagPrefix(String sort, int ID){
		
		String tag = "";
		// Any sort other than "STORE" or "CATEGORY" gives an empty tag.
		if(sort.equals("STORE"))
			tag = "store_" + ID;
		else if(sort.equals("CATEGORY"))
			tag = "cat_" + ID;
		
		return tag;
	}
	
	/**
	 * A null context or a missing key gives an empty list. The list is new on every call, so
	 * changes must be saved back, as addTagForParse and removeTagForParse do.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> getParseDataArrayList(Context context, String sort){
		
		ArrayList<Integer> tagAL = null;
		if(context != null){
			
			Gson gson = new Gson();
			SharedPreferences prefs = context.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE);
	        String json = prefs.getString(sort, "");
	        
	        Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
	        
	        tagAL = gson.fromJson(json, listType);
		}
        
		
		if(tagAL == null)
			tagAL = new ArrayList<Integer>();
		
		return tagAL;
		
	}
}
