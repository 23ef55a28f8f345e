/*
 * Maps TopicEntity objects to the TOPIC_ENTITY SQLite table through greenDAO's AbstractDao, keyed
 * by the Long id in _id. createTable and dropTable manage the schema, bindValues copies one entity
 * into a statement, and readKey and the two readEntity methods rebuild one from a cursor row. All
 * of them rely on one fixed order of twenty columns: Properties ordinal n is cursor column
 * offset+n and statement index n+1. The Boolean notification field is the only column besides the
 * key that is not text, and it is kept as INTEGER 1 or 0.
 */
package com.torderio.chat.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TOPIC_ENTITY.
 */
public class TopicEntityDao extends AbstractDao<TopicEntity, Long> {

    public static final String TABLENAME = "TOPIC_ENTITY";

    /**
     * Properties of entity TopicEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; each of the other properties has the flag
         * false.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TopicId = new Property(1, String.class, "topicId", false, "TOPIC_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Image = new Property(3, String.class, "image", false, "IMAGE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        /**
         * Declared as Boolean.class while its column is INTEGER; the conversion happens in
         * bindValues and both readEntity methods.
         */
        public final static Property Notification = new Property(5, Boolean.class, "notification", false, "NOTIFICATION");
        public final static Property PathSub = new Property(6, String.class, "pathSub", false, "PATH_SUB");
        public final static Property PathPub = new Property(7, String.class, "pathPub", false, "PATH_PUB");
        public final static Property CreatorId = new Property(8, String.class, "creatorId", false, "CREATOR_ID");
        public final static Property CreatorName = new Property(9, String.class, "creatorName", false, "CREATOR_NAME");
        public final static Property CreatorAvatar = new Property(10, String.class, "creatorAvatar", false, "CREATOR_AVATAR");
        public final static Property GameId = new Property(11, String.class, "gameId", false, "GAME_ID");
        public final static Property GameName = new Property(12, String.class, "gameName", false, "GAME_NAME");
        public final static Property GamePackageName = new Property(13, String.class, "gamePackageName", false, "GAME_PACKAGE_NAME");
        public final static Property GameIcon = new Property(14, String.class, "gameIcon", false, "GAME_ICON");
        public final static Property AliasId = new Property(15, String.class, "aliasId", false, "ALIAS_ID");
        public final static Property AliasName = new Property(16, String.class, "aliasName", false, "ALIAS_NAME");
        public final static Property AliasAvatar = new Property(17, String.class, "aliasAvatar", false, "ALIAS_AVATAR");
        public final static Property LastMessage = new Property(18, String.class, "lastMessage", false, "LAST_MESSAGE");
        /**
         * Ordinal 19 is the last; a new property needs ordinal 20 here, a column at the end of
         * createTable, a bind at index 21, and a read at offset+20 in both readEntity methods.
         */
        public final static Property Time = new Property(19, String.class, "time", false, "TIME");
    }

    public TopicEntityDao(DaoConfig config) {
        super(config);
    }

    public TopicEntityDao(DaoConfig config, DaoSession daoSession) {
        // Hands the session on to AbstractDao; none of this class's own methods refer to it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call on an existing database succeed without touching the
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column but _id carries a constraint, so every other field may be stored as NULL and
        // topic ids may repeat.
        db.execSQL("CREATE TABLE " + constraint + "'TOPIC_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'TOPIC_ID' TEXT," + // 1: topicId
                "'NAME' TEXT," + // 2: name
                "'IMAGE' TEXT," + // 3: image
                "'TYPE' TEXT," + // 4: type
                "'NOTIFICATION' INTEGER," + // 5: notification
                "'PATH_SUB' TEXT," + // 6: pathSub
                "'PATH_PUB' TEXT," + // 7: pathPub
                "'CREATOR_ID' TEXT," + // 8: creatorId
                "'CREATOR_NAME' TEXT," + // 9: creatorName
                "'CREATOR_AVATAR' TEXT," + // 10: creatorAvatar
                "'GAME_ID' TEXT," + // 11: gameId
                "'GAME_NAME' TEXT," + // 12: gameName
                "'GAME_PACKAGE_NAME' TEXT," + // 13: gamePackageName
                "'GAME_ICON' TEXT," + // 14: gameIcon
                "'ALIAS_ID' TEXT," + // 15: aliasId
                "'ALIAS_NAME' TEXT," + // 16: aliasName
                "'ALIAS_AVATAR' TEXT," + // 17: aliasAvatar
                "'LAST_MESSAGE' TEXT," + // 18: lastMessage
                "'TIME' TEXT);"); // 19: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TOPIC_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TopicEntity entity) {
        // Null fields below are skipped, so clearing first is what turns them into NULL on a
        // reused statement instead of the previous topic's values.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving _id unbound inserts NULL into the INTEGER PRIMARY KEY, and SQLite assigns the
        // next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String topicId = entity.getTopicId();
        // Each String field follows this pattern: bound as text when set, otherwise left unbound
        // and stored as NULL.
        if (topicId != null) {
            stmt.bindString(2, topicId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        Boolean notification = entity.getNotification();
        if (notification != null) {
            // true binds 1 and false binds 0; a null notification is left unbound and stored as
            // NULL.
            stmt.bindLong(6, notification ? 1l : 0l);
        }

        String pathSub = entity.getPathSub();
        if (pathSub != null) {
            stmt.bindString(7, pathSub);
        }

        String pathPub = entity.getPathPub();
        if (pathPub != null) {
            stmt.bindString(8, pathPub);
        }

        String creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindString(9, creatorId);
        }

        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(10, creatorName);
        }

        String creatorAvatar = entity.getCreatorAvatar();
        if (creatorAvatar != null) {
            stmt.bindString(11, creatorAvatar);
        }

        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(12, gameId);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(13, gameName);
        }

        String gamePackageName = entity.getGamePackageName();
        if (gamePackageName != null) {
            stmt.bindString(14, gamePackageName);
        }

        String gameIcon = entity.getGameIcon();
        if (gameIcon != null) {
            stmt.bindString(15, gameIcon);
        }

        String aliasId = entity.getAliasId();
        if (aliasId != null) {
            stmt.bindString(16, aliasId);
        }

        String aliasName = entity.getAliasName();
        if (aliasName != null) {
            stmt.bindString(17, aliasName);
        }

        String aliasAvatar = entity.getAliasAvatar();
        if (aliasAvatar != null) {
            stmt.bindString(18, aliasAvatar);
        }

        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(19, lastMessage);
        }

        String time = entity.getTime();
        if (time != null) {
            // Index 20 for ordinal 19: statement indexes are one higher than Properties ordinals
            // and cursor offsets.
            stmt.bindString(20, time);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0; a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected TopicEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's twenty columns start, so rows whose
        // TOPIC_ENTITY columns follow other columns read the same way; notification is read as a
        // short, so a stored 1 gives true, 0 gives false and NULL gives null.
        TopicEntity entity = new TopicEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // topicId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // notification
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pathSub
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pathPub
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // creatorId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // creatorName
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // creatorAvatar
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // gameId
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // gameName
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // gamePackageName
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // gameIcon
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // aliasId
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // aliasName
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // aliasAvatar
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // lastMessage
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // time
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, TopicEntity entity, int offset) {
        // Same reads as the other readEntity, written through setters into an existing object, so
        // holders of that reference see the refreshed row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTopicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero stored value, not just 1, reads back as true.
        entity.setNotification(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPathSub(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPathPub(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreatorId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatorName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreatorAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGameId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGameName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGamePackageName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGameIcon(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAliasId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAliasName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAliasAvatar(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLastMessage(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    @Override
    protected Long updateKeyAfterInsert(TopicEntity entity, long rowId) {
        // Storing the rowid in the entity lets later update and delete calls locate the row by its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(TopicEntity entity) {
        // Returns null both for a null entity and for one whose id was never set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True means AbstractDao may write into existing entities, as updateKeyAfterInsert and the
        // in-place readEntity here do.
        return true;
    }

}
