package com.ixvano.movie;

import java.util.Vector;

/**
 * All movies of one parsed listing, in listing order.
 */
public class Movies {

	public Vector<MovieClass> movie = new Vector<MovieClass>();
}
