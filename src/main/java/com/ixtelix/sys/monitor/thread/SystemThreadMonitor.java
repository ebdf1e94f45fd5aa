package com.ixtelix.sys.monitor.thread;

import com.ixtelix.sys.monitor.SystemMonitor;

public interface SystemThreadMonitor extends SystemMonitor {

	/**
	 * 获取当前线程组
	 * @return
	 */
	ThreadGroup getRootThreadGroup();
	
	/**
	 * 返回所有的线程数量
	 * @return
	 */
	int getAllThreadSize();
	
	/**
	 * 获得所有的线程数组
	 * @return
	 */
	Thread[] getThreadList();
	
}//end interface
