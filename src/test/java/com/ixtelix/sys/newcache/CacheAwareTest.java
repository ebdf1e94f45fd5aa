/*
 * Checks the newcache bean: put and get by key, the key set, removal, and expiry. Entries carry a
 * lifetime in milliseconds and optionally a callback that receives the entry when it expires; a
 * later put under the same key must outlive the earlier entry's lifetime.
 */
package com.ixtelix.sys.newcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtelix.sys.newcache.pojo.Cache;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * cacheFactory of the Spring context (newcache)
 */
public class CacheAwareTest {

	private static CacheAware cache;

	@BeforeClass
	public static void startContext() {
		cache = (CacheAware) new ClassPathXmlApplicationContext("applicationContext.xml").getBean("cacheFactory");
	}

	@Test
	public void putGetKeysAndRemove() {
		// Key, value and lifetime in ms; 60000 keeps the entry alive through the test.
		cache.put(new Cache<String, String>("city", "Hangzhou", 60000));
		assertEquals("Hangzhou", ((Cache<?, ?>) cache.get("city")).getV());
		assertTrue(cache.keySet().contains("city"));
		assertTrue(cache.checkKeyIsExits("city"));
		// remove returns the removed entry; afterwards get gives null.
		assertEquals("Hangzhou", ((Cache<?, ?>) cache.remove("city")).getV());
		assertFalse(cache.checkKeyIsExits("city"));
		assertNull(cache.get("city"));
	}

	@Test
	public void expiredEntryIsDroppedWithItsCallBackAndAReplacedOneIsKept() throws InterruptedException {
		final CountDownLatch timedOut = new CountDownLatch(1);
		final Cache<?, ?>[] expired = new Cache<?, ?>[1];
		// The second put replaces "old", whose 200 ms lifetime must not remove "new" when it runs
		// out.
		cache.put(new Cache<String, String>("replaced", "old", 200));
		cache.put(new Cache<String, String>("replaced", "new", 60000));
		// The 500 ms entry's callback receives the expired entry, which is checked by its key.
		cache.put(new Cache<String, String>("short", "v", 500, c -> {
			expired[0] = c;
			timedOut.countDown();
		}));
		// the expiry thread rests 15 s whenever its queue is empty
		assertTrue(timedOut.await(20, TimeUnit.SECONDS));
		assertEquals("short", expired[0].getK());
		assertFalse(cache.checkKeyIsExits("short"));
		assertEquals("new", ((Cache<?, ?>) cache.get("replaced")).getV());
	}
}
