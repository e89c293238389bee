package com.ixdelix.DB;

import com.cynora.thinkchatsdk.DB.TCSqlHelper;

/**
 * 生成建表和删表语句；与聊天库的 TCSqlHelper 相同（formCreateTableSqlString、
 * formDeleteTableSqlString 由它提供）
 */
public class SqlHelper extends TCSqlHelper {
}
