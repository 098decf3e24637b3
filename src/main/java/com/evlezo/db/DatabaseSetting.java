/*
 * Names the DBFlow database that holds the device tables, and its schema version.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * 数据库定义
 */
@Database(name = DatabaseSetting.NAME, version = DatabaseSetting.VERSION)
public class DatabaseSetting {
    public static final String NAME = "database";

    public static final int VERSION = 1;
}
