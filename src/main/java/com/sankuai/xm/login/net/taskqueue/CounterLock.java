/*
 * Lets a thread wait for a signal without losing notifies sent before it waits: signals are
 * counted, a wait returns at once if any arrived, and the count then resets.
 */
package com.sankuai.xm.login.net.taskqueue;

public class CounterLock {
	private Object mObject = new Object();
	private long mNotifyCount = 0;

	public void notifyLocker() {
		synchronized (mObject) {
			mNotifyCount += 1;
			mObject.notify();
		}
	}

	public void waitLocker(long waitTime) {
		synchronized (mObject) {
			if (mNotifyCount == 0) {
				waitSignalSafe(waitTime);
			}
			mNotifyCount = 0;
		}
	}

	private void waitSignalSafe(long waitTime) {
		// A waitTime of zero or less does not wait at all.
		if (waitTime > 0) {
			try {
				mObject.wait(waitTime);
			} catch (InterruptedException e) {
			}
		}
	}
}
