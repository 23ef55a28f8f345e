/*
 * One row of the TOPIC_ENTITY table with twenty stored fields, read and written by TopicEntityDao
 * through the twenty-argument constructor and the setters. Every field is an object type, so any
 * of them, the key included, can be null and is then stored as SQL NULL. Besides the topic's own
 * id, name, image and type, it carries creator, game and alias details and the last message and
 * time, all as plain strings.
 */
package com.torderio.chat.model;

/**
 * Entity mapped to table TOPIC_ENTITY.
 */
public class TopicEntity {

    /**
     * The database row key: null for a topic not yet inserted, then set by
     * TopicEntityDao.updateKeyAfterInsert.
     */
    private Long id;
    /**
     * A text identifier kept apart from the numeric key; the table puts no UNIQUE constraint on
     * it, so two rows may share one.
     */
    private String topicId;
    private String name;
    private String image;
    private String type;
    /**
     * Three states, null, true or false, which TopicEntityDao writes as NULL, 1 or 0.
     */
    private Boolean notification;
    private String pathSub;
    private String pathPub;
    private String creatorId;
    private String creatorName;
    private String creatorAvatar;
    private String gameId;
    private String gameName;
    private String gamePackageName;
    private String gameIcon;
    private String aliasId;
    private String aliasName;
    private String aliasAvatar;
    private String lastMessage;
    /**
     * Stored as TEXT, so any query that sorts by it compares characters, not times.
     */
    private String time;

    /**
     * Leaves every field null, including notification, which then binds as NULL.
     */
    public TopicEntity() {
    }

    /**
     * The parameters follow the column order 0 to 19 that TopicEntityDao.readEntity passes;
     * nineteen of them are String, so swapping two would still compile but would load values into
     * the wrong fields.
     */
    public TopicEntity(Long id, String topicId, String name, String image, String type, Boolean notification, String pathSub, String pathPub, String creatorId, String creatorName, String creatorAvatar, String gameId, String gameName, String gamePackageName, String gameIcon, String aliasId, String aliasName, String aliasAvatar, String lastMessage, String time) {
        this.id = id;
        this.topicId = topicId;
        this.name = name;
        this.image = image;
        this.type = type;
        this.notification = notification;
        this.pathSub = pathSub;
        this.pathPub = pathPub;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.creatorAvatar = creatorAvatar;
        this.gameId = gameId;
        this.gameName = gameName;
        this.gamePackageName = gamePackageName;
        this.gameIcon = gameIcon;
        this.aliasId = aliasId;
        this.aliasName = aliasName;
        this.aliasAvatar = aliasAvatar;
        this.lastMessage = lastMessage;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getNotification() {
        return notification;
    }

    public void setNotification(Boolean notification) {
        this.notification = notification;
    }

    public String getPathSub() {
        return pathSub;
    }

    public void setPathSub(String pathSub) {
        this.pathSub = pathSub;
    }

    public String getPathPub() {
        return pathPub;
    }

    public void setPathPub(String pathPub) {
        this.pathPub = pathPub;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGamePackageName() {
        return gamePackageName;
    }

    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getAliasId() {
        return aliasId;
    }

    public void setAliasId(String aliasId) {
        this.aliasId = aliasId;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAliasAvatar() {
        return aliasAvatar;
    }

    public void setAliasAvatar(String aliasAvatar) {
        this.aliasAvatar = aliasAvatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
