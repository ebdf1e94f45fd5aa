package com.ixtelix.sys.newcache;

import java.io.Serializable;
import java.util.Set;

/**
 * 缓存工厂接口
 */
public interface CacheAware {
	
	/**
	 * 添加一个缓存对象
	 * @param c 缓存信息对象
	 */
	<K> void put(K c);
	
	/**
	 * 通过key获得缓存对象
	 * @param k 缓存key
	 * @return 返回具体的缓存对象
	 */
	<K> Serializable get(K k);
	
	/**
	 * 根据key删除一个缓存
	 * @param k 缓存key
	 */
	<K> Serializable remove(K k);
	
	/**
	 * 获得所有的key
	 * @return 所有的key
	 */
	<K> Set<?> keySet();
	
	/**
	 * 检测key存在性
	 * @param k 缓存key
	 * @return 该key缓存是否存在，存在返回true，否则返回false
	 */
	<K> boolean checkKeyIsExits(K k);
	
}//end interface
