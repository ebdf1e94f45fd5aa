/*
 * Keeps cached entries in a static concurrent map keyed by each entry's getK(), and expires them
 * through a DelayQueue that a background thread drains. put adds an entry to both the map and the
 * queue, dropping any queue item of an entry it replaces. get, keySet and checkKeyIsExits read
 * only the map, while remove drops an entry from both. Loading the class starts the expiry thread
 * and a daemon monitor thread. When an item's delay runs out, the expiry thread removes that exact
 * entry from the map and calls its timeout callback if it has one.
 */
package com.ixtelix.sys.newcache.impl;

import com.ixtelix.sys.monitor.task.SystemMonitorTask;
import com.ixtelix.sys.newcache.pojo.Cache;
import com.ixtelix.sys.newcache.pojo.CacheCallBackAble;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：cache 管理类
 */
public final class CacheManager {
	
	private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);
	/**
	 * map存放缓存地点
	 */
	private static final Map<Object, Cache<?,?>> cacheMap = new ConcurrentHashMap<Object, Cache<?,?>>();
	/**
	 * 定时失效任务队列,热门缓存会在队尾，使用DelayQueue处理失效缓存时相对高效
	 */
	private static final DelayQueue<DelayedItem<Cache<?,?>>> cacheKeyQueue = new DelayQueue<DelayedItem<Cache<?,?>>>();
	/**
	 * 内存阀门值，cache缓存放入map时会检测内存余量，当内存小于该值时，就会拒绝缓存放入，此时开发人员可修改该参数直到放入为止
	 * 或借助监控告知系统管理员去增加系统内存
	 */
	private static final long memory = 1024*1024*1024;//1g
	
	static{
		//开启定时检测
		new Thread(new CacheRunnable(),"cache-thread").start();
		//开启JVM内存监控
		Thread systemMonitorThread = new Thread(new SystemMonitorTask(),"SystemMonitor-daemon-thread");
		systemMonitorThread.setDaemon(true);
		systemMonitorThread.start();
	}

	/**
	 * 检测缓存的key是否存在
	 * @param k
	 * @return
	 */
	protected static <K> boolean checkKeyIsExits(K k){
		return cacheMap.containsKey(k);
	}
	
	/**
	 * 获得所有的key
	 * @return 所有的key
	 */
	protected static Set<Object> keySet(){
		return cacheMap.keySet();
	}

	/**
	 * 将缓存对象存放进内存
	 * @param c 缓存对象
	 */
	protected static void put(final Cache<?,?> c){
		if(null == c){
			return;
		}
		//检测内存是否溢出风险，并告知jvm回收
		long freeMemory =  Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
		if(freeMemory > memory){//当内存高于1个G时，进行缓存，否则就不进行缓存设置
			//存入cacheMap中
			Cache<?,?> old = cacheMap.put(c.getK(), c);
			if(null != old){
				//先删除，热门key尽量在队尾
				cacheKeyQueue.remove(new DelayedItem<Cache<?,?>>(old));
			}
			//存入cacheKeyQueue中
			DelayedItem<Cache<?,?>> delayedItem = new DelayedItem<Cache<?,?>>(c);
			//延时时间到达就会自动处理完成，
			//延时时间自动计算，这里计算延时时间
			cacheKeyQueue.offer(delayedItem);
		}else{
			System.gc();
			if(logger.isDebugEnabled()){
				logger.debug(new StringBuilder("memory is lowwer,so reject cache,c=").append(c).toString());
			}
		}
	}
	
	/**
	 * 依据key获得缓存对象
	 * @param k 缓存key
	 * @return 返回具体的缓存对象
	 */
	protected static <K> Cache<?,?> get(K k){
		return cacheMap.get(k);
	}
	
	/**
	 * 根据key删除一个缓存
	 * @param k 缓存key
	 */
	protected static <K> Serializable remove(K k){
		// Returns null when the key is absent; the queue removal reports whether a matching item
		// was still pending, and only then is the removal logged.
		Cache<?,?> c = cacheMap.remove(k);
		boolean flag = cacheKeyQueue.remove(new DelayedItem<Cache<?,?>>(c));
		if(flag){
			logger.info(new StringBuilder("remove the cache = ").append(c).toString());
		}
		return c;
	}
	
	/**
	 * 检测expires缓存失效并移除
	 */
	static class CacheRunnable implements Runnable{

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			while(!Thread.interrupted()){
				while(CacheManager.cacheKeyQueue.isEmpty() == false){
					DelayedItem<Cache<?,?>> delayedItem = null;
					try {
						/*
						 * take方法在获取时会立即处理也就是说会检测延时的剩余时间，如果大于0，就会等待延时自动获取并剔除
						 */
						delayedItem = CacheManager.cacheKeyQueue.take();
					} catch (InterruptedException e) {
						CacheManager.logger.error(e.getMessage());
						Thread.currentThread().interrupt();
						return;
					}
					if(null != delayedItem){
						Cache<?,?> expiresCache = delayedItem.getK();
						if(CacheManager.logger.isDebugEnabled()){
							CacheManager.logger.debug(new StringBuilder("remove expires cache=").append(expiresCache).toString());
						}
						//只移除到期的这个缓存，同一key下更新的缓存保留
						Cache<?,?> cache = CacheManager.cacheMap.remove(expiresCache.getK(), expiresCache) ? expiresCache : null;
						if(null != cache){
							CacheCallBackAble cacheCallBackAble = cache.getCacheCallBackAble();
							if(null != cacheCallBackAble){
								//对缓存超时回调处理
								cacheCallBackAble.timeOut(cache);
							}
						}
					}
				}
				// An item offered during this sleep is taken only after the sleep ends, so it can
				// expire up to 15 seconds late; an interrupt here sets the flag that ends the
				// outer loop.
				try {
					//没有缓存进行休眠15s后再次检测
					TimeUnit.SECONDS.sleep(15);
				} catch (InterruptedException e) {
					CacheManager.logger.error(e.toString());
					Thread.currentThread().interrupt();
				}
			}
		}
		
	}//end static class
	
}//end class
