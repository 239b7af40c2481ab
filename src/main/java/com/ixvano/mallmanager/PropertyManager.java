/*
 * Parses one JSON object of mall property details into a string-keyed map held by a single shared
 * instance, and offers typed reads of that map. parseJSON must run before any reader: it replaces
 * the map, passes it to the superclass setter, then fills it with one entry per known field. A
 * field missing from the JSON gets an empty string, zero or false. The location and map-size
 * readers cast stored values back to the boxed types parseJSON put in, so changing a default's
 * type there breaks those casts.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyManager extends MFMallSuperClass implements MFMallInterface {

    /**
     * Null until parseJSON first runs. Each parse assigns a new map rather than clearing the old
     * one, so a reference taken earlier keeps the earlier values.
     */
    public HashMap<String,Object> mProperties;

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object and its map.
     */
    private static final PropertyManager propertyManager = new PropertyManager();
    private PropertyManager() {
        // Exists only to defeat instantiation.
    }

    public static synchronized PropertyManager getInstance() {
        return propertyManager;
    }

    /**
     * Returns "" when the map is null, empty or lacks the key; otherwise it returns the value's
     * toString, so an id stored as Integer 42 comes back as "42".
     */
    public String getStringFromHashMap(String key){
        String valueInHashMap = "";
        if(mProperties != null && mProperties.size() != 0){
            if (mProperties.containsKey(key)) {
                valueInHashMap = mProperties.get(key).toString();
            }
        }
        return valueInHashMap;
    }

    /**
     * Needs a prior parseJSON: with no map, or a map lacking these keys, the cast or unboxing
     * throws. A parsed JSON without the fields gives 0,0, because optDouble's default is what gets
     * stored.
     */
    public LatLng getPropertyLocation() {
        Double latitude = (Double)mProperties.get("latitude");
        Double longitude = (Double)mProperties.get("longitude");
        LatLng propertyLatLng = new LatLng(latitude, longitude);
        return propertyLatLng;
    }

    /**
     * The argument is only a fallback. It is returned when the map is null or the key is absent,
     * through the caught exception; otherwise the stored int widens to float, so 1200 becomes
     * 1200.0. A JSON lacking the field stores 0, and that 0 is returned instead of the fallback.
     */
    public float getMapWidth(float mapWidth){
        try{
            mapWidth = (Integer)(mProperties.get("map_image_width"));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return mapWidth;
    }


    /**
     * Same fallback rule as getMapWidth, applied to map_image_height.
     */
    public float getMapHeight(float mapHeight) {
        try{
            mapHeight = (Integer)(mProperties.get("map_image_height"));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return mapHeight;
    }

    /**
     * The new map is handed to the superclass setter first and filled afterward.
     */
    @Override
    public void parseJSON(String JSONstring) {
        // initialize the hashmap
        mProperties = new HashMap<String, Object>();

        super.setHashMap(mProperties, null);

        // begin parsing
        try {
            // Only this constructor can throw JSONException here, because the opt calls below
            // never throw. Malformed input therefore leaves the new map empty.
            JSONObject property = new JSONObject(JSONstring);

            mProperties.put("address1", property.optString("address1",""));
            mProperties.put("address2", property.optString("address2",""));
            mProperties.put("city", property.optString("city",""));
            mProperties.put("contact_email", property.optString("contact_email",""));
            mProperties.put("contact_instructions", property.optString("contact_instructions",""));
            mProperties.put("contact_instructions_2", property.optString("contact_instructions_2",""));
            mProperties.put("contact_name", property.optString("contact_name",""));
            mProperties.put("contact_phone", property.optString("contact_phone",""));
            mProperties.put("country", property.optString("country",""));
            mProperties.put("created_at", property.optString("created_at",""));
            mProperties.put("description", property.optString("description",""));
            mProperties.put("directions_instructions", property.optString("directions_instructions",""));
            mProperties.put("directions_instructions_2", property.optString("directions_instructions_2",""));
            mProperties.put("extra_contact_info", property.optString("extra_contact_info",""));
            mProperties.put("extra_contact_info_2", property.optString("extra_contact_info_2",""));
            mProperties.put("extra_hours", property.optString("extra_hours",""));
            mProperties.put("extra_hours_2", property.optString("extra_hours_2",""));
            mProperties.put("facebook_token", property.optString("facebook_token",""));
            // Numeric fields are stored boxed as Integer or Double, the exact types that
            // getMapWidth, getMapHeight and getPropertyLocation cast to.
            mProperties.put("id", property.optInt("id",0));
            mProperties.put("latitude", property.optDouble("latitude",0));
            mProperties.put("longitude", property.optDouble("longitude",0));
            mProperties.put("ibeacon_uuid", property.optString("ibeacon_uuid",""));
            mProperties.put("map_content_type", property.optString("map_content_type",""));
            mProperties.put("map_file_name", property.optString("map_file_name",""));
            mProperties.put("map_file_size", property.optInt("map_file_size",0));
            mProperties.put("map_image_height", property.optInt("map_image_height",0));
            mProperties.put("map_image_width", property.optInt("map_image_width",0));
            mProperties.put("map_updated_at", property.optString("map_updated_at",""));
            mProperties.put("map_url", property.optString("map_url",""));
            mProperties.put("svgmap_url", property.optString("svgmap_url",""));
            mProperties.put("name", property.optString("name",""));
            mProperties.put("parking_instructions", property.optString("parking_instructions",""));
            mProperties.put("parking_instructions_2", property.optString("parking_instructions_2",""));
            mProperties.put("postal_code", property.optString("postal_code",""));
            mProperties.put("province_state", property.optString("province_state",""));
            mProperties.put("site_id", property.optInt("site_id",0));
            mProperties.put("twitter_key", property.optString("twitter_key",""));
            mProperties.put("twitter_token", property.optString("twitter_token",""));
            mProperties.put("updated_at", property.optString("updated_at",""));
            // This second put replaces the ibeacon_uuid entry from the earlier line, so a JSON
            // without the field ends up with this literal instead of an empty string.
            mProperties.put("ibeacon_uuid", property.optString("ibeacon_uuid","B9407F30-F5F8-466E-AFF9-25556B57FE6D"));
            mProperties.put("app_tutorial_contest", property.optBoolean("app_tutorial_contest",false));

            //-- set up theatre ids array
            JSONArray theatreJSONArray = property.optJSONArray("theatre_ids");

            // theatre_ids is stored only when the JSON holds an array under that key, so readers
            // must allow the key to be absent. Elements go in through optString, so numbers become
            // strings: [3, 7] is stored as {"3", "7"}.
            if (theatreJSONArray != null) {
                int theatreArraySize = theatreJSONArray.length();

                String[] theatreArray = new String[theatreArraySize];

                for (int i = 0; i < theatreJSONArray.length(); i++){
                    theatreArray[i] = theatreJSONArray.optString(i);
                }
                mProperties.put("theatre_ids", theatreArray);
            }

        } catch (JSONException ex) {
            Log.e("error", "parse error in StoreManager: " + ex);
            ex.printStackTrace();
        }
    }

}
