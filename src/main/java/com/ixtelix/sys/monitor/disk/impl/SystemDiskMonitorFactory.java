/*
 * Reports disk capacity in bytes for the server, either summed over every file-system root or for
 * the partition holding one given path, and fills a SystemInfo with total, free and used figures.
 * The class keeps no fields, so each call rescans the roots and reads fresh values.
 */
package com.ixtelix.sys.monitor.disk.impl;

import com.ixtelix.sys.monitor.disk.SystemDiskMonitor;
import com.ixtelix.sys.monitor.pojo.SystemInfo;

import java.io.File;

import org.springframework.stereotype.Service;

/** 
 * 描述：系统磁盘
 */
@Service(value="systemDiskMonitorFactory")
public class SystemDiskMonitorFactory implements SystemDiskMonitor {

	/**
	 * 获取到服务器所有磁盘的可用空间总和
	 */
	@Override
	public long getUseDisk() {
		// Each root (one per drive on Windows, a single "/" on Unix) is added in turn; usable
		// space counts only what this JVM may write, so it can be smaller than the free space
		// summed below.
		File[] files = File.listRoots();
		long totalFreeDiskSpace = 0;
		for (File file : files) {
			long freeSpace = file.getUsableSpace(); // 可用空间
			totalFreeDiskSpace = totalFreeDiskSpace + freeSpace;
		}
		return totalFreeDiskSpace;
	}
	
	/**
	 * 获取到服务器的磁盘总空间
	 */
	@Override
	public long getTotalDisk() {
		File[] files = File.listRoots();
		long totalDiskSpace = 0L;
		for (File file : files) {
			long totalSpace = file.getTotalSpace();  //磁盘总空间
			totalDiskSpace = totalDiskSpace + totalSpace;
		}
		return totalDiskSpace;
	}
	
	/**
	 * 获取到服务器所有磁盘的空闲空间总和
	 */
	@Override
	public long getFreeDisk() {
		File[] files = File.listRoots();
		long totalFreeDiskSpace = 0;
		for (File file : files) {
			long freeSpace = file.getFreeSpace(); // 空闲空间
			totalFreeDiskSpace = totalFreeDiskSpace + freeSpace;
		}
		return totalFreeDiskSpace;
	}
	
	/**
	 * 获取指定路径所在磁盘的可用空间
	 */
	@Override
	public long getUseDiskByPath(String path) {
		// Only null and "" are rejected; a blank or nonexistent path passes and the space query
		// then yields 0 instead of throwing.
		if(path == null || "".equals(path)){
			throw new IllegalArgumentException("参数错误,path=" + path);
		}
		return new File(path).getUsableSpace();  //可用空间
	}
	
	/**
	 * 获取指定路径所在磁盘的总空间
	 */
	@Override
	public long getTotalDiskByPath(String path) {
		if(path == null || "".equals(path)){
			throw new IllegalArgumentException("参数错误,path=" + path);
		}
		return new File(path).getTotalSpace();  //磁盘总空间
	}
	
	/**
	 * 获取指定路径所在磁盘的空闲空间
	 */
	@Override
	public long getFreeDiskByPath(String path) {
		if(path == null || "".equals(path)){
			throw new IllegalArgumentException("参数错误,path=" + path);
		}
		return new File(path).getFreeSpace();  //空闲空间
	}

	@Override
	public void getSystemInfo(SystemInfo<?> systemInfo) {
		// Used space is derived as total minus free, and each getter rescans the roots, so the
		// three values come from separate reads; e.g. total 500 GB and free 120 GB give 380 GB
		// used.
		systemInfo.setSystemFreeDiskSpace(this.getFreeDisk());
		systemInfo.setSystemTotalDiskSpace(this.getTotalDisk());
		systemInfo.setSystemUseDiskSpace(this.getTotalDisk() - this.getFreeDisk());
	}

}
