package com.welvono.model.m25db.utils;

import java.sql.Types;

import org.sqlite.hibernate.dialect.SQLiteDialect;

/**
 * SQLite dialect of the local archive. BigInteger ids and references are kept as SQLite integers, the type
 * the identity columns get, so validateSchema finds the types it expects.
 */
public class M25SQLiteDialect extends SQLiteDialect {
    public M25SQLiteDialect() {
        registerColumnType(Types.NUMERIC, "integer");
    }
}
