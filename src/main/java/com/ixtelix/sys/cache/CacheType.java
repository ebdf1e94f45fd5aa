/*
 * Two cache categories, system and user, passed with each key to cache calls.
 */
package com.ixtelix.sys.cache;

public enum CacheType {
	
	/**
	 * 系統缓存
	 */
	SYSTEMCACHE, 
	
	/**
	 * 用户缓存
	 */
	USERCACHE;
	

}
