package com.midenix.pelrorel.model.bean;

/**
 * The ext field of a message, stored as JSON text in message_new.ext (fastjson).
 */
public class MessageExt {
    /** Gift messages (10009). */
    private int giftId;
    private String giftUrl;
    private String giftName;
    private String giftPrice;
    /** The file of a picture or voice message. */
    private String url;
    /** Voice messages: their length in seconds. */
    private int length;
    /** Red packet messages: the red packet's id and the stored status (server red status plus one). */
    private String redbagId;
    private int hongbaoStatus;
    /** Milliseconds the sender holds the message back; above 0 while it is still pending. */
    public long delayTime;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(String giftPrice) {
        this.giftPrice = giftPrice;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getRedbagId() {
        return redbagId;
    }

    public void setRedbagId(String redbagId) {
        this.redbagId = redbagId;
    }

    public int getHongbaoStatus() {
        return hongbaoStatus;
    }

    public void setHongbaoStatus(int hongbaoStatus) {
        this.hongbaoStatus = hongbaoStatus;
    }
}
