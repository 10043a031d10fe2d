/*
 * Runs posted Runnables one at a time on a single background HandlerThread, shared through a
 * lazily created singleton. A TaskCounter goes up on each post and down on each cancel, is reset
 * by init and release, and is handed to the BaseHandler that runs the tasks. When a post is
 * refused, the worker rebuilds its thread and posts the task once more.
 */
package com.sankuai.xm.protobase;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sankuai.xm.base.BaseHandler;
import com.sankuai.xm.base.TaskCounter;

public class ProtoWorker 
{
	public static final int TASK_PRIORITY_NORMAL	=	0;
	public static final int TASK_PRIORITY_LOW		=	1;
	public static final int TASK_PRIORITY_HIGH		=	2;

	private static ProtoWorker sInstance = null;

	private HandlerThread	mThread 	= null;
	private Looper			mLooper 	= null;
	private Handler			mHandler 	= null;
	private TaskCounter		mCounter	= new TaskCounter("ProtoWorker");
	
	private ProtoWorker()
	{
		init();
	}
	
	public static synchronized ProtoWorker getInstance() 
	{
		if (sInstance == null) 
			sInstance = new ProtoWorker();
		return sInstance;
	}
	
	public void post(Runnable task)
	{
		mCounter.add();
		// Handler.post returns false when the looper is quitting or has quit, as it has after
		// release.
		if (!mHandler.post(task))
		{
			ProtoLog.error("ProtoWorker.post, failed!!!.");
			rebuild();
			mHandler.post(task);
		}
	}
	
	public void post(Runnable task, int millsec)
	{
		mCounter.add();
		if (!mHandler.postDelayed(task, millsec))
		{			
			ProtoLog.error("ProtoWorker.post, failed!!!, delay=" + millsec);
			rebuild();
			mHandler.postDelayed(task, millsec);
		}
	}	
	
	// Restarts this worker on a new thread, keeps it as the singleton and counts the task that is
	// posted again.
	private void rebuild()
	{
		synchronized (ProtoWorker.class)
		{
			// release clears sInstance and init resets the counter, and the two steps after this
			// restore both.
			release();
			init();
			sInstance = this;
		}
		mCounter.add();
	}
	
	public void cannel(Runnable task)
	{
		mHandler.removeCallbacks(task);
		mCounter.sub();
	}
	
	public void release()
	{
		ProtoLog.log("ProtoWorker.release.");
		
		mCounter.reset();
		
		if (mLooper == null || mThread == null || mHandler == null)
			return;
		
		mLooper.quit();
		// At most 100 checks 20 ms apart, about 2 seconds, after which the fields are cleared even
		// if the thread is still alive.
		for (int i = 0; i < 100; ++i)
		{
			if (!mThread.isAlive())
			{
				ProtoLog.log("ProtoWorker.release, stopped at i=" + i);
				break;
			}
			sleep(20);
		}

		sInstance 	= null;
		mThread		= null;
		mLooper		= null;
		mHandler 	= null;
		
		ProtoLog.log("ProtoWorker.release, done.");
	}
	
	private void init()
	{
		mCounter.reset();
		mThread = new HandlerThread("ProtoWorker");
		mThread.start();
		// getLooper blocks until the new thread has prepared its Looper.
		mLooper = mThread.getLooper();
		mHandler = new BaseHandler(mCounter, mLooper);
	}
	
	private void sleep(int millsecs)
	{
		try 
		{
			Thread.sleep(millsecs);
		} 
		catch (Exception e) 
		{
		}
	}
}
