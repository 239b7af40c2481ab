package com.ixvano.movie;

import java.util.Vector;

/**
 * One movie of a listing. Text fields are null when the listing leaves them out. days holds the
 * days it plays as "M/D/YYYY" without zero padding, and showTimesDays.elementAt(i) is the
 * Vector<String> of its times on days.elementAt(i).
 */
public class MovieClass {

	public String title;
	public String synopsis;
	public String rating;
	/** In minutes. */
	public String runtime;
	public String distributor;
	/** "1" to "5" in steps of .5. */
	public String stars;

	public Vector<String> photosLow = new Vector<String>();
	public Vector<String> days = new Vector<String>();
	public Vector<Object> showTimesDays = new Vector<Object>();
	public Vector<String> directors = new Vector<String>();
	public Vector<String> actors = new Vector<String>();
	public Vector<String> genres = new Vector<String>();
}
