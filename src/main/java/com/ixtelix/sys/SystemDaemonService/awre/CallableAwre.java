package com.ixtelix.sys.SystemDaemonService.awre;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * 一般 Callable 与 Runnable 作用一样。
 * <p> 还有有较大区别的 <p>
 * 1.Callable 可以有范型 返回值
 * <p>2.Callable 可以抛出异常
 * <p>3.Callable 主要用于 线程池内部使用
 */
public interface CallableAwre<V> extends Callable<V>,Serializable{
}
