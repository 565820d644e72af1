/*
 * Holds one sticker entry with its name, price, description and string id, plus a separate integer
 * image id. It is Serializable with a fixed version id and has only getters and setters.
 */
package com.dallario.bean;

import java.io.Serializable;

public class StickerCategoryBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String stickerName;
    /**
     * Price is a string, with no currency or numeric handling in this class.
     */
    private String stickerPrice;
    /**
     * A primitive int that stays 0 until it is set, and it is unrelated to the string stickerId.
     */
    private int stickerImageId;
    private String stickerDescription;
    private String stickerId;

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public String getStickerPrice() {
        return stickerPrice;
    }

    public void setStickerPrice(String stickerPrice) {
        this.stickerPrice = stickerPrice;
    }

    public int getStickerImageId() {
        return stickerImageId;
    }

    public void setStickerImageId(int stickerImageId) {
        this.stickerImageId = stickerImageId;
    }

    public String getStickerDescription() {
        return stickerDescription;
    }

    public void setStickerDescription(String stickerDescription) {
        this.stickerDescription = stickerDescription;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

}
