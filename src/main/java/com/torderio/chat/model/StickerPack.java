/*
 * One row of the STICKER_PACK table, read and written by StickerPackDao, plus an in-memory sticker
 * list that has no column and is neither saved nor loaded by that DAO.
 */
package com.torderio.chat.model;

import java.util.List;

/**
 * Entity mapped to table STICKER_PACK.
 */
public class StickerPack {

    /**
     * Null for a pack built without one until StickerPackDao.updateKeyAfterInsert stores the row
     * id assigned on insert.
     */
    private Long id;
    private String stickerPackId;
    private String name;
    private String icon;

    /** Not stored: filled in memory by ConversationManager.getAllStickers(). */
    private List<Sticker> stickers;

    public StickerPack() {
    }

    /**
     * The argument order matches the column order in StickerPackDao.readEntity; this form leaves
     * stickers null.
     */
    public StickerPack(Long id, String stickerPackId, String name, String icon) {
        this.id = id;
        this.stickerPackId = stickerPackId;
        this.name = name;
        this.icon = icon;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStickerPackId() {
        return stickerPackId;
    }

    public void setStickerPackId(String stickerPackId) {
        this.stickerPackId = stickerPackId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

}
