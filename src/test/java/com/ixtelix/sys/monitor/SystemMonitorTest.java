/*
 * Reads disk and thread figures through the two monitor beans of the Spring context. Each monitor
 * fills a SystemInfo passed in by the caller, and the checks hold for any machine: positive,
 * consistent disk sizes, and a thread list that includes a thread this test keeps alive.
 */
package com.ixtelix.sys.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtelix.sys.monitor.disk.SystemDiskMonitor;
import com.ixtelix.sys.monitor.pojo.SystemInfo;
import com.ixtelix.sys.monitor.thread.SystemThreadMonitor;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * systemDiskMonitorFactory and systemThreadMonitorFactory of the Spring context
 */
public class SystemMonitorTest {

	private static SystemDiskMonitor disk;
	private static SystemThreadMonitor threads;

	@BeforeClass
	public static void startContext() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		disk = (SystemDiskMonitor) context.getBean("systemDiskMonitorFactory");
		threads = (SystemThreadMonitor) context.getBean("systemThreadMonitorFactory");
	}

	@Test
	public void diskFiguresOfAllRootsAndOfAPath() {
		// Filled in place by the monitor rather than returned.
		SystemInfo<Object> info = new SystemInfo<Object>();
		disk.getSystemInfo(info);
		assertTrue(info.getSystemTotalDiskSpace() > 0);
		assertTrue(info.getSystemFreeDiskSpace() > 0);
		assertTrue(info.getSystemUseDiskSpace() > 0);
		assertTrue(info.getSystemFreeDiskSpace() <= info.getSystemTotalDiskSpace());
		// Used space must equal total minus free within a delta of 1 << 30 bytes, that is 1 GiB.
		assertEquals(info.getSystemTotalDiskSpace() - info.getSystemFreeDiskSpace(), info.getSystemUseDiskSpace(), 1 << 30);

		String folder = System.getProperty("user.dir");
		assertTrue(disk.getTotalDiskByPath(folder) > 0);
		assertTrue(disk.getFreeDiskByPath(folder) > 0);
		assertTrue(disk.getUseDiskByPath(folder) > 0);
		try {
			// An empty path must be refused with IllegalArgumentException.
			disk.getFreeDiskByPath("");
			throw new AssertionError("an empty path is refused");
		} catch (IllegalArgumentException e) {
			// refused
		}
	}

	@Test
	public void threadFiguresIncludeAStartedThread() throws InterruptedException {
		// Keeps the watched thread alive until finally, so it is certain to be running during the
		// snapshot.
		final CountDownLatch release = new CountDownLatch(1);
		Thread watched = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					release.await();
				} catch (InterruptedException e) {
					// ends
				}
			}
		}, "watched-thread");
		watched.start();
		try {
			SystemInfo<Object> info = new SystemInfo<Object>();
			threads.getSystemInfo(info);
			assertTrue(Arrays.asList(info.getThreads()).contains(watched));
			assertTrue(Arrays.asList(info.getThreads()).contains(Thread.currentThread()));
			// The root thread group is the one with no parent.
			assertNull(threads.getRootThreadGroup().getParent());
			// The count and the list must agree: getAllThreadSize equals the length of
			// getThreadList.
			assertEquals(threads.getThreadList().length, threads.getAllThreadSize());
		} finally {
			// Releasing and joining let the thread end before the next test.
			release.countDown();
			watched.join();
		}
	}
}
