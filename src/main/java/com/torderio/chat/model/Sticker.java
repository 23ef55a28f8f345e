/*
 * One row of the STICKER table, read and written by StickerDao through the four-argument
 * constructor and the getters. A Sticker built with the no-argument constructor keeps a null id
 * until StickerDao.updateKeyAfterInsert stores the row id SQLite assigned.
 */
package com.torderio.chat.model;

/**
 * Entity mapped to table STICKER.
 */
public class Sticker {

    private Long id;
    private String stickerId;
    private long stickerPackId;
    private String url;

    public Sticker() {
    }

    /**
     * The argument order is the column order StickerDao.readEntity passes, so it must stay in step
     * with the table layout.
     */
    public Sticker(Long id, String stickerId, long stickerPackId, String url) {
        this.id = id;
        this.stickerId = stickerId;
        this.stickerPackId = stickerPackId;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public long getStickerPackId() {
        return stickerPackId;
    }

    public void setStickerPackId(long stickerPackId) {
        this.stickerPackId = stickerPackId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
