package com.ixtelix.sys.newcache.pojo;

/**
 * 描述：缓存回调
 */
public interface CacheCallBackAble {

	/**
	 * 去处理一些超时失效的cache
	 * @param cache
	 */
	void timeOut(Cache<?,?> cache);
	
}//end interface
