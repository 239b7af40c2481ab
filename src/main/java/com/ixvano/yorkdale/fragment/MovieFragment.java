/*
 * Shows one theatre's movie listings for six days in a row, starting today. From there the user
 * can open a movie's details or pick a showtime and buy tickets in the browser. Listings come
 * either from parsers already held by the app delegate or from an HttpAsyncTask request built with
 * this fragment, whose response is handed to asyncComplete and then to createMovieList.
 * createMovieList takes the first parser's data, builds the six day keys and per-day movie lists,
 * and binds the list through an undo adapter that gives each row two buttons. The selected day is
 * kept in dayIncrease and its movies in movie; inDays writes the matching showtime slot into the
 * shared field location, so every reader of showTimesDays calls it first.
 */
package com.ixvano.yorkdale.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.mallmanager.DataManager;
import com.ixvano.mfmall.utility.Utility;
import com.ixvano.movie.HttpAsyncTask;
import com.ixvano.movie.MovieClass;
import com.ixvano.movie.MovieParser;
import com.ixvano.movie.MovieTheatre;
import com.ixvano.movie.Movies;
import com.ixvano.movie.TheatreClass;
import com.ixvano.yorkdale.AppDelegate;
import com.ixvano.yorkdale.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Implements OnClickListener so the six day buttons and the two cancel buttons registered in
 * onCreateView share the switch in onClick.
 */
public class MovieFragment extends Fragment implements OnClickListener {

    /**
     * Root of the inflated layout; labelButtons looks up the day buttons through it, so it must be
     * set before createMovieList runs.
     */
    private View mParentView;
    AppDelegate mAppDelegate;
    /**
     * Progress overlay shown while listings load; hidden by createMovieList or by the failure
     * branch of asyncComplete.
     */
    private RelativeLayout pb;
    /**
     * Container of the listing, kept GONE until createMovieList runs.
     */
    private LinearLayout ll_movie_list;
	MovieListAdapter mMovieListAdapter;
	ListView mMovieListView;
	TextView moviesPlayingTimeTV;
	ImageButton movieCalendarIB;
	/**
	 * Date chooser panel; the calendar button and the second row button keep it and timeLayout
	 * from showing together.
	 */
	private ScrollView movieChooseDateLayout;

    private HttpAsyncTask task;
    private String THEATRE = null;

    // Default theatre house id, replaced by the "theatre_ids" property when present
    private String mEmpireCode = "6862";

    // Date
    Calendar dateTime;
    /**
     * Six {day, month} pairs, today first, filled by labelButtons; the month is 1-based.
     */
    Vector<int[]> days;
    /**
     * Movies playing on each of the six days, in the order of movies.movie; filled by setUpAllDays
     * and cleared by createMovieList before each rebuild.
     */
    Vector<MovieClass> movieDay1;
    Vector<MovieClass> movieDay2;
    Vector<MovieClass> movieDay3;
    Vector<MovieClass> movieDay4;
    Vector<MovieClass> movieDay5;
    Vector<MovieClass> movieDay6;
    /**
     * Six "M/D/YYYY" keys parallel to days; dayIncrease indexes into it.
     */
    Vector<String> dayString;
    /**
     * Rewritten as "MMDDYYYY" when the time panel opens, and read later by the showtime click to
     * build the purchase URL.
     */
    String chosenDate;
    /**
     * Index of the selected day, from 0 for today to 5; pressDay1 to pressDay6 set it together
     * with movie.
     */
    int dayIncrease = 0;
    /**
     * Parsed listings of the first parser; createMovieListView treats null or an empty movie list
     * as a failed download.
     */
    Movies movies;
    /**
     * Movies of the selected day; backs MovieListAdapter and maps row positions in the click
     * callbacks.
     */
    Vector<MovieClass> movie;
    /**
     * Side output of inDays: the index in a movie's days, and so in its showTimesDays, of the last
     * day that matched.
     */
    int location;
    long chosenMovieDate;

    RelativeLayout timeLayout;
    ListView timeList;
    /**
     * Showtimes of the movie whose time panel was last opened; read by TimeListAdapter and by the
     * purchase URL click.
     */
    String[] times;

    /**
     * Same vector as mAppDelegate.mMgrV; only its first parser is used.
     */
    Vector<MovieParser> movieParserVector;
    /**
     * Theatre of the first parser; supplies houseId and, through theatreLocation, the movieId used
     * for details and purchase.
     */
    TheatreClass theatre;

