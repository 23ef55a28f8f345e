/*
 * Maps UserEntity to the USER_ENTITY table for greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, bindValues writes an entity into a prepared statement by position, and
 * readKey and both readEntity forms rebuild keys and entities from a cursor starting at a column
 * offset. The column order id, USER_ID, TOPIC_ID must agree across Properties, the CREATE
 * statement, the bind indexes 1 to 3 and the cursor offsets 0 to 2.
 */
package com.torderio.chat.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_ENTITY.
 */
public class UserEntityDao extends AbstractDao<UserEntity, Long> {

    public static final String TABLENAME = "USER_ENTITY";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag set; "_id" is the INTEGER PRIMARY KEY, which SQLite
         * fills with the row id when it is inserted as NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property TopicId = new Property(2, long.class, "topicId", false, "TOPIC_ID");
    }

    public UserEntityDao(DaoConfig config) {
        super(config);
    }

    public UserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'USER_ENTITY'
        // (...), so running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'TOPIC_ID' INTEGER NOT NULL);"); // 2: topicId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // The statement is reused, so bindings are cleared first: a null id or userId left unbound
        // then goes in as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL so SQLite assigns the key on insert; updateKeyAfterInsert copies it
        // back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // topicId is a primitive and is always bound, which the NOT NULL column needs.
        stmt.bindLong(3, entity.getTopicId());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; with offset 3 it is read from cursor
        // column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected UserEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order; userId becomes null for a NULL column, while
        // topicId is read without a null check because its column is NOT NULL.
        UserEntity entity = new UserEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.getLong(offset + 2) // topicId
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Fills an existing instance in place with the same columns and null rules as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTopicId(cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(UserEntity entity, long rowId) {
        // Writes the row id SQLite gave the insert into the entity, so later updates and deletes
        // can find the row by it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserEntity entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
