/*
 * Exposes thread-monitoring queries as a Spring service by forwarding each call to static methods
 * of SystemThreadMonitorManager, holding no state of its own. getSystemInfo reuses getThreadList
 * to fill a caller-supplied SystemInfo.
 */
package com.ixtelix.sys.monitor.thread.impl;

import com.ixtelix.sys.monitor.pojo.SystemInfo;
import com.ixtelix.sys.monitor.thread.SystemThreadMonitor;

import org.springframework.stereotype.Service;

/**
 * Registered under this bean name, so lookups by name must use it.
 */
@Service("systemThreadMonitorFactory")
public class SystemThreadMonitorFactory implements SystemThreadMonitor {

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.monitor.thread.SystemThreadMonitor#getRootThreadGroup()
	 */
	@Override
	public ThreadGroup getRootThreadGroup() {
		return SystemThreadMonitorManager.getRootThreadGroup();
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.monitor.thread.SystemThreadMonitor#getAllThreadSize()
	 */
	@Override
	public int getAllThreadSize() {
		return SystemThreadMonitorManager.getAllThreadSize();
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.monitor.thread.SystemThreadMonitor#getThreadList()
	 */
	@Override
	public Thread[] getThreadList() {
		return SystemThreadMonitorManager.getThreadList();
	}
	
	/* (non-Javadoc)
	 * @see com.ixtelix.sys.monitor.SystemMonitor#getSystemInfo(com.ixtelix.sys.monitor.pojo.SystemInfo)
	 */
	@Override
	public void getSystemInfo(SystemInfo<?> systemInfo) {
		// Writes into the passed object instead of returning data; a null argument throws
		// NullPointerException.
		systemInfo.setThreads(this.getThreadList());
	}

}//end class
