/*
 * A plain holder for one table column's structure, filled field by field through its setters; only
 * the name, data type, nullability and maximum character length have getters for callers to read
 * back.
 */
package com.ixtelix.sys.dao.pojo;

/**
 * 表中一列的结构信息，取自INFORMATION_SCHEMA.COLUMNS
 *
 */
public class ColumnInfo {

	/** 字符类型的最大长度，非字符类型为0 */
	private int characterMaximumLength;
	/** 列注释 */
	private String columnComment;
	/** 键类型，如PRI */
	private String columnKey;
	/** 列名（小写） */
	private String columnName;
	/** 数据库数据类型（小写） */
	private String dataType;
	/** 额外信息，如auto_increment */
	private String extra;
	/** 是否可以为空，YES或NO */
	private String isNullable;

	public int getCharacterMaximumLength() {
		return characterMaximumLength;
	}
	/**
	 * Stored as given, with no check that the value is non-negative.
	 */
	public void setCharacterMaximumLength(int characterMaximumLength) {
		this.characterMaximumLength = characterMaximumLength;
	}
	public void setColumnComment(String columnComment) {
		this.columnComment = columnComment;
	}
	public void setColumnKey(String columnKey) {
		this.columnKey = columnKey;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getIsNullable() {
		return isNullable;
	}
	/**
	 * Kept as the YES or NO text, so callers compare strings rather than test a boolean.
	 */
	public void setIsNullable(String isNullable) {
		this.isNullable = isNullable;
	}

}
