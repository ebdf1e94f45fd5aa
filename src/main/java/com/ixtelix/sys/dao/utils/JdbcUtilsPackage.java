/*
 * Validates entities against cached table column metadata and turns them into parameterised INSERT
 * or UPDATE statements for Spring's JdbcTemplate. A static initialiser reads the schema name from
 * the JDBC url in db.properties. tableCacheCheck uses that name to load a table's
 * INFORMATION_SCHEMA columns into the shared cache, and saveCheckBefour then reads that cache to
 * report null and length violations. getSqlAndParametersByObj reflects over an entity's declared
 * fields to build the statement and its ordered parameter list. getPreparedStatementCreatorByObj
 * wraps that result in a creator that checks the placeholder count before binding.
 */
package com.ixtelix.sys.dao.utils;

import com.ixtelix.sys.dao.pojo.ColumnInfo;
import com.ixtelix.sys.dao.pojo.TableInfo;
import com.ixtelix.sys.newcache.impl.CacheFactory;
import com.ixtelix.sys.newcache.pojo.Cache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;

public final class JdbcUtilsPackage{

	private static final Logger logger=LoggerFactory.getLogger(JdbcUtilsPackage.class);
	/**
	 * Schema name used to scope the INFORMATION_SCHEMA lookup; it is set once, by the static
	 * initialiser.
	 */
	private static String databaseName="";

	/**
	 * 数据库连接配置文件
	 */
	private static Properties properties;

