/*
 * Builds the home menu rows from a list of menu entries, each row with an icon and a title. The
 * row whose title equals the news menu string also gets a badge counting the unread rich push
 * messages held by the AppDelegate, with ids and read status looked up through MessageManager. The
 * count is recomputed on every bind, so refreshing the list reflects messages read in the
 * meantime.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.mallmanager.MessageManager;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.MainActivity;
import com.ixvano.yorkdale.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeMenuListAdapter extends ArrayAdapter<Object>{

	/* Holder */
	private ViewHolder viewHolder = null;
	
	private AppDelegate mAppDelegate;
	private Activity mActivity;
	private ArrayList<MainActivity.YorkdaleMenu> mHomeMenuList;

    public HomeMenuListAdapter(AppDelegate ad, Activity act, ArrayList<MainActivity.YorkdaleMenu> al) {
        // The superclass gets an array copy of the list, but getCount and getView both read
        // mHomeMenuList, so the live list decides which rows exist and what they show.
        super(act, R.layout.list_home_menu, al.toArray());
        
        // Local variables
        mAppDelegate = ad;
        mActivity = act;
        mHomeMenuList = al;

    }

    @Override
    public int getCount() {
    	return mHomeMenuList.size();
    }
    
    /* Helper class */
   class ViewHolder{
	   ImageView iv_menu_icon;
	   TextView tv_menu_title;
	   RelativeLayout rl_gold_circle;
	   TextView numb_unread;
   }
    	
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	
    	/* Inflate the layout */
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View v = convertView;
        
        if (v == null)
        {	
        	viewHolder = new ViewHolder();
        	
            v = inflater.inflate(R.layout.list_home_menu, parent, false);

            viewHolder.iv_menu_icon = (ImageView)v.findViewById(R.id.iv_menu_icon);
            viewHolder.tv_menu_title = (TextView)v.findViewById(R.id.tv_menu_title);
            viewHolder.rl_gold_circle = (RelativeLayout)v.findViewById(R.id.rl_gold_circle);
        	viewHolder.numb_unread = (TextView)v.findViewById(R.id.numb_unread);
            v.setTag(viewHolder);
            
        }
        else{
        	viewHolder = (ViewHolder)v.getTag();
        }
        
        MainActivity.YorkdaleMenu yorkdaleMenu = mHomeMenuList.get(position);
        
        // Display the menu icon
        viewHolder.iv_menu_icon.setImageResource(yorkdaleMenu.menuIcon);
        
        // Display the menu title
        viewHolder.tv_menu_title.setText(yorkdaleMenu.menuTitle);
        
        // Only the news menu shows the unread count
        if(yorkdaleMenu.menuTitle.equals(mActivity.getString(R.string.menu_news))){
        	
        	//Number of unread news
        	int numOfUnread = 0;
    		
    		//Count the unread rich push messages
    		for(int i = 0; i < mAppDelegate.mRichPushMsgsParse.size(); i++){
    			
    			//Store the message to a temp HashMap
    			HashMap<String, Object> message = mAppDelegate.mRichPushMsgsParse.get(i);
    			// Messages whose id comes back as 0 are skipped whatever their read flag. Example:
    			// one read message, one unread message and one unread message with id 0 give a
    			// badge of 1.
    			int tempRichPushID = MessageManager.getInstance(mActivity).getRichPushMessageID(message);
         		boolean isRead = MessageManager.getInstance(mActivity).getMessageReadStatus(message);
         		
         		//If not a valid richpush, then dont execute
         		if(tempRichPushID != 0){
         								
    	 			//If the richPush isn't read
    	 			if(!isRead){
    	 				numOfUnread++;
    	 			}
         		}
    		}
        	
        	//If there are no unread news 
        	if(numOfUnread == 0){
        		// The badge is hidden here when nothing is unread, and it is also hidden on every
        		// non-news row, because a recycled row may still be showing the badge from the
        		// news row.
        		viewHolder.rl_gold_circle.setVisibility(View.GONE);
        	} else {
        		viewHolder.rl_gold_circle.setVisibility(View.VISIBLE);
        		// The count is concatenated with an empty string so that setText receives text and
        		// not an int, which it would take as a resource id.
        		viewHolder.numb_unread.setText("" + numOfUnread);
        	}
        }
        else
        	viewHolder.rl_gold_circle.setVisibility(View.GONE);
        
        return v; 

    }
    
}
