/*
 * Builds SQL for entity objects by reflection and checks them against table metadata read from
 * MySQL's INFORMATION_SCHEMA. A static initializer loads db.properties once and takes the schema
 * name from jdbc.url. That schema name filters the column-metadata query whose result is cached by
 * table name, and saveCheckBefour loads that cache before checking an entity's null and length
 * limits. Two generators turn an entity's declared fields into an INSERT or UPDATE with ordered
 * parameters, and a Spring PreparedStatementCreator wraps the insert/update generator, rechecking
 * the placeholder count before binding.
 */
package com.ixtelix.sys.dao.utils;

import com.ixtelix.sys.dao.pojo.ColumnInfo;
import com.ixtelix.sys.dao.pojo.TableInfo;
import com.ixtelix.sys.exceptions.JdhjException;
import com.ixtelix.sys.newcache.impl.CacheFactory;
import com.ixtelix.sys.newcache.pojo.Cache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;

public class JdbcUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(JdbcUtils.class);
	
	/**
	 * Schema name extracted from jdbc.url; tableCacheCheck passes it as TABLE_SCHEMA so same-named
	 * tables in other schemas are not mixed in.
	 */
	private static String databaseName = "";
	
	private static Properties properties = new Properties();
	
	static{
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("db.properties")) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		String link = properties.getProperty("jdbc.url");
		// 数据库名位于最后一个 "/" 与 "?"（或结尾）之间
		int end = link.indexOf("?");
		databaseName =  link.substring(link.lastIndexOf("/") +1, end < 0 ? link.length() : end);
	}
	
	/**
	 * Counts tokens that are exactly "?" after splitting on space, comma or dot, and returns true
	 * only when that count equals the list size; a null or empty list counts as zero parameters.
	 */
	public static boolean checkPreSqlAndParams(String preSql,List<Object> list){
		Scanner s = new Scanner(preSql);
		int size = (list == null ? 0 : (list.isEmpty() ? 0 : list.size()));
		s.useDelimiter(" |,||\\.");
		int wordCount = 0;
		while(s.hasNext()){
			if(s.next().equals("?")){
				wordCount++;
			}
			// Stops scanning as soon as more placeholders than parameters are seen, e.g. with two
			// parameters the third "?" ends the loop and the method returns false.
			if(size < wordCount){
				break;
			}
		}
		s.close();
		if(wordCount == size){
			return true;
		}
		return false;
	}
	/**
	 * 保存对象操作之前，进行数据的验证
	 * @param t
	 * @return msg 
	 */
	public static <T> String saveCheckBefour(T t,String tableName,JdbcTemplate jdbcTemplate){
		StringBuilder msg = new StringBuilder(58);
		// Loads table metadata into the cache first, so the lookup just below finds it unless
		// INFORMATION_SCHEMA returned no rows for this table.
		tableCacheCheck(tableName,jdbcTemplate);
		Cache<?, ?> cache = (Cache<?, ?>) new CacheFactory().get(tableName);	
		if(cache == null){
			return msg.append("无此表信息，请检查,tablename=").append(tableName).toString();
		}
		Class<?> clazz = t.getClass();
		Object tableInfoObject  = cache.getV();
		TableInfo tableInfo = null;
		if(tableInfoObject instanceof TableInfo){
			tableInfo = (TableInfo) cache.getV();
			Map<String, ColumnInfo> colMap = tableInfo.getTableInfo(tableName);
			// An empty string is returned when no problem is found; otherwise messages for every
			// violating column are concatenated.
			if(!colMap.isEmpty()){
				Field[] fields =  clazz.getDeclaredFields();
				for(Field f : fields){
					if(!f.isAccessible()){
						f.setAccessible(true);
					}
					Annotation[] annotations = f.getAnnotations();
					// Only fields without annotations are validated; annotated fields such as the
					// id are skipped.
					if(annotations.length == 0){
						// Field names are lowercased because tableCacheCheck stores column names
						// in lower case; a field with no matching column aborts the whole check
						// with a single message.
						String entityColumnName = f.getName().toLowerCase();
						ColumnInfo columnInfo = colMap.get(entityColumnName);
						if(columnInfo == null){
							return msg.append("表结构信息有误，请检查,tablename=").append(tableName).toString();
						}
						int characterMaximumLength = columnInfo.getCharacterMaximumLength();	
						Object value = null;
						try {
							value = f.get(t);
						} catch (IllegalArgumentException e) {
							logger.error(e.getMessage());
						} catch (IllegalAccessException e) {
							logger.error(e.getMessage());
						}
						String columnName = columnInfo.getColumnName();
						// IS_NULLABLE was uppercased when cached, so comparing with "NO" is
						// case-independent.
						if(value == null &&  columnInfo.getIsNullable().equals("NO") ){
							msg.append(columnName).append(" 为空，请检查, \n");
						}
						if(typeConverter(columnInfo.getDataType()).equals("java.lang.String")
								&& value != null
								&& characterMaximumLength != 0){
							int len = value.toString().length();
							if(len > characterMaximumLength){
								msg.append(columnName).append(" 长度过长，请检查,\n");
							}
						}
					}
				}
			}
			return msg.toString();
		}
		return msg.append("缓存中无此表信息，请检查,tablename=").append(tableName).toString();
	}
	
	/**
	 *mysql数据库字段类型和java数据类型的转换 
	 * @param dbtype mysql type
	 * @return java type
	 */
	public static String typeConverter(String dbtype){
		String javaType = "java.lang.String";
		dbtype = dbtype.toLowerCase();
		switch (dbtype) {
			case "varchar":javaType= "java.lang.String";break;
			case "char":javaType = "java.lang.String";break;
			case "int":javaType = "int";break;
			case "integer":javaType = "int";break;
			case "timestamp":javaType = "java.sql.Timestamp";break;
			case "datetime":javaType = "java.sql.Timestamp";break;
			case "time":javaType = "java.sql.Time";break;
			case "year":javaType = "java.util.Date";break;
			case "date":javaType = "java.util.Date";break;
			case "tinyint":javaType = "int";break;
			case "smallint":javaType = "int";break;
			case "mediumint":javaType = "int";break;
			case "bigint":javaType = "int";break;
			case "bit":javaType = "boolean";break;
			case "float":javaType = "float";break;
			case "double":javaType = "double";break;
			case "decimal":javaType = "java.math.BigDecimal";break;
			case "text":javaType = "java.lang.String";break;
			case "blob":javaType = "byte[]";break;
			default:break;
		}
		return javaType;
	}
	/**
	 * 根据表名检查缓存，缓存中没有时从数据库读取表结构信息并放入缓存
	 * @param tableName
	 */
	private static void tableCacheCheck(String tableName,JdbcTemplate jdbcTemplate){
		CacheFactory cacheFactory = new CacheFactory();
		// Metadata is queried only when no cache entry exists for this table name.
		Cache<?, ?> cacheMem = (Cache<?, ?>) cacheFactory.get(tableName);
		if (cacheMem == null) {
			String checkSql = new StringBuilder().append("select IS_NULLABLE,COLUMN_NAME,DATA_TYPE,"
					+ "CHARACTER_MAXIMUM_LENGTH,COLUMN_COMMENT,COLUMN_KEY,EXTRA from INFORMATION_SCHEMA.COLUMNS")
					.append(" where TABLE_NAME=?")
					.append(" and TABLE_SCHEMA = ?")
					.toString();
			List<Map<String, Object>> list = jdbcTemplate.queryForList(checkSql, tableName, databaseName);
			if (!list.isEmpty()){
				Map<String, ColumnInfo> columnInfoMap = new ConcurrentHashMap<>();
				for (Map<String, Object> m : list) {
					
					Object columnKeyObj = m.get("COLUMN_KEY");
					Object columnNameObj = m.get("COLUMN_NAME");
					Object isNullableObj = m.get("IS_NULLABLE");
					Object lengthObj = m.get("CHARACTER_MAXIMUM_LENGTH");
					Object columnCommentObj = m.get("COLUMN_COMMENT");
					Object extraObj = m.get("EXTRA");
					
					// Keys and nullability are uppercased and column names lowercased so later
					// lookups and comparisons do not depend on how the database reports case;
					// missing values become "" or a length of 0.
					final String columnKey = (columnKeyObj == null ? "":columnKeyObj.toString().toUpperCase());
					final String columnName = (columnNameObj == null ? "":columnNameObj.toString().toLowerCase());
					final String isNullable = (isNullableObj == null ? "": isNullableObj.toString().toUpperCase());
					// DATA_TYPE is read without a null guard, unlike the other columns.
					final String dataType = m.get("DATA_TYPE").toString().toLowerCase();
					final String columnComment = (columnCommentObj == null ? "":columnCommentObj.toString());
					final String extra = (extraObj == null ? "":extraObj.toString());
					final int characterMaximumLength = (lengthObj == null ? 0:Integer.valueOf(lengthObj.toString()));
					
					ColumnInfo columnInfo = new ColumnInfo();
					columnInfo.setCharacterMaximumLength(characterMaximumLength);
					columnInfo.setColumnComment(columnComment);
					columnInfo.setColumnKey(columnKey);
					columnInfo.setColumnName(columnName);
					columnInfo.setDataType(dataType);
					columnInfo.setExtra(extra);
					columnInfo.setIsNullable(isNullable);
					columnInfoMap.put(columnName, columnInfo);
				}
				final TableInfo tableinfo = new TableInfo();
				tableinfo.addTableInfo(tableName, columnInfoMap);
				// The entry is created with TimeUnit.HOURS.toMillis(1), i.e. 3,600,000 ms, as its
				// duration argument.
				final Cache<String, TableInfo> cache = new Cache<String, TableInfo>(tableName,tableinfo,TimeUnit.HOURS.toMillis(1));
				cacheFactory.put(cache);
			}
		}
	}
	/**
	 * 根据对象获取预置语句和参数
	 * @param t 实体对象
	 * @return Map sql：insert或update预置语句 ,params ： list
	 */
	public static <T> Map<String,Object> getSqlAndParametersByObj(String tableName,T t){
		Map<String,Object> parameters = new ConcurrentHashMap<>();
		Class<?> clazz = t.getClass();
		Field[] fields =  clazz.getDeclaredFields();
		final StringBuilder insertsql = new StringBuilder(59);
		final StringBuilder valueSql = new StringBuilder(59);
		final StringBuilder updateSql = new StringBuilder(59);
		final StringBuilder updateWhereSql = new StringBuilder(59);
		final List<Object> list = new ArrayList<>();
		final List<Object> whereParams = new ArrayList<>();
		boolean isInsert = true;
		insertsql.append("INSERT INTO ").append(tableName).append(" (");
		updateSql.append("UPDATE ").append(tableName).append(" SET ");
		valueSql.append(" VALUES(");
		updateWhereSql.append(" WHERE 1=1 ");
		for(int i = 0; i < fields.length; i++){
			Field f = fields[i];
			f.setAccessible(true);
			Annotation[] annotations = f.getAnnotations();
			String fieldName = f.getName().toLowerCase();
			Object value = null;
			try {
				value = f.get(t);
				String type = f.getType().getName();
				// Null date or time fields are filled with the current time, so they are always
				// written rather than omitted.
				if ((value == null && "java.sql.Timestamp".equals(type))
					|| (value == null && "java.util.Date".equals(type))
					|| (value == null && "java.sql.Time".equals(type))) {
					value = new Timestamp(System.currentTimeMillis());
				}
			} catch (IllegalArgumentException e) {
				logger.error(e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage());
			}
			// Every annotated field becomes a WHERE condition, in declaration order; these
			// parameters are appended after the SET parameters so they line up with the
			// placeholders.
			if(annotations.length > 0){
				String primaryId = annotations[0].annotationType().getName();
				updateWhereSql.append(" and ").append(fieldName).append("=?");
				whereParams.add(value);
				// With two annotations headed by Id, the value must parse as an int; a non-zero
				// value selects UPDATE, and the field is never put in the column list, so a zero
				// or null id is left out of the INSERT.
				if(annotations.length == 2  && primaryId.equals("javax.persistence.Id") ){
					if(value != null){
						int intValue = Integer.valueOf(value.toString());
						if(intValue != 0){
							isInsert = false;
						}
					}
					continue;
				}else if(annotations.length == 1 && primaryId.equals("javax.persistence.Id")){
					if(value != null){
						isInsert = false;
					}else{
						value = UUID.randomUUID().toString();
					}
				}
			}
			// Fields whose value is still null are left out of both statements.
			if(value != null){
				insertsql.append(fieldName).append(",");
				updateSql.append(fieldName).append("=?,");
				valueSql.append("?,");
				list.add(value);
			}
		}
		// Removes the trailing comma; when no comma exists the start index equals the length and
		// nothing is deleted.
		updateSql.delete(updateSql.lastIndexOf(",") < 0 ? updateSql.length() : updateSql.lastIndexOf(","), updateSql.length());
		insertsql.delete(insertsql.lastIndexOf(",") < 0 ? insertsql.length() : insertsql.lastIndexOf(","), insertsql.length()).append(")");
		valueSql.delete(valueSql.lastIndexOf(",") < 0 ? valueSql.length() : valueSql.lastIndexOf(","), valueSql.length()).append(")");
		String finalSql = isInsert ? insertsql.append(valueSql.toString()).toString()
				: updateSql.append(updateWhereSql.toString()).toString();
		if(!isInsert){
			list.addAll(whereParams);
		}
		parameters.put("sql", finalSql);
		parameters.put("params", list);
		return parameters;
	}
	/**
	 * 根据对象获取包含所有非空字段的update预置语句及参数
	 * @param t 实体对象
	 * @return Map sql：update预置语句，新增对象时为null ,params ： list
	 */
	public static <T> Map<String,Object> getSqlAndParametersByObjAll(String tableName,T t){
		//新增对象时sql为null，ConcurrentHashMap不能存放null值
		Map<String,Object> parameters = new HashMap<>();
		Class<?> clazz = t.getClass();
		Field[] fields =  clazz.getDeclaredFields();
		final StringBuilder updateSql = new StringBuilder(59);
		final StringBuilder updateWhereSql = new StringBuilder(59);
		final List<Object> list = new ArrayList<>();
		final List<Object> whereParams = new ArrayList<>();
		boolean isInsert = true;
		updateSql.append("UPDATE ").append(tableName).append(" SET ");
		updateWhereSql.append(" WHERE 1=1 ");
		for(int i = 0; i < fields.length; i++){
			Field f = fields[i];
			f.setAccessible(true);
			Annotation[] annotations = f.getAnnotations();
			Class<?> attrType= f.getType();
			String fieldName = f.getName().toLowerCase();
			Object value = null;
			try {
				value = f.get(t);
			} catch (IllegalArgumentException e) {
				logger.error(e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage());
			}
			if(annotations.length > 0){
				String primaryId = annotations[0].annotationType().getName();
				updateWhereSql.append(" and ").append(fieldName).append("=?");
				whereParams.add(value);
				if(annotations.length == 2 && primaryId.equals("javax.persistence.Id") ){
					if(value != null){
						int intValue = Integer.valueOf(value.toString());
						if(intValue != 0){
							isInsert = false;
						}
					}
					continue;
				}else if(annotations.length == 1 && primaryId.equals("javax.persistence.Id")){
					if(value != null){
						isInsert = false;
					}else{
						value = UUID.randomUUID().toString();
					}
				}
			}
			if( value != null){
				// A non-null Timestamp field is set to the database's SYSDATE() instead of its own
				// value, so it adds no placeholder and no parameter.
				if(attrType.toString().equals("class java.sql.Timestamp")){
					updateSql.append(fieldName).append("=SYSDATE(),");
				}else{
					updateSql.append(fieldName).append("=?,");
					list.add(value);
				}
			}
		}
		updateSql.delete(updateSql.lastIndexOf(",") < 0 ? updateSql.length() : updateSql.lastIndexOf(","), updateSql.length());
		String finalSql = isInsert ? null : updateSql.append(updateWhereSql.toString()).toString();
		// WHERE parameters are appended even when "sql" is null for a new object.
		list.addAll(whereParams);
		parameters.put("sql", finalSql);
		parameters.put("params", list);
		return parameters;
	}	
	
	/**
	 * PreparedStatementCreator 返回回填自增主键的 PreparedStatementCreator
	 * @param tableName
	 * @param t
	 * @return PreparedStatementCreator
	 */
	public static <T> PreparedStatementCreator getPreparedStatementCreatorByObj(String tableName,T t){
		return new PreparedStatementCreator(){
			@Override
			public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
				Map<String, Object> parameters = JdbcUtils.getSqlAndParametersByObj(tableName,t);
				String sql = parameters.get("sql").toString();
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) parameters.get("params");
				int size = list.size();
				// Rejects the statement when the counted "?" tokens and the parameter list differ
				// in size, before any binding happens.
				if(!checkPreSqlAndParams(sql, list)){
					throw new JdhjException("预置语句需要的参数和实际传入参数个数不一致，请检查");
				}
				// RETURN_GENERATED_KEYS lets the caller read back keys generated by an INSERT;
				// parameters are then bound by 1-based position in list order.
				PreparedStatement preState = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				for (int i = 0; i < size; i++) {
					preState.setObject(i + 1, list.get(i));
				}
				return preState;
			}				
		};
	}
	
	
}
