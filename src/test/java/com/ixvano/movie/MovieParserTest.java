package com.ixvano.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieParserTest {

	@Test
	public void listingGivesTheTheatreAndEachMoviesDaysAndTimes() throws Exception {
		MovieParser parser = new MovieParser("{\"theatre\":{\"house_id\":\"T7\"},\"movies\":["
				+ "{\"movie_id\":\"11\",\"title\":\"Paper Boats\",\"rating\":\"G\",\"runtime\":\"90\",\"stars\":\"4\","
				+ "\"photos\":[\"http://x.example/1.png\"],\"directors\":[\"A\"],\"actors\":[\"B\",\"C\"],\"genres\":[\"Drama\"],"
				+ "\"showtimes\":[{\"date\":\"1/2/2027\",\"times\":[\"1:00pm\",\"3:00pm\"]},{\"date\":\"1/4/2027\",\"times\":[\"9:00pm\"]}]},"
				+ "{\"movie_id\":\"12\",\"title\":\"Low Tide\",\"stars\":null}]}");

		assertEquals("T7", parser.theatre.houseId);
		assertEquals(2, parser.getParsedData().movie.size());
		MovieClass first = parser.movie.get(0);
		assertEquals("Paper Boats", first.title);
		assertEquals(Arrays.asList("1/2/2027", "1/4/2027"), first.days);
		assertEquals(Arrays.asList("1:00pm", "3:00pm"), first.showTimesDays.get(0));
		assertEquals(Arrays.asList("9:00pm"), first.showTimesDays.get(1));
		assertEquals("http://x.example/1.png", first.photosLow.elementAt(0));
		assertEquals(Arrays.asList("B", "C"), first.actors);
		assertEquals("12", parser.theatre.movies.get(1).movieId);
		assertEquals("Low Tide", parser.theatre.movies.get(1).movieName);
		assertNull(parser.movie.get(1).stars);
	}
}
