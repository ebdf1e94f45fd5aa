/*
 * Runs the DAO beans of applicationContext.xml against a live database whose tables are dropped
 * and recreated once per class. Small entity classes map to those tables through @Table, @Id and
 * @GeneratedValue, and each test goes through the DAO: saving, updating, querying, batches, checks
 * against column definitions, slow-statement recording, switching data sources per thread, writing
 * entity sources from tables, and building an update statement from an object. Tests rely on
 * distinct names or ids rather than clearing tables between them.
 */
package com.ixtelix.sys.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtelix.sys.dao.pojo.ConfirmDataSource;
import com.ixtelix.sys.dao.utils.EntityMakerUtils;
import com.ixtelix.sys.dao.utils.JdbcUtils;
import com.ixtelix.sys.exceptions.JdhjException;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * baseDaoPackage and baseDao, through the context of applicationContext.xml, on MariaDB
 */
public class BaseDaoTest {

	private static ClassPathXmlApplicationContext context;
	private static BaseDao dao;
	private static JdbcTemplate jdbcTemplate;

	/**
	 * A new empty folder per test, removed afterwards; only the entity writer uses it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Table(name = "t_user")
	public static class User {
		@Id
		@GeneratedValue
		private Integer id;
		private String name;
		private Integer age;

		public User() {
		}
		User(String name, Integer age) {
			this.name = name;
			this.age = age;
		}
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
	}

	/**
	 * A String id with GenerationType.TABLE; saveOrUpdateObject is expected to generate a
	 * 32-character id, the width of t_doc.id.
	 */
	@Table(name = "t_doc")
	public static class Doc {
		@Id
		@GeneratedValue(strategy = GenerationType.TABLE)
		private String id;
		private String title;
	}

	/** JdbcUtils' convention: @Id alone gets a UUID */
	@Table(name = "t_note")
	public static class Note {
		@Id
		private String id;
		private String text;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
	}

	/**
	 * No t_missing table is ever created, so saving this class must fail with a message naming the
	 * table.
	 */
	@Table(name = "t_missing")
	public static class Missing {
		private String name = "x";
	}

