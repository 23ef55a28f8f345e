/*
 * Builds the five DAOs of one session over a shared database. It exposes them by getter and,
 * through registerDao, by entity class to the AbstractDaoSession base. Each DAO gets its own clone
 * of the master's config with a new identity scope of the requested type, so two sessions never
 * share cached entities. The DAOs are fixed at construction.
 */
package com.torderio.chat.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity, each with its own copy of the DaoConfig and an identity scope of the
 * given type.
 */
public class DaoSession extends AbstractDaoSession {

    private final TopicEntityDao topicEntityDao;
    private final MessageEntityDao messageEntityDao;
    private final UserEntityDao userEntityDao;
    private final StickerPackDao stickerPackDao;
    private final StickerDao stickerDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        topicEntityDao = new TopicEntityDao(config(daoConfigMap, TopicEntityDao.class, type), this);
        messageEntityDao = new MessageEntityDao(config(daoConfigMap, MessageEntityDao.class, type), this);
        userEntityDao = new UserEntityDao(config(daoConfigMap, UserEntityDao.class, type), this);
        stickerPackDao = new StickerPackDao(config(daoConfigMap, StickerPackDao.class, type), this);
        stickerDao = new StickerDao(config(daoConfigMap, StickerDao.class, type), this);

        // Lets the base session's generic calls, such as insert or delete of an entity, find the
        // DAO from the entity's class.
        registerDao(TopicEntity.class, topicEntityDao);
        registerDao(MessageEntity.class, messageEntityDao);
        registerDao(UserEntity.class, userEntityDao);
        registerDao(StickerPack.class, stickerPackDao);
        registerDao(Sticker.class, stickerDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning keeps the master's config untouched and makes the scope set next private to this
        // session. A DAO class the master never registered makes get return null and the clone
        // throw.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public TopicEntityDao getTopicEntityDao() {
        return topicEntityDao;
    }

    public MessageEntityDao getMessageEntityDao() {
        return messageEntityDao;
    }

    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

    public StickerPackDao getStickerPackDao() {
        return stickerPackDao;
    }

    public StickerDao getStickerDao() {
        return stickerDao;
    }

}
