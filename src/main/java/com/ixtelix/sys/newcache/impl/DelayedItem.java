/*
 * Wraps a cache entry for a DelayQueue, where it becomes available once the entry's expiry time in
 * milliseconds has passed.
 */
package com.ixtelix.sys.newcache.impl;

import com.ixtelix.sys.newcache.pojo.Cache;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 描述：DelayQueue中的延时元素，包装一个缓存对象，到达缓存的过期时间(expires)后才能被取出
 */
final class DelayedItem<T extends Cache<?,?>> implements Delayed {

	/**
	 * 被包装的缓存对象
	 */
	private final T k;

	DelayedItem(T k){
		this.k = k;
	}

	public T getK() {
		return k;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Delayed#getDelay(java.util.concurrent.TimeUnit)
	 */
	@Override
	public long getDelay(TimeUnit unit) {
		// The value is negative once the entry has expired; for example, expiry 1500 ms from now
		// gives 1500 in milliseconds but 1 in seconds.
		return unit.convert(k.getExpires() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Delayed o) {
		return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
	}

	/**
	 * 包装同一个缓存对象时相等，用于从队列中删除旧缓存
	 */
	@Override
	public boolean equals(Object o) {
		// Compares the wrapped entries by identity, matching hashCode, so that queue removal finds
		// the wrapper for that exact cache object.
		return o instanceof DelayedItem && ((DelayedItem<?>) o).k == k;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(k);
	}

}//end class
