/*
 * Gathers fixed text labels for screens, sharing channels, user actions and categories as static
 * string constants, grouped by name prefix. Callers read them straight from the class; the
 * singleton instance carries no data of its own.
 */
package com.ixvano.mallmanager;

public class GoogleAnalyticsConstants {
	/**
	 * Screen names; a constant's name and its text do not always match, e.g. SCREEN_SERVER_LIST
	 * holds "Mall List", so compare by value rather than by name.
	 */
	public static final String  
		SCREEN_STORE_LIST = "Store List",
		SCREEN_PROMOTION_LIST = "Promotion List",
		SCREEN_DINING_LIST = "Dining List",
		SCREEN_ENTERTAINMENT_LIST = "Entertainment List",
		SCREEN_FAST_FOOD_LIST = "Fast Food List",
		SCREEN_MOVIE_LIST = "Movie List",
		SCREEN_EVENT_LIST = "Event List",
		SCREEN_CONTEST_LIST = "Contest List",
		SCREEN_JOB_LIST = "Job List",
		SCREEN_THEATRE_LIST = "Theatre List",
		SCREEN_NOTIFICATION_LIST = "Notification List",
		SCREEN_MAP_STORE_LIST = "Map Store List",
		SCREEN_SOCIAL = "Social",
		SCREEN_SOCIAL_RIVER = "Social River",
		SCREEN_PRIVACY = "Privacy",
		SCREEN_CHAT = "Chat",
		SCREEN_CONTACT_LIST = "Contact List",
		SCREEN_MAP_LANDMARK_LIST="Map Landmark List",
		SCREEN_PARKING = "Parking",
		SCREEN_CUSTOMER_SERVICE = "Customer Service",
		SCREEN_GIFT_CARD = "Gift Card",
		SCREEN_HOURS = "Hours",
		SCREEN_MY_CENTRE = "My Centre",
		SCREEN_LEASING = "Leasing",
		SCREEN_CATERING = "Catering",
		SCREEN_OFFICE_LIST = "Office List",
		SCREEN_SHUTTLE = "Shuttle",
		SCREEN_SERVICES = "Services",
		SCREEN_MAP = "Map",
		SCREEN_SETTINGS = "Settings",
		SCREEN_ART_TOUR = "Art Tour",
		SCREEN_HOME = "Home",
		SCREEN_DIRECTIONS = "Directions",
		SCREEN_PROMOTION_DETAILS = "Promotion Details",
		SCREEN_STORE_DETAILS = "Store Details",
		SCREEN_DINING_DETAILS = "Dining Details",
		SCREEN_ENTERTAINMENT_DETAILS = "Entertainment Details",
		SCREEN_CUSTOMER_SERVICE_DETAILS = "Customer Service Details",
		SCREEN_FAST_FOOD_DETAILS = "Fast Food Details",
		SCREEN_MOVIE_DETAILS = "Movie Details",
		SCREEN_EVENT_DETAILS = "Event Details",
		SCREEN_CONTEST_DETAILS = "Contest Details",
		SCREEN_JOB_DETAILS = "Job Details",
		SCREEN_CHAT_DETAILS = "Chat Details",
		SCREEN_CONTACT_DETAILS = "Contact Details",
		SCREEN_STORE_FILTER = "Store Filter",
		SCREEN_ART_TOUR_DETAILS = "Art Tour Details",
		SCREEN_SERVER_LIST = "Mall List";
		
	/**
	 * Channel names used when sharing.
	 */
	public static final String
		SOCIAL_FACEBOOK = "Facebook",
		SOCIAL_TWITTER = "Twitter",
		SOCIAL_EMAIL = "Email",
		SOCIAL_MESSAGE = "Message";
	
	/**
	 * Some action values equal values in other groups, e.g. ACTION_MAP and SCREEN_MAP are both
	 * "Map", and ACTION_WEBSITE and CATEGORY_WEBSITE are both "Website", so a value alone does not
	 * show which group it came from.
	 */
	public static final String 
	ACTION_MAP = "Map",
	ACTION_CALL = "Call",
	ACTION_WEBSITE = "Website",
	ACTION_OPEN = "Open",
	ACTION_UNFAVOURITE = "Unfavourite",
	ACTION_FAVOURITE = "Favourite",
	ACTION_DISABLE = "Disable",
	ACTION_ENABLE = "Enable",
	ACTION_ROUTE = "Route",
	ACTION_MENU = "Menu",
	ACTION_SHARE = "Share",
	ACTION_SCHEDULED = "Scheduled",
	ACTION_NOTIFIED = "Notified",
	ACTION_COMPLETED = "Completed",
	ACTION_LOCATION = "Location",
	ACTION_COPY = "Copy",
	ACTION_DETAILS = "Details";
	
	/**
	 * Category labels; CATEGORY_COPY has the same text "Copy" as ACTION_COPY.
	 */
	public static final String
	CATEGORY_MALL = "Mall",
	CATEGORY_WEBSITE = "Website",
	CATEGORY_STORE = "Store",
	CATEGORY_DINING = "Dining",
	CATEGORY_ENTERTAINMENT = "Entertainment",
	CATEGORY_PROMOTION = "Promotion",
	CATEGORY_MOVIE = "Movie",
	CATEGORY_EVENT = "Event",
	CATEGORY_CONTEST = "Contest",
	CATEGORY_JOB = "Job",
	CATEGORY_THEATRE = "Theatre",
	CATEGORY_SOCIAL_RIVER = "Social River",
	CATEGORY_CONTACT = "Contact",
	CATEGORY_CHAT = "Chat",
	CATEGORY_SAFARI = "Safari",
	CATEGORY_CHROME = "Chrome",
	CATEGORY_COPY = "Copy",
	CATEGORY_APPLE_MAPS = "Apple Maps",
	CATEGORY_GOOGLE_MAPS = "Google Maps",
	CATEGORY_ART_TOUR = "Art Tour",
	CATEGORY_FASHION = "Fashion";
	
	/**
	 * Beacon categories kept in their own block; the Bluetooth setting value includes a colon and
	 * a space.
	 */
	public static final String
	CATEGORY_BEACON = "iBeacon",
	CATEGORY_BEACON_ENGAGEMENT = "Engagement",
	CATEGORY_BEACON_SETTING_BLUETOOTH = "Settings: Bluetooth"
	;
	
	/**
	 * Eager single instance; Java's implicit public constructor still allows other objects to be
	 * created, but none of them holds any data.
	 */
	private static final GoogleAnalyticsConstants googleAnalyticsConstants = new GoogleAnalyticsConstants();
	
	/**
	 * Instantiate shared googleAnalyticsConstants instance
	 * 
	 * @return the shared googleAnalyticsConstants of the app
	 */ 
	public static synchronized GoogleAnalyticsConstants getInstance() {
		return googleAnalyticsConstants;
	}
}
