package com.ixvano.mfmall.imageDownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.URL;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class manages FbTask objects by using a thread pool and a handler.
 */
public class FbManager 
{

    /*
     * Status indicators
     */

    static final int DOWNLOAD_FAILED = -1;
    static final int DOWNLOAD_STARTED = 1;
    static final int TASK_COMPLETE = 2;

    /*
     * Image cache size
     */
    private static final int IMAGE_CACHE_SIZE = 1024 * 1024 * 4;                    // 4M

    /*
     * Flag for interrupt all thread.
     */
    private static boolean sIsSyncCancel;
    private static boolean sIsCancelledByError;

    /**
     * Core and maximum are both 8, so the pool stays at 8 threads. With an unbounded
     * LinkedBlockingQueue, extra downloads wait in the queue instead of growing the pool.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    /*
     * A queue of Runnables
     */
    private final BlockingQueue<Runnable> mDownloadWorkQueue;
    private final Queue<FbTask> mFbTaskWorkQueue;
    private final ThreadPoolExecutor mDownloadThreadPool;

    // Recycles finished or failed tasks on the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message inputMessage)
        {
            // obj is always the FbTask passed through handleState. This runs on the main looper,
            // so recycling happens there.
            FbTask fbTask = (FbTask) inputMessage.obj;
            switch (inputMessage.what)
            {
                case DOWNLOAD_FAILED:
                    recycleTask(fbTask);
                break;
                // A started task is still running, so it is not recycled yet.
                case DOWNLOAD_STARTED:
                break;
                case TASK_COMPLETE:
                    recycleTask(fbTask);
                break;
                default:
                    super.handleMessage(inputMessage);
                break;
            }
        }
    };

    // A static block that sets class fields
    static 
    {
        // The time unit for "keep alive" is in seconds
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        // Creates a single static instance of FbManager
        sInstance = new FbManager();
    }

/**
 * Constructs the work queues and thread pool used to download images
 */
    private FbManager()
    {
        // Relies on the static block setting KEEP_ALIVE_TIME_UNIT before it creates sInstance.
        // ThreadPoolExecutor rejects a null unit with a NullPointerException.
        mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        // Holds finished FbTask objects for reuse, not pending work.
        mFbTaskWorkQueue = new LinkedBlockingQueue<FbTask>();
        // Instantiates a new thread pool manager
        mDownloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDownloadWorkQueue);
    }

    /**
     * Used by the FbRunnable object to see if the thread pool has been interrupted
     */
    public static boolean getIsSyncCancel()
    {
        return sIsSyncCancel;
    }

    /**
     * FbRunnable checks this flag and sIsSyncCancel before starting; if either is true, the run
     * returns at once.
     */
    public static boolean getIsCancelledByError()
    {
    	return sIsCancelledByError;
    }
    /**
     * Sets the cancel status for all the download threads.
     *
     * @param flag true to cancel the downloads
     */
    public static void setSyncCancel(boolean flag) 
    {
        // The flag stays set until it is cleared here. While it is true, every FbRunnable that
        // starts skips its download.
        sIsSyncCancel = flag;
    }
    // A single instance of FbManager, used to implement the singleton pattern
    private static FbManager sInstance;


/**
 * Returns a static instance of FbManager to the caller
 */
    public static FbManager getInstance() 
    {
        // The static block sets sInstance. The later field declaration has no initializer, so it
        // does not reset the value.
        return sInstance;
    }

    /**
     * Passes the state of a task to the main thread handler.
     *
     * @param fbTask The task whose state changed
     * @param state The new state of the task
     */
    @SuppressLint("HandlerLeak")
    public void handleState(FbTask fbTask, int state) 
    {
        Message completeMessage;
        switch (state) 
        {
            case TASK_COMPLETE:
                // Both branches send the same message: state becomes what and the task becomes
                // obj.
                completeMessage = mHandler.obtainMessage(state, fbTask);
                completeMessage.sendToTarget();
            break;
            default:
                mHandler.obtainMessage(state, fbTask).sendToTarget();
            break;
        }
    }

    /**
     * Stops all running downloads
     */
    public static void cancelAll() 
    {

        // The flag is set before the threads are interrupted, so tasks that start afterwards skip
        // their work.
        setSyncCancel(true);
        // The snapshot covers only Runnables still waiting in the pool queue, not ones already
        // running.
        Runnable[] taskArray = new Runnable[sInstance.mDownloadWorkQueue.size()];
        sInstance.mDownloadWorkQueue.toArray(taskArray);

        int taskArraylen = taskArray.length;

        synchronized (sInstance) 
        {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) 
            {
                // Gets the download thread from the task
                Thread thread = ((FbTask) ((FbRunnable) taskArray[taskArrayIndex]).mFbTask).mThreadThis;

                if (null != thread) 
                {
                    // interrupts the thread.
                    thread.interrupt();
                }
            }
        }
    }
/**
 * Stops a download Runnable
 *
 * @param fbTask The download task associated with the Runnable
 * @param pictureURL The web address of the image
 */

    public static void removeDownload(FbTask fbTask, URL pictureURL) 
    {
        if (null != fbTask) 
        {
            // Tasks are recycled, so the thread is interrupted only if this task still serves the
            // same URL.
            if (pictureURL != null && fbTask.getImageURL().equals(pictureURL.toString()))
            {
                /*
                 * Locks on this class to ensure that other
                 * processes aren't mid-operation
                 */
                synchronized (sInstance) 
                {
                    // Gets the Thread that the downloader task is running on
                    Thread thread = fbTask.getCurrentThread();
                    // If the Thread exists, posts an interrupt to it
                    if (null != thread) 
                    {
                        thread.interrupt();
                    }
                }
                /*
                 * Removes the download Runnable from the ThreadPool. This opens a Thread in the
                 * ThreadPool's work queue, allowing a task in the queue to start.
                 */
                sInstance.mDownloadThreadPool.remove(fbTask.getFbRunnable());
            }
        }
    }


/**
 * Starts an image download
 *
 * @return The task instance that will handle the work
 */
static public FbTask startDownload(
    int activeCount[], 
	int activeTotal[], 
	String imageURL,
    String fileLocation,
    String path, 
    Activity activity, 
    Handler handler) 
{
    // The total is raised on the caller's thread before execute, so a fast-finishing task already
    // sees the new total when it compares counts.
    activeTotal[0]++;
 
       // Reuses a recycled task when one exists; otherwise a new one is built.
       FbTask downloadTask = sInstance.mFbTaskWorkQueue.poll();
       if (downloadTask == null) 
       {
            downloadTask = new  FbTask();
       }

        // Initializes the work task
        downloadTask.initializeDownloaderTask(activeCount, activeTotal, sInstance, imageURL, fileLocation, path, activity, handler);
        // Start downloading the image
        sInstance.mDownloadThreadPool.execute(downloadTask.getFbRunnable());    	

    return downloadTask;
}


    /**
     * Recycles a task by putting it back into the task queue.
     * @param fbTask The task to recycle
     */
    void recycleTask(FbTask fbTask) 
    {
        mFbTaskWorkQueue.offer(fbTask);
    }
}
