/*
 * Runs the application's SQL through Spring's JdbcTemplate and implements BaseDao: entity saves
 * driven by the @Table name, parameterised queries mapped to beans, maps or numbers, batch
 * updates, deletes and stored-procedure calls. Each public method first picks a template with
 * getJdbcTemplateByThread, so a schema set on the current thread through ConfirmDataSource routes
 * the call to that schema's DataSource bean. Otherwise the method falls back to the injected
 * shared template. Query-style methods check that the parameter count matches the placeholders
 * before they run, and they time the call. They pass that time to saveSqlCommand, which hands
 * statements slower than one second to the background thread pool as a SqlCommandRunnable.
 */
package com.ixtelix.sys.dao.impl;

import com.ixtelix.sys.SystemDaemonService.SystemDaemonAwre;
import com.ixtelix.sys.dao.BaseDao;
import com.ixtelix.sys.dao.pojo.ConfirmDataSource;
import com.ixtelix.sys.dao.tasks.SqlCommandRunnable;
import com.ixtelix.sys.dao.utils.JdbcUtilsPackage;
import com.ixtelix.sys.exceptions.JdhjException;
import com.ixtelix.sys.spring.SpringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.persistence.Table;
import javax.sql.DataSource;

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

/**
 * dao层的工具基类实现
 * @ClassName: BaseDaoImplPackage
 * @Description: dao层的工具基类实现
 */
@Repository("baseDaoPackage")
public final class BaseDaoImplPackage implements BaseDao {

    /** 默认的日志记录器 */
    private static final Logger logger = LoggerFactory.getLogger(BaseDaoImplPackage.class);

    /** 判断sql低耗时与高耗时的参数(这里会超过1秒记录为高耗时sql，其实这也是一个弱逻辑) */
    private static final long time = TimeUnit.SECONDS.toMillis(1);

    /** jdbc的重要使用者，jdbc的核心管理器 */
    @Resource
    private JdbcTemplate jdbcTemplate;

    /** 后台线程池管理器 */
    @Resource
    private SystemDaemonAwre systemDaemonFactory;

    /**
     * @Title: saveSqlCommand
     * @Description: 保存sql语句运行统计信息
     * @param sql 预处理sql语句 (这个string需要包含占位符、问号)
     * @param result 计算sql时间报错消耗
     */
    private void saveSqlCommand(String sql, long result, List<Object> list) {
        // The comparison is strict, so with the 1000 ms threshold a call taking 1500 ms is
        // recorded and one taking exactly 1000 ms is not. The record is built with the shared
        // jdbcTemplate field, not with any per-thread template the caller used.
        if (result > time) {
            logger.debug(new StringBuilder("sql运行时间超过1秒，记录sql").append(sql).toString());
            systemDaemonFactory.addRunnable(new SqlCommandRunnable(sql, result, list, jdbcTemplate));
        }
    }

