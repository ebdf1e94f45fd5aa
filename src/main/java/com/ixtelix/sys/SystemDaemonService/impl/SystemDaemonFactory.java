/*
 * Spring service bean, registered as systemDaemonFactory, that exposes the SystemDaemon task
 * queues through the SystemDaemonAwre interface. Every method forwards straight to a static
 * SystemDaemon method, so this class keeps no state of its own and every instance works on the
 * same queues.
 */
package com.ixtelix.sys.SystemDaemonService.impl;

import com.ixtelix.sys.SystemDaemonService.SystemDaemonAwre;
import com.ixtelix.sys.SystemDaemonService.awre.CallableAwre;
import com.ixtelix.sys.SystemDaemonService.awre.RunnableAwre;
import com.ixtelix.sys.SystemDaemonService.pojo.CallAbleResult;

import java.util.Iterator;
import java.util.concurrent.Callable;

import org.springframework.stereotype.Service;

@Service(value="systemDaemonFactory")
public class SystemDaemonFactory implements SystemDaemonAwre{

	@Override
	public int runnableSize() {
		return SystemDaemon.runnableQueueSize();
	}

	@Override
	public int callableSize() {
		return SystemDaemon.callableQueueSize();
	}

	@Override
	public Iterator<Runnable> ieratorRunnable() {
		return SystemDaemon.runnableQueueIterator();
	}

	@Override
	public Iterator<Callable<CallAbleResult>> ieratorCallable() {
		return SystemDaemon.callableQueueIterator();
	}

	@Override
	public void addRunnable(RunnableAwre runnable) {
		SystemDaemon.addRunnable(runnable);
	}

	@Override
	public void addCallable(CallableAwre<CallAbleResult> callable) {
		SystemDaemon.addCallable(callable);
	}

	@Override
	public void addRunnable(RunnableAwre runnable, boolean isLoop) {
		SystemDaemon.addRunnable(runnable, isLoop);
	}

}
