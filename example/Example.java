import com.ixtelix.sys.dao.BaseDao;

import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the library inside its host (a Spring context from applicationContext.xml),
 * saves two entities through baseDaoPackage, reads them back and prints them.
 */
public class Example {

	@Table(name = "t_book")
	public static class Book {
		@Id
		@GeneratedValue
		private Integer id;
		private String title;

		public Book() {
		}
		Book(String title) {
			this.title = title;
		}
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
	}

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		JdbcTemplate jdbcTemplate = (JdbcTemplate) context.getBean("jdbcTemplate");
		jdbcTemplate.execute("DROP TABLE IF EXISTS t_book");
		jdbcTemplate.execute("CREATE TABLE t_book (id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(50) NOT NULL)");

		BaseDao dao = (BaseDao) context.getBean("baseDaoPackage");
		dao.saveOrUpdateObj(new Book("Dream of the Red Chamber"));
		dao.saveOrUpdateObj(new Book("Journey to the West"));

		List<Book> books = dao.queryForList("select * from t_book order by id", null, Book.class);
		for (Book book : books) {
			System.out.println(book.getId() + " " + book.getTitle());
		}
		context.close();
		// the library's daemon threads keep running: end the program here
		System.exit(0);
	}
}
