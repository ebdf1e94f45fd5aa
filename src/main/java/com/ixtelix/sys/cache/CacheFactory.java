/*
 * Wraps the inherited keyed calls: storing uses the Cache's own cacheKey as the key, and lookup
 * takes a String key.
 */
package com.ixtelix.sys.cache;

public class CacheFactory extends CacheManager {

    
    public void createCache(Cache cache,CacheType type){
    	createCache(cache.getCacheKey(),cache, type);
    }
    
    public Cache getCache(String key ,CacheType type){
    	return getCacheByKey(key, type);
    }
   
}
