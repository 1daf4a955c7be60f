/*
 * Stand-in for the ActiveRecord library org.kroz.activerecord, which no package registry serves:
 * a small working replacement over android.database.sqlite, with only what the app calls.
 */
package org.kroz.activerecord;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the table of its class, its public fields the columns. getID() is the row's own id,
 * 0 until the entity is first saved. The instance made by createInstance finds and makes
 * entities.
 */
public class ActiveRecordBase {
    Database database;
    long rowId = 0;

    public static ActiveRecordBase createInstance(Database database) {
        ActiveRecordBase base = new ActiveRecordBase();
        base.database = database;
        return base;
    }

    public long getID() {
        return rowId;
    }

    public <T extends ActiveRecordBase> List<T> findAll(Class<T> type) throws ActiveRecordException {
        return query(type, null, null);
    }

    public <T extends ActiveRecordBase> List<T> findByColumn(Class<T> type, String column, String value)
            throws ActiveRecordException {
        return query(type, column + " = ?", new String[]{value});
    }

    public <T extends ActiveRecordBase> T newEntity(Class<T> type) throws ActiveRecordException {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            entity.database = database;
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new ActiveRecordException("Cannot create " + type.getName(), e);
        }
    }

    /**
     * Inserts the entity the first time, updates its row after that.
     */
    public void save() throws ActiveRecordException {
        ContentValues values = new ContentValues();
        try {
            for (Field f : DatabaseBuilder.columns(getClass())) {
                Object v = f.get(this);
                String column = CamelNotationHelper.toSQLName(f.getName());
                if (v == null) values.putNull(column);
                else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
                else values.put(column, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new ActiveRecordException("Cannot read " + getClass().getName(), e);
        }
        String table = DatabaseBuilder.tableName(getClass());
        try {
            if (rowId == 0) rowId = database.db.insertOrThrow(table, null, values);
            else database.db.update(table, values, "_id = ?", new String[]{String.valueOf(rowId)});
        } catch (RuntimeException e) {
            throw new ActiveRecordException("Cannot save into " + table, e);
        }
    }

    public boolean delete() throws ActiveRecordException {
        try {
            return database.db.delete(DatabaseBuilder.tableName(getClass()), "_id = ?",
                    new String[]{String.valueOf(rowId)}) > 0;
        } catch (RuntimeException e) {
            throw new ActiveRecordException("Cannot delete from " + DatabaseBuilder.tableName(getClass()), e);
        }
    }

    private <T extends ActiveRecordBase> List<T> query(Class<T> type, String where, String[] args)
            throws ActiveRecordException {
        List<T> result = new ArrayList<>();
        try (Cursor c = database.db.query(DatabaseBuilder.tableName(type), null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                T entity = newEntity(type);
                entity.rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
                for (Field f : DatabaseBuilder.columns(type)) {
                    int i = c.getColumnIndexOrThrow(CamelNotationHelper.toSQLName(f.getName()));
                    Class<?> t = f.getType();
                    if (c.isNull(i)) continue;
                    if (t == int.class) f.setInt(entity, c.getInt(i));
                    else if (t == long.class) f.setLong(entity, c.getLong(i));
                    else if (t == boolean.class) f.setBoolean(entity, c.getInt(i) != 0);
                    else if (t == float.class) f.setFloat(entity, c.getFloat(i));
                    else if (t == double.class) f.setDouble(entity, c.getDouble(i));
                    else f.set(entity, c.getString(i));
                }
                result.add(entity);
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new ActiveRecordException("Cannot read " + DatabaseBuilder.tableName(type), e);
        }
        return result;
    }
}
