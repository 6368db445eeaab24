/*
 * Keeps one HandlerThread whose looper is the worker queue for StatisticProviderImpl. attach
 * starts the thread once and records the provider, and getLooper gives null before that. release
 * quits the looper and clears the singleton, but only when it is called with the provider that
 * attached last.
 */
package qrom.component.statistic.basic;

import android.os.HandlerThread;
import android.os.Looper;

import qrom.component.statistic.basic.log.StatLog;

// 初始化一个handlethread,提供一个looper
public final class StatisticTimer{
	/**
	 * Used both as the thread name and the log tag.
	 */
	private String TAG = "QStatisticTimerEngine";
	
	private static StatisticTimer instance = null;
	
	/**
	 * The last provider to attach. release compares against it.
	 */
	private StatisticProviderImpl provider = null;
	
	private StatisticTimer() {
	}
	
	public static StatisticTimer getInstance() {
        if(instance == null){
        	instance = new StatisticTimer();
        }
        
        return instance;
    }
	
	/**
	 * Later attaches replace the provider but reuse the thread that is already running.
	 */
	public final synchronized void attach(StatisticProviderImpl provider) {		
		this.provider = provider;
		if(workerThread == null){
			workerThread = new HandlerThread(TAG);
			workerThread.start();	
			
			StatLog.logDebug(TAG, "thread --> init:");
		}
    }
	
	private HandlerThread workerThread;
	/**
	 * HandlerThread.getLooper waits until the started thread has prepared its looper.
	 */
	public final Looper getLooper() {		
		return workerThread == null ? null : workerThread.getLooper();
	}
	
	
	//销毁handlerThread
	public final synchronized void release(StatisticProviderImpl provider) {
		// A release from any provider other than the current one does nothing.
		if(workerThread != null && this.provider == provider){
			StatLog.logDebug(TAG, "thread --> releaseHandlerThread:"+Thread.currentThread().getId());
			StatLog.logInfoAlt(TAG, "releaseHandlerThread");
			
			Looper looper = workerThread.getLooper();
			if(looper != null){
				// Looper.quit drops messages still queued, so pending requests are lost.
				looper.quit();
			}
			workerThread = null;
			this.provider = null;
			// Cleared so the next getInstance builds a timer with no thread, which needs attach
			// again.
			instance = null;
		}				
	}
	

}
