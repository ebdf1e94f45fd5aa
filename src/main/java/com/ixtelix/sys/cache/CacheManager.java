/*
 * Keeps two process-wide maps of Cache objects, one for system entries and one for user entries,
 * chosen by CacheType and keyed by the key's toString(). Both maps are static, so every
 * CacheManager instance shares the same entries. One background sweeper is registered with the
 * daemon service when the class loads, and it deletes entries whose create time plus expiry has
 * passed. Reading an entry through getCacheByKey resets its create time, so expiry counts from the
 * last read rather than from insertion.
 */
package com.ixtelix.sys.cache;

import com.ixtelix.sys.SystemDaemonService.SystemDaemonAwre;
import com.ixtelix.sys.SystemDaemonService.awre.RunnableAwre;
import com.ixtelix.sys.SystemDaemonService.impl.SystemDaemonFactory;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CacheManager implements CacheAble {

	 /**
	  * 缓存初始容量
	  */
	 private  static final int cacheSize = 40;
     /**
      * Concurrent maps let the sweeper thread remove entries while callers read and write the same
      * maps.
      */
     private static Map<String, Cache> systemCache = new ConcurrentHashMap<String,Cache>(cacheSize); 
     private static Map<String, Cache> userCache = new ConcurrentHashMap<String,Cache>(cacheSize); 
     //本类不是spring bean，静态属性无法注入，直接实例化守护服务
     private static SystemDaemonAwre  systemDaemonFactory = new SystemDaemonFactory();
	 
	 static{
	 	 // Runs once, when the class loads, so only one sweeper is registered however many
	 	 // instances exist.
	 	 cacheStatusCheckRunnable();
	 }
	
	 /**
	  * 缓存清理线程将在系统守护服务中运行
	  */
	 private static void cacheStatusCheckRunnable(){
		 systemDaemonFactory.addRunnable(new CacheRunnable());
  	 }
	 
	@Override
	public <K> void createCache(K key, Cache cache,CacheType type) {
		// Keys are stored by toString(), so the Integer 7 and the String "7" address the same
		// entry; a type matching neither case stores nothing.
		switch (type) {
		case SYSTEMCACHE:
			systemCache.put(key.toString(), cache);
			break;
		case USERCACHE:
			userCache.put(key.toString(), cache);
			break;
		default:
			break;
		}
	}



	@Override
	public <K> Cache getCacheByKey(K key,CacheType type) {
		Cache cache = null;
		switch (type) {
		case SYSTEMCACHE:
			cache = systemCache.get(key.toString());
			break;
		case USERCACHE:
			cache = userCache.get(key.toString());
			break;
		default:
			break;
		}
		// Resetting the create time on each hit makes expiry sliding: an entry that is read more
		// often than its expiry never gets removed.
		if(cache!=null){
			cache.setCreatetime(new Date());
		}
        return  cache;
	}



	@Override
	public <K> void delCacheByKey(K key,CacheType type) {
		switch (type) {
		case SYSTEMCACHE:
			systemCache.remove(key.toString());
			break;
		case USERCACHE:
			userCache.remove(key.toString());
			break;
		default:
			break;
		}
	}



	@Override
	public <K> Cache removeCacheByKey(K key,CacheType type) {
		Cache cache = null;
		switch (type) {
		case SYSTEMCACHE:
			cache = systemCache.remove(key.toString());
			break;
		case USERCACHE:
			cache = userCache.remove(key.toString());
			break;
		default:
			break;
		}
		return cache;
	}
	
	
	/**
	 * 系統自動將Cache中過期對象清理
	 * 清理时间为15分钟
	 */
	static class CacheRunnable implements RunnableAwre{
    	

		private static final long serialVersionUID = -1976022794334804609L;

		
		
		
		@Override
		public void run() {
			// Expiry is in milliseconds: with createtime t and expires 60000, the entry becomes
			// removable at t+60s but only goes at the next sweep, so it can live up to 15 minutes
			// longer.
			while(!Thread.interrupted()){
		    if (!systemCache.isEmpty()) {
				for (Map.Entry<String, Cache> m : systemCache.entrySet()) {
					String key = m.getKey();
					Cache c = m.getValue();
					long create = c.getCreatetime().getTime();
					long expires = c.getExpires();
					long now = System.currentTimeMillis();
					if(now>=(create+expires)){
	              	  systemCache.remove(key);	
					}
				}
			}
        
		    if (!userCache.isEmpty()) {
				for (Map.Entry<String, Cache> m : userCache.entrySet()) {
					String key = m.getKey();
					Cache c = m.getValue();
					long create = c.getCreatetime().getTime();
					long expires = c.getExpires();
					long now = System.currentTimeMillis();
					if(now>=(create+expires)){
	              	  userCache.remove(key);	
					}
				}
			}
		    
            try {
            	// 每15分钟自动清理
				TimeUnit.MINUTES.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Sets the interrupt flag again after sleep clears it, so the while condition sees
				// it and the sweeper stops.
				Thread.currentThread().interrupt();
			}
			}
		}
		
	}
}
