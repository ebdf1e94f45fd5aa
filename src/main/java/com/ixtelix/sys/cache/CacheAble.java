/*
 * Declares create, lookup, delete and remove-and-return operations on cache entries, each
 * addressed by a key plus a CacheType.
 */
package com.ixtelix.sys.cache;

public interface CacheAble {
	
	
	 public <K> void createCache(K key,Cache cache,CacheType type);
	 
	 public <K> Cache getCacheByKey(K k,CacheType type);
	 
	 public <K> void delCacheByKey(K k,CacheType type);
	 
	 
	 /**
	  * 删除缓存并返回被删除的缓存对象
	  */
	 public <K> Cache removeCacheByKey(K k,CacheType type);


}
