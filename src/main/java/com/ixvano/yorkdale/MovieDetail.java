package com.ixvano.yorkdale;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One movie of the theatre listing: what MovieFragment put in AppDelegate.mMovieBundle when the
 * movie was tapped (poster, title, rating, run time, showtimes of the chosen day, synopsis, people,
 * genres).
 */
public class MovieDetail extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.movie_detail, container, false);
		AppDelegate appDelegate = (AppDelegate) getActivity().getApplicationContext();
		Bundle movie = appDelegate.mMovieBundle;
		if (movie == null)
			return view;

		((TextView) view.findViewById(R.id.movieDetailTitleTV)).setText(movie.getString("title"));
		((TextView) view.findViewById(R.id.movieDetailRatingTV)).setText(orNA(movie.getString("rating"))
				+ "  ·  " + orNA(movie.getString("run_time")) + " min");
		((TextView) view.findViewById(R.id.movieDetailTimesTV)).setText(movie.getString("chosen_date") + ": "
				+ movie.getString("showTime"));
		((TextView) view.findViewById(R.id.movieDetailSynopsisTV)).setText(orNA(movie.getString("synopsis")));
		((TextView) view.findViewById(R.id.movieDetailPeopleTV)).setText("Directed by "
				+ joined(movie.getStringArray("directors")) + "\nStarring " + joined(movie.getStringArray("actors")));
		((TextView) view.findViewById(R.id.movieDetailGenresTV)).setText(joined(movie.getStringArray("genres")));

		ImageView poster = (ImageView) view.findViewById(R.id.movieDetailIV);
		if (movie.getString("icon") != null)
			appDelegate.imageDownloader.download(movie.getString("icon"), poster, poster.getLayoutParams().width,
					poster.getLayoutParams().height, R.drawable.movies_pic_default);
		return view;
	}

	private static String orNA(String value) {
		return value == null || value.length() == 0 ? "N/A" : value;
	}

	private static String joined(String[] values) {
		return values == null || values.length == 0 ? "N/A" : TextUtils.join(", ", values);
	}
}
