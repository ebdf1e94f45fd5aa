/*
 * Writes one audit row into t_sys_sql for a statement: its upper-cased text, a bracketed list of
 * its parameters, the supplied long value, the current time and a fixed client label. run skips
 * the insert when the SQL text is empty or no JdbcTemplate was given, and it logs an error when
 * the update reports no affected rows.
 */
package com.ixtelix.sys.dao.tasks;

import com.ixtelix.sys.SystemDaemonService.awre.RunnableAwre;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;

/**
 * 记录sql信息的线程类
 *
 */
public class SqlCommandRunnable implements RunnableAwre{

	private static final long serialVersionUID = 5599872495907080656L;

	private static final Logger logger = LoggerFactory
			.getLogger(SqlCommandRunnable.class);

	private String sql;

	/**
	 * Bound to the sqlruntime column.
	 */
	private long result;

	private List<Object> list;

	private JdbcTemplate jdbcTemplate;

	public SqlCommandRunnable(String sql, long result, List<Object> list,
			JdbcTemplate jdbcTemplate) {
		super();
		this.sql = sql;
		this.result = result;
		this.list = list;
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public void run() {
		if (StringUtils.isEmpty(sql) || jdbcTemplate == null) {
			return;
		}

		// The creator runs inside JdbcTemplate, which supplies the connection and closes the
		// statement after the update.
		int update = jdbcTemplate.update(new PreparedStatementCreator() {
			@Override
			public PreparedStatement createPreparedStatement(Connection con)
					throws SQLException {
				String command = "insert into t_sys_sql(runsql,parameters,sqlruntime,createtime,client) values(?,?,?,?,?)";
				StringBuilder params = new StringBuilder(20);

				// Parameters are joined with String.valueOf semantics, so a null element appears
				// as "null".
				params.append("[");
				if (list != null) {
					for (Object o : list) {
						params.append(o);
						params.append(",");
					}
				}

				// drop the trailing comma, if any parameter was appended
				int len = params.length();
				// With parameters 1 and "a" the builder holds "[1,a," (length 5), the last char is
				// dropped, and it becomes "[1,a]". With no parameters, the length is 1, nothing is
				// deleted and the result is "[]".
				if (len > 1) {
					params.delete(len - 1, len);
				}
				params.append("]");

				PreparedStatement preState = con.prepareStatement(command);
				preState.setString(1, sql.toUpperCase());
				preState.setString(2, params.toString());
				preState.setLong(3, result);
				Timestamp timestamp = new Timestamp(System.currentTimeMillis());
				preState.setTimestamp(4, timestamp);
				preState.setString(5, "web端");
				// The guard avoids building the concatenated strings when debug logging is off.
				if (logger.isDebugEnabled()) {
					logger.debug("debug sql-->" + command);
					logger.debug("debug sql params-->[" + sql.toUpperCase() + ","
							+ params.toString() + "," + result + "," + timestamp
							+ ",web端]");
				}
				return preState;
			}
		});

		if (update <= 0) {
			logger.error("更新失败");
		}
	}

}
