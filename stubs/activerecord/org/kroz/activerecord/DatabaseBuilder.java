/*
 * Stand-in for the ActiveRecord library org.kroz.activerecord, which no package registry serves:
 * a small working replacement over android.database.sqlite, with only what the app calls.
 */
package org.kroz.activerecord;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The schema: a table for each added class, a column for each public instance field, and the
 * indexes.
 */
public class DatabaseBuilder {
    final String name;
    final List<Class<? extends ActiveRecordBase>> classes = new ArrayList<>();
    final List<Index> indexes = new ArrayList<>();

    public static class Index {
        final Class<? extends ActiveRecordBase> type;
        final String name;
        final String column;

        public Index(Class<? extends ActiveRecordBase> type, String name, String column) {
            this.type = type;
            this.name = name;
            this.column = column;
        }
    }

    public DatabaseBuilder(String name) {
        this.name = name;
    }

    public void addClass(Class<? extends ActiveRecordBase> type) {
        classes.add(type);
    }

    public void addIndex(Index index) {
        indexes.add(index);
    }

    static String tableName(Class<?> type) {
        return CamelNotationHelper.toSQLName(type.getSimpleName());
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) fields.add(f);
        }
        return fields;
    }

    List<String> createStatements() {
        List<String> sql = new ArrayList<>();
        for (Class<?> type : classes) {
            StringBuilder sb = new StringBuilder("CREATE TABLE " + tableName(type) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                Class<?> t = f.getType();
                String sqlType = (t == float.class || t == double.class) ? "REAL"
                        : (t.isPrimitive() ? "INTEGER" : "TEXT");
                sb.append(", ").append(CamelNotationHelper.toSQLName(f.getName())).append(' ').append(sqlType);
            }
            sql.add(sb.append(')').toString());
        }
        for (Index index : indexes) {
            sql.add("CREATE INDEX " + index.name + " ON " + tableName(index.type)
                    + " (" + CamelNotationHelper.toSQLName(index.column) + ")");
        }
        return sql;
    }

    List<String> dropStatements() {
        List<String> sql = new ArrayList<>();
        for (Class<?> type : classes) sql.add("DROP TABLE IF EXISTS " + tableName(type));
        return sql;
    }
}
