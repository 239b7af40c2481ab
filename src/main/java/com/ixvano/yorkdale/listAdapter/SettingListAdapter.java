/*
 * Renders the settings list from SettingContactDetail entries as two row kinds: an entry whose
 * type is 1 becomes a section header, and every other entry becomes a content row. Content rows
 * show an optional icon, a title and one trailing element chosen per entry, and a row can carry a
 * switch bound to the push_enabled shared preference. Declaring two view types makes the list view
 * pass getView only recycled rows of the matching kind, which keeps each tag's ViewHolder fields
 * in line with its layout. Count and row data come from the kept entry list rather than from the
 * base adapter's copy.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.fragment.SettingsFragment;

import de.ankri.views.Switch;

import java.util.ArrayList;

public class SettingListAdapter extends ArrayAdapter<Object> {

	/**
	 * ViewHolder is used to efficiently display items in a ListView.
	 * 
	 * 
	 */
	class ViewHolder {
		private TextView settingContactsheaderTV, settingContactsVersionTV, settingContactsTitleTV;
		private ImageView settingContactsArrowIV, settingContactsIconIV;
		private Switch pushSwitch;

	}

	/**
	 * These are view type indexes and must stay between 0 and ITEM_VIEW_TYPE_COUNT minus 1, as the
	 * list view requires.
	 */
	private static final int ITEM_VIEW_TYPE_HEADER = 0; //Header
	private static final int ITEM_VIEW_TYPE_CONTENT = 1; //Section
	private static final int ITEM_VIEW_TYPE_COUNT = 2; //Number of type
	
	private ViewHolder viewHolder = null;
	
	private Activity mActivity;
	private ArrayList<SettingsFragment.SettingContactDetail> mSettingContact;

	/**
	 * Constructor, keeps the activity and the list of setting entries.
	 * 
	 * @param act
	 *            the hosting activity
	 * @param al
	 *            the setting entries to show
	 */
	public SettingListAdapter(Activity act, ArrayList<SettingsFragment.SettingContactDetail> al) {

		// The base adapter gets a new array made from the entries, but every read below goes
		// through mSettingContact, so the rows and the count follow that list.
		super(act, R.layout.list_information_contacts_cell, al.toArray());
		
		mActivity = act;
		mSettingContact = al;
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}

	/**
	 * Any type value other than 1, such as 0 or 2, gets the content view type.
	 */
	@Override
	public int getItemViewType(int position) {
		// entries of type 1 are section headers
		return mSettingContact.get(position).type == 1 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_CONTENT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are reported enabled as well, so they can be clicked like content rows.
		return true;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = mActivity.getLayoutInflater();

		View v = convertView;
		
		final int type = getItemViewType(position);
		
		if (v == null) {
			// A new holder fills only the fields of its own kind; a header holder leaves the
			// content fields null, and the matching view type keeps them from being read.
			viewHolder = new ViewHolder();
			switch(type){
			
			case ITEM_VIEW_TYPE_HEADER:
				v = inflater.inflate(R.layout.header_setting, parent, false);
				viewHolder.settingContactsheaderTV = (TextView) v.findViewById(R.id.header);
				v.setTag(viewHolder);
				break;
				
			case ITEM_VIEW_TYPE_CONTENT:

				v = inflater.inflate(R.layout.list_information_contacts_cell, parent, false);
				viewHolder.settingContactsIconIV = (ImageView) v
						.findViewById(R.id.settingContactsIconIV);
				viewHolder.settingContactsArrowIV = (ImageView) v
						.findViewById(R.id.settingContactsArrowIV);
				viewHolder.settingContactsTitleTV = (TextView) v
						.findViewById(R.id.settingContactsTitleTV);
				viewHolder.settingContactsVersionTV = (TextView) v
						.findViewById(R.id.settingContactsVersionTV);
				viewHolder.pushSwitch = (Switch) v
						.findViewById(R.id.pushSwitch);
				// Switch styling and size are applied once when the row is inflated, and recycled
				// rows keep them.
				viewHolder.pushSwitch.setTrackDrawable(mActivity.getResources()
						.getDrawable(R.drawable.switch_thumb_yorkdale));
				viewHolder.pushSwitch.setSwitchSize(
						(int) mActivity.getResources().getDimension(
								R.dimen.switch_height),
						(int) mActivity.getResources().getDimension(
								R.dimen.switch_height));
				Typeface.createFromAsset(mActivity.getAssets(),
						"fonts/gotham-book.otf");

				v.setTag(viewHolder);
				break;
			}
		} else {

			viewHolder = (ViewHolder) v.getTag();
		}
		
			// Content rows show one trailing item, checked in this order: version text, then
			// promoNumb unless it is -1, then the push switch, else the arrow. A recycled row's
			// switch is hidden until the push branch shows it.
			if(type == ITEM_VIEW_TYPE_CONTENT){
				viewHolder.pushSwitch.setVisibility(View.GONE);
			
				// An icon id of 0 means no icon; the icon view is hidden rather than cleared, so a
				// recycled row's old image does not show.
				if (mSettingContact.get(position).settingContactIcon == 0)
					viewHolder.settingContactsIconIV.setVisibility(View.GONE);
				else {
					viewHolder.settingContactsIconIV.setVisibility(View.VISIBLE);
					viewHolder.settingContactsIconIV
							.setImageResource(mSettingContact.get(position).settingContactIcon);
				}
				
				// appVersion must not be null, since equals is called on it; an empty string means
				// the entry has no version text.
				if (!mSettingContact.get(position).appVersion.equals("")) {
					viewHolder.settingContactsVersionTV.setVisibility(View.VISIBLE);
					viewHolder.settingContactsArrowIV.setVisibility(View.GONE);
					viewHolder.settingContactsVersionTV.setText("" + mSettingContact.get(position).appVersion);
				} 
				else if (mSettingContact.get(position).promoNumb != -1) {
					viewHolder.settingContactsVersionTV.setVisibility(View.VISIBLE);
					viewHolder.settingContactsArrowIV.setVisibility(View.GONE);
					// The number takes the place of the arrow as text, e.g. promoNumb 3 shows "3".
					viewHolder.settingContactsVersionTV.setText("" + mSettingContact.get(position).promoNumb);
				}
				else if (mSettingContact.get(position).pushSwitchExist){
					viewHolder.settingContactsVersionTV.setVisibility(View.GONE);
					viewHolder.settingContactsArrowIV.setVisibility(View.GONE);
					viewHolder.settingContactsVersionTV.setVisibility(View.GONE);
					viewHolder.pushSwitch.setVisibility(View.VISIBLE);
					
					// The old listener is removed before setChecked so that restoring the saved
					// state does not fire it, which would save the preference again and show a
					// message on every bind.
					viewHolder.pushSwitch.setOnCheckedChangeListener(null);
					
					// The preference defaults to true, so push shows as on until the user turns it
					// off.
					if (Utility.loadFromSharedPreferences(
							mActivity, "push_enabled", true))
						viewHolder.pushSwitch.setChecked(true);
					else
						viewHolder.pushSwitch.setChecked(false);
					
					viewHolder.pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				        @Override
				        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				        	// The new state is saved first, then a centered message built from
				        	// layout_toast confirms it, with the text chosen by the new state.
				        	Utility.saveToSharedPreferences(mActivity, "push_enabled", isChecked);

							AppMsg.Style favStyle = new AppMsg.Style(1000,
									R.color.black);

							if (isChecked)
								AppMsg.makeText(
										mActivity,
										R.string.warning_push_enabled,
										favStyle, R.layout.layout_toast)
										.setLayoutGravity(Gravity.CENTER)
										.show();

							else
								AppMsg.makeText(
										mActivity,
										R.string.warning_push_disabled,
										favStyle, R.layout.layout_toast)
										.setLayoutGravity(Gravity.CENTER)
										.show();

				        }
				    });
				}
				else {
					viewHolder.settingContactsArrowIV.setVisibility(View.VISIBLE);
					viewHolder.settingContactsVersionTV.setVisibility(View.GONE);
				}

				// Every content row sets its title, whichever trailing element it shows.
				viewHolder.settingContactsTitleTV
						.setText(mSettingContact.get(position).settingContactText);
		}else{
				// Header rows only show the entry's text, in the header view.
				viewHolder.settingContactsheaderTV.setText(mSettingContact.get(position).settingContactText);
		}

		return v;
	}

	/**
	 * Returns the number of elements in the ArrayList.
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mSettingContact.size();
	}

}
