/*
 * Maps Sticker objects to the STICKER SQLite table through greenDAO's AbstractDao, keyed by the
 * Long id kept in the _id column. createTable and dropTable manage the schema, bindValues copies
 * an entity into a statement, and readKey and the two readEntity methods read one cursor row back.
 * All of them use one fixed column order: Properties ordinal n is cursor column offset+n and
 * statement index n+1. After an insert, updateKeyAfterInsert copies the new row id back into the
 * entity.
 */
package com.torderio.chat.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table STICKER.
 */
public class StickerDao extends AbstractDao<Sticker, Long> {

    public static final String TABLENAME = "STICKER";

    /**
     * Properties of entity Sticker.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary-key property, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StickerId = new Property(1, String.class, "stickerId", false, "STICKER_ID");
        public final static Property StickerPackId = new Property(2, long.class, "stickerPackId", false, "STICKER_PACK_ID");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
    }

    public StickerDao(DaoConfig config) {
        super(config);
    }

    public StickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call run on a database that already has the table without an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'STICKER' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'STICKER_ID' TEXT," + // 1: stickerId
                "'STICKER_PACK_ID' INTEGER NOT NULL," + // 2: stickerPackId
                "'URL' TEXT);"); // 3: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STICKER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Sticker entity) {
        // The statement can be reused across entities, and null fields below are simply not bound,
        // so clearing first makes those columns NULL rather than the previous sticker's values.
        stmt.clearBindings();

        Long id = entity.getId();
        // With id null, _id is bound as NULL and SQLite assigns a new rowid to the INTEGER PRIMARY
        // KEY column on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String stickerId = entity.getStickerId();
        if (stickerId != null) {
            stmt.bindString(2, stickerId);
        }
        // stickerPackId is a primitive long, so it is always bound; a value never set writes 0,
        // which still meets the NOT NULL column.
        stmt.bindLong(3, entity.getStickerPackId());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Sticker readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's four columns start, so the same code
        // reads rows whose STICKER columns follow other columns.
        Sticker entity = new Sticker( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stickerId
                cursor.getLong(offset + 2), // stickerPackId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Sticker entity, int offset) {
        // Refills an existing Sticker instead of building a new one; each NULL column sets its
        // field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStickerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStickerPackId(cursor.getLong(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Sticker entity, long rowId) {
        // Writing the row id back lets later update or delete calls find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Sticker entity) {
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
