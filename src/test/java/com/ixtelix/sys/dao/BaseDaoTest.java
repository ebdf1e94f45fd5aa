package com.ixtelix.sys.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;
import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * baseDaoPackage and baseDao, through the context of applicationContext.xml, on MariaDB
 */
public class BaseDaoTest {

	private static BaseDao dao;
	private static JdbcTemplate jdbcTemplate;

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

	@BeforeClass
	public static void startContext() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		dao = (BaseDao) context.getBean("baseDaoPackage");
		jdbcTemplate = (JdbcTemplate) context.getBean("jdbcTemplate");
		jdbcTemplate.execute("DROP TABLE IF EXISTS t_user");
		jdbcTemplate.execute("CREATE TABLE t_user (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(10) NOT NULL, age INT)");
	}

	@Test
	public void savesAnEntityAndReadsItBack() {
		int id = dao.saveOrUpdateObj(new User("ann", 30));
		User user = dao.queryForObject("select * from t_user where id = ?", Collections.<Object>singletonList(id), User.class);
		assertNotNull(user);
		assertEquals("ann", user.getName());
		assertEquals(Integer.valueOf(30), user.getAge());
		List<User> all = dao.queryForList("select * from t_user", null, User.class);
		assertEquals(1, all.size());
	}
}