	@BeforeClass
	public static void startContext() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		dao = (BaseDao) context.getBean("baseDaoPackage");
		jdbcTemplate = (JdbcTemplate) context.getBean("jdbcTemplate");
		// Each table is dropped first so a run starts from empty rows and the column limits shown
		// here; memo has no entity class and serves only the entity writer's BLOB case.
		jdbcTemplate.execute("DROP TABLE IF EXISTS t_user");
		jdbcTemplate.execute("CREATE TABLE t_user (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(10) NOT NULL, age INT)");
		jdbcTemplate.execute("DROP TABLE IF EXISTS t_doc");
		jdbcTemplate.execute("CREATE TABLE t_doc (id VARCHAR(32) PRIMARY KEY, title VARCHAR(20) NOT NULL)");
		jdbcTemplate.execute("DROP TABLE IF EXISTS t_note");
		jdbcTemplate.execute("CREATE TABLE t_note (id VARCHAR(36) PRIMARY KEY, text VARCHAR(20))");
		jdbcTemplate.execute("DROP TABLE IF EXISTS memo");
		jdbcTemplate.execute("CREATE TABLE memo (id INT PRIMARY KEY, body BLOB)");
	}

	/**
	 * Arrays.asList gives a fixed-size list in argument order, matching the order of the ? marks.
	 */
	private static List<Object> params(Object... values) {
		return Arrays.asList(values);
	}

	@Test
	public void savesUpdatesQueriesAndDeletes() {
		// No id is set, so this inserts and returns the generated key.
		int id = dao.saveOrUpdateObj(new User("ann", 30));
		User user = dao.queryForObject("select * from t_user where id = ?", params(id), User.class);
		assertEquals("ann", user.getName());

		user.setAge(31);
		// With the id now filled in, saveOrUpdate updates that row, and 1 is the affected row
		// count.
		assertEquals(1, dao.saveOrUpdate(user));
		List<User> users = dao.queryForList("select * from t_user where name = ?", params("ann"), User.class);
		assertEquals(1, users.size());
		assertEquals(Integer.valueOf(31), users.get(0).getAge());
		// The overload without a class returns one map per row, keyed by column label.
		List<Map<String, Object>> rows = dao.queryForList("select age from t_user where id = ?", params(id));
		assertEquals(31, ((Number) rows.get(0).get("age")).intValue());
		assertEquals(1, dao.queryForInt("select count(*) from t_user where id = ?", params(id)));
		assertEquals(31L, dao.queryForLong("select age from t_user where id = ?", params(id)));

		assertEquals(1, dao.delete("delete from t_user where id = ?", params(id)));
		// Once the row is gone, queryForObject returns null rather than throwing.
		assertNull(dao.queryForObject("select * from t_user where id = ?", params(id), User.class));
	}

	@Test
	public void saveOrUpdateObjectReturnsTheGeneratedStringId() {
		Doc doc = new Doc();
		doc.title = "report";
		String id = dao.saveOrUpdateObject(doc);
		assertEquals(32, id.length());
		assertEquals(1, dao.queryForInt("select count(*) from t_doc where id = ? and title = ?", params(id, "report")));
		doc.id = id;
		doc.title = "revised";
		assertEquals(id, dao.saveOrUpdateObject(doc));
		assertEquals(1, dao.queryForInt("select count(*) from t_doc where id = ? and title = ?", params(id, "revised")));
	}

	@Test
	public void batchUpdates() {
		// Two entities, two string statements, then one prepared statement run for i = 0 and 1
		// make 2 + 2 + 2 = 6 rows named "batch"; no other test uses that name.
		assertEquals(2, dao.batchUpdate(new User("batch", 1), new User("batch", 2)));
		assertEquals(2, dao.batchUpdate(new String[] { "insert into t_user(name) values('batch')",
				"insert into t_user(name) values('batch')" }));
		assertEquals(2, dao.batchUpdate("insert into t_user(name, age) values(?, ?)", new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setString(1, "batch");
				ps.setInt(2, i);
			}
			@Override
			public int getBatchSize() {
				return 2;
			}
		}));
		assertEquals(6, dao.queryForInt("select count(*) from t_user where name = ?", params("batch")));
	}

	@Test
	public void savesAreCheckedAgainstTheTable() {
		try {
			// name is NOT NULL, and "elevenchars" has 11 characters against VARCHAR(10); both
			// saves must be refused with a JdhjException whose message names the column.
			dao.saveOrUpdateObj(new User(null, 1));
			fail("NOT NULL column left null");
		} catch (JdhjException e) {
			assertTrue(e.getMessage().contains("name"));
		}
		try {
			dao.saveOrUpdateObj(new User("elevenchars", 1));
			fail("string longer than its column");
		} catch (JdhjException e) {
			assertTrue(e.getMessage().contains("name"));
		}
		try {
			dao.saveOrUpdate(new Missing());
			fail("unknown table");
		} catch (JdhjException e) {
			assertTrue(e.getMessage().contains("t_missing"));
		}
		try {
			// Two ? marks with only one value must be refused before the query runs.
			dao.queryForList("select * from t_user where id = ? and name = ?", params(1));
			fail("one parameter for two ?");
		} catch (IllegalArgumentException e) {
			// refused
		}
	}

	@Test
	public void baseDaoSavesWithAUuidAndQueries() {
		// The plain baseDao bean, unlike baseDaoPackage; a Note with a bare @Id is expected to get
		// a 36-character UUID.
		BaseDao baseDao = (BaseDao) context.getBean("baseDao");
		Note note = new Note();
		note.setText("old twin");
		assertEquals(1, baseDao.saveOrUpdate(note));
		List<Note> notes = baseDao.queryForList("select * from t_note where text = ?", params("old twin"), Note.class);
		assertEquals(1, notes.size());
		assertEquals(36, notes.get(0).getId().length());

		// A row whose id contains a quote already exists; saving a Note with that id must update
		// its text rather than add a row.
		jdbcTemplate.update("insert into t_note values(?, ?)", "ann's", "draft");
		Note named = new Note();
		named.setId("ann's");
		named.setText("final");
		assertEquals(1, baseDao.saveOrUpdate(named));
		assertEquals("final", jdbcTemplate.queryForObject("select text from t_note where id = ?", String.class, "ann's"));
	}

	@Test
	public void slowStatementsAndProceduresAreRecorded() throws Exception {
		// Emptied first, so the count below sees only this test's records.
		jdbcTemplate.update("delete from t_sys_sql");
		jdbcTemplate.execute("DROP PROCEDURE IF EXISTS p_slow");
		// The procedure sleeps 1.1 s and sets b = a + 1, so passing 41 must give 42.
		jdbcTemplate.execute("CREATE PROCEDURE p_slow(IN a INT, OUT b INT) BEGIN DO SLEEP(1.1); SET b = a + 1; END");

		dao.queryForInt("SELECT SLEEP(1.1)", null);
		// Input values come as a list, and each output parameter as a map from its name to its SQL
		// type; the result holds the outputs by name.
		List<Map<String, Object>> out = dao.exeProduce("{call p_slow(?, ?)}", params(41),
				Collections.singletonList(Collections.singletonMap("b", Types.INTEGER)));
		assertEquals(42, ((Number) out.get(0).get("b")).intValue());

		// Recording happens off this thread, so the table is polled up to 50 times, 100 ms apart,
		// about 5 s at most. The plain query must match exactly, and the call must match its
		// upper-case text with any prefix.
		int recorded = 0;
		for (int i = 0; i < 50 && recorded < 2; i++) {
			Thread.sleep(100);
			recorded = jdbcTemplate.queryForInt("select count(*) from t_sys_sql where runsql = ? or runsql like ?",
					"SELECT SLEEP(1.1)", "%{CALL P_SLOW(?, ?)}");
		}
		assertEquals(2, recorded);
	}

	@Test
	public void confirmDataSourceSwitchesTheDataSourceOfTheThread() {
		// A separate context that defines two data sources; the table is made only in dataSource2.
		ClassPathXmlApplicationContext twoDataSources = new ClassPathXmlApplicationContext("twoDataSourcesContext.xml");
		JdbcTemplate second = new JdbcTemplate((DataSource) twoDataSources.getBean("dataSource2"));
		second.execute("DROP TABLE IF EXISTS t_place");
		second.execute("CREATE TABLE t_place (name VARCHAR(20))");
		second.update("insert into t_place values('second')");
		BaseDao packageDao = (BaseDao) twoDataSources.getBean("baseDaoPackage");
		try {
			// Selects dataSource2 for this thread's DAO calls; finally clears it so later calls go
			// back to the default.
			ConfirmDataSource.setValue("dataSource2");
			List<Map<String, Object>> rows = packageDao.queryForList("select name from t_place", null);
			assertEquals("second", rows.get(0).get("name"));
			// The switch changes where the DAO goes, not the data source configured on the
			// jdbcTemplate bean.
			assertEquals(twoDataSources.getBean("dataSource"), ((JdbcTemplate) twoDataSources.getBean("jdbcTemplate")).getDataSource());
		} finally {
			ConfirmDataSource.setValue(null);
		}
		// After the reset, the default database holds no t_place, so the count is 0.
		assertEquals(0, packageDao.queryForInt("select count(*) from information_schema.tables where table_schema = database() and table_name = 't_place'", null));
	}

	@Test
	public void entityMakerWritesAJavaFilePerTable() throws Exception {
		Properties db = new Properties();
		db.load(getClass().getClassLoader().getResourceAsStream("db.properties"));
		// Connection settings come from db.properties on the classpath; the last argument is
		// passed as given.
		EntityMakerUtils maker = new EntityMakerUtils(db.getProperty("jdbc.driver"), db.getProperty("jdbc.url"),
				db.getProperty("jdbc.username"), db.getProperty("jdbc.password"), "ixtelix");
		// The separator is added because the output directory is passed as a prefix ending in one.
		maker.createPojoFileByDatabase(folder.getRoot().getPath() + File.separator, "com.example");
		// Class names come from table names: t_user gives TUser and memo gives Memo.
		String user = new String(Files.readAllBytes(new File(folder.getRoot(), "TUser.java").toPath()), "utf-8");
		assertTrue(user.contains("public class TUser"));
		assertTrue(user.contains("@Table(name=\"t_user\""));
		// The generated layout is matched exactly, including the newlines and tabs between the id
		// annotations and the field.
		assertTrue(user.contains("@Id\n\t@GeneratedValue(strategy=GenerationType.AUTO)\n\tprivate java.lang.Integer id;"));
		assertTrue(user.contains("private java.lang.String name;"));
		assertTrue(new File(folder.getRoot(), "TDoc.java").isFile());
		String memo = new String(Files.readAllBytes(new File(folder.getRoot(), "Memo.java").toPath()), "utf-8");
		// The BLOB column must become a byte[] field.
		assertTrue(memo.contains("private byte[] body;"));
	}

	@Test
	public void getSqlAndParametersByObjAllBuildsAnUpdateWithItsParameters() {
		User user = new User("bob", 7);
		// The generated id is stored on the object, because the update is built around it.
		user.setId(dao.saveOrUpdateObj(user));
		user.setName("O'Brien");
		// The result map holds the statement under "sql" and its values, in order, under "params".
		Map<String, Object> update = JdbcUtils.getSqlAndParametersByObjAll("t_user", user);
		assertEquals(1, jdbcTemplate.update((String) update.get("sql"), ((List<?>) update.get("params")).toArray()));
		User saved = dao.queryForObject("select * from t_user where id = ?", params(user.getId()), User.class);
		assertEquals("O'Brien", saved.getName());
		// Without an id no update can be built, and "sql" is null.
		assertNull(JdbcUtils.getSqlAndParametersByObjAll("t_user", new User("bob", 7)).get("sql"));
	}
}
