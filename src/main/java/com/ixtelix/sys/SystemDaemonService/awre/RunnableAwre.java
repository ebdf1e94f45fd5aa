package com.ixtelix.sys.SystemDaemonService.awre;

import java.io.Serializable;

/**
 *	System守护进程的Runnable接口封装 执行注意事项：习惯性实现此类接口即可
 */
public interface RunnableAwre extends Runnable,Serializable {
}
