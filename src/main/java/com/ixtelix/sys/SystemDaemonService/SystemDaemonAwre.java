package com.ixtelix.sys.SystemDaemonService;

import com.ixtelix.sys.SystemDaemonService.awre.CallableAwre;
import com.ixtelix.sys.SystemDaemonService.awre.RunnableAwre;
import com.ixtelix.sys.SystemDaemonService.pojo.CallAbleResult;

import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * 本类主要作用抽离掉SystemDaemon 访问接口
 */
public interface SystemDaemonAwre {
	/** 当前非Callable列表容量大小 */
	public int runnableSize();
	/**	当前Callable列表容量大小 */
	public int callableSize();
	/** 非Callable迭代容器 */
	public Iterator<Runnable> ieratorRunnable();
	/** Callable迭代容器 */
	public Iterator<Callable<CallAbleResult>> ieratorCallable();
	/**
	 *	给守护线程添加一个线程任务
	 *	@param runnable
	 */
	public void addRunnable(RunnableAwre runnable);
	/**
	 *	给守护线程添加一个线程任务
	 *	@param isLoop 是否需要一开始就需要运行起来
	 */
	public void addRunnable(RunnableAwre runnable,boolean isLoop);
	/**	给守护线程添加一个线程任务 */
	public void addCallable(CallableAwre<CallAbleResult> callable);
}
