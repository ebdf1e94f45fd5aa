/*
 * Checks the task daemon from the Spring context: a plain task runs on a pool thread, a looping
 * task gets its own named thread, and a callable's result reaches its callback. The last check
 * writes a task to disk and lets a SerializedRunnableTask thread find it, run it and delete the
 * file. Pool threads report back through static fields and a latch, which each test resets before
 * handing over its task.
 */
package com.ixtelix.sys.SystemDaemonService.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtelix.sys.SystemDaemonService.SystemDaemonAwre;
import com.ixtelix.sys.SystemDaemonService.awre.CallBackAble;
import com.ixtelix.sys.SystemDaemonService.awre.CallableAwre;
import com.ixtelix.sys.SystemDaemonService.awre.RunnableAwre;
import com.ixtelix.sys.SystemDaemonService.pojo.CallAbleResult;
import com.ixtelix.sys.SystemDaemonService.tasks.SerializedRunnableTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * systemDaemonFactory of the Spring context, and tasks written to disk
 */
public class SystemDaemonTest {

	/**
	 * Taken once from the context for all tests, so every test shares the same pools and threads.
	 */
	private static SystemDaemonAwre daemon;
	/** static: a task read back from disk is a copy */
	private static CountDownLatch ran;
	/**
	 * Written by a worker thread and read by the test thread, hence volatile; the latch's await
	 * also orders the write before the read.
	 */
	private static volatile String threadName;
	private static volatile Object calledBackWith;

	/**
	 * Reports only through static state, because the copy read back from disk is a different
	 * object from the one written.
	 */
	static class RecordingTask implements RunnableAwre {
		private static final long serialVersionUID = 1L;

		@Override
		public void run() {
			threadName = Thread.currentThread().getName();
			ran.countDown();
		}
	}

	@BeforeClass
	public static void startContext() {
		daemon = (SystemDaemonAwre) new ClassPathXmlApplicationContext("applicationContext.xml").getBean("systemDaemonFactory");
	}

	@Test
	public void addedTaskRunsInThePool() throws InterruptedException {
		// A fresh latch per test, so a count left over from an earlier task cannot satisfy this
		// await.
		ran = new CountDownLatch(1);
		daemon.addRunnable(new RecordingTask());
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// The test expects the worker's thread name to begin with "pool-".
		assertTrue(threadName.startsWith("pool-"));
	}

	@Test
	public void loopTaskStartsAtOnceOnItsOwnThread() throws InterruptedException {
		ran = new CountDownLatch(1);
		// The true flag makes the task loop; the expected name ends with the task's simple class
		// name plus a suffix.
		daemon.addRunnable(new RecordingTask(), true);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertTrue(threadName.startsWith("deadloop-thread-RecordingTask-"));
	}

	@Test
	public void callableResultIsHandedToItsCallBack() throws InterruptedException {
		ran = new CountDownLatch(1);
		daemon.addCallable(new CallableAwre<CallAbleResult>() {
			private static final long serialVersionUID = 1L;

			@Override
			public CallAbleResult call() {
				// 42 is the value the callback must receive first; callBack takes varargs, so it
				// arrives as obj[0].
				return new CallAbleResult(42, new CallBackAble() {
					@Override
					public void callBack(Object... obj) {
						calledBackWith = obj[0];
						ran.countDown();
					}
				});
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertEquals(42, calledBackWith);
	}

	@Test
	public void taskWrittenToDiskIsReadBackRunAndDeleted() throws InterruptedException {
		File taskDir = new File(System.getProperty("user.dir"), "task");
		taskDir.mkdir();
		// Files already present are noted first, so only the file written by this call is counted;
		// exactly one must appear.
		Set<File> before = new HashSet<File>(Arrays.asList(taskDir.listFiles()));
		ran = new CountDownLatch(1);
		SystemDaemon.serializedTaskToDisk(new RecordingTask());
		Set<File> written = new HashSet<File>(Arrays.asList(taskDir.listFiles()));
		written.removeAll(before);
		assertEquals(1, written.size());

		// The reader runs on its own thread and is interrupted in finally, so it does not outlive
		// the test.
		Thread reader = new Thread(new SerializedRunnableTask(taskDir.getAbsolutePath()));
		reader.start();
		try {
			assertTrue(ran.await(5, TimeUnit.SECONDS));
			assertTrue(threadName.startsWith("pool-"));
			// After the task has run, the file it came from must be gone.
			assertFalse(written.iterator().next().exists());
		} finally {
			reader.interrupt();
		}
	}
}
