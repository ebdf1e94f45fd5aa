/*
 * Implements the DAO contract on Spring's JdbcTemplate. Entity saves read the table name from the
 * object's JPA @Table annotation, and JdbcUtils runs the pre-save check and builds the SQL. Query
 * methods run caller-supplied prepared SQL with a positional parameter list. Most of them first
 * reject empty SQL and any parameter count that JdbcUtils finds does not fit the placeholders,
 * then time the call. Calls slower than one second are passed, with their SQL, duration and
 * parameters, to the injected daemon service as a SqlCommandRunnable.
 */
package com.ixtelix.sys.dao.impl;

import com.ixtelix.sys.SystemDaemonService.SystemDaemonAwre;
import com.ixtelix.sys.dao.BaseDao;
import com.ixtelix.sys.dao.tasks.SqlCommandRunnable;
import com.ixtelix.sys.dao.utils.JdbcUtils;
import com.ixtelix.sys.exceptions.JdhjException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository("baseDao")
public final class BaseDaoImpl implements BaseDao {
    private static final Logger logger = LoggerFactory.getLogger(BaseDaoImpl.class);
   
     /**
      * Threshold of 1000 ms. saveSqlCommand records only durations strictly greater, so a call
      * taking exactly 1000 ms is not recorded.
      */
     private static final long time = TimeUnit.SECONDS.toMillis(1);//1秒
     
     @Resource
     private JdbcTemplate jdbcTemplate;
     
     @Resource
     private SystemDaemonAwre systemDaemonFactory;
     
     /**
      *  sql执行超过1s时， 记录下此sql语句及其执行时间
      * @param sql
      * @param result
      * @param list
      */
     private void saveSqlCommand(String sql,long result,List<Object> list){
    	 if(result>time){
    		 logger.debug("sql运行时间超过1秒，记录sql"+sql);
    		 systemDaemonFactory.addRunnable(new SqlCommandRunnable(sql, result, list, jdbcTemplate));
    	 } 	 
     }
	

