/*
 * Keeps a thread-safe registry that maps a table name to its map of column names to ColumnInfo,
 * replacing any earlier entry under the same name.
 */
package com.ixtelix.sys.dao.pojo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 表的信息，用于智能检测表是否发生变化
 *
 */
public class TableInfo {
	
	/**
	 * ConcurrentHashMap rejects null keys and values, so a null tableName or column map throws
	 * NullPointerException.
	 */
	private Map<String, Map<String, ColumnInfo>> table = new ConcurrentHashMap<String, Map<String,ColumnInfo>>();
		
	public void addTableInfo(String tableName,Map<String, ColumnInfo> columnInfoMap){
		table.put(tableName, columnInfoMap);
	}

	public Map<String, ColumnInfo> getTableInfo(String key) {
		return table.get(key);
	}
	
}