	static{
		properties=new Properties(); 
		try (InputStream in=Thread.currentThread().getContextClassLoader().getResourceAsStream("db.properties")) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		} 
		String link=properties.getProperty("jdbc.url");
		int end=link.indexOf("?");
		// The name is the text after the last slash, up to the first "?" or the end of the url; a
		// url ending in /shop?useSSL=false gives shop.
		databaseName=link.substring(link.lastIndexOf("/")+1, end<0?link.length():end); 
		
	}
	
	
	/**
	 * @Title: checkPreSqlAndParams
	 * @Description: 检查预置语句和参数个数是否匹配
	 * @param preSql   hql/sql 预置语句
	 * @param list    参数列表
	 * @return        true 匹配  false 不匹配
	 */
	public static boolean checkPreSqlAndParams(String preSql, List<?> list) {
		Scanner s=new Scanner(preSql);
		// A null list and an empty list both count as zero parameters.
		int size=list==null?0:list.isEmpty()?0:list.size();
		
		int wordCount=0;
		s.useDelimiter(" |,||\\."); 
		while(s.hasNext()){
			// Only a token that is exactly "?" counts as a placeholder.
			if(s.next().equals("?")){
				wordCount++;
			}
			// Once more placeholders than parameters are found, the result is already false, so
			// the scan stops early.
			if(size<wordCount){
				break;
			}
		}
		s.close(); 
		if(wordCount==size){
			return true;
		}
		return false;
	}

	
	/**
	 * @Title: saveCheckBefour
	 * @Description: 保存时前置检查
	 * @param t  pojo 实体
	 * @param tableName  表名
	 * @param jdbcTemplate   实例
	 * @return  错误信息
	 */
	public static <T> String saveCheckBefour(T t,String tableName,JdbcTemplate jdbcTemplate) {
		StringBuilder msg=new StringBuilder(58);
		// This must run first, so that a table seen for the first time is loaded into the cache
		// before it is read; if the query finds no columns, nothing is cached and the null check
		// below returns the error.
		tableCacheCheck(tableName, jdbcTemplate);
		Cache<?, ?> cache=(Cache<?, ?>) new CacheFactory().get(tableName);
		if(cache==null){
			return msg.append("无此表信息，请检查,tablename=").append(tableName).toString();
		}
		Class<?> clazz = t.getClass();
		Object obj=cache.getV();
		TableInfo tableinfo = null;
		if(!(obj instanceof TableInfo)){
			
			return msg.append("缓存中无此表信息，请检查,tablename=").append(tableName).toString();
		}
		tableinfo=(TableInfo) cache.getV();
		Map<String, ColumnInfo> columnInfoMap=tableinfo.getTableInfo(tableName);
		// An empty column map yields an empty message, which callers read as no error.
		if(columnInfoMap.isEmpty()){
			return msg.toString();
		}
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			Annotation[] annotations = field.getAnnotations();
			// 只检查没有注解的普通列字段
			if (annotations.length != 0) {
				continue;
			}
			// Cache keys were lowercased in tableCacheCheck, so a field named userName finds the
			// column username.
			String entityColumnName = field.getName().toLowerCase();
			ColumnInfo columnInfo=columnInfoMap.get(entityColumnName);
			if(columnInfo==null){
				// A field with no matching column ends the check at once, after any messages
				// already gathered.
				return msg.append("表结构信息有误，请检查,tablename=").append(tableName).toString();
			}
			int characterMaximumLength=columnInfo.getCharacterMaximumLength();
			Object value = null;
			try {
				value = field.get(t);
			} catch (IllegalArgumentException e) {
				logger.error(e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage());
			}
			String columnName=columnInfo.getColumnName();
			// IS_NULLABLE was upper-cased when cached, so comparing with "NO" works whatever case
			// the database returned.
			if(value==null&&columnInfo.getIsNullable().equals("NO")){
				msg.append(columnName).append(" 为空，请检查, \n");
			}
			
			// A maximum length of 0 means the column reported none, so no length check is made;
			// the length counted is that of the value's toString.
			if(typeConverter(columnInfo.getDataType()).equals("java.lang.String")&&value!=null
					&&characterMaximumLength!=0){
				int len=value.toString().length();
				if(len>characterMaximumLength){
					msg.append(columnName).append(" 长度过长，请检查,\n");
				}
			}
		}
		// Returns an empty string when every field passes; otherwise it returns one message line
		// per problem found.
		return msg.toString();
	}
	
	
	/**
	 * @Title: typeConverter
	 * @Description: 数据库类型转换
	 * @param dbtype
	 * @return String  java 数据类型
	 */
	public static String typeConverter(String dbtype){
		// Any type not listed in the switch keeps this String default.
		String javaType="java.lang.String"; 
		// Types arrive lowercased from tableCacheCheck, and empty cases fall through, so char,
		// varchar and text all map to String; note that integer maps to Long while int maps to
		// Integer.
		switch (dbtype) {
		case "char":
			
		case "varchar":
			
		case "text":
			javaType="java.lang.String";
			break;
		case "datetime":
			
		case "timestamp":
			javaType="java.sql.Timestamp";
			break;
		case "year":
			
		case "date":
			javaType="java.util.Date";
			break;
		case "time":
			javaType="java.sql.Time";
			break;
		case "double":
			javaType="java.lang.Double";
			break;
		case "integer":
			javaType="java.lang.Long";
			break;
		case "float":
			javaType="java.lang.Float";
			break;
		case "tinyint":
			
		case "int":
			
		case "mediumint":
			
		case "smallint":
			javaType="java.lang.Integer";
			break;
		case "bigint":
			javaType="java.math.BigInteger";
			break;
		case "blob":
			javaType="byte[]";
			break;
		case "bit":
			javaType="java.lang.Boolean";
			break;
		case "decimal":
			javaType="java.math.BigDecimal";
			break;
		default:
			break;
		}
		return  javaType;
	}
	
	/**
	 * 
	 * @Method: tableCacheCheck
	 * @Description: 表结构缓存
	 * @param tableName
	 * @param jdbcTemplate
	 */
	private static void tableCacheCheck(String tableName,JdbcTemplate jdbcTemplate)  {
		
		CacheFactory cacheFactory=new CacheFactory(); 
		Cache<?, ?> cacheMem=(Cache<?, ?>) cacheFactory.get(tableName);
		// The database is queried only on a cache miss; otherwise the cached entry is reused.
		if(cacheMem==null){
			
			StringBuilder checkSql=new StringBuilder("select IS_NULLABLE,COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH,COLUMN_COMMENT,COLUMN_KEY,EXTRA from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME=");
			// Table and schema are both bound as parameters, so same-named tables in other schemas
			// are excluded.
			checkSql.append("?").append(" and TABLE_SCHEMA = ?"); 
			List<Map<String, Object>> list=jdbcTemplate.queryForList(checkSql.toString(), tableName, databaseName);
			if(!list.isEmpty()){
				
				Map<String, ColumnInfo> columnInfoMap=new ConcurrentHashMap<>();
				for(Map<String, Object> map:list){
					Object columnKeyObj=map.get("COLUMN_KEY");
					Object columnNameObj=map.get("COLUMN_NAME");
					Object isNullableObj=map.get("IS_NULLABLE");
					Object lengthObj=map.get("CHARACTER_MAXIMUM_LENGTH");
					Object columnCommentObj=map.get("COLUMN_COMMENT");
					Object extraObj=map.get("EXTRA");
					String columnKey=columnKeyObj==null?"":columnKeyObj.toString().toUpperCase();
					String columnName=columnNameObj==null?"":columnNameObj.toString().toLowerCase();
					String isNullable=isNullableObj==null?"":isNullableObj.toString().toUpperCase();
					// The type name is lowercased so that it matches the case labels in
					// typeConverter.
					String dataType=map.get("DATA_TYPE").toString().toLowerCase();
					String columnComment=columnCommentObj==null?"":columnCommentObj.toString();
					String extra=extraObj==null?"":extraObj.toString();
					// Non-character columns return a null length, which is stored as 0;
					// saveCheckBefour treats 0 as no limit.
					int characterMaximumLength=lengthObj==null?0:Integer.valueOf(lengthObj.toString());
					ColumnInfo columnInfo=new ColumnInfo();
					columnInfo.setCharacterMaximumLength(characterMaximumLength);
					columnInfo.setColumnComment(columnComment);
					columnInfo.setColumnKey(columnKey);
					columnInfo.setColumnName(columnName);
					columnInfo.setDataType(dataType);
					columnInfo.setExtra(extra);
					columnInfo.setIsNullable(isNullable);
					columnInfoMap.put(columnName, columnInfo);
				}
				TableInfo tableinfo=new TableInfo();
				tableinfo.addTableInfo(tableName, columnInfoMap);
				// One hour is passed to the Cache as 3,600,000 milliseconds.
				Cache<String, TableInfo> cache=new Cache<>(tableName, tableinfo, TimeUnit.HOURS.toMillis(1));
				cacheFactory.put(cache); 
			}
		} 
	}
	
  
    
	/**
	 * 
	 * @Title: getSqlAndParametersByObj
	 * @Description: 通过实体类获取预置语句及参数的列表
	 * @param tableName 表名
	 * @param t 对象实例
	 * @return   键 sql  值 预置sql语句
	 *          键 params 值 list 列表
	 */
	public static  <T> Map<String,Object> getSqlAndParametersByObj(String tableName,T t) {
		// The result holds the keys sql and params, and also holds id when a key value is known or
		// generated.
		Map<String,Object> parameters=new ConcurrentHashMap<>();
		Class<?> clazz = t.getClass();
		Field[] fields = clazz.getDeclaredFields();
		// Initial buffer capacity of 60 characters per field; this is only a sizing hint.
		int sqlLength= (60*fields.length);
		StringBuilder insertsql = new StringBuilder(sqlLength);
		StringBuilder valueSql=new StringBuilder(sqlLength);
		StringBuilder updateSql=new StringBuilder(sqlLength);
		StringBuilder updateWhereSql = new StringBuilder(sqlLength);
		List<Object> list=new ArrayList<>();
		List<Object> whereParams=new ArrayList<>();
		boolean isInsert=true;
		insertsql.append("INSERT INTO ").append(tableName).append(" (");
		updateSql.append("UPDATE ").append(tableName).append(" SET ");
		valueSql.append(" VALUES(");
		// With "1=1" in place, each key condition can simply begin with " and ".
		updateWhereSql.append(" WHERE 1=1 ");
		// One field array drives both the column lists and the parameter list, so placeholders and
		// values stay in the same order.
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (!f.isAccessible()) {
				f.setAccessible(true);
			}
			Annotation[] annotations=f.getAnnotations();
			String fieldName=f.getName().toLowerCase();
			Object value=null;
			try {
				value=f.get(t);
			} catch (IllegalArgumentException e) {
				logger.error(e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage());
			}
			
			// A field with two or more annotations is treated as the key; it must carry @Id first
			// and @GeneratedValue second, or an exception is thrown.
			if(annotations.length>=2){
				
				if(annotations[0] instanceof Id&&annotations[1] instanceof GeneratedValue){
					// A non-null key switches the statement to UPDATE; the key goes into the WHERE
					// clause and not into the SET list.
					if(value!=null){
						
						isInsert=false;
						updateWhereSql.append(" and ").append(fieldName).append("=?");
						whereParams.add(value);
						parameters.put("id", value);
					}else {
						GeneratedValue generatedValue=(GeneratedValue) annotations[1];
						String idMakeType=generatedValue.strategy().name();
						// With AUTO, the key column is left out of the INSERT so that the database
						// generates the value.
						if(idMakeType.equals("AUTO")){
							continue;
				  		}else if(idMakeType.equals("TABLE")){
				  			value=UUID.randomUUID().toString().replaceAll("-", "");
							parameters.put("id", value);
							
							insertsql.append(fieldName).append(",");
							valueSql.append("?,");
							list.add(value);
	
				 		}
					}
				}else {
					
					throw new IllegalArgumentException("实体ID注解类型不正确");
				}
			}else if(value!=null){
				
				insertsql.append(fieldName).append(",");
				updateSql.append(fieldName).append("=?,");
				valueSql.append("?,");
				list.add(value);
		
			} 

		}
		
		// This removes the trailing comma; when there is none, lastIndexOf returns -1, the delete
		// starts at the length, and nothing is removed.
		updateSql.delete(updateSql.lastIndexOf(",")<0?updateSql.length():updateSql.lastIndexOf(","), updateSql.length());
		insertsql.delete(insertsql.lastIndexOf(",")<0?insertsql.length():insertsql.lastIndexOf(","), insertsql.length()).append(")"); 
		valueSql.delete(valueSql.lastIndexOf(",")<0?valueSql.length():valueSql.lastIndexOf(","), valueSql.length()).append(")");  
		// For id=5, name="a", age=3, this yields UPDATE t SET name=?,age=? WHERE 1=1  and id=?
		// with params [a,3,5]; with a null AUTO id it yields INSERT INTO t (name,age) VALUES(?,?).
		String finalSql=isInsert?insertsql.append(valueSql.toString()).toString():updateSql.append(updateWhereSql.toString()).toString();
		if(!isInsert){
			// WHERE parameters are appended after the SET parameters to match the placeholder
			// order.
			list.addAll(whereParams);
		}
		parameters.put("sql", finalSql);
		parameters.put("params", list);
 
		
		return parameters; 
	}
	
	
	/**
	 * @Title: getPreparedStatementCreatorByObj
	 * @Description: 通过对象获取prepareStatement构建
	 * @param tableName  表名
	 * @param t    实例对象
	 * @return  PreparedStatementCreator 数据库预置query
	 */ 
	public static <T> PreparedStatementCreator getPreparedStatementCreatorByObj(final String tableName,final T t) {
		return new PreparedStatementCreator() {  
            @Override
            public PreparedStatement createPreparedStatement(Connection connection)  
                    throws SQLException {   
            	// The SQL is built only when JdbcTemplate calls this with a connection, so it
            	// reflects the entity's state at execution time.
            	Map<String, Object> parameters=getSqlAndParametersByObj(tableName,t);
            	String sql= parameters.get("sql").toString();
            	List<?> list=(List<?>) parameters.get("params"); 
            	int size=list.size();
        		if(!checkPreSqlAndParams(sql,list)){
        			throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
        		}
        		// RETURN_GENERATED_KEYS lets the caller read keys that the database generates for
        		// AUTO columns.
        		PreparedStatement preState = connection.prepareStatement(sql,  
                        PreparedStatement.RETURN_GENERATED_KEYS);
        		
        		for (int i=0;i<size;i++) {  
        			// JDBC parameter indexes start at 1.
        			preState.setObject(i+1, list.get(i));  
                }
                return preState;  
            }  
        }; 
	}
	
	
}
