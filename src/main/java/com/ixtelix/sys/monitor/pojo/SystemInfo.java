/*
 * Serializable snapshot of monitoring data: disk figures, threads and cache keys hold whatever
 * callers set, while memory figures are read live from the JVM Runtime on each call and never
 * stored.
 */
package com.ixtelix.sys.monitor.pojo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;

public class SystemInfo<K> implements Serializable{
	
	private static final long serialVersionUID = -4606257283765125694L;
	//线程
	private Thread[] threads; 
	//剩余的磁盘空间
	private long systemFreeDiskSpace;     
	//当前使用到的磁盘空间
	private long systemUseDiskSpace;
	//系统总共的磁盘空间
	private long systemTotalDiskSpace;
	private Set<?> cacheKeySet;
	
	public Thread[] getThreads() {
		return threads;
	}
	public void setThreads(Thread[] threads) {
		this.threads = threads;
	}
	
	public long getSystemFreeDiskSpace() {
		return systemFreeDiskSpace;
	}
	public void setSystemFreeDiskSpace(long systemFreeDiskSpace) {
		this.systemFreeDiskSpace = systemFreeDiskSpace;
	}
	public long getSystemUseDiskSpace() {
		return systemUseDiskSpace;
	}
	public void setSystemUseDiskSpace(long systemUseDiskSpace) {
		this.systemUseDiskSpace = systemUseDiskSpace;
	}
	public long getSystemTotalDiskSpace() {
		return systemTotalDiskSpace;
	}
	public void setSystemTotalDiskSpace(long systemTotalDiskSpace) {
		this.systemTotalDiskSpace = systemTotalDiskSpace;
	}
	
	/**
     * 空闲内存
     */
    public long getSystemFreeMemory() {
        // Free space inside the heap the JVM has currently allocated, not free system RAM.
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * 使用内存
     */
    public long getSystemUseMemory() {
        // Two separate Runtime reads, so the result can shift between them; for example, a total
        // of 256 MB and 100 MB free gives 156 MB used.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * 总内存
     */
    public long getSystemTotalMemory() {
        // Heap currently allocated to the JVM, which can grow or shrink over time.
        return Runtime.getRuntime().totalMemory();
    }
	public Set<?> getCacheKeySet() {
		return cacheKeySet;
	}
	public void setCacheKeySet(Set<?> cacheKeySet) {
		this.cacheKeySet = cacheKeySet;
	}
	
	@Override
	public String toString() {
		// Memory values come from the live getters, so the text reflects the moment of printing;
		// Arrays.toString prints a null thread array as null.
		return "SystemInfo [threads=" + Arrays.toString(threads) + ", systemFreeDiskSpace=" + systemFreeDiskSpace
				+ ", systemUseDiskSpace=" + systemUseDiskSpace + ", systemTotalDiskSpace=" + systemTotalDiskSpace + ", systemFreeMemory="
				+ getSystemFreeMemory() + ", systemUseMemory=" + getSystemUseMemory() + ", systemTotalMemory=" + getSystemTotalMemory() + ", cacheKeySet="
				+ cacheKeySet + "]";
	}
	

}