	/**
	 * Creates the empty containers once; createMovieList clears them rather than replacing them,
	 * so a rebuilt view reuses these instances.
	 */
	public MovieFragment() {
		super();
        dateTime = Calendar.getInstance();
        days = new Vector<int[]>();
        movieDay1 = new Vector<MovieClass>();
        movieDay2 = new Vector<MovieClass>();
        movieDay3 = new Vector<MovieClass>();
        movieDay4 = new Vector<MovieClass>();
        movieDay5 = new Vector<MovieClass>();
        movieDay6 = new Vector<MovieClass>();
        dayString = new Vector<String>();
        dayIncrease = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is cast to AppDelegate, which holds the data manager, the cached
		// parsers, the image downloader and the bundle passed to the detail screen.
		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();

		mParentView = inflater.inflate(R.layout.movies_list, container, false);
		pb = (RelativeLayout) mParentView.findViewById(R.id.pb);
		ll_movie_list = (LinearLayout) mParentView.findViewById(R.id.ll_movie_list);
		moviesPlayingTimeTV = (TextView) mParentView.findViewById(R.id.moviesPlayingTimeTV);
		movieCalendarIB = (ImageButton) mParentView.findViewById(R.id.movieCalendarIB);
		// The listener reads movieChooseDateLayout only when clicked, so assigning that field a
		// few lines later is enough. Opening the chooser closes the time panel first, so only one
		// panel shows at a time.
		movieCalendarIB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (movieChooseDateLayout.getVisibility() != View.VISIBLE) {
					if (timeLayout.getVisibility() == View.VISIBLE)
						timeLayout.setVisibility(View.GONE);
					movieChooseDateLayout.setVisibility(View.VISIBLE);
				}
				else
					movieChooseDateLayout.setVisibility(View.GONE);
			}
		});
		movieChooseDateLayout = (ScrollView) mParentView.findViewById(R.id.DateButtonScroll);
		mMovieListView = (ListView) mParentView.findViewById(R.id.movieListView);
		// A plain tap opens the detail screen; the undo adapter's first button does the same
		// through MyLeftButtonClickCallback.
		mMovieListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				onListItemClick(pos);
			}
		});

		timeLayout = (RelativeLayout) mParentView.findViewById(R.id.MovieTimesLayout);
		timeList = (ListView) mParentView.findViewById(R.id.MovieTimes);
		
		// Progress stays visible until createMovieList or the failure branch of asyncComplete
		// hides it.
		pb.setVisibility(View.VISIBLE);
		ll_movie_list.setVisibility(View.GONE);

		mParentView.findViewById(R.id.Day1Button).setOnClickListener(this);
		mParentView.findViewById(R.id.Day2Button).setOnClickListener(this);
		mParentView.findViewById(R.id.Day3Button).setOnClickListener(this);
		mParentView.findViewById(R.id.Day4Button).setOnClickListener(this);
		mParentView.findViewById(R.id.Day5Button).setOnClickListener(this);
		mParentView.findViewById(R.id.Day6Button).setOnClickListener(this);
		mParentView.findViewById(R.id.CancelDaysButton).setOnClickListener(this);
		mParentView.findViewById(R.id.MovieDetailCancelButton).setOnClickListener(this);
		
        // When the data manager reports a finished download, the callback runs getTheatreID again,
        // which either re-fetches or rebuilds the list.
        mAppDelegate.mDataManager.setDataLoadCallback(new MyDataManagerCallback());
        
        // Starts the load; it can finish at once through createMovieList when parsers are already
        // cached.
        getTheatreID();

		return mParentView;
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Records the screen name with the data manager each time the fragment resumes.
        mAppDelegate.mDataManager.recordScreen("Movie List");
    }

    /**
     * Resolves the house id and starts the load. Any exception, including a failed cast of the
     * property, is printed and ends the load, leaving the views as they were.
     */
    public void getTheatreID(){
        try {
            String[] theatreArray = (String[]) mAppDelegate.mDataManager.mPropertyManager.mProperties.get("theatre_ids");
            if (theatreArray != null) {
                // Each element overwrites the previous one, so the last id in the array is used; a
                // missing array keeps the default.
                for (int i = 0; i < theatreArray.length; i++) {
                    mEmpireCode = theatreArray[i];
                }
            }
            // Spaces are removed before the id is concatenated into the request URL.
            mEmpireCode = mEmpireCode.replace(" ", "");
            getTheatreData();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the cached parsers when the delegate already has some; otherwise it requests the
     * listing for the date range given by calcDate.
     */
    public void getTheatreData(){

        try{
            String houseId = mEmpireCode;
            // A non-empty mMgrV means data was parsed before, for example when the view is built
            // again, so no request is made.
            if(mAppDelegate.mMgrV != null && mAppDelegate.mMgrV.size() != 0){
                createMovieList();
                return;
            }
            // date[0] and date[1] are sent as the show date and the end date of the request.
            String[] date = mAppDelegate.calcDate();
            task = new HttpAsyncTask(this);
            task.type = "";
            // The query asks for the theatre's schedule, movie data and star ratings between the
            // two dates.
            String url = "http://movie-redirect.example/?query=theater&house_id="
                            + houseId
                            + "&schedule=yes&movies=yes&showdate="
                            + date[0]
                            + "&enddate="
                            + date[1]
                            + "&stars=yes";

            task.execute(url);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }


	/**
	 * Receives the downloaded response. If parsing throws, the list is not built, and the progress
	 * view shown in onCreateView gives way to a message.
	 */
	public void asyncComplete(String result, String TheatreType)
	{
        try{
            mAppDelegate.addMovieDatatoMovieParser(result);
        }
        catch(Exception e){
            Log.e("error", "error while in addMovieDatatoMovieParser: "+e);
            pb.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "The movie listings could not be loaded", Toast.LENGTH_LONG).show();
            return;
        }
        createMovieList();
    }

    /**
     * Linear scan of theatre.movies by name. It returns the index of the last match, or 0 when
     * nothing matches, so an unmatched title falls back to the first theatre movie.
     */
    int theatreLocation(String movieName) {
        int location = 0;
        for (int i = 0; i < theatre.movies.size(); i++) {
            if (movieName.equals(theatre.movies.get(i).movieName))
                location = i;
        }
        return location;
    }
	
	/**
	 * Fills the delegate's mMovieBundle with the movie at the given row of the current day, then
	 * opens the detail fragment, which reads that bundle.
	 */
	public void onListItemClick(int position) { 

        mAppDelegate.mMovieBundle = new Bundle();

        MovieClass moviesClass = movie.get(position);

        int theatreLocation = theatreLocation(moviesClass.title);
        MovieTheatre movieTheatre = theatre.movies.get(theatreLocation);
        
        // Get showTimes
        Vector<Object> timesTemp = moviesClass.showTimesDays;
        String stringTimes = "";
        Vector<String> times = null;
        // inDays must run before the showtime lookup because it sets location to the selected
        // day's slot in this movie's showTimesDays.
        boolean playsOnDay = inDays(dayString.elementAt(dayIncrease), moviesClass);
        if (playsOnDay) {
            times = (Vector<String>)timesTemp.elementAt(location);
            // Joins the times with " | ", e.g. ["1:00", "4:30"] gives "1:00 | 4:30".
            for (int i = 0; i < times.size(); i++) {
                if (i!=0)
                    stringTimes += " | " + times.elementAt(i);
                else
                    stringTimes += times.elementAt(i);
            }
        } else {
            stringTimes = "There are no showtimes for this day";
        }
        mAppDelegate.mMovieBundle.putString("showTime", stringTimes);

        // The unformatted "M/D/YYYY" key of the selected day.
        String chosenDate = dayString.get(dayIncrease);

        String imageUrl;
        // Only the first low-resolution photo is used; a null icon is stored when there is none.
        if (moviesClass.photosLow != null && moviesClass.photosLow.size() > 0) {
            imageUrl = moviesClass.photosLow.elementAt(0);
        } else {
            imageUrl = null;
        }

        Bundle fragBundle = mAppDelegate.mMovieBundle;

        //For Movie Details//
        fragBundle.putString("title",         moviesClass.title);
        fragBundle.putString("theatre_id",    theatre.houseId);
        fragBundle.putString("movie_id",      movieTheatre.movieId);
        
        fragBundle.putString("synopsis",      moviesClass.synopsis);
        fragBundle.putString("rating",        moviesClass.rating);
        fragBundle.putString("run_time",      moviesClass.runtime);
        fragBundle.putString("distributor",   moviesClass.distributor);
        fragBundle.putString("stars",         moviesClass.stars);
        fragBundle.putString("chosen_date",   chosenDate);
        fragBundle.putString("icon",          imageUrl);
        
        // Get Directors //
        String[] tempArray = new String[moviesClass.directors.size()];
        
        // Directors, actors and genres are copied into arrays because the bundle stores String
        // arrays, not Vectors.
        for (int i = 0; i < moviesClass.directors.size(); i++) {
            tempArray[i] = moviesClass.directors.elementAt(i);
        }
        fragBundle.putStringArray("directors", tempArray);
        
        // Get Actors //
        tempArray = new String[moviesClass.actors.size()];
        
        for (int i = 0; i < moviesClass.actors.size(); i++) {
            tempArray[i] = moviesClass.actors.elementAt(i);
        }
        fragBundle.putStringArray("actors", tempArray);
        // Get Genre // 
        tempArray = new String[moviesClass.genres.size()];
        
        for (int i = 0; i < moviesClass.genres.size(); i++) {
            tempArray[i] = moviesClass.genres.elementAt(i);
        }
        fragBundle.putStringArray("genres", tempArray);
        // Get showTimes //
        if (times != null) {
            tempArray = new String[times.size()];
            
            for (int i = 0; i < times.size(); i++) {
                tempArray[i] = times.elementAt(i);
            }
            fragBundle.putStringArray("times", tempArray);
        }

        // Start Movie Detail Layout
        mAppDelegate.mMainActivity.changeFragmentByTag(MovieFragment.this.getString(R.string.extra_fragment_movie_detail));
	} 
	
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; ids not listed are ignored.
		switch (v.getId()) {
		case R.id.MovieDetailCancelButton:
			closeTimes(v);
			break;
		case R.id.Day1Button:
			pressDay1(v);
			break;
		case R.id.Day2Button:
			pressDay2(v);
			break;
		case R.id.Day3Button:
			pressDay3(v);
			break;
		case R.id.Day4Button:
			pressDay4(v);
			break;
		case R.id.Day5Button:
			pressDay5(v);
			break;
		case R.id.Day6Button:
			pressDay6(v);
			break;
		case R.id.CancelDaysButton:
            closeDays(v);
			break;
		}
	}
	
	/**
	 * The cancel buttons only hide their panel; the selected day and the list stay as they are.
	 */
	public void closeDays(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
	}
	
	public void closeTimes(View view)
	{
        timeLayout.setVisibility(View.GONE);
    }

	/**
	 * pressDay1 to pressDay6 each hide the chooser and, only when that day has movies, set the
	 * header, dayIncrease and movie together before rebuilding. An empty day just shows a toast
	 * and keeps the previous selection.
	 */
	public void pressDay1(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
		if (movieDay1.size() > 0) {
			moviesPlayingTimeTV.setText("PLAYING TODAY");
			dayIncrease = 0;
			movie = movieDay1;
			createMovieListView();
		} else {
			Toast toast = Toast.makeText(getActivity(), "There are no listings for that day", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay2(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
		if (movieDay2.size() > 0) {
			moviesPlayingTimeTV.setText("PLAYING TOMORROW");
			dayIncrease = 1;
			movie = movieDay2;
			createMovieListView();
		} else {
			Toast toast = Toast.makeText(getActivity(), "There are no listings for that day", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay3(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
		if (movieDay3.size() > 0) {
			// Days three to six use the pressed button's label, written by labelButtons, as the
			// header.
			moviesPlayingTimeTV.setText(((TextView) view).getText());
			dayIncrease = 2;
			movie = movieDay3;
			createMovieListView();
		} else {
			Toast toast = Toast.makeText(getActivity(), "There are no listings for that day", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay4(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
		if (movieDay4.size() > 0) {
			moviesPlayingTimeTV.setText(((TextView) view).getText());
			dayIncrease = 3;
			movie = movieDay4;
		createMovieListView();
		} else {
			Toast toast = Toast.makeText(getActivity(), "There are no listings for that day", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay5(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
		if (movieDay5.size() > 0) {
			moviesPlayingTimeTV.setText(((TextView) view).getText());
			dayIncrease = 4;
			movie = movieDay5;
		createMovieListView();
		} else {
			Toast toast = Toast.makeText(getActivity(), "There are no listings for that day", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay6(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
		if (movieDay6.size() > 0) {
			moviesPlayingTimeTV.setText(((TextView) view).getText());
			dayIncrease = 5;
			movie = movieDay6;
		createMovieListView();
		} else {
			Toast toast = Toast.makeText(getActivity(), "There are no listings for that day", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay7(View view) {
		dayIncrease = 6;
		movieChooseDateLayout.setVisibility(View.GONE);
		createMovieListView();
	}
	
	/**
	 * Rebuilds all day state from the first cached parser and shows the list. labelButtons must
	 * come after the clears, because it appends to days and dayString and, through setUpAllDays,
	 * to the six day lists.
	 */
	public void createMovieList() {
        pb.setVisibility(View.GONE);
		ll_movie_list.setVisibility(View.VISIBLE);

        // A null vector leaves the list container visible but unfilled.
        movieParserVector = mAppDelegate.mMgrV;
        if(movieParserVector != null){
            MovieParser parser = movieParserVector.firstElement();
            movies = parser.getParsedData();

            theatre = parser.theatre;
            // Replaced by movieDay1 once labelButtons reaches setUpAllDays.
            movie = parser.movie;
            // A view built again (Back from the detail) starts from empty days and day lists.
            days.clear();
            dayString.clear();
            movieDay1.clear();
            movieDay2.clear();
            movieDay3.clear();
            movieDay4.clear();
            movieDay5.clear();
            movieDay6.clear();
            
    		labelButtons();
    	    createMovieListView();
        }
    }

	/**
	 * Builds a fresh adapter chain over the current movie list; called on first load and on every
	 * day switch.
	 */
	public void createMovieListView() {
        // Checks all parsed movies, not only the selected day; the pressDay methods already refuse
        // empty days.
        if (movies == null || movies.movie.size() == 0) {
        	mMovieListView.setVisibility(View.GONE);
        	moviesPlayingTimeTV.setVisibility(View.GONE);
            AppMsg.Style favStyle = new AppMsg.Style(2800, R.color.alert); 
            AppMsg.makeText(getActivity(), "Unable to download Movie Listings at the moment", favStyle).setLayoutGravity(Gravity.BOTTOM).show();
        	return;
        }
        
        // The adapter captures movie now, so movie must be set before this call.
        mMovieListAdapter = new MovieListAdapter();
        
        // Undo Manager return
        ContextualUndoAdapter contextualUndoAdapter = new ContextualUndoAdapter(mMovieListAdapter, R.layout.flinged_row_movies, R.id.show_store_map, R.id.favourite_store, Utility.dpToPx(getActivity(), 180.0F));

        // Set Up movie list with undo manager
        contextualUndoAdapter.setAbsListView(mMovieListView);
        // The undo adapter gives each row two buttons, one for the detail screen and one for the
        // showtime panel, using the swipe row layout and the 180 dp width passed above.
        contextualUndoAdapter.setFirstButtonCallback(new MyLeftButtonClickCallback());
        contextualUndoAdapter.setSecondButtonCallback(new MyRightButtonClickback());
    
        // Animation for List View
		AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(contextualUndoAdapter);
		// The fade-in adapter wraps the undo adapter, and the list view receives this outermost
		// wrapper.
		mAlphaInAnimationAdapter.setAbsListView(mMovieListView);

		// Set Up List
		mMovieListView.setAdapter(mAlphaInAnimationAdapter);
    }
	
	/**
	 * Row adapter over the selected day's movies; each row shows poster, title, rating and
	 * runtime, genres, that day's showtimes and stars.
	 */
	public class MovieListAdapter extends ArrayAdapter<MovieClass> {
		
        /**
         * A single holder field shared by all rows. It is reassigned at the start of every
         * getView, so it is valid only within that call.
         */
        private ViewHolder viewHolder = null;
        
        public MovieListAdapter() {
            super(MovieFragment.this.getActivity(), R.layout.movies_list_cell, movie);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = MovieFragment.this.getActivity().getLayoutInflater();
            View v = convertView;

            // Rows are recycled: a new row gets a holder stored as its tag, and a reused row gets
            // its holder back.
            if (v == null) {
	           	viewHolder = new ViewHolder();
                v = inflater.inflate(R.layout.movies_list_cell, parent, false);
                viewHolder.movieImageIV = (ImageView) v.findViewById(R.id.movieImageIV);
                viewHolder.movieTitleTV = (TextView) v.findViewById(R.id.movieTitleTV);
                viewHolder.movieRatingTV = (TextView) v.findViewById(R.id.movieRatingTV);
                viewHolder.movieGenreTV = (TextView) v.findViewById(R.id.movieGenreTV);
                viewHolder.movieTimeTV = (TextView) v.findViewById(R.id.movieTimeTV);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            
            // Reads the fragment's movie field, which matches the list the adapter was built over,
            // since every day switch builds a new adapter.
            MovieClass moviesClass = movie.get(position);

            String imageUrl = null;
            if (moviesClass.photosLow != null) {
            	if (moviesClass.photosLow.size() > 0) {
                    imageUrl = moviesClass.photosLow.elementAt(0);
            	}
            }
            // The poster is scaled to 85 by 128 dp; rows without a photo get the default picture.
            if (imageUrl != null) {
        		mAppDelegate.imageDownloader.download(imageUrl, viewHolder.movieImageIV, Utility.dpToPx(getActivity(), 85.0F), Utility.dpToPx(getActivity(), 128.0F));
            } else {
		           viewHolder.movieImageIV.setImageResource(R.drawable.movies_pic_default);
		        }
	           
            // Movie Name
	        String movieTitle = moviesClass.title;
	        // A null title and the literal text "null" both show as "N/A".
	        if (movieTitle == null || movieTitle.contentEquals("null")) {
	        	movieTitle = "N/A";
	        }
	        viewHolder.movieTitleTV.setText(movieTitle);
	        
	        // Getting Genre
	        String genreString = "";
	        String[] tempArray = new String[moviesClass.genres.size()];
	        
	        for (int i = 0; i < moviesClass.genres.size(); i++) {
	            tempArray[i] = moviesClass.genres.elementAt(i);
	        }
	        
	        // Genres are joined with ", ", e.g. ["Drama", "Comedy"] gives "Drama, Comedy"; with no
	        // genres the text is empty.
	        for (int i = 0; i < tempArray.length; i++) {
	            genreString += tempArray[i];
	            if ((i+1) < tempArray.length)
	                genreString += ", ";
	        }
	        
	        viewHolder.movieGenreTV.setText(genreString);

	        // Getting Rating
	        String ratingString = moviesClass.rating;
	        String runtimeString = moviesClass.runtime;
	        if (ratingString == null || ratingString.contentEquals("null")) {
	        	ratingString = "N/A";
	        }
	        if (runtimeString == null || runtimeString.contentEquals("null")) {
	        	runtimeString = "N/A";
	        }
	        
	        // Example: rating "PG" and runtime "95" give "PG | 95 minutes"; a missing runtime
	        // gives "PG | N/A minutes".
	        ratingString = ratingString + " | " + runtimeString + " minutes";
	        if (ratingString == null || ratingString.contentEquals("null")) {
	        	ratingString = "N/A";
	        }
	        viewHolder.movieRatingTV.setText(ratingString);

	        // Getting showTimes
	        String stringTimes = "";
            Vector<Object> timesTemp = moviesClass.showTimesDays;
            // Same showtime lookup as onListItemClick: inDays sets location before it is read.
            boolean playsOnDay = inDays(dayString.elementAt(dayIncrease), moviesClass);
            if (playsOnDay) {
                Vector<String> times = (Vector<String>)timesTemp.elementAt(location);
                for (int i = 0; i < times.size(); i++) {
                    if (i!=0)
                        stringTimes += " | " + times.elementAt(i);
                    else
                        stringTimes += times.elementAt(i);
                }
            } else {
                stringTimes = "There are no showtimes for this day";
            }
        	viewHolder.movieTimeTV.setText(stringTimes);

            // Getting Stars
	        String stars = moviesClass.stars;
	        // setStars looks up the star views inside this row.
	        setStars(v, stars);
	        
            return v;
        }

        class ViewHolder {
            ImageView movieImageIV;
            TextView movieTitleTV;
            TextView movieRatingTV;
            TextView movieGenreTV;
            TextView movieTimeTV;
            
        }
    }

    /**
     * The first row button opens the detail screen, just as a tap does.
     */
    private class MyLeftButtonClickCallback implements ContextualUndoAdapter.FirstButtonCallback {

        @Override
        public void firstButtonClicked(int position) {
        	onListItemClick(position);
        }
    }
    
    /**
     * Restarts the load each time the data manager reports a download; a false result does
     * nothing.
     */
    private class MyDataManagerCallback implements DataManager.DataManagerCallback  {
        public MyDataManagerCallback(){
        }
        public void dataLoaded(boolean downloaded){
            if(downloaded == true){
                getTheatreID();

            }
        }
    }

    /**
     * The second row button toggles the showtime panel for the row's movie; pressing it while the
     * panel is open closes it.
     */
    private class MyRightButtonClickback implements ContextualUndoAdapter.SecondButtonCallback {

        @Override
        public void secondButtonClicked(int position) {
            if (timeLayout.getVisibility() != View.VISIBLE) {
                if (movieChooseDateLayout.getVisibility() == View.VISIBLE) {
                    movieChooseDateLayout.setVisibility(View.GONE);
                }
                timeLayout.setVisibility(View.VISIBLE);
                timeLayout.bringToFront();
                
                MovieClass moviesClass = movie.get(position);
                
                int theatreLocation = theatreLocation(moviesClass.title);
                MovieTheatre movieTheatre = theatre.movies.get(theatreLocation);

                final String theatreId = theatre.houseId;
                final String movieId = movieTheatre.movieId;

                // Turns the selected key "M/D/YYYY" into "MMDDYYYY", padding month and day to two
                // digits; e.g. "3/7/" plus a year becomes "0307" plus that year.
                chosenDate = dayString.get(dayIncrease);
                int first = chosenDate.indexOf('/');
                String amonth = chosenDate.substring(0, first);
                String month;
                String day;
                String year;
                if (amonth.length() < 2) {
                    amonth = "0" + amonth;
                    month = new String(amonth);
                } else {
                    month = new String(amonth);
                }
                // The rest after the first slash is "D/YYYY", which is split again at its slash.
                String newchosenDate = chosenDate.substring(first + 1);
                int second = newchosenDate.indexOf('/');
                String aday = newchosenDate.substring(0, second);
                if (aday.length() < 2) {
                    aday = "0" + aday;
                    day = new String(aday);
                } else {
                    day = new String(aday);
                }
                String ayear = newchosenDate.substring(second + 1);
                year = new String(ayear);
                chosenDate = month + day + year;
                
                // Must run before timesTemp is read so that location points at this day's
                // showtimes.
                boolean playsOnDay = inDays(dayString.elementAt(dayIncrease), moviesClass);

                Vector<Object> timesTemp = moviesClass.showTimesDays;
                Vector<String> timesVector = null;
                if (playsOnDay)
                    timesVector = (Vector<String>)timesTemp.elementAt(location);
                if (timesVector != null) {
                    // Copied into the field times, which both TimeListAdapter and the click
                    // handler below read.
                    times = new String[timesVector.size()];
                    for (int i = 0; i < timesVector.size(); i++) {
                        times[i] = timesVector.elementAt(i);
                    }
                }
                
                // A new adapter is built on each open, so the list shows the times just copied.
                timeList.setAdapter(new TimeListAdapter());
                timeList.setOnItemClickListener(new OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                            int pos, long id) {
                        
            			// The purchase URL carries the theatre and movie ids captured above, the
            			// date field and the tapped time; chosenDate is read when the time is
            			// tapped, not when the panel opens.
            			String url = "https://wap.movietickets.com/mobile/purchase.asp?&afid=AFFILIATE_ID&house_id=" + 
            							theatreId+"&movie_id=" + movieId + "&perfd=" + chosenDate + "&perft=" + times[pos];
                        // The panel closes before the browser is opened.
                        timeLayout.setVisibility(View.GONE);
            			callBrowser(url);
                    }
                });
            } else {
                timeLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Opens the URL with an ACTION_VIEW intent only when the delegate reports a connection;
     * otherwise it shows a short toast.
     */
    private void callBrowser(String url) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (mAppDelegate.isInternetOn())
		startActivity(myIntent);
		else
		{
			Toast toast = Toast.makeText(getActivity(), "You must be connected to the internet to use this feature", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}
    
    /**
     * Fills days with six consecutive {day, month} pairs starting today and writes weekday, month
     * and day labels on buttons three to six; the first two buttons keep their layout text.
     */
    private void labelButtons() {
        Calendar c = new GregorianCalendar();

        String aday;
        
        // Calendar.MONTH is 0-based, so one is added to match getNewDay.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek;
        int[] calendar;
        int[] day1 = {day, month};
        days.add(day1);
        days.add(getNewDay(month, day+1));
        day += 2;
        // Weekday two days ahead, wrapped into 1..7; e.g. Friday (6) gives 8, then 1, Sunday.
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if ((dayOfWeek+2) > 7) {
            dayOfWeek = dayOfWeek + 2 - 7;
        } else {
            dayOfWeek += 2;
        }
        Button button = (Button)mParentView.findViewById(R.id.Day3Button);
        calendar = getNewDay(month, day);
        days.add(calendar);
        // Later days count on from the normalized pair, so a rollover carries into the following
        // days; e.g. today {29, 4} gives {30, 4}, {1, 5}, {2, 5}, {3, 5}, {4, 5}.
        day = calendar[0];
        month = calendar[1];
        aday = getDayOfWeek(dayOfWeek) + ", " + getMonth(month - 1) + " " + day;
        button.setText(aday);
        // The weekday advances by one per button, wrapping Saturday (7) to Sunday (1).
        if ((dayOfWeek+1) > 7) {
            dayOfWeek = 1;
        } else {
            dayOfWeek += 1;
        }
        
        Button button4 = (Button)mParentView.findViewById(R.id.Day4Button);
        day++;
        calendar = getNewDay(month, day);
        days.add(calendar);
        day = calendar[0];
        month = calendar[1];
        aday = getDayOfWeek(dayOfWeek) + ", " + getMonth(month - 1) + " " + day;
        button4.setText(aday);
        if ((dayOfWeek+1) > 7) {
            dayOfWeek = 1;
        } else {
            dayOfWeek += 1;
        }
        
        Button button5 = (Button)mParentView.findViewById(R.id.Day5Button);
        day++;
        calendar = getNewDay(month, day);
        days.add(calendar);
        day = calendar[0];
        month = calendar[1];
        aday = getDayOfWeek(dayOfWeek) + ", " + getMonth(month - 1) + " " + day;
        button5.setText(aday);
        if ((dayOfWeek+1) > 7) {
            dayOfWeek = 1;
        } else {
            dayOfWeek += 1;
        }
        
        Button button6 = (Button)mParentView.findViewById(R.id.Day6Button);
        day++;
        calendar = getNewDay(month, day);
        days.add(calendar);
        day = calendar[0];
        month = calendar[1];
        aday = getDayOfWeek(dayOfWeek) + ", " + getMonth(month - 1) + " " + day;
        button6.setText(aday);
        
        // Needs all six pairs, so it runs last; it also fills the per-day lists.
        setUpDayString();
    }
    
    /**
     * Returns whether the movie lists the given day key. On a match it also stores the index of
     * the last match in location, which callers use to pick from showTimesDays; with no match,
     * location keeps its earlier value.
     */
    Boolean inDays(String day, MovieClass movieClass) {
        Boolean isTrue = false;
        for (int i = 0; i < movieClass.days.size(); i++) {
            if (movieClass.days.elementAt(i).equals(day)) {
                location = i;
                isTrue = true;
            }
        }
        return isTrue;
    }
    
    /**
     * Builds one "M/D/YYYY" key per day, without zero padding. For example, the pair {5, 4}
     * becomes "4/5/" followed by the current year. These keys are compared with equals against
     * movieClass.days, so their format must match those strings exactly. The year is read once;
     * a day that has rolled into January takes the next year.
     */
    void setUpDayString() {
        String string;
        Calendar c = new GregorianCalendar();
        int year = c.get(Calendar.YEAR);
        string = days.elementAt(0)[1]+"" + "/" + days.elementAt(0)[0] + "/" + year;
        dayString.add(string);
        // Comparing with the first day's month detects a year rollover: a first month of 12 and a
        // later month of 1 gives 1 < 12, so that key uses year + 1.
        string = days.elementAt(1)[1]+"" + "/" + days.elementAt(1)[0] + "/" + (days.elementAt(1)[1] < days.elementAt(0)[1] ? year + 1 : year);
        dayString.add(string);
        string = days.elementAt(2)[1]+"" + "/" + days.elementAt(2)[0] + "/" + (days.elementAt(2)[1] < days.elementAt(0)[1] ? year + 1 : year);
        dayString.add(string);
        string = days.elementAt(3)[1]+"" + "/" + days.elementAt(3)[0] + "/" + (days.elementAt(3)[1] < days.elementAt(0)[1] ? year + 1 : year);
        dayString.add(string);
        string = days.elementAt(4)[1]+"" + "/" + days.elementAt(4)[0] + "/" + (days.elementAt(4)[1] < days.elementAt(0)[1] ? year + 1 : year);
        dayString.add(string);
        string = days.elementAt(5)[1]+"" + "/" + days.elementAt(5)[0] + "/" + (days.elementAt(5)[1] < days.elementAt(0)[1] ? year + 1 : year);
        dayString.add(string);
        
        setUpAllDays();
    }
    
    /**
     * Fills each of the six lists for its key, then selects today's list.
     */
    void setUpAllDays() {
        setUpDayVectorMovie(dayString.elementAt(0), movieDay1);
        setUpDayVectorMovie(dayString.elementAt(1), movieDay2);
        setUpDayVectorMovie(dayString.elementAt(2), movieDay3);
        setUpDayVectorMovie(dayString.elementAt(3), movieDay4);
        setUpDayVectorMovie(dayString.elementAt(4), movieDay5);
        setUpDayVectorMovie(dayString.elementAt(5), movieDay6);
        // So the first display after a rebuild shows today's movies.
        movie = movieDay1;
    }
    
    /**
     * Appends, without clearing, every movie of movies.movie that plays on the day, keeping their
     * order; movies must be set first.
     */
    void setUpDayVectorMovie(String day, Vector<MovieClass> movieVector) {
        for (int i = 0; i < movies.movie.size(); i++) {
            MovieClass movieClass = movies.movie.elementAt(i);
            if (inDays(day, movieClass)) {
                movieVector.add(movieClass);
            }
        }
    }
    
    /**
     * Maps a 0-based month index to its English name; any other value gives null. labelButtons
     * passes month - 1.
     */
    private String getMonth(int month)
    {
        String string = null;
        if (month== 0) { string = "January"; }
        if (month== 1) { string = "February"; }
        if (month== 2) { string = "March"; }
        if (month== 3) { string = "April"; }
        if (month== 4) { string = "May"; }
        if (month== 5) { string = "June"; }
        if (month== 6) { string = "July"; }
        if (month== 7) { string = "August"; }
        if (month== 8) { string = "September"; }
        if (month== 9) { string = "October"; }
        if (month== 10) { string = "November"; }
        if (month== 11) { string = "December"; }
        return string;
    }
    
    /**
     * Maps Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, to names; any other
     * value gives null.
     */
    private String getDayOfWeek(int day)
    {
        String string = null;
        if (day== 1) { string = "Sunday"; }
        if (day== 2) { string = "Monday"; }
        if (day== 3) { string = "Tuesday"; }
        if (day== 4) { string = "Wednesday"; }
        if (day== 5) { string = "Thursday"; }
        if (day== 6) { string = "Friday"; }
        if (day== 7) { string = "Saturday"; }
        return string;
    }
    
    // Months are 1-based here (1 = January), as passed by labelButtons
    private int[] getNewDay(int startMonth, int startDay) {
        // Rolls a day past the end of its month into the next month, at most once, and returns
        // {day, month}. For example, getNewDay(4, 32) returns {2, 5}, getNewDay(12, 32) returns
        // {1, 1}, while getNewDay(1, 31) returns {31, 1}. February's length depends on whether
        // the current year is divisible by 4.
        int month = startMonth;
        int day = startDay;
        Calendar c = new GregorianCalendar();
        // The month checks are separate ifs run in order, so a day moved into the next month is
        // tested again against that month's length.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                || month == 10 || month == 12) {
            if (day > 31) {
                day = day - 31;
                month++;
            }
        }
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            if (day > 30) {
                day = day - 30;
                month++;
            }
        }
        
        if (month == 2) {
            if (c.get(Calendar.YEAR) % 4 == 0) {
                if (day > 29) {
                    day = day - 29;
                    month++;
                }
            }
            else {
                if (day > 28) {
                    day = day - 28;
                    month++;
                }
            }
        }
        if (month > 12) {
            month = 1;
        }
        return new int[] {day, month};
    }

    /**
     * Lists the showtimes array captured at construction as button cells in the time panel; each
     * cell's text is read from the times field.
     */
    public class TimeListAdapter extends ArrayAdapter<Object>{

        LayoutInflater mInflater;
        
        public TimeListAdapter(){
            super(MovieFragment.this.getActivity(), R.layout.movie_time_cell, times);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String string;
            
            // The inflater is fetched once per adapter and then reused.
            if(mInflater == null)
                mInflater = (LayoutInflater) MovieFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            if (convertView == null) {
                // Inflated without a parent, so the cell root's layout attributes are not resolved
                // against the list.
                convertView = mInflater.inflate(R.layout.movie_time_cell, null);
                holder = new ViewHolder();
                
                // The TimeButton is held as a TextView, which Button extends; only its text is
                // set.
                holder.timesText = (Button) convertView.findViewById(R.id.TimeButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            string = times[position];
            holder.timesText.setText(string);
            return convertView;
        }

        private class ViewHolder {
            public TextView timesText;
        }
    }

    /**
     * Shows the star row and hides the rating text, then sets the five star images for the exact
     * values "1" to "5" in steps of 0.5: full stars for the whole part and a half star after them,
     * e.g. "3.5" gives three full, one half and one off.
     */
    public void setStars(View row, String stars) {
		ImageView stars1 = (ImageView)row.findViewById(R.id.Star1);
		ImageView stars2 = (ImageView)row.findViewById(R.id.Star2);
		ImageView stars3 = (ImageView)row.findViewById(R.id.Star3);
		ImageView stars4 = (ImageView)row.findViewById(R.id.Star4);
		ImageView stars5 = (ImageView)row.findViewById(R.id.Star5);
		LinearLayout ll = (LinearLayout)row.findViewById(R.id.StarLayoutMovie);
		ll.setVisibility(View.VISIBLE);
		TextView tv = (TextView) row.findViewById(R.id.MovieRatingText);
		tv.setVisibility(View.INVISIBLE);


		// A null rating hides the stars and shows the text view instead; a non-null value matching
		// no branch, such as "0", leaves the five images as they were.
		if (stars != null) {
			if (stars.equalsIgnoreCase("1")) {
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star_off);
				stars3.setImageResource(R.drawable.star_off);
				stars4.setImageResource(R.drawable.star_off);
				stars5.setImageResource(R.drawable.star_off);
			} else
			if (stars.equalsIgnoreCase("1.5")) {
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star_half);
				stars3.setImageResource(R.drawable.star_off);
				stars4.setImageResource(R.drawable.star_off);
				stars5.setImageResource(R.drawable.star_off);}
			else 
				if (stars.equalsIgnoreCase("2")) {
					stars1.setImageResource(R.drawable.star);
					stars2.setImageResource(R.drawable.star);
					stars3.setImageResource(R.drawable.star_off);
					stars4.setImageResource(R.drawable.star_off);
					stars5.setImageResource(R.drawable.star_off);
				} else
					if (stars.equalsIgnoreCase("2.5")) {
						stars1.setImageResource(R.drawable.star);
						stars2.setImageResource(R.drawable.star);
						stars3.setImageResource(R.drawable.star_half);
						stars4.setImageResource(R.drawable.star_off);
						stars5.setImageResource(R.drawable.star_off);
					} else
						if (stars.equalsIgnoreCase("3")) {
							stars1.setImageResource(R.drawable.star);
							stars2.setImageResource(R.drawable.star);
							stars3.setImageResource(R.drawable.star);
							stars4.setImageResource(R.drawable.star_off);
							stars5.setImageResource(R.drawable.star_off);
						} else
							if (stars.equalsIgnoreCase("3.5")) {
								stars1.setImageResource(R.drawable.star);
								stars2.setImageResource(R.drawable.star);
								stars3.setImageResource(R.drawable.star);
								stars4.setImageResource(R.drawable.star_half);
								stars5.setImageResource(R.drawable.star_off);
							} else
								if (stars.equalsIgnoreCase("4")) {
									stars1.setImageResource(R.drawable.star);
									stars2.setImageResource(R.drawable.star);
									stars3.setImageResource(R.drawable.star);
									stars4.setImageResource(R.drawable.star);
									stars5.setImageResource(R.drawable.star_off);
								} else
									if (stars.equalsIgnoreCase("4.5")) {
										stars1.setImageResource(R.drawable.star);
										stars2.setImageResource(R.drawable.star);
										stars3.setImageResource(R.drawable.star);
										stars4.setImageResource(R.drawable.star);
										stars5.setImageResource(R.drawable.star_half);
									} else
										if (stars.equalsIgnoreCase("5")) {
											stars1.setImageResource(R.drawable.star);
											stars2.setImageResource(R.drawable.star);
											stars3.setImageResource(R.drawable.star);
											stars4.setImageResource(R.drawable.star);
											stars5.setImageResource(R.drawable.star);
										} } 
		else {
			ll.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.VISIBLE);
		}
	}
	
}
