package com.ixvano.yorkdale;

/**
 * App-wide constants: where the downloaded map image lives, and the map pins' sizes.
 */
public class Constants {

	/**
	 * Absolute path of the downloaded map image, in the app's files folder; AppDelegate sets it at
	 * start, before any screen reads it.
	 */
	public static String PATH_MAP;

	/** Store pin height in dp, and its label size in sp. */
	public static final float MAP_STORE_PIN_HEIGHT = 30;
	public static final float MAP_STORE_PIN_TEXT_SIZE = 12f;

	/** Sizes of the pin artwork (drawables pin_whereami and map_legend_pin_*), for their ratios. */
	public static final float ORIGINAL_WHERE_AM_I_PIN_WIDTH = 48f;
	public static final float ORIGINAL_WHERE_AM_I_PIN_HEIGHT = 72f;
	public static final float ORIGINAL_LEGEND_PIN_WIDTH = 58f;
	public static final float ORIGINAL_LEGEND_PIN_HEIGHT = 100f;
}
