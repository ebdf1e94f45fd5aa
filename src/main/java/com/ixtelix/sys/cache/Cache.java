/*
 * Holds one cached value with its key, creation time, expiry value, query count and level, as a
 * serializable bean whose fields are read and written through plain getters and setters.
 */
package com.ixtelix.sys.cache;

import java.io.Serializable;
import java.util.Date;

public class Cache implements Serializable {
	
	 
	 
	private static final long serialVersionUID = -2489241168331660234L;

     /**
      * 被缓存的对象
      */
     private Object cacheData;
     
     /**
      * 缓存创建的时间
      */
     private Date createtime;
     
     /**
      * 缓存的失效时间
      */
     private long expires;
     
     /**
      * cache的key
      */
     private String cacheKey;
     
     /**
      * 查询次数
      */
     private int queryNums = 0;
     
     /**
      * 缓存等级,数字越大,等级越高
      */
     private int level = 1;

     /**
      * Stamps createtime with the current moment; the other fields keep their defaults: null data
      * and key, expires 0, queryNums 0 and level 1.
      */
     public Cache(){
    	 this.setCreatetime(new Date());
     }


	/**
	 * createtime records when this object was built, not when it is stored; queryNums and level
	 * stay at 0 and 1 until set.
	 */
	public Cache(Object cacheData, long expires, String cacheKey) {
	    this.setCreatetime(new Date());
		this.cacheData = cacheData;
		this.expires = expires;
		this.cacheKey = cacheKey;
	}
	
	
	public int getQueryNums() {
		return queryNums;
	}
	public void setQueryNums(int queryNums) {
		this.queryNums = queryNums;
	}
	
	
	

	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public Object getCacheData() {
		return cacheData;
	}
	public void setCacheData(Object cacheData) {
		this.cacheData = cacheData;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public long getExpires() {
		return expires;
	}
	public void setExpires(long expires) {
		this.expires = expires;
	}
	public String getCacheKey() {
		return cacheKey;
	}
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	@Override
	public String toString() {
		// Concatenation uses cacheData's own toString and prints "null" for any field not yet set.
		return "Cache [cacheData=" + cacheData + ", createtime=" + createtime
				+ ", expires=" + expires + ", cacheKey=" + cacheKey
				+ ", queryNums=" + queryNums + ", level=" + level + "]";
	}
	
	
}
