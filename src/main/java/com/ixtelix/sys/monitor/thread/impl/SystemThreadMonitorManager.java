/*
 * Counts live JVM threads by climbing from the current thread's group to the root group and
 * enumerating the root recursively.
 */
package com.ixtelix.sys.monitor.thread.impl;

/**
 * 描述：线程监控管理类，统计JVM中所有存活的线程
 */
public final class SystemThreadMonitorManager {

	/**
	 * 获得根线程组
	 * @return 根线程组
	 */
	protected static ThreadGroup getRootThreadGroup(){
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		while(group.getParent() != null){
			group = group.getParent();
		}
		return group;
	}

	/**
	 * 返回所有存活的线程数量
	 * @return 线程数量
	 */
	protected static int getAllThreadSize(){
		return getThreadList().length;
	}

	/**
	 * 获得所有存活的线程数组
	 * @return 线程数组
	 */
	protected static Thread[] getThreadList(){
		ThreadGroup root = getRootThreadGroup();
		// activeCount is only an estimate, so one extra slot is added; a full array means some
		// threads may have been cut off.
		Thread[] threads = new Thread[root.activeCount() + 1];
		int size = root.enumerate(threads, true);
		//数组装满时线程可能未取全，扩大后重新获取
		while(size == threads.length){
			threads = new Thread[threads.length * 2];
			size = root.enumerate(threads, true);
		}
		// Copies only the filled slots, so the result holds no trailing nulls.
		Thread[] result = new Thread[size];
		System.arraycopy(threads, 0, result, 0, size);
		return result;
	}

}//end class
