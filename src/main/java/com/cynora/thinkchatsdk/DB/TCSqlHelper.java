/*
 * Builds the CREATE and DROP statements that the table classes hand to TCDBHelper; both use IF
 * (NOT) EXISTS, so running either twice does not fail.
 */
package com.cynora.thinkchatsdk.DB;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成建表和删表语句
 */
public class TCSqlHelper {

	/**
	 * CREATE TABLE IF NOT EXISTS name (列 类型, ..., 约束)；约束为空时不加
	 */
	public static String formCreateTableSqlString(String tableName, HashMap<String, String> columns,
			String constraint) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName).append(" (");
		boolean first = true;
		// Example: table T, columns {a: text} and constraint "unique(a)" give CREATE TABLE IF NOT
		// EXISTS T (a text, unique(a)).
		for (Map.Entry<String, String> entry : columns.entrySet()) {
			if (!first) {
				sb.append(", ");
			}
			sb.append(entry.getKey()).append(' ').append(entry.getValue());
			first = false;
		}
		if (!TextUtils.isEmpty(constraint)) {
			sb.append(", ").append(constraint);
		}
		sb.append(')');
		return sb.toString();
	}

	public static String formDeleteTableSqlString(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
