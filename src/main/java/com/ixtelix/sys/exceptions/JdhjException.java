/*
 * An unchecked exception that carries only a message, so dao code can throw it without declaring
 * it.
 */
package com.ixtelix.sys.exceptions;

/**
 * 描述：系统运行时异常，dao层数据检查不通过、预置语句参数不一致或回调失败时抛出
 */
public class JdhjException extends RuntimeException {

	private static final long serialVersionUID = 3150541207212964385L;

	public JdhjException(String message) {
		super(message);
	}

}//end class
