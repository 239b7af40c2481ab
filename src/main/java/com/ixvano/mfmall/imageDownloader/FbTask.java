package com.ixvano.mfmall.imageDownloader;

import android.app.Activity;
import android.os.Handler;

/**
 * This class contains fields and methods used by the FbManager class. An instance of FbTask is the "work" object in the thread pool that does the download task.
 */
public class FbTask implements FbRunnable.TaskRunnableFbMethods
{
    /**
     * An object that contains the ThreadPool singleton.
     */
    private static FbManager sFbManager;

    /**
     * Field containing the Thread this task is running on.
     */
    Thread mThreadThis;

    /**
     * The Thread on which this task is currently running.
     */
    private Thread mCurrentThread;

    /**
     * The Runnable object that's used to download images.
     */
    private Runnable mFbRunnable;


    private Handler mHandler;
    private int[] mActiveTotal;
    private int[] mActiveCount;

    private Activity mActivity;
    private String mSaveFileLocation;
    private String mImageURL;	 
    private String mPath;

    /**
     * Creates an FbTask with the download Runnable and ThreadPool object.
     */
    FbTask() 
    {
        // The Runnable is created once per task and reused each time the task is recycled.
        mFbRunnable = new FbRunnable(this);

        // The static FbManager object
        sFbManager = FbManager.getInstance();
    }

    /**
     * Sets the data for the download this task performs.
     */
    void initializeDownloaderTask(
        int[] activeCount, 
    	int[] activeTotal, 
    	FbManager fbManager, 
        String imageURL,
        String filelocation,
        String pathname,
        Activity activity, 
        Handler handler) 
    {
        // The field is static, so every task shares the manager assigned here.
        sFbManager = fbManager;

        // Populates variables
        mSaveFileLocation = filelocation;
        mImageURL = imageURL;

        mPath = pathname;
        mActivity = activity;
        mHandler = handler;
        // activeCount is the finished count (getCounter) and activeTotal the enqueued total
        // (getEnqueueCounter). Both are shared by reference, so updates reach the caller and
        // the other tasks.
        mActiveCount = activeCount;
        mActiveTotal = activeTotal;
    }

    /**
     * Returns the URL of the image this task downloads.
     *
     * @return The image URL.
     */
    public String getImageURL() 
    {
        return mImageURL;
    }
    
    public String getFileLocation() 
    {
        return mSaveFileLocation;
    }

    public String getPath()
    {
        return mPath;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public Handler getHandler()
    {
        return mHandler;
    }

    public int[] getCounter()
    {
        return mActiveCount;
    }

    public int[] getEnqueueCounter()
    {
        return mActiveTotal;
    }

    /**
     * This method is an abstraction that allows the download Runnable to back-report the state of a download. It does this by calling the handleState method of the FbManager object.
     *
     * @param state The current state of the download.
     */
    void handleState(int state) 
    {
        sFbManager.handleState(this, state);
    }

    // Is needed by the Runnable for synchronization purposes.
    Runnable getFbRunnable() 
    {
        return mFbRunnable;
    }


    /**
     * An accessor method for the download thread that this task is running on.
     *
     * @return The current Thread instance.
     */
    public Thread getCurrentThread() 
    {
        // Locks on the manager, the same lock removeDownload and cancelAll hold while they
        // interrupt, so the thread is not swapped mid-interrupt.
        synchronized (sFbManager) 
        {
            return mCurrentThread;
        }
    }

    /**
     * A mutator method that sets the current Thread for this task.
     *
     * @param thread An instance of Thread, or null.
     */
    public void setCurrentThread(Thread thread) 
    {
        synchronized (sFbManager) 
        {
            mCurrentThread = thread;
        }
    }
    /**
     * Implements FbRunnable.setDownloadThread(). Sets the Thread that this instance is running on
     *
     * @param currentThread the current Thread
     */
    @Override
    public void setDownloadThread(Thread currentThread) 
    {
        setCurrentThread(currentThread);
    }


    /**
     * Implements FbRunnable.handleDownloadState(). Converts the download state and passes it to the FbManager.
     */
    @Override
    public void handleDownloadState(int state) 
    {
        int outState;
        // Converts the download state to the overall state.
        switch (state) 
        {
            case FbRunnable.HTTP_STATE_COMPLETED:
                outState = FbManager.TASK_COMPLETE;
            break;
            // The download state is failure
            case FbRunnable.HTTP_STATE_FAILED:
                outState = FbManager.DOWNLOAD_FAILED;
            break;
            // otherwise the download is still running
            default:
                // Any other state, including HTTP_STATE_STARTED, becomes DOWNLOAD_STARTED, which
                // the manager's handler does not recycle.
                outState = FbManager.DOWNLOAD_STARTED;
            break;
        }
        // Passes the state to the FbManager object.
        handleState(outState);
    }
}