    @Override
    public <T> int saveOrUpdate(T t) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (t == null) {
            throw new IllegalArgumentException("要持久化的对象为空，请检查");
        }
        Table tableEntity = t.getClass().getAnnotation(Table.class);
        String tableName = tableEntity.name();
        String checkMsg = JdbcUtilsPackage.saveCheckBefour(t, tableName, jdbcTemplate);
        if (!"".equals(checkMsg)) {
            throw new JdhjException(checkMsg);
        }
        return jdbcTemplate.update(JdbcUtilsPackage.getPreparedStatementCreatorByObj(tableName, t));
    }

    /**
     * Follows the same checks as saveOrUpdate but captures a generated key. The result encodes
     * three cases: the key as an int when rows were written and the driver returned a key (for
     * example 42), -2 when rows were written but no key came back, and -1 when no row was
     * affected.
     */
    @Override
    public <T> int saveOrUpdateObj(T t) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (t == null) {
            throw new IllegalArgumentException("要持久化的对象为空，请检查");
        }
        Table tableEntity = t.getClass().getAnnotation(Table.class);
        String tableName = tableEntity.name();
        String checkMsg = JdbcUtilsPackage.saveCheckBefour(t, tableName, jdbcTemplate);
        if (!"".equals(checkMsg)) {
            throw new JdhjException(checkMsg);
        }
        KeyHolder key = new GeneratedKeyHolder();
        int result = jdbcTemplate.update(JdbcUtilsPackage.getPreparedStatementCreatorByObj(tableName, t), key);
        return (result > 0) ? (key.getKey() == null ? -2 : key.getKey().intValue()) : -1;
    }

    /**
     * Maps a single row onto clazz by property name. Zero rows or more than one row both end in
     * null rather than an exception. EmptyResultDataAccessException is a subclass of
     * IncorrectResultSizeDataAccessException, so it must stay the first catch. Timing is recorded
     * after either outcome.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T queryForObject(String preSql, List<Object> params, Class<?> clazz) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (preSql == null || preSql.trim().length() == 0 || preSql.isEmpty()) {
            throw new IllegalArgumentException("sql语句为空");
        }
        // A null parameter list becomes empty, so the count check and toArray below work for
        // statements without placeholders.
        if (null == params) {
            params = new ArrayList<>();
        }
        if (!JdbcUtilsPackage.checkPreSqlAndParams(preSql, params)) {
            throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
        }
        T t = null;
        long start = System.currentTimeMillis();
        try {
            // The unchecked cast relies on the caller's T matching clazz; a mismatch only shows up
            // where the result is used.
            t = jdbcTemplate.queryForObject(preSql, params.toArray(), new BeanPropertyRowMapper<T>((Class<T>) clazz));
        } catch (EmptyResultDataAccessException ex) {
            if (logger.isErrorEnabled()) {
                logger.error(ex.getMessage());
            }
            t = null;
        } catch (IncorrectResultSizeDataAccessException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage());
            }
            t = null;
        }
        saveSqlCommand(preSql, (System.currentTimeMillis() - start), params);
        return t;
    }

    /**
     * Returns every row mapped onto clazz by property name, with the same null-parameter default,
     * count check and timing as queryForObject. An empty result is an empty list, not null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> queryForList(String preSql, List<Object> params, Class<?> clazz) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (preSql == null || preSql.trim().length() == 0 || preSql.isEmpty()) {
            throw new IllegalArgumentException("sql语句为空");
        }
        if (null == params) {
            params = new ArrayList<>();
        }
        if (!JdbcUtilsPackage.checkPreSqlAndParams(preSql, params)) {
            throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
        }
        long start = System.currentTimeMillis();
        List<T> listResult = jdbcTemplate.query(preSql, params.toArray(),
                new BeanPropertyRowMapper<T>((Class<T>) clazz));
        saveSqlCommand(preSql, (System.currentTimeMillis() - start), params);
        return listResult;
    }

    /**
     * Returns rows as column-name maps instead of beans, so callers can read ad-hoc column sets
     * without a mapping class.
     */
    @Override
    public List<Map<String, Object>> queryForList(String preSql, List<Object> params) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (preSql == null || preSql.trim().length() == 0 || preSql.isEmpty()) {
            throw new IllegalArgumentException("sql语句为空");
        }
        if (null == params) {
            params = new ArrayList<>();
        }
        if (!JdbcUtilsPackage.checkPreSqlAndParams(preSql, params)) {
            throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
        }
        long start = System.currentTimeMillis();
        List<Map<String, Object>> listMap = jdbcTemplate.queryForList(preSql, params.toArray());
        saveSqlCommand(preSql, (System.currentTimeMillis() - start), params);
        return listMap;
    }

    @Override
    public <T> int batchUpdate(@SuppressWarnings("unchecked") T... t) throws JdhjException {
        if (t == null || t.length <= 0) {
            throw new IllegalArgumentException("对象 T 未实例化，请检查");
        }
        int len = t.length;
        for (T t1 : t) {
            if (null != t1) {
                if (saveOrUpdate(t1) <= 0) {
                    throw new JdhjException(
                            new StringBuilder("数据保存失败，失败的对象为=").append(t1.getClass().getName()).toString());
                }
            } else {
                --len;
            }
        }
        return len;
    }

    /**
     * Runs raw SQL strings as one JDBC batch. The result is the length of the update-count array,
     * which is the number of statements sent, not the number of rows changed.
     */
    @Override
    public int batchUpdate(String... sql) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (sql == null || sql.length <= 0) {
            throw new IllegalArgumentException("sql语句为空");
        }
        return jdbcTemplate.batchUpdate(sql).length;
    }

    /**
     * Reads one int through JdbcTemplate.queryForInt. The array form is used only when parameters
     * exist; after the null default, an empty list takes the plain single-argument call.
     */
    @Override
    public int queryForInt(String preSql, List<Object> params) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (preSql == null || preSql.trim().length() == 0 || preSql.isEmpty()) {
            throw new IllegalArgumentException("sql语句为空");
        }
        if (null == params) {
            params = new ArrayList<>();
        }
        if (!JdbcUtilsPackage.checkPreSqlAndParams(preSql, params)) {
            throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
        }
        long start = System.currentTimeMillis();
        int num = 0;
        if (null != params && !params.isEmpty()) {
            num = jdbcTemplate.queryForInt(preSql, params.toArray());
        } else {
            num = jdbcTemplate.queryForInt(preSql);
        }
        saveSqlCommand(preSql, (System.currentTimeMillis() - start), params);
        return num;
    }

    /**
     * @Title: getJdbcTemplateByThread
     * @Description: 动态选择jdbc连接地址
     * 通过当前线程中的ConfirmDataSource数据对象中拿到对应的schema值
     * @return 当前线程所用数据源的JdbcTemplate，未指定时为共享的jdbcTemplate（共享的jdbcTemplate不被修改）
     */
    private JdbcTemplate getJdbcTemplateByThread() {
        // The thread's ConfirmDataSource value is the bean name of the target DataSource. A null
        // value is treated as no schema.
        String schema = ConfirmDataSource.getValue() == null ? "" : (ConfirmDataSource.getValue()).toString();
        if (!"".equals(schema)) {
            // A bean that exists but is not a DataSource also falls through to the shared
            // template. A matching bean gets a fresh JdbcTemplate on every call, so nothing is
            // cached and the injected field is never reassigned.
            Object obj = SpringUtils.getServiceByName(schema);
            if (obj instanceof DataSource) {
                return new JdbcTemplate((DataSource) obj);
            }
        }
        return jdbcTemplate;
    }

    /**
     * @Title: getJdbcTemplateBySchema
     * @Description: 动态选择jdbc连接池数据
     * schema机构号
     * @return 该schema数据源的JdbcTemplate（共享的jdbcTemplate不被修改）
     */
    private JdbcTemplate getJdbcTemplateBySchema(String schema) {
        if (!"".equals(schema)) {
            Object obj = SpringUtils.getServiceByName(schema);
            if (obj instanceof DataSource) {
                return new JdbcTemplate((DataSource) obj);
            }
        }
        return jdbcTemplate;
    }

    /**
     * Runs any update-style statement despite the name. Without parameters it goes straight to
     * update(String). With parameters, a PreparedStatementCreator binds them positionally from
     * index 1. Here the count check runs inside the creator, after JdbcTemplate has obtained a
     * connection, rather than before timing starts as in the query methods.
     */
    @Override
    public int delete(final String preSql, final List<Object> list) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (preSql == null || preSql.trim().length() == 0 || preSql.isEmpty()) {
            throw new IllegalArgumentException("sql语句为空");
        }
        int result = 0;
        long start = System.currentTimeMillis();
        // A null list reaches saveSqlCommand unchanged on this path.
        if (null == list || list.isEmpty()) {
            result = jdbcTemplate.update(preSql);
        } else {
            result = jdbcTemplate.update(new PreparedStatementCreator() {

                @Override
                public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                    if (!JdbcUtilsPackage.checkPreSqlAndParams(preSql, list)) {
                        throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
                    }
                    PreparedStatement preState = connection.prepareStatement(preSql, Statement.RETURN_GENERATED_KEYS);
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        preState.setObject((i + 1), list.get(i));
                    }
                    return preState;
                }
            });
        }
        saveSqlCommand(preSql, (System.currentTimeMillis() - start), list);
        return result;
    }

    /**
     * Calls a stored procedure. proName goes straight to prepareCall, so it must be full JDBC call
     * syntax with placeholders, not a bare procedure name. Input values fill positions 1 to size
     * and output parameters follow them. For example, two inputs plus one datatype map holding a
     * single "total" entry put the inputs at 1 and 2 and register the output at 3. The result is
     * one map per datatype entry, keyed by the caller's names.
     */
    @Override
    public List<Map<String, Object>> exeProduce(final String proName, final List<Object> parameters,
            final List<Map<String, Integer>> datatype) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (proName == null || proName.trim().length() == 0 || proName.isEmpty()) {
            throw new IllegalArgumentException("存储过程名为空");
        }
        // Null and empty lists both become zero, so the loops in the callbacks run without null
        // checks on the captured lists.
        final int datatypeSize = (datatype == null) ? 0 : (datatype.isEmpty() ? 0 : datatype.size());
        final int size = parameters == null ? 0 : (parameters.isEmpty() ? 0 : parameters.size());
        long start = System.currentTimeMillis();
        List<Map<String, Object>> result = jdbcTemplate.execute(new CallableStatementCreator() {

            @Override
            public CallableStatement createCallableStatement(Connection con) throws SQLException {
                CallableStatement cs = con.prepareCall(proName);
                for (int i = 0; i < size; i++) {
                    cs.setObject((i + 1), parameters.get(i));
                }
                // out parameters follow the in parameters
                for (int i = 0; i < datatypeSize; i++) {
                    Map<String, Integer> map = datatype.get(i);
                    for (Entry<String, Integer> m : map.entrySet()) {
                        // The map value is passed as the SQL type code to registerOutParameter, so
                        // callers supply java.sql.Types constants.
                        cs.registerOutParameter((size + i + 1), (m.getValue()));
                    }
                }
                return cs;
            }
        }, new CallableStatementCallback<List<Map<String, Object>>>() {

            @Override
            public List<Map<String, Object>> doInCallableStatement(CallableStatement cs)
                    throws SQLException, DataAccessException {
                // Outputs can be read only after execute, so the callback runs the call before
                // building the result list.
                cs.execute();
                List<Map<String, Object>> list = new ArrayList<>(datatypeSize);
                for (int i = 0; i < datatypeSize; i++) {
                    Map<String, Integer> map = datatype.get(i);
                    Map<String, Object> map1 = new HashMap<>(map.size());
                    for (Entry<String, Integer> m : map.entrySet()) {
                        // Each key in the i-th map is read from output position size + i + 1, so
                        // output maps line up by list order, not by key.
                        map1.put(m.getKey(), cs.getObject((size + i + 1)));
                    }
                    list.add(map1);
                }
                return list;
            }
        });
        // There is no statement text or parameter list to record, so the statistics entry uses the
        // procedure name with a prefix and null parameters.
        saveSqlCommand(new StringBuilder("调用").append(proName).toString(), (System.currentTimeMillis() - start), null);
        return result;
    }

    /**
     * Saves an entity like saveOrUpdate but returns the id that getSqlAndParametersByObj produced
     * for the row, or null when no row was affected. The SQL, parameters and id are built inside
     * the creator. JdbcTemplate.update invokes it before returning, so uuidList is already filled
     * when result is checked.
     */
    @Override
    public <T> String saveOrUpdateObject(T t) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (t == null) {
            throw new IllegalArgumentException("要持久化的对象为空，请检查");
        }
        Table tableEntity = t.getClass().getAnnotation(Table.class);
        final String tableName = tableEntity.name();
        String checkMsg = JdbcUtilsPackage.saveCheckBefour(t, tableName, jdbcTemplate);
        if (!"".equals(checkMsg)) {
            throw new JdhjException(checkMsg);
        }
        // A single-slot list carries the id out of the anonymous class, which cannot assign a
        // local variable.
        final List<String> uuidList = new ArrayList<>(1);
        int result = jdbcTemplate.update(new PreparedStatementCreator() {

            @Override
            public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                Map<String, Object> parameters = JdbcUtilsPackage.getSqlAndParametersByObj(tableName, t);
                String sql = parameters.get("sql").toString();
                List<?> list = (List<?>) parameters.get("params");
                int size = list.size();
                if (!JdbcUtilsPackage.checkPreSqlAndParams(sql, list)) {
                    throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
                }
                PreparedStatement preState = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                for (int i = 0; i < size; i++) {
                    preState.setObject((i + 1), list.get(i));
                }
                // The id is taken only after all parameters are bound, so a binding failure leaves
                // the list empty and the exception propagates instead of a return.
                uuidList.add(parameters.get("id").toString());
                return preState;
            }
        });
        return (result > 0) ? uuidList.get(0) : null;
    }

    /**
     * Runs one prepared statement repeatedly, with values supplied by the caller's setter. As with
     * the string batch, the return value is the batch size taken from the count array, not the
     * total of affected rows.
     */
    @Override
    public int batchUpdate(String preSql, BatchPreparedStatementSetter batchPreparedStatementSetter)
            throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (preSql == null || preSql.trim().length() == 0 || preSql.isEmpty()) {
            throw new IllegalArgumentException("sql语句为空");
        }
        if (null == batchPreparedStatementSetter) {
            throw new IllegalArgumentException("BatchPreparedStatementSetter参数不正确,请检查");
        }
        int[] rows = jdbcTemplate.batchUpdate(preSql, batchPreparedStatementSetter);
        return rows.length;
    }

    /**
     * The long counterpart of queryForInt, with the same parameter default, count check, branch on
     * empty parameters and timing.
     */
    @Override
    public long queryForLong(String preSql, List<Object> params) throws JdhjException {
        JdbcTemplate jdbcTemplate = getJdbcTemplateByThread();
        if (preSql == null || preSql.trim().length() == 0 || preSql.isEmpty()) {
            throw new IllegalArgumentException("sql语句为空");
        }
        if (null == params) {
            params = new ArrayList<>();
        }
        if (!JdbcUtilsPackage.checkPreSqlAndParams(preSql, params)) {
            throw new IllegalArgumentException("预置语句需要的参数和实际传入参数个数不一致，请检查");
        }
        long start = System.currentTimeMillis();
        long num = 0L;
        if (null != params && !params.isEmpty()) {
            num = jdbcTemplate.queryForLong(preSql, params.toArray());
        } else {
            num = jdbcTemplate.queryForLong(preSql);
        }
        saveSqlCommand(preSql, (System.currentTimeMillis() - start), params);
        return num;
    }

}
