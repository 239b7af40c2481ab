/*
 * Downloads text over HTTP on an AsyncTask worker thread and hands it back to a DataManager. The
 * type given to a constructor picks the path in doInBackground: mall data goes through
 * OpenHttpConnectionPost with the stored user credentials, and every other type goes through the
 * plain OpenHttpConnection. Both paths read the buffered body into a string with
 * convertStreamToString. onPostExecute then passes that string, or null after a failure, with the
 * type and mallDataHandler to DataManager.asyncComplete on the UI thread, and a failed download
 * also increments one of two error counters on the DataManager. SendTwitterPost and GetTimeline
 * run their requests synchronously and block the calling thread.
 */
package com.ixvano.mallmanager;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class HttpAsyncTask extends AsyncTask<String, Integer, String>
{
	public static final int TYPE_MALL_DATA = 0;
	public static final int TYPE_SOCIAL_LINK = 1;
	public static final int TYPE_NOTIFICATION = 3;
	public static final int TYPE_UPDATE = 4;
	public static final int TYPE_TESTING = 5;
	public static final int TYPE_SERVER_LIST = 6;
	
	/**
	 * Receives the result in onPostExecute and holds the error counters that failed downloads
	 * increment, so it must be non-null before the task runs.
	 */
	public DataManager dataManager = null;

	public String data = null;
	/**
	 * Chooses the download path and is passed back to asyncComplete so the DataManager can tell
	 * results apart; TYPE_MALL_DATA is the only value routed to the credentialed request.
	 */
	public int mType = TYPE_MALL_DATA; 
	
	/** For mall data: the handler of the call that started this download, which gets its result. */
	public Handler mallDataHandler;

	/**
	 * Credentials for mall data, set only by the four-argument constructor; with the two-argument
	 * constructor they stay null.
	 */
	private String mUserID;
	private String mUserPassword;
	
	public HttpAsyncTask(DataManager dm, int type) {
		super();
		dataManager = dm;
		mType = type;
	}
	
	// sending the request with the user id and password
	public HttpAsyncTask(DataManager dm, int type, String userID, String userPassword) {
		super();
		dataManager = dm;
		mType = type;
		mUserID = userID;
		mUserPassword = userPassword;
	}
	
	@Override
	protected String doInBackground(String... urls){
		// Only urls[0] is used: extra URLs are ignored and an empty array throws. TYPE_SOCIAL_LINK
		// and every type other than TYPE_MALL_DATA take the same downloadData path.
		return mType == TYPE_SOCIAL_LINK ? downloadData( urls[0]) : mType == TYPE_MALL_DATA ? downloadDataUsingPost(urls[0]) : downloadData(urls[0]);	
	}
	
	private String downloadData(String URL) {
		String dlData = null;

		try {
			InputStream in = OpenHttpConnection(URL);
			dlData = convertStreamToString(in);
			in.close();
			int endPos = dlData.indexOf("\r\n");
			if (endPos != -1) {
				dlData = dlData.substring(0, endPos);
			}
		} catch (IOException e1) {
			// Every non-mall type counts its failures here, not only social links, and the method
			// then returns the initial null.
			dataManager.socialFeedDlErrors++;
			System.out.println("error in downloadData");
		}

		return dlData;
	}
	
	// for the object mall_data, sends the user credentials to retrieve restricted data.
	private String downloadDataUsingPost(String URL) {
		String dlData = null;

		try {
			InputStream in = OpenHttpConnectionPost(URL);
			dlData = convertStreamToString(in);
			in.close();
			int endPos = dlData.indexOf("\r\n");
			if (endPos != -1) {
				dlData = dlData.substring(0, endPos);
			}
		} catch (IOException e1) {
			// Mall-data failures have their own counter, kept apart from socialFeedDlErrors.
			dataManager.mallDataDlError++;
			System.out.println("error in TYPE_MALL_DATA");	
		}

		return dlData;
	}
	
	/**
	 * Runs on the UI thread after doInBackground. A null result signals failure to asyncComplete,
	 * and mallDataHandler is null unless the caller set it before execute.
	 */
	protected void onPostExecute(String result){
		dataManager.asyncComplete(result, mType, mallDataHandler);
	}
	
	private InputStream OpenHttpConnection(String urlString) throws IOException {
		
		// The URLConnection is opened only to check the scheme, and opening it sends no request.
		// HTTPS passes because its connection class extends HttpURLConnection, while a file URL,
		// for example, is rejected; the real request goes through DefaultHttpClient.
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}
		HttpGet httpRequest = null;
			try {
				httpRequest = new HttpGet(urlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse resp = httpclient.execute(httpRequest);
				// A status of 400 or above is treated as failure; any lower status is accepted and
				// its body returned.
				if (resp.getStatusLine().getStatusCode() >= 400) throw new IOException("HTTP " + resp.getStatusLine());
				HttpEntity entity = resp.getEntity();
				// Buffering reads the whole body into memory, so the returned stream stays
				// readable after the client goes out of scope.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				return bufHttpEntity.getContent();
				
			} catch (Exception e) {
	        }
			
			// Any failure in the try block, an error status included, ends here as an IOException,
			// so the caller counts it as a download error and returns null.
			throw new IOException("Error connecting");
	}

	// for the mall data to send the authentication 
	private InputStream OpenHttpConnectionPost(String urlString) throws IOException {
		
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}
		HttpGet httpRequest = null;
			try {
				httpRequest = new HttpGet(urlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();

				// AuthScope needs a concrete port, so an https URL with no explicit port gets 443
				// and an http one gets 80, matching the server the request goes to.
				int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
				// The provider only holds the credentials; the client sends them when the server
				// answers with an authentication challenge, not on the first request.
				httpclient.getCredentialsProvider().setCredentials(
						new AuthScope(url.getHost(), port),
						new UsernamePasswordCredentials(mUserID, mUserPassword));
				
				HttpResponse resp = httpclient.execute(httpRequest);
				if (resp.getStatusLine().getStatusCode() >= 400) throw new IOException("HTTP " + resp.getStatusLine());
				HttpEntity entity = resp.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				
				return bufHttpEntity.getContent();
				
			} catch (Exception e) {
	        }
			
			throw new IOException("Error connecting");
	}
	
	private static String convertStreamToString(InputStream is) {
        // Reads line by line through a 10240-char buffer and appends \n after each line. CRLF or
        // lone CR line ends therefore all become \n and the last line also gets one: a body
        // "a\r\nb" yields "a\nb\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024*10);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
           while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
           }
        } catch (IOException e) {
           e.printStackTrace();
        } finally {
           try {is.close();} catch (IOException e) {e.printStackTrace();}
        }
        return sb.toString();
    }	
	
	//---------------For Getting the twitter API ---------------
	
	public static String SendTwitterPost(String twitter_key, String twitter_token) {
        String result = "";
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
            HttpPost httppost = new HttpPost("https://api.twitter.com/oauth2/token");
            String apiString;
            // An empty key or secret falls back to the literal shown, while a null one throws
            // inside the try and the method returns null.
            apiString = !twitter_key.equals("") ? twitter_key : "YOUR_TWITTER_CONSUMER_KEY";
            apiString += ":";
            apiString += !twitter_token.equals("") ? twitter_token : "YOUR_TWITTER_CONSUMER_SECRET";
            // The key and secret are joined with a colon and Base64 encoded with NO_WRAP, because
            // a line break inside the Authorization header value would corrupt it.
            String authorization = "Basic " + Base64.encodeToString(apiString.getBytes(), Base64.NO_WRAP);
            httppost.setHeader("Authorization", authorization);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Requests a token with the client-credentials grant; the response body is returned as
            // raw text without parsing.
            httppost.setEntity(new StringEntity("grant_type=client_credentials"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            result = convertStreamToString(entity.getContent());
            
        } catch (IOException ex) {
        	ex.printStackTrace();
        	
        }catch(Exception e){
        	System.out.println("SendTwitterPost ERROR");
        	e.printStackTrace();
        	result = null;
        
        }

        return result;
    }
    
    public String GetTimeline(String timeline, String authtoken){
        String result = "";
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
            HttpGet httpget = new HttpGet(timeline);
            // authtoken is sent as a bearer token. Any exception yields null, but a response with
            // an error status is still returned as its body text.
            httpget.setHeader("Authorization", "Bearer " + authtoken);
            httpget.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            result = convertStreamToString(entity.getContent());

        } catch (Exception e) {
        	System.out.println("GetTimeline ERROR");
        	e.printStackTrace();
            result = null;
        }

        return result; 
    }
}
