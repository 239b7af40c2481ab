package com.ixvano.mfmall.imageDownloader;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.Locale;

/**
 * This class defines a runnable task to download bytes from a URL and save them to a file.
 */
class FbRunnable implements Runnable 
{
	/* Status variables */
    static final int HTTP_STATE_FAILED = -1;
    static final int HTTP_STATE_STARTED = 0;
    static final int HTTP_STATE_COMPLETED = 1;

    /* TAG*/
	private static final String LOG_TAG = "FbRunnable"; 
	
	/* user agent constant */
	public static final String USER_AGENT;

	static {
		// Built once at class load from the device's release, locale, device name and build ID.
		USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + ";"
				+ Locale.getDefault().toString() + "; " + Build.DEVICE + "/"
				+ android.os.Build.ID + ")";
	}
		
	/* file read block size*/
	private static final int READ_SIZE = 1024 * 2;


    final TaskRunnableFbMethods mFbTask;

    FbRunnable(TaskRunnableFbMethods ImageTask) 
    {
        mFbTask = ImageTask;
    }
    
    
    /**
     * Downloads the URL of the task and saves it to the task's file location, then reports
     * completion and notifies the handler once all enqueued downloads are done.
     */
    @Override
    public void run() 
    {
        // This return skips the finally block, so no completion is reported, the task is not
        // recycled and the finished counter is not raised.
        if (FbManager.getIsSyncCancel() || FbManager.getIsCancelledByError()) {
            // Clears the interrupt flag so the pooled thread does not carry it into its next task.
            Thread.interrupted();
            return;
        }
        
        /*
         * Stores the current Thread in the FbTask instance, so that the instance can
         * interrupt the Thread.
         */
        mFbTask.setDownloadThread(Thread.currentThread());
        /*
         * Defines this object's task priority . Note: A lower priority number is
         * a higher priority.
         */
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Handler handler;
        int activeTotal[];
        int activeCount[];
    	final String fileLocation = mFbTask.getFileLocation();
		mFbTask.getPath();
		final String url = mFbTask.getImageURL();
		final Activity activity = mFbTask.getActivity();
        handler = mFbTask.getHandler();
        activeCount = mFbTask.getCounter();
        activeTotal = mFbTask.getEnqueueCounter();
        try 
        {   	        	
        	// Returns if the thread has been interrupted
            if (Thread.interrupted()) 
            {
                throw new InterruptedException();
            }
		// Can access the path
	    if(fileLocation != null && !fileLocation.equals("") && url != null && !url.equals(""))
            {
	    	// Returns if the thread has been interrupted
	        if (Thread.interrupted()) 
	        {
	            throw new InterruptedException();
	        }
                byte[] resultByte = ImageDownloader.downloadImageToByte(url);
				// If a cancel arrives during the download, the bytes are dropped. A null result
				// also writes nothing, but the task is still reported as completed below.
				if (!FbManager.getIsSyncCancel()) 
				{
					if (resultByte != null)
					{
						ImageDownloader.saveToJpegFile(null, resultByte, fileLocation);
					}
				}

	    }
	    
        } 
        
		catch (InterruptedException e) 
		{
        } 

		finally 
		{
            // Report completed state to the task to advance to next state

			mFbTask.handleDownloadState(HTTP_STATE_COMPLETED);
			
			//set download thread to null
            mFbTask.setDownloadThread(null);
            
            //If an activity is attached, count the finished task and determine whether
            //the last enqueued image download is finished by activeCount - activeTotal.
            if (activity != null)
            {
            	// The arrays are shared by every task of one page, so the count is raised under their
            	// lock. If the total is 5, the fifth completion sends the message. A total of 0
            	// never does.
            	synchronized (activeCount)
            	{
            		activeCount[0] += 1;
            		if (activeTotal[0] > 0 && activeCount[0] == activeTotal[0]) 
            		{
            			// Send 0 to the handler, meaning all image downloads
            			// finished for current page
            			Message mallDataMsg = new Message();
            			// arg1 0 tells the handler that all image downloads for the page are done.
            			mallDataMsg.arg1 = 0;
            			if (handler != null) 
            			{
            				handler.sendMessage(mallDataMsg);
            			}
            		}
            	}
            }
            
			// Clears the thread's interrupt flag
			Thread.interrupted();
		}
		
    }
    /**
     * Returns false if opening or writing the file throws; true otherwise.
     */
    public boolean writeToFile(byte[] byteArray, String path){
        boolean returnval = true;
        try
        {
             try (FileOutputStream fOut = new FileOutputStream(path)) {
                 fOut.write(byteArray);
             }

         } catch(Exception e){   
             Log.e("FbRunnable", "writeToFile() error:" + e.getMessage());
             returnval = false;
        }

         return returnval;
    }

    /**
     * An interface that defines methods that FbTask implements. An instance of
     * FbTask passes itself to an FbRunnable instance through the
     * FbRunnable constructor, after which the two instances can access each other's
     * variables.
     */
    interface TaskRunnableFbMethods 
    {
    	int[] getCounter();
        int[] getEnqueueCounter();
        void handleDownloadState(int state);
        String getImageURL();
        String getFileLocation();
        String getPath();
        Activity getActivity();
        Handler getHandler();
        void setDownloadThread(Thread thread);
    }
}
