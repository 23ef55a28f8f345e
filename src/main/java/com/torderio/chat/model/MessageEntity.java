/*
 * One stored message row for greenDAO. A single flat class carries the fields of every message
 * kind: text and colour, image size and attachment, voice length and sticker id. A row leaves the
 * fields its kind does not use null or 0. MessageEntityDao writes and reads these fields by
 * position, in the order its Properties declare, and the full constructor takes them in that same
 * order.
 */
package com.torderio.chat.model;

/**
 * Entity mapped to table MESSAGE_ENTITY.
 */
public class MessageEntity {

    /**
     * Row key. It is null before insert, when SQLite picks the row id;
     * MessageEntityDao.updateKeyAfterInsert then stores it here, and updates and deletes find the
     * row by it.
     */
    private Long id;
    /**
     * A primitive stored NOT NULL, so an entity whose topic was never set is saved with 0.
     */
    private long topicId;
    /**
     * Not the row key; createTable puts no unique constraint on it, so two rows may hold the same
     * message id.
     */
    private String messageId;
    private String type;
    private String text;
    private String textColor;
    private String fromUserId;
    private String fromAliasId;
    private String fromUserName;
    /**
     * Kept as text, the same form as Message's timestamp.
     */
    private String timestamp;
    /**
     * status, width, height and length are primitives in NOT NULL columns; a kind that has no use
     * for one saves 0.
     */
    private int status;
    private int width;
    private int height;
    private int length;
    private String attachmentId;
    private String attachmentUrl;
    private String attachmentThumb;
    private String stickerId;

    /**
     * Empty form for setting fields one by one; the strings and id start null, the rest 0.
     */
    public MessageEntity() {
    }

    /**
     * Arguments follow the Properties ordinals 0 to 17 exactly, since MessageEntityDao.readEntity
     * passes cursor columns to it by position. Reordering parameters or columns silently swaps
     * values of the same type.
     */
    public MessageEntity(Long id, long topicId, String messageId, String type, String text, String textColor, String fromUserId, String fromAliasId, String fromUserName, String timestamp, int status, int width, int height, int length, String attachmentId, String attachmentUrl, String attachmentThumb, String stickerId) {
        this.id = id;
        this.topicId = topicId;
        this.messageId = messageId;
        this.type = type;
        this.text = text;
        this.textColor = textColor;
        this.fromUserId = fromUserId;
        this.fromAliasId = fromAliasId;
        this.fromUserName = fromUserName;
        this.timestamp = timestamp;
        this.status = status;
        this.width = width;
        this.height = height;
        this.length = length;
        this.attachmentId = attachmentId;
        this.attachmentUrl = attachmentUrl;
        this.attachmentThumb = attachmentThumb;
        this.stickerId = stickerId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromAliasId() {
        return fromAliasId;
    }

    public void setFromAliasId(String fromAliasId) {
        this.fromAliasId = fromAliasId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentThumb() {
        return attachmentThumb;
    }

    public void setAttachmentThumb(String attachmentThumb) {
        this.attachmentThumb = attachmentThumb;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

}
