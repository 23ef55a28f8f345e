/*
 * Maps MessageEntity to the MESSAGE_ENTITY table for greenDAO. Properties give each field's index
 * and column name, and createTable lays the columns out in that order. bindValues fills statement
 * slots 1 to 18 (index plus one), and both readEntity methods read cursor columns at offset plus
 * the index, so a column added or moved must change all four in step. The key is the nullable _id,
 * filled after an insert. DaoMaster creates and drops the table, and DaoSession builds the
 * instance.
 */
package com.torderio.chat.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MESSAGE_ENTITY.
 */
public class MessageEntityDao extends AbstractDao<MessageEntity, Long> {

    /**
     * Must match the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE_ENTITY";

    /**
     * Properties of entity MessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks the primary key; index 0 is also the cursor position readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Indexes must run 0 to 17 with no gaps: bindValues binds index plus one and readEntity
         * reads offset plus index.
         */
        public final static Property TopicId = new Property(1, long.class, "topicId", false, "TOPIC_ID");
        public final static Property MessageId = new Property(2, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property TextColor = new Property(5, String.class, "textColor", false, "TEXT_COLOR");
        public final static Property FromUserId = new Property(6, String.class, "fromUserId", false, "FROM_USER_ID");
        public final static Property FromAliasId = new Property(7, String.class, "fromAliasId", false, "FROM_ALIAS_ID");
        public final static Property FromUserName = new Property(8, String.class, "fromUserName", false, "FROM_USER_NAME");
        public final static Property Timestamp = new Property(9, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property Status = new Property(10, int.class, "status", false, "STATUS");
        public final static Property Width = new Property(11, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(12, int.class, "height", false, "HEIGHT");
        public final static Property Length = new Property(13, int.class, "length", false, "LENGTH");
        public final static Property AttachmentId = new Property(14, String.class, "attachmentId", false, "ATTACHMENT_ID");
        public final static Property AttachmentUrl = new Property(15, String.class, "attachmentUrl", false, "ATTACHMENT_URL");
        public final static Property AttachmentThumb = new Property(16, String.class, "attachmentThumb", false, "ATTACHMENT_THUMB");
        public final static Property StickerId = new Property(17, String.class, "stickerId", false, "STICKER_ID");
    }

    /**
     * The form without a session, for use outside DaoSession.
     */
    public MessageEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * The form DaoSession uses, so its DAOs belong to that session.
     */
    public MessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on a database that already has the table does
        // nothing; false makes it fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert with _id left NULL
        // gets the next row id. TOPIC_ID and the four NOT NULL integers match fields that are Java
        // primitives.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'TOPIC_ID' INTEGER NOT NULL," + // 1: topicId
                "'MESSAGE_ID' TEXT," + // 2: messageId
                "'TYPE' TEXT," + // 3: type
                "'TEXT' TEXT," + // 4: text
                "'TEXT_COLOR' TEXT," + // 5: textColor
                "'FROM_USER_ID' TEXT," + // 6: fromUserId
                "'FROM_ALIAS_ID' TEXT," + // 7: fromAliasId
                "'FROM_USER_NAME' TEXT," + // 8: fromUserName
                "'TIMESTAMP' TEXT," + // 9: timestamp
                "'STATUS' INTEGER NOT NULL," + // 10: status
                "'WIDTH' INTEGER NOT NULL," + // 11: width
                "'HEIGHT' INTEGER NOT NULL," + // 12: height
                "'LENGTH' INTEGER NOT NULL," + // 13: length
                "'ATTACHMENT_ID' TEXT," + // 14: attachmentId
                "'ATTACHMENT_URL' TEXT," + // 15: attachmentUrl
                "'ATTACHMENT_THUMB' TEXT," + // 16: attachmentThumb
                "'STICKER_ID' TEXT);"); // 17: stickerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS turns dropping a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE_ENTITY'";
        db.execSQL(sql);
    }

    /**
     * Called for each insert or update with a prepared statement whose slots match the column
     * order of createTable.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageEntity entity) {
        // Null fields below are skipped, not bound, so clearing first leaves them SQL NULL instead
        // of a value bound for an earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
        // Slot numbers are one above the Properties index: topicId, index 1, goes to slot 2.
        stmt.bindLong(2, entity.getTopicId());

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(3, messageId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(6, textColor);
        }

        String fromUserId = entity.getFromUserId();
        if (fromUserId != null) {
            stmt.bindString(7, fromUserId);
        }

        String fromAliasId = entity.getFromAliasId();
        if (fromAliasId != null) {
            stmt.bindString(8, fromAliasId);
        }

        String fromUserName = entity.getFromUserName();
        if (fromUserName != null) {
            stmt.bindString(9, fromUserName);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(10, timestamp);
        }
        // Primitive ints have no null case, so they are bound every time, 0 when never set.
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getWidth());
        stmt.bindLong(13, entity.getHeight());
        stmt.bindLong(14, entity.getLength());

        String attachmentId = entity.getAttachmentId();
        if (attachmentId != null) {
            stmt.bindString(15, attachmentId);
        }

        String attachmentUrl = entity.getAttachmentUrl();
        if (attachmentUrl != null) {
            stmt.bindString(16, attachmentUrl);
        }

        String attachmentThumb = entity.getAttachmentThumb();
        if (attachmentThumb != null) {
            stmt.bindString(17, attachmentThumb);
        }

        String stickerId = entity.getStickerId();
        if (stickerId != null) {
            // Slot 18 is index 17, the last column createTable declares.
            stmt.bindString(18, stickerId);
        }
    }

    /**
     * Reads only the key, letting greenDAO check its identity scope for a cached entity before
     * building a new one.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 when the cursor holds only
        // this table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected MessageEntity readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity, passing the columns in constructor order. Nullable columns are
        // checked with isNull first, so a SQL NULL id or string becomes null.
        MessageEntity entity = new MessageEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // topicId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // messageId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // textColor
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fromUserId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fromAliasId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fromUserName
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // timestamp
                cursor.getInt(offset + 10), // status
                cursor.getInt(offset + 11), // width
                cursor.getInt(offset + 12), // height
                cursor.getInt(offset + 13), // length
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // attachmentId
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // attachmentUrl
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // attachmentThumb
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // stickerId
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, MessageEntity entity, int offset) {
        // Refills an entity greenDAO already holds, such as on refresh, in the same column order
        // as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTopicId(cursor.getLong(offset + 1));
        entity.setMessageId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTextColor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFromUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFromAliasId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFromUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimestamp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // These integer columns are NOT NULL, so they are read without an isNull check.
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setWidth(cursor.getInt(offset + 11));
        entity.setHeight(cursor.getInt(offset + 12));
        entity.setLength(cursor.getInt(offset + 13));
        entity.setAttachmentId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAttachmentUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAttachmentThumb(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStickerId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected Long updateKeyAfterInsert(MessageEntity entity, long rowId) {
        // rowId is the row id SQLite gave the insert, equal to _id as its alias. Storing it lets
        // later updates and deletes of this object find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Supplies the key that update and delete use to find an entity's row.
     */
    @Override
    protected Long getKey(MessageEntity entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets update calls write changed entities back to this table.
        return true;
    }

}
