/*
 * Adapts the CacheAware interface to static CacheManager calls, so every instance shares whatever
 * cache state CacheManager holds. Only put filters its input; the other methods pass the key
 * through unchanged.
 */
package com.ixtelix.sys.newcache.impl;

import com.ixtelix.sys.newcache.CacheAware;
import com.ixtelix.sys.newcache.pojo.Cache;

import java.io.Serializable;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * 描述：cache工厂实现类
 */
@Service("cacheFactory")
public class CacheFactory implements CacheAware {

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.newcache.CacheAware#put(java.lang.Object)
	 */
	@Override
	public <K> void put(K c) {
		// Arguments that are not Cache instances, null included since instanceof is false for
		// null, are dropped silently with no error.
		if(c instanceof Cache){
			Cache<?,?> cache = (Cache<?,?>)c;
			// The cast cannot fail here because the instanceof test just passed.
			CacheManager.put(cache);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.newcache.CacheAware#get(java.lang.Object)
	 */
	@Override
	public <K> Serializable get(K k) {
		return CacheManager.get(k);
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.newcache.CacheAware#remove(java.lang.Object)
	 */
	@Override
	public <K> Serializable remove(K k) {
		return CacheManager.remove(k);
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.newcache.CacheAware#keySet()
	 */
	@Override
	public <K> Set<?> keySet() {
		return CacheManager.keySet();
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.newcache.CacheAware#checkKeyIsExits(java.lang.Object)
	 */
	@Override
	public <K> boolean checkKeyIsExits(K k) {
		return CacheManager.checkKeyIsExits(k);
	}

}//end class
