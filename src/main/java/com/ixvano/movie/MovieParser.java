package com.ixvano.movie;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a theatre listing, a JSON object, as soon as it is constructed:
 *
 * {"theatre": {"house_id": "MG1", "name": "..."},
 *  "movies": [{"movie_id": "...", "title": "...", "rating": "PG", "runtime": "112",
 *      "distributor": "...", "stars": "3.5", "synopsis": "...", "photos": ["http://..."],
 *      "directors": [...], "actors": [...], "genres": [...],
 *      "showtimes": [{"date": "12/16/2026", "times": ["1:00pm", "4:15pm"]}]}]}
 *
 * Dates are "M/D/YYYY" without zero padding, and times carry no spaces because they go into
 * ticket links as they are. Anything but "theatre" and "movies" may be left out.
 */
public class MovieParser {

	public TheatreClass theatre = new TheatreClass();
	public Vector<MovieClass> movie = new Vector<MovieClass>();

	private Movies mMovies = new Movies();

	/** Throws when the listing is null or not such a JSON object. */
	public MovieParser(String listing) throws Exception {
		JSONObject root = new JSONObject(listing);
		theatre.houseId = text(root.getJSONObject("theatre"), "house_id");

		JSONArray movies = root.getJSONArray("movies");
		for (int i = 0; i < movies.length(); i++) {
			JSONObject item = movies.getJSONObject(i);
			MovieClass movieClass = new MovieClass();
			movieClass.title = text(item, "title");
			movieClass.synopsis = text(item, "synopsis");
			movieClass.rating = text(item, "rating");
			movieClass.runtime = text(item, "runtime");
			movieClass.distributor = text(item, "distributor");
			movieClass.stars = text(item, "stars");
			addAll(item.optJSONArray("photos"), movieClass.photosLow);
			addAll(item.optJSONArray("directors"), movieClass.directors);
			addAll(item.optJSONArray("actors"), movieClass.actors);
			addAll(item.optJSONArray("genres"), movieClass.genres);

			JSONArray showtimes = item.optJSONArray("showtimes");
			for (int j = 0; showtimes != null && j < showtimes.length(); j++) {
				JSONObject day = showtimes.getJSONObject(j);
				Vector<String> times = new Vector<String>();
				addAll(day.optJSONArray("times"), times);
				movieClass.days.add(day.getString("date"));
				movieClass.showTimesDays.add(times);
			}
			movie.add(movieClass);

			MovieTheatre movieTheatre = new MovieTheatre();
			movieTheatre.movieName = movieClass.title;
			movieTheatre.movieId = text(item, "movie_id");
			theatre.movies.add(movieTheatre);
		}
		mMovies.movie = movie;
	}

	public Movies getParsedData() {
		return mMovies;
	}

	/** The value as text, or null when it is missing or JSON null. */
	private static String text(JSONObject object, String name) {
		return object.isNull(name) ? null : object.optString(name);
	}

	private static void addAll(JSONArray array, Vector<String> into) throws Exception {
		for (int i = 0; array != null && i < array.length(); i++)
			into.add(array.getString(i));
	}
}
