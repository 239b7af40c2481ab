package com.ixvano.movie;

import java.util.Vector;

/**
 * The theatre of a listing: its house id and the movies it plays.
 */
public class TheatreClass {

	public String houseId;
	public Vector<MovieTheatre> movies = new Vector<MovieTheatre>();
}
