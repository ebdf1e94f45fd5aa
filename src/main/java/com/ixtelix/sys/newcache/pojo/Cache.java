/*
 * Holds one cache entry: a key, a value, an absolute expiry time in milliseconds and an optional
 * callback. Both public constructors turn a relative delay into that absolute time at
 * construction, while setExpires takes an absolute time as given.
 */
package com.ixtelix.sys.newcache.pojo;

import java.io.Serializable;

/**
 * 描述：缓存对象model
 */
public final class Cache<K,V> implements Serializable {

	private static final long serialVersionUID = -8941209955727662215L;

	/**
	 * 唯一键
	 */
	private K k;
	
	/**
	 * 值对象
	 */
	private V v;
	
	/**
	 * 设置缓存过期时间(实际过期时间,当前时间+延时时间)/毫秒
	 */
	private long expires;
	
	/**
	 * 缓存回调接口，用于缓存时效超时回调业务
	 */
	private CacheCallBackAble cacheCallBackAble;
	
	/**
	 * 延后处理对象
	 * @param k
	 * @param v
	 * @param expires
	 */
	public Cache(K k,V v,long expires){
		this.k = k;
		this.v = v;
		// For example, a delay of 5000 ms given at clock time 1,000,000 stores 1,005,000, so the
		// entry's lifetime starts when it is constructed, not when it is put.
		this.expires = expires+System.currentTimeMillis();
	}
	
	/**
	 * 延后处理对象
	 * @param k
	 * @param v
	 * @param expires
	 * @param cacheCallBackAble
	 */
	public Cache(K k,V v,long expires,CacheCallBackAble cacheCallBackAble){
		this.k = k;
		this.v = v;
		this.expires = expires+System.currentTimeMillis();
		this.cacheCallBackAble = cacheCallBackAble;
	}
	
	/**
	 * Blocks construction without a key and value from outside the class.
	 */
	private Cache(){}

	public K getK() {
		return k;
	}

	public void setK(K k) {
		this.k = k;
	}

	public V getV() {
		return v;
	}

	public void setV(V v) {
		this.v = v;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public CacheCallBackAble getCacheCallBackAble() {
		return cacheCallBackAble;
	}

	public void setCacheCallBackAble(CacheCallBackAble cacheCallBackAble) {
		this.cacheCallBackAble = cacheCallBackAble;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Cache [k=").append(k).append(", v=").append(v).append(", expires=").append(expires).append(", cacheCallBackAble=").append(cacheCallBackAble).append("]").toString();
	}
	
}//end class
