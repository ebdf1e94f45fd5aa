/*
 * Contract for filling a caller-supplied SystemInfo with monitoring data.
 */
package com.ixtelix.sys.monitor;

import com.ixtelix.sys.monitor.pojo.SystemInfo;

/** 
 * 描述：系统监控
 */
public interface SystemMonitor {
	
	public void getSystemInfo(SystemInfo<?> systemInfo);
}
