/*
 * Parses a JSON array of promotions into per-id maps, sorts the ids into store and mall lists by
 * promotionable_type, and builds a promotion's web address. Each parseJSON call discards earlier
 * results, hands the new map and id list to the superclass through setHashMap, and passes them to
 * Util.sortHashMap at the end. getPromoWebsite reads fields through the inherited getString, so it
 * relies on a completed parse.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionManager extends MFMallSuperClass implements
		MFMallInterface {
	public final String KEY_ABLE_ID = "promotionable_id";
	public final String KEY_IMAGE_URL = "promo_image_url_abs";
	private final String KEY_ALT_URL = "alt_url";
	private final String KEY_SLUG = "slug";
	// Dynamic promo path for web
	private final String WEBSITE_PRESET = "/promotions/";

	private SimpleDateFormat promoDateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.ENGLISH);

	/**
	 * Compared exactly against promotionable_type; any other type puts the id in neither of the
	 * two lists.
	 */
	private String PROMOTION_TYPE_STORE = "Store";
	private String PROMOTION_TYPE_MALL = "Property";

	public HashMap<Integer, HashMap<String, Object>> mPromotions;
	public ArrayList<Integer> mPromotionIDList;
	public ArrayList<Integer> mPromotionIDListForStores;
	public ArrayList<Integer> mPromotionIDListForMall;

	private static final PromotionManager promotionManager = new PromotionManager();

	private PromotionManager() {
	}

	public static synchronized PromotionManager getInstance() {
		return promotionManager;
	}

	public String getPromoWebsite(int promoID, String mallWebsitePreset) {
		String promoWebsite = "";
		try {
			if (promoID != 0) {
				promoWebsite = getString(promoID, KEY_ALT_URL);
				String promoSlug = getString(promoID, KEY_SLUG);
				if (promoWebsite == null || promoWebsite.equals("")
						|| promoWebsite.equals("null")) {
					if (promoSlug == null || promoSlug.equals("null")) {
						promoWebsite = "http://";
					} else {
						promoWebsite = mallWebsitePreset + WEBSITE_PRESET
								+ promoSlug;
					}
				} else {
					if (!promoWebsite.contains("http://") && !promoWebsite.contains("https://"))
						promoWebsite = "http://" + promoWebsite;
				}
			} else {
				promoWebsite = "http://";
			}
		} catch (Exception e) {
			promoWebsite = "http://";
		}
		return promoWebsite;
	}

	@Override
	public void parseJSON(String JSONstring) {
		// Fresh collections on every call, so code still holding the old map or lists keeps the
		// old data.
		mPromotions = new HashMap<Integer, HashMap<String, Object>>();
		mPromotionIDList = new ArrayList<Integer>();
		mPromotionIDListForStores = new ArrayList<Integer>();
		mPromotionIDListForMall = new ArrayList<Integer>();

		// Registered before the loop fills them; the superclass receives these same objects, so
		// the later puts are visible through them.
		super.setHashMap(mPromotions, mPromotionIDList, KEY_ABLE_ID,
				KEY_IMAGE_URL, WEBSITE_PRESET);

		try {
			JSONArray promotionArray = new JSONArray(JSONstring);

			for (int i = 0; i < promotionArray.length(); i++) {
				JSONObject promotion = promotionArray.optJSONObject(i);

				HashMap<String, Object> promotionDetail = new HashMap<String, Object>();

				promotionDetail.put("id", promotion.optInt("id", 0));
				promotionDetail.put("name", promotion.optString("name", ""));
				promotionDetail.put("description",
						promotion.optString("description", ""));
				promotionDetail.put("rich_description",
						promotion.optString("rich_description", ""));

				promotionDetail
						.put("promotionable_id", promotion.optInt("promotionable_id",
								0));
				promotionDetail.put("promotionable_type",
						promotion.optString("promotionable_type", ""));

				promotionDetail.put("start_date",
						promotion.optString("start_date", ""));
				promotionDetail.put("end_date", promotion.optString("end_date", ""));

				// The three dates share one try: a failed start_date skips end and updated, and a
				// failed end_date skips updated. parse ignores trailing text, so a full timestamp
				// in updated_at gives midnight of its day.
				try {
					promotionDetail.put("start_date_in_long",
							promoDateFormatter.parse(
									promotion.optString("start_date", "")).getTime());
					promotionDetail.put("end_date_in_long", promoDateFormatter
							.parse(promotion.optString("end_date", "")).getTime());
					promotionDetail.put("updated_date_in_long",
							promoDateFormatter
									.parse(promotion.optString("updated_at", ""))
									.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				promotionDetail.put("show_on_web_date",
						promotion.optString("show_on_web_date", ""));

				promotionDetail.put("created_at",
						promotion.optString("created_at", ""));
				promotionDetail.put("updated_at",
						promotion.optString("updated_at", ""));
				promotionDetail.put("promo_image_url",
						promotion.optString("promo_image_url", ""));
				promotionDetail.put("promo_image_url_abs",
						promotion.optString("promo_image_url_abs", ""));
				promotionDetail.put("promo_image_updated_at",
						promotion.optString("promo_image_updated_at", ""));
				promotionDetail.put("slug", promotion.optString("slug", ""));
				promotionDetail.put("name_2", promotion.optString("name_2", ""));
				promotionDetail.put("description_2",
						promotion.optString("description_2", ""));
				promotionDetail.put("alt_url", promotion.optString("alt_url", ""));

				// A repeated id overwrites the earlier entry, and an entry without an id is stored
				// under key 0.
				mPromotions.put(promotion.optInt("id", 0), promotionDetail);

				String promo_type = promotion.optString("promotionable_type", "");

				if (promo_type.equals(PROMOTION_TYPE_STORE)) {
					mPromotionIDListForStores.add(promotion.optInt("id", 0));
				} else if (promo_type.equals(PROMOTION_TYPE_MALL)) {
					mPromotionIDListForMall.add(promotion.optInt("id", 0));
				}
			}

		} catch (JSONException e) {
			Log.e("error", "parse error in StoreManager: " + e);
			e.printStackTrace();
		}

		Util.sortHashMap(mPromotions, mPromotionIDList);
	}

}
