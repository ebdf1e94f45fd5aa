/*
 * Generates one Java entity source file per table of a MySQL schema by reading
 * INFORMATION_SCHEMA.COLUMNS. createPojoFileByDatabase opens its own connection, lists the
 * schema's distinct table names and calls createPojoFileByTableName for each on that shared
 * connection. For each table, the per-table method derives a class name from the table name, maps
 * each column's type through typeConverter and writes a class with annotated fields, getters,
 * setters, a no-arg constructor and a toString.
 */
package com.ixtelix.sys.dao.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EntityMakerUtils {
	
	
	/**
	 * clazzName is the JDBC driver class loaded in getConnection, and databaseName is the
	 * TABLE_SCHEMA filter used in both queries.
	 */
	private String clazzName, url, username, password , databaseName;
	private EntityMakerUtils(){	
	}
	public EntityMakerUtils(String clazzName,String url,String username,String password,String databaseName){
		this.clazzName = clazzName;
		this.url = url;
		this.username = username;
		this.password = password;
		this.databaseName = databaseName;
	}
	
	/**
	 * Capitalises each underscore-separated segment and lower-cases the rest: "SYS_user_LOG" gives
	 * "SysUserLog". Empty segments from doubled underscores add nothing.
	 */
	private String getFileName(String tablename){
		String fileName = "";
		for (String s : tablename.split("_")) {
			if (s.length()>0) {
				s = s.substring(0,1).toUpperCase() + s.substring(1).toLowerCase();
			}
			fileName  += s;
		}
		return fileName;
	}
	
	/**
	 * The connection is closed at the end of this method, so createPojoFileByTableName must not
	 * close it.
	 */
	public void createPojoFileByDatabase(String pojoPath,String packageName) throws SQLException, UnsupportedEncodingException, IOException{
		Connection con = null;
		try {
			con = getConnection();
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		String allTables = "select DISTINCT(TABLE_NAME) from  INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = ?";
		PreparedStatement statement = con.prepareStatement(allTables);
		statement.setString(1, databaseName);
		ResultSet allTableRet = statement.executeQuery();
		while(allTableRet.next()){
			String tableName = allTableRet.getString("TABLE_NAME");
			createPojoFileByTableName(con,pojoPath, packageName, tableName);
		}
		allTableRet.close();
		statement.close();
		con.close();
		
	}
	
	public void createPojoFileByTableName(Connection con,String pojoPath,String packageName,String tableName) throws SQLException, UnsupportedEncodingException, IOException{
		PreparedStatement statement = con.prepareStatement("select IS_NULLABLE,COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH,COLUMN_COMMENT,COLUMN_KEY,EXTRA from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME=? and TABLE_SCHEMA = ?");
		statement.setString(1, tableName);
		statement.setString(2, databaseName);
		ResultSet res = statement.executeQuery();
			
		String fileName = getFileName(tableName);
		// pojoPath is joined to the name without a separator, so it needs a trailing one: "out/"
		// plus "UserInfo" gives "out/UserInfo.java".
		File javaFile = new File(pojoPath+fileName+".java");
		
		// FileOutputStream creates or overwrites the file.
		OutputStream os = new FileOutputStream(javaFile);
		StringBuilder packageInfo = new StringBuilder("package "+packageName+";\n");
		packageInfo.append("import javax.persistence.GeneratedValue;\n");
		packageInfo.append("import javax.persistence.GenerationType;\n");
		packageInfo.append("import javax.persistence.Id;\n");
		packageInfo.append("import javax.persistence.Table;\n\n");
		
		StringBuilder classInfo = new StringBuilder("@Table(name=\""+tableName+"\",schema=\""+databaseName+"\")\n");
		classInfo.append("public class "+fileName+" implements java.io.Serializable {\n");
		
		StringBuilder getSetTemplate = new StringBuilder(200);
		StringBuilder overrideToString = new StringBuilder("\t@Override\n\tpublic String toString() { \n");
		overrideToString.append("\t\treturn \""+fileName+"[");	
		
		while(res.next()){
			String columnName = res.getString("COLUMN_NAME");
			String dataType = res.getString("DATA_TYPE");
			String columnComment = res.getString("COLUMN_COMMENT");
			String columnKey = res.getString("COLUMN_KEY").toUpperCase();
			String extra = res.getString("EXTRA").toLowerCase();
			
			String javaType = typeConverter(dataType.toLowerCase());
			// A primary-key column gets @Id, plus AUTO generation if MySQL marks it auto_increment
			// and TABLE generation otherwise.
			if (columnKey.equals("PRI")) {
				classInfo.append("\t@Id\n");
				if (extra.equals("auto_increment")) {
					classInfo.append("\t@GeneratedValue(strategy=GenerationType.AUTO)\n");
				}else{
					classInfo.append("\t@GeneratedValue(strategy=GenerationType.TABLE)\n");
				}
			}
			
			classInfo.append("\tprivate "+javaType+" "+columnName+";//"+columnComment+"\n");
			// Only the first letter is raised, so column "userName" yields setUserName and
			// getUserName.
			String functionName = columnName.substring(0,1).toUpperCase() + columnName.substring(1);
			getSetTemplate.append("\tpublic void set"+functionName+"("+javaType+" "+columnName+"){\n");
			getSetTemplate.append("\t\tthis."+columnName+"="+columnName+";\n\t}\n");
			getSetTemplate.append("\tpublic "+javaType+" get"+functionName+"(){\n");
			getSetTemplate.append("\t\treturn "+columnName+";\n\t}\n");
			
			// Each column appends text such as id="+id+", so the generated return line reads
			// "User[id="+id+",name="+name+",.
			overrideToString.append(columnName+"=\"+"+columnName+"+\",");	
		}
		res.close();
		statement.close();
		// Drops the final comma and closes the literal, turning the example into
		// "User[id="+id+",name="+name+"]";.
		String finalOverrideToString = overrideToString.toString().substring(0,overrideToString.length()-1)+"]\";\n\t}\n";
		
		classInfo.append("\tpublic "+fileName+"(){\n\n\t}\n");
		
		StringBuilder fileContent = new StringBuilder(packageInfo.toString()+classInfo.toString()+getSetTemplate.toString()+finalOverrideToString+"}");
		// The source is written as UTF-8 bytes regardless of the platform default.
		os.write(fileContent.toString().getBytes("utf-8"));
		os.flush();
		os.close();
		

	}
		
		
		
	private Connection getConnection() throws ClassNotFoundException, SQLException, UnsupportedEncodingException, IOException{
		//这里配置的是mysql
		Class.forName(clazzName);
		return DriverManager.getConnection(url,username,password);
	}
	
	
	//这里配置的是mysql数据库的数据类型
	private String typeConverter(String dbtype){
		String javaType = "java.lang.String";
		// The input is already lower-cased by the caller, and any type not listed, for example
		// "longtext" or "enum", keeps the java.lang.String default.
		switch (dbtype) {
		case "bit":
			javaType = "java.lang.Boolean"; break;
		case "tinyint":
			javaType = "java.lang.Integer";	break;
		case "smallint":
			javaType = "java.lang.Integer";	break;
		case "mediumint":
			javaType = "java.lang.Integer";	break;
		case "int":
			javaType = "java.lang.Integer";	break;
		case "integer":
			// MySQL "integer" maps to Long here, while "int" maps to Integer.
			javaType = "java.lang.Long"; break;
		case "bigint":
			javaType = "java.math.BigInteger"; break;
		case "float":
			javaType = "java.lang.Float"; break;
		case "double":
			javaType = "java.lang.Double"; break;
		case "decimal":
			javaType = "java.math.BigDecimal"; break;
		
		case "char":
			javaType = "java.lang.String"; break;
		case "varchar":
			javaType = "java.lang.String"; break;
		case "text":
			javaType = "java.lang.String"; break;
		case "blob":
			javaType = "byte[]"; break;
	
		case "timestamp":
			javaType = "java.sql.Timestamp"; break;
		case "datetime":
			javaType = "java.sql.Timestamp"; break;
		case "date":
			javaType = "java.util.Date"; break;
		case "time":
			javaType = "java.sql.Time"; break;
		case "year":
			javaType = "java.util.Date"; break;
			
		}
		return javaType;
	}
	
	
	
}
