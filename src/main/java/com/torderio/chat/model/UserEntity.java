/*
 * Holds one USER_ENTITY row: a nullable id key, a user id and a topic id, filled by UserEntityDao
 * through the full constructor or the setters.
 */
package com.torderio.chat.model;

/**
 * Entity mapped to table USER_ENTITY.
 */
public class UserEntity {

    private Long id;
    private String userId;
    /**
     * A primitive, so it is 0 until set, matching the table's NOT NULL TOPIC_ID column.
     */
    private long topicId;

    public UserEntity() {
    }

    public UserEntity(Long id, String userId, long topicId) {
        this.id = id;
        this.userId = userId;
        this.topicId = topicId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

}
