/*
 * Adds disk queries to the monitor contract: used, total and free space, for a default location or
 * for a given path.
 */
package com.ixtelix.sys.monitor.disk;

import com.ixtelix.sys.monitor.SystemMonitor;

/** 
 * 描述：磁盘监控
 */
public interface SystemDiskMonitor extends SystemMonitor {
	
	public long getUseDisk();
	
	public long getTotalDisk();
	
	public long getFreeDisk();
	
	public long getUseDiskByPath(String path);
	
	public long getTotalDiskByPath(String path);
	
	public long getFreeDiskByPath(String path);
}
