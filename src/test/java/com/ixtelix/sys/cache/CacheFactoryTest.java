/*
 * Checks that the older CacheFactory keeps a separate store per CacheType, so one key can hold
 * different data in the system and user caches.
 */
package com.ixtelix.sys.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * the older cache: system and user caches kept apart
 */
public class CacheFactoryTest {

	@Test
	public void createGetDeleteAndRemoveInBothTypes() {
		CacheFactory factory = new CacheFactory();
		// The same key goes into both types, so a mix-up between the two stores would surface in
		// the next reads.
		factory.createCache(new Cache("system data", 60000, "key"), CacheType.SYSTEMCACHE);
		factory.createCache(new Cache("user data", 60000, "key"), CacheType.USERCACHE);
		assertEquals("system data", factory.getCache("key", CacheType.SYSTEMCACHE).getCacheData());
		assertEquals("user data", factory.getCache("key", CacheType.USERCACHE).getCacheData());

		factory.delCacheByKey("key", CacheType.SYSTEMCACHE);
		assertNull(factory.getCache("key", CacheType.SYSTEMCACHE));
		// removeCacheByKey returns the entry it took out, whereas delCacheByKey returns nothing
		// that is checked; deleting the system entry leaves the user one in place.
		assertEquals("user data", factory.removeCacheByKey("key", CacheType.USERCACHE).getCacheData());
		assertNull(factory.getCache("key", CacheType.USERCACHE));
	}
}
