/*
 * Supplies one lazily built shared thread pool and runs tasks on it, falling back to a fresh
 * thread when the pool refuses a task.
 */
package com.melredor.sdk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**   
 * 文件名：ThreadManager.java   
 *   
 */
public class ThreadManager {

	public static ThreadPoolExecutor executor;
	
	// 双重检查单例模式
	public static ThreadPoolExecutor getExecutor() {
		if(null == executor){
			synchronized (ThreadManager.class) {
				// Example: 4 processors give 4 core threads and at most 9; idle threads above the
				// core count end after 30 seconds.
				if(null == executor){
					//线程数默认是cpu核数(为0时取5) => 最大线程数 cpu * 2 + 1
					int corPoolSize = Runtime.getRuntime().availableProcessors() == 0? 5 : Runtime.getRuntime().availableProcessors();
					int maxPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
					
					//超时时间 ... 两个参数 时间， 时间单位 -> 超时就自动销毁
					long timeout = 30;
					TimeUnit unit = TimeUnit.SECONDS;
					
					//线程池的任务队列 类型LinkedBlockingQueue先进先出队列 参数 队列长度
					LinkedBlockingQueue<Runnable> workqueue = new LinkedBlockingQueue<Runnable>(100);
					
					// Threads beyond the core count start only once the 100-slot queue is full.
					executor = new ThreadPoolExecutor(corPoolSize, maxPoolSize, timeout, unit, workqueue);
				}
			}
		}
		return executor;
	}
	
	public static void shutdown()
	{
	    // executor is not reset, so getExecutor keeps returning the shut-down pool.
	    if(null != executor && !executor.isShutdown())
	        executor.shutdown();
	}

	public static void execute(Runnable task){
		if(task == null) return;
		try {
			// A rejection, after shutdown or with the queue and all threads full, throws
			// RejectedExecutionException, which is caught so the task still runs on its own
			// thread.
			getExecutor().execute(task);
		} catch (Exception e) {
			Thread thread = new Thread(task);
			thread.start();
		}
		
	}

}
