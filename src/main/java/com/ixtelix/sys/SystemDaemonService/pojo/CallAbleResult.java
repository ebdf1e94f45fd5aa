/*
 * Serializable holder that pairs a callable task's result value with an optional callback.
 */
package com.ixtelix.sys.SystemDaemonService.pojo;

import com.ixtelix.sys.SystemDaemonService.awre.CallBackAble;

import java.io.Serializable;

public class CallAbleResult implements Serializable {
	private static final long serialVersionUID = 4421174538301445601L;
	/** so ,that 's the result u need */
	private Object value;
	/** 回调接口 */
	private CallBackAble callBack;
	/**
	 * Private, so code outside the class must pass a value to one of the public constructors.
	 */
	private CallAbleResult() {
	}

	public CallAbleResult(Object value,CallBackAble callBack) {
		this.value = value;
		this.callBack = callBack;
	}

	/**
	 * Leaves callBack null, so getCallBack returns null for results built this way.
	 */
	public CallAbleResult(Object value){
		this.value = value;
	}
	@Override
	public String toString() {
		// String concatenation prints a null value or callBack as the text null.
		return "CallAbleResult [value=" + value + ", callBack=" + callBack
				+ "]";
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public CallBackAble getCallBack() {
		return callBack;
	}
	public void setCallBack(CallBackAble callBack) {
		this.callBack = callBack;
	}
}
