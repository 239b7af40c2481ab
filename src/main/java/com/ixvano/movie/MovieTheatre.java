package com.ixvano.movie;

/**
 * A movie as the theatre lists it: its title and the id used in ticket links.
 */
public class MovieTheatre {

	public String movieName;
	public String movieId;
}
