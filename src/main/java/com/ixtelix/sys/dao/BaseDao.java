package com.ixtelix.sys.dao;

import com.ixtelix.sys.exceptions.JdhjException;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/**
 * Every method reports failures as JdhjException. Where a preSql and a parameter list are passed
 * together, the list must supply exactly one value per placeholder, in order.
 */
public interface BaseDao {
	
	/**
	 * 自动区分更新或者保存 自动区分更新或者保存
	 * @param m
	 * @return 受影响的行数
	 * @throws JdhjException 
	 */
	public <T> int saveOrUpdate(T m)throws JdhjException;
	
	/**
	 * @return  -1 sql语句异常  插入语句返回生成的主键ID 无主键返回时为-2
	 */
	public <T>  int saveOrUpdateObj(T m) throws JdhjException;
	
	public <T> String saveOrUpdateObject(T m)throws JdhjException;
	
	/**
	 * 批量保存或者更新
	 * @param m
	 * @return
	 * @throws JdhjException 
	 */
	public <T>  int batchUpdate(T... m) throws JdhjException;

	
	/**
	 * Runs preSql once for each entry the setter supplies. The result counts batch entries, not
	 * affected rows.
	 */
	public int batchUpdate(String preSql,
			BatchPreparedStatementSetter batchPreparedStatementSetter) throws JdhjException;
	
	
	/**
	 * 批量执行sql语句,此语句不支持预编译,请慎重使用
	 * @param sql
	 * @return
	 * @throws JdhjException 
	 */
	public int batchUpdate(String... sql)throws JdhjException;
	
	/**
	 * 预编译 查询一个对象 预编译 查询一个对象
	 * @param preSql 预编译语句
	 * @param list 参数  必须与预编译语句 的参数个数一致  
	 * @param clazz 返回的对象 
	 * @return
	 * @throws JdhjException 
	 */
	public <T>  T queryForObject(final String preSql , final List<Object> list , final Class<?> clazz) throws JdhjException;
	
	/**
	 * 预编译 查询一个list  
	 * 预编译 查询一个list 
	 * @param preSql
	 * @param list 
	 * @param clazz 返回的对象
	 * @return
	 * @throws JdhjException 
	 */
	public <T> List<T> queryForList(final String preSql , final List<Object> list , final Class<?> clazz) throws JdhjException;
	
	/**
	 * 预编译 查询 结果集以Map方式  预编译 查询 结果集以Map方式 
	 * @param preSql
	 * @param list
	 * @return
	 * @throws JdhjException 
	 */
	public List<Map<String, Object>> queryForList(final String preSql,final List<Object> list) throws JdhjException;
	
	
	/**
	 * 返回int型数据
	 * @param preSql
	 * @param list
	 * @return
	 * @throws JdhjException 
	 */
	public int queryForInt(final String preSql,final List<Object> list) throws JdhjException;

	/**
	 * 返回Long数据
	 * @param preSql
	 * @param list
	 * @return
	 * @throws JdhjException 
	 */
	public long queryForLong(final String preSql,final List<Object> list) throws JdhjException;

	
	/**
	 * 删除
	 * @param preSql
	 * @param list
	 * @throws JdhjException 
	 */
	public int delete(final String preSql, final List<Object> list) throws JdhjException;
	
	/**
	 * 调用存储过程
	 * @param proName
	 * @param parameters
	 * @param datatype
	 * @throws JdhjException 
	 */
	public List<Map<String,Object>> exeProduce(final String proName,final List<Object> parameters,final List<Map<String,Integer>> datatype) throws JdhjException;
	
	
	
	
}
