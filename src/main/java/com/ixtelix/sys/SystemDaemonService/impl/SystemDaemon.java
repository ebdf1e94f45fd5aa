/*
 * Runs submitted Runnable and Callable tasks in the background through static queues, dispatcher
 * threads and executors that are all set up once, when the class is first loaded. Adding a task
 * either queues it or, when the heap still obtainable is at or under 1 GiB, writes it to a file in
 * the task directory. The scanner thread later feeds that file back through the add methods. One
 * dispatcher drains the Runnable queue into a thread pool, and the other runs Callables one at a
 * time and passes each result's value to its callback.
 */
package com.ixtelix.sys.SystemDaemonService.impl;

import com.ixtelix.sys.SystemDaemonService.awre.CallBackAble;
import com.ixtelix.sys.SystemDaemonService.pojo.CallAbleResult;
import com.ixtelix.sys.SystemDaemonService.tasks.SerializedRunnableTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SystemDaemon {
	private static final Log logger = LogFactory.getLog(SystemDaemon.class);

	/** runnable队列 */
	private static final Queue<Runnable> runnableQueue = new ConcurrentLinkedQueue<Runnable>();
	/** callable队列 */
	private static final Queue<Callable<CallAbleResult>> callableQueue = new ConcurrentLinkedQueue<Callable<CallAbleResult>>();
	/**	callable返回值暂时寄于此 */
	private static final Map<Object,Object> callableResults = new ConcurrentHashMap<Object,Object>();
	/**	Runnable线程池 */
	private static final ExecutorService runnableExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()*2+1);
	/**	Callable线程池 */
	private static final ExecutorService callableExecutorService = Executors.newSingleThreadExecutor();

	//序列化任务路径
	private static final String TEMPDIR = System.getProperty("user.dir");
	private static final long memory = 1024 * 1024 * 1024;
	private static String serializedRunnablePath = "";
	static{
		// The two dispatcher threads start before serializedRunnablePath is set, since only the
		// scanner, started last, reads the path. Neither dispatcher is a daemon thread, so their
		// loops keep the JVM running.
		initCallable();
		initRunnable();
		logger.debug("user.dir===" + TEMPDIR);
		File file = new File(TEMPDIR + File.separator + "task");
		if(!file.isDirectory()){
			file.mkdir();
		}
		serializedRunnablePath = file.getAbsolutePath();
		initSerializedRunnableTask();
	}
	/**
	 * 从硬盘中读取序列化好的任务
	 */
	private static void initSerializedRunnableTask(){
		// The scanner is marked daemon, so its two-hour loop does not by itself keep the JVM
		// alive.
		Thread serializedThread = new Thread(new SerializedRunnableTask(serializedRunnablePath),"scaner-runnable-thead");
		serializedThread.setDaemon(true);
		serializedThread.start();
	}

	/**
	 * 初始化非Callable守护线程
	 */
	private static void initRunnable(){
		Thread runnableThread = new Thread(new RunnableAble(),"runnable-thead");
		runnableThread.setPriority(Thread.NORM_PRIORITY+3);
		runnableThread.start();
	}
	/**
	 * 初始化Callable守护线程
	 */
	private static void initCallable(){
		Thread callableThread = new Thread(new CallableRunnable(),"CallableRunnable-thead");
		callableThread.start();
	}
	/** 当前非Callable列表容量大小 */
	protected static int runnableQueueSize(){
		return runnableQueue.size();
	}
	/** 当前Callable列表容量大小 */
	protected static int callableQueueSize(){
		return callableQueue.size();
	}
	/** 非Callable迭代容器 */
	protected static Iterator<Runnable> runnableQueueIterator(){
		return runnableQueue.iterator();
	}
	/** Callable迭代容器 */
	protected static Iterator<Callable<CallAbleResult>> callableQueueIterator(){
		return callableQueue.iterator();
	}
	/**
	 *	给守护线程添加一个线程任务
	 *	@param runnable
	 */
	protected static void addRunnable(Runnable runnable){
		if (runnable == null) {
			return;
		}
		// Estimates the heap still obtainable as the unreserved heap (max minus total) plus the
		// free space inside the reserved part. For example, max 4 GiB, total 1 GiB and free 256
		// MiB give 3.25 GiB, above the threshold, so the task is queued. With a max heap of 1 GiB
		// or less, the sum never exceeds the threshold and every task goes to disk.
		long freeMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
		if(freeMemory>memory){
			runnableQueue.offer(runnable);
		}else{
			//手动垃圾回收
			System.gc();
			// A task that is not Serializable is neither written nor queued here.
			serializedTaskToDisk(runnable);
		}
	}
	/**
	 *	给守护线程添加一个线程任务
	 *	@param runnable
	 *	@param isloop 是否一开始就启动
	 */
	protected static void addRunnable(Runnable runnable,boolean isloop){
		if (runnable == null) {
			return;
		}
		if(isloop){
			// With isloop true, the task gets its own thread at once and bypasses the queue, the
			// memory check and the pool. The random suffix, from 0 to Integer.MAX_VALUE-1, tells
			// apart threads running the same class.
			new Thread(runnable,"deadloop-thread-" + runnable.getClass().getSimpleName() + "-" + new Random().nextInt(Integer.MAX_VALUE)).start();
		}else{
			addRunnable(runnable);
		}
	}
	/**
	 * 序列化当前任务，并持久化到硬盘
	 */
	protected static void serializedTaskToDisk(Object o){
		if (o==null) {
			return;
		}
		if(o instanceof Serializable){
			FileOutputStream fileOutputStream = null;
			// The random UUID name keeps concurrent writes out of the same file.
			File targetFiles = new File(
					serializedRunnablePath + File.separator
							+ UUID.randomUUID().toString() + ".ser");
			if (!targetFiles.exists()) {
				try {
					// A failure here is only logged, and opening the stream below decides whether
					// the write goes ahead.
					targetFiles.createNewFile();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			try {
				fileOutputStream = new FileOutputStream(targetFiles);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				logger.error(e.getMessage());
				return;
			}
			ObjectOutputStream objectOutputStream = null;
			try {
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject(o);
				objectOutputStream.flush();
				// Closing the object stream also closes the file stream beneath it, so the file
				// stream is closed separately only on the error path. A partly written file stays
				// in the directory until the scanner fails to read it and deletes it.
				objectOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e.getMessage());
				try {
					fileOutputStream.close();
				} catch (IOException e1) {
					logger.error(e1.getMessage());
				}
				return;
			}
			if (logger.isInfoEnabled()) {
				logger.info("serialized task to disk,the Object is = "
						+ o.getClass().getName() + ",file name is = "
						+ targetFiles.getName() + ",file directory = "
						+ targetFiles.getAbsolutePath());
			}
		}
	}
	/**
	 * 	给守护线程添加一个线程任务
	 *	@param callable
	 */
	protected static void addCallable(Callable<CallAbleResult> callable){
		if (callable == null) {
			return;
		}
		long freeMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
		if(freeMemory>memory){
			callableQueue.offer(callable);
		}else{
			//手动垃圾回收
			System.gc();
			serializedTaskToDisk(callable);
		}
	}
	/**
	 *	获取Callable返回值
	 *	@param k
	 *	@return
	 */
	public static Object getCallableResult(Object k){
		// remove both returns the entry and clears it, so a second call with the same key gets
		// null.
		return callableResults.remove(k);
	}

	/**
	 *	处理Callable 任务
	 */
	static class CallableRunnable implements Runnable{
		public void run(){
			while (!Thread.interrupted()) {
				while (!callableQueue.isEmpty()) {
					Callable<CallAbleResult> task = callableQueue.poll();
					// Blocking on get, with an executor of one thread, runs Callables strictly one
					// after another in queue order, and the next one is polled only after this
					// result is handled.
					Future<CallAbleResult> future = callableExecutorService.submit(task);
					CallAbleResult result = null;
					try {
						result = future.get();
					} catch (InterruptedException e) {
						logger.error(e.toString());
					} catch (ExecutionException e) {
						logger.error(e.toString());
					}
					// A null result skips the callback and is only logged; it can come from a
					// failed or interrupted task or from a task that returned null.
					if (result != null) {
						CallBackAble callBack = result.getCallBack();
						if (callBack != null) {
							callBack.callBack(result.getValue());
						}
					} else {
						logger.error("CallAbleResult返回值获取失败,无法调用回调接口");
					}
				}
				//当callable队列为空时，休息一下
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag, so an interrupt
					// during this sleep is logged and the loop keeps running.
					logger.error(e.toString());
				}
			}
		}
		
	}
	/**
	 *	处理普通Runnable 任务
	 */
	static class RunnableAble implements Runnable{
		public void run(){
			while (!Thread.interrupted()) {
				while (!runnableQueue.isEmpty()) {
					Runnable runnable = runnableQueue.poll();
					// submit returns at once, and the pool of availableProcessors()*2+1 threads (9
					// on 4 cores) holds the surplus in its own queue. So runnableQueue drains
					// fast, and its size does not count work still pending.
					runnableExecutorService.submit(runnable);
					if (logger.isDebugEnabled()) {
						logger.debug("pool run runnable="
								+ runnable.getClass().getName());
					}
				}
				//当任务队列为空时，休息一会
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {
					logger.error(e.toString());
				}
			}
		}
	}
}