	@Override
	public <T> int saveOrUpdate(T m)throws JdhjException {
		//检查是否为空
		if(null==m){
			throw new JdhjException("要持久化的对象为空，请检查");
		}
	    //获取对象的表映射annotation
		Table annotation = m.getClass().getAnnotation(Table.class);
		// 解析表名
		String tableName = annotation.name();
		
		// The class must carry @Table, because annotation.name() is read with no null check. An
		// empty message means the pre-save check passed; any other text becomes the exception
		// message.
		String checkMsg = JdbcUtils.saveCheckBefour(m, tableName, jdbcTemplate);
		if(!"".equals(checkMsg)){
			throw new JdhjException(checkMsg);
		}else{
			return jdbcTemplate.update(JdbcUtils.getPreparedStatementCreatorByObj(tableName, m));			
		}
	}
	@Override
	public <T>  int saveOrUpdateObj(T m) throws JdhjException{
		if(null==m){
			throw new JdhjException("要持久化的对象为空，请检查");
		}
	    //获取对象的表映射annotation
		Table annotation = m.getClass().getAnnotation(Table.class);
		// 解析表名
		String tableName = annotation.name();
		String checkMsg = JdbcUtils.saveCheckBefour(m, tableName, jdbcTemplate);
		if(!"".equals(checkMsg)){
			throw new JdhjException(checkMsg);
		}else{    
    		KeyHolder keyHolder = new GeneratedKeyHolder();
    		int result = jdbcTemplate.update(JdbcUtils.getPreparedStatementCreatorByObj(tableName, m),keyHolder); 
    		// Folds the outcome into one int: 0 rows gives -1, a row with no generated key gives
    		// -2, and otherwise the key's intValue is returned, e.g. 42 for one row inserted with
    		// key 42.
    		return result>0?(keyHolder.getKey()==null?-2:keyHolder.getKey().intValue()):-1;	
    
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T queryForObject(final String preSql,
			final List<Object> list, final Class<?> clazz) throws JdhjException{
		
     if(null==preSql||"".equals(preSql)){
    	 throw new JdhjException("sql语句为空");
     }
     if(!JdbcUtils.checkPreSqlAndParams(preSql, list)){
    	 throw new JdhjException("预置语句需要的参数和实际传入参数个数不一致，请检查");
     }
     long start = System.currentTimeMillis();	
	  T t = null;
	  // No row and more than one row both return null, so the return value alone cannot tell these
	  // cases apart.
	  try{
		 // list.toArray() is called here with no null check, unlike in queryForInt, so this path
		 // needs a non-null list.
		 t = (T) jdbcTemplate.queryForObject(preSql,list.toArray(),new BeanPropertyRowMapper(clazz));
	  }catch(EmptyResultDataAccessException ex){
		  t = null;
	  }catch(IncorrectResultSizeDataAccessException e){
		  t = null;
	  }
	  saveSqlCommand(preSql, (System.currentTimeMillis()-start), list);
	  return t;

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> queryForList(final String preSql,
			final List<Object> list, final Class<?> clazz) throws JdhjException {
		

 if(null==preSql||"".equals(preSql)){
	 throw new JdhjException("sql语句为空");
 }
  if(!JdbcUtils.checkPreSqlAndParams(preSql, list)){
	 throw new JdhjException("预置语句需要的参数和实际传入参数个数不一致，请检查");
 }
   long  start =  System.currentTimeMillis();
	 // BeanPropertyRowMapper builds one clazz instance per row by matching column names to bean
	 // properties.
	 List<T> listResult = (List<T>) jdbcTemplate.query(preSql,list.toArray(),new BeanPropertyRowMapper(clazz));
	  saveSqlCommand(preSql, (System.currentTimeMillis()-start), list);
	 return listResult;
	}



    @Override
	public List<Map<String, Object>> queryForList(final String preSql,
			final List<Object> list) throws JdhjException {
    	
    	
    	 if(null==preSql||"".equals(preSql)){
    		 throw new JdhjException("sql语句为空");
    	 }
    	  if(!JdbcUtils.checkPreSqlAndParams(preSql, list)){
    		 throw new JdhjException("预置语句需要的参数和实际传入参数个数不一致，请检查");
    	 }
    	 long start = System.currentTimeMillis();
		 // Each row becomes a map from column label to value.
		 List<Map<String, Object>> listMap = jdbcTemplate.queryForList(preSql,list.toArray());
		 saveSqlCommand(preSql, (System.currentTimeMillis()-start), list);
		 return listMap;
	}

    @Override
    public <T> int batchUpdate(T... t) throws JdhjException {
	 // Each object goes through its own saveOrUpdate call. If one throws, the loop stops and this
	 // method does not undo the earlier saves. The result is the number of objects, not of
	 // affected rows.
	 if(null!=t&&t.length>0)
	 {
	   for(T m : t){
		   saveOrUpdate(m);
	   }
	   return t.length;
	 }else{
	   throw new  IllegalArgumentException("对象 T 未实例化，请检查");	
	 }
	   
	   
	}

    @Override
    public int batchUpdate(String... sql) throws JdhjException {
	
       if(null==sql||sql.length<=0){
    	   throw new JdhjException("sql语句为空");
       }
	  // Returns the number of statements sent, not the sum of the rows each one changed.
	  return jdbcTemplate.batchUpdate(sql).length;
    }

    @Override
    public int queryForInt(final String preSql,
			final List<Object> list) throws JdhjException {
		
    	 if(null==preSql||"".equals(preSql)){
    		 throw new JdhjException("sql语句为空");
    	 }
    	  if(!JdbcUtils.checkPreSqlAndParams(preSql, list)){
    		 throw new JdhjException("预置语句需要的参数和实际传入参数个数不一致，请检查");
    	 }
            long  start = System.currentTimeMillis();
         	int  num = 0;
			// A null or empty list uses the overload without arguments, so SQL without
			// placeholders needs no parameter array.
			if(null!=list&&!list.isEmpty()){
				 num = jdbcTemplate.queryForInt(preSql,list.toArray());
			}else{
				 num = jdbcTemplate.queryForInt(preSql);
			}
			saveSqlCommand(preSql, (System.currentTimeMillis()-start), list);
			return num;
	}

    @Override
    public int delete(final String preSql, final List<Object> list) throws JdhjException {
	
      int result = 0;
      long  start = System.currentTimeMillis();
		// The count check runs only when the template builds the statement. Values bind to 1-based
		// positions, so list index 0 fills placeholder 1.
		if(null!=list&&list.size()!=0){
		 result = jdbcTemplate.update(new PreparedStatementCreator(){
			  @Override
			  public PreparedStatement createPreparedStatement(Connection con)
						throws SQLException {
						
						if(!JdbcUtils.checkPreSqlAndParams(preSql, list)){
							throw new JdhjException("预置语句需要的参数和实际传入参数个数不一致，请检查");
						}
						PreparedStatement preState =con
								.prepareStatement(preSql, Statement.RETURN_GENERATED_KEYS);
						for (int i = 0; i < list.size(); i++) {
							preState.setObject(i + 1, list.get(i));
						}						
						return preState;
					}

		  });
		}else{
		   // With no parameters the SQL runs as a plain update and the count check is skipped.
		   result = jdbcTemplate.update(preSql);	
		}
		saveSqlCommand(preSql, (System.currentTimeMillis()-start), list);
		return result;
	}

	@Override
    public List<Map<String, Object>> exeProduce(final String proName, final List<Object> parameters,
			final List<Map<String, Integer>> datatype) throws JdhjException {
		
    	 if(null==proName||"".equals(proName)){
    		 throw new JdhjException("存储过程名为空");
    	 }
		 // Null and empty lists both count as zero, so the loops below then bind and register
		 // nothing.
		 final int  datatypeSize = datatype == null ? 0:datatype.isEmpty()?0:datatype.size();
		 final int size = parameters==null ? 0 : parameters.isEmpty() ? 0 :parameters.size() ;
		 long  start = System.currentTimeMillis();
		 List<Map<String,Object>> result = jdbcTemplate.execute(new CallableStatementCreator(){

		 @Override
		 public CallableStatement createCallableStatement(Connection con)
				throws SQLException {
			 
			 // proName is handed to prepareCall as the whole statement text, placeholders
			 // included.
			 CallableStatement cs = con.prepareCall(proName);
			 for(int i=0;i<size;i++){
				 cs.setObject(i+1, parameters.get(i));  
  				}
			 // 输出参数排在输入参数之后
			 for(int i=0;i<datatypeSize;i++){				 
				 Map<String,Integer> map = datatype.get(i);
				 for(Map.Entry<String, Integer> m:map.entrySet() ){
					 // Output i sits at position size+i+1: with two inputs and one output map, the
					 // output is index 3. Every entry of one map registers that same index.
					 cs.registerOutParameter(size+i+1, m.getValue());
				 }
			 }
	         return cs;
			}
			
		},new CallableStatementCallback<List<Map<String,Object>>>(){

				@Override
				public List<Map<String,Object>> doInCallableStatement(CallableStatement cs)
						throws SQLException, DataAccessException {
					    // After execute, each datatype map yields one result map, and all of its
					    // keys receive the value at that map's output index.
					    cs.execute();
					    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
					    for(int i=0;i<datatypeSize;i++){				 
							 Map<String,Integer> map = datatype.get(i);
							 Map<String,Object> map1 = new HashMap<String,Object>();
							 for(Map.Entry<String, Integer> m:map.entrySet() ){
								 map1.put(m.getKey(), cs.getObject(size+i+1));
							 }
							 list.add(map1);
						 }
					return list;
				}});
		 
 			// Timed under a label made of 调用 and the procedure name, with no parameter list.
 			saveSqlCommand("调用"+proName, (System.currentTimeMillis()-start), null);	
			return result;
	}
	@Override
	public <T> String saveOrUpdateObject(T m) throws JdhjException {
		return null;
	}


	@Override
	public int batchUpdate(String preSql,
			BatchPreparedStatementSetter batchPreparedStatementSetter)  throws JdhjException{
		   // trim() also rejects SQL made only of whitespace. Unlike most methods here, bad
		   // arguments raise IllegalArgumentException rather than JdhjException.
		   if(null==preSql||preSql.trim().length()==0||preSql.isEmpty()){
			   throw new IllegalArgumentException("sql语句为空");
		   }
           if(batchPreparedStatementSetter == null){
               throw new IllegalArgumentException("BatchPreparedStatementSetter参数不正确,请检查");
           }
	       int rows[] = jdbcTemplate.batchUpdate(preSql, batchPreparedStatementSetter);
	       // Returns how many parameter sets were run, not the total rows they changed.
	       return rows.length;
	}


	@Override
	public long queryForLong(final String preSql, final List<Object> list)
			throws JdhjException {
    	 if(null==preSql||"".equals(preSql)){
    		 throw new JdhjException("sql语句为空");
    	 }
    	  if(!JdbcUtils.checkPreSqlAndParams(preSql, list)){
    		 throw new JdhjException("预置语句需要的参数和实际传入参数个数不一致，请检查");
    	 }
            long  start = System.currentTimeMillis();
         	long  num = 0;
			// Same branching as queryForInt, but the result is a long, for values beyond int
			// range.
			if(null!=list&&!list.isEmpty()){
				 num = jdbcTemplate.queryForLong(preSql,list.toArray());
			}else{
				 num = jdbcTemplate.queryForLong(preSql);
			}
			saveSqlCommand(preSql, (System.currentTimeMillis()-start), list);
			return  num;
	}

}
