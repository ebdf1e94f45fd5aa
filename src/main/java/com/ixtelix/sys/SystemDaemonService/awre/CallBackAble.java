package com.ixtelix.sys.SystemDaemonService.awre;

import com.ixtelix.sys.exceptions.JdhjException;

/**
 *	回调接口
 */
public interface CallBackAble {
	/**
	 *	回调
	 */
	public void callBack(Object...obj) throws JdhjException;
}
