/*
 * Describes one media item, either a video or an image as set by FileType, along with its price,
 * purchase flag and collection flag. It is parsed once in the JsonObject constructor: fields start
 * at defaults and each present key overwrites one of them, with Price able to override the parsed
 * state. getUrl does not return the stored URL; it routes it through the proxy held by the DDApp
 * singleton, so that singleton must be set up before the getter runs. isCheck and collection are
 * public fields and can be changed directly.
 */
package com.cyvevio.bear.bean;

import com.cyvevio.bear.core.DDApp;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 视频
 */
public class DVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values for state; the constructor also forces STATE_FREE whenever Price is 0.
     */
    public static final int STATE_NOT_BUY = 0;
    public static final int STATE_BUY = 1;
    public static final int STATE_FREE = 2;

    /**
     * Values for type, taken from FileType; isImg counts every value other than TYPE_VIDEO as an
     * image.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMG = 1;


    public static final int FROM_BEAR = 100;
    public static final int FROM_CHILD = 200;
    public static final int FROM_TEACHER = 300;

    private static final String ID = "Id";
    private static final String UID = "uid";
    private static final String NAME = "Name";
    private static final String SRC_URL = "Video";
    private static final String IMG_URL = "Img";
    private static final String LENTH = "lenth";
    private static final String INTRODUCTION = "Des";
    /**
     * IS_BUY and STATE name the same "State" key, so a single number feeds both isBuy and state.
     */
    private static final String IS_BUY = "State";
    private static final String PRICE = "Price";
    private static final String STATE = "State";
    private static final String CREATE_TIME = "CreateTime";
    private static final String COLLECTION ="isCollection";
    private static final String TYPE = "FileType";


    private String id;
    private String uid;
    private String name;
    private String url;
    private String icon_url;
    private String lenth;
    private String introduction;
    private int price;
    private boolean isBuy;
    private int state;
    /**
     * Not read from JSON; it starts false and changes only through direct writes to the field.
     */
    public boolean isCheck;
    private String create_time;
    public boolean collection;
    private int type;

    public DVideo() {
        super();
        this.id = "";
        this.uid = "";
        this.name = "";
        this.url = "";
        this.icon_url = "";
        this.lenth = "";
        this.introduction = "";
        this.price = 0;
        this.isBuy = false;
        this.state = 0;
        this.isCheck = false;
        this.create_time = "";
        this.collection =false;
        this.type = TYPE_VIDEO;
    }

    public DVideo(JsonObject result) {
        super();
        this.id = "";
        this.uid = "";
        this.name = "";
        this.url = "";
        this.icon_url = "";
        this.lenth = "";
        this.introduction = "";
        this.price = 0;
        this.isBuy = false;
        this.state = 0;
        this.isCheck = false;
        this.create_time = "";
        this.collection =false;
        this.type = TYPE_VIDEO;
        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }

        if (result.has(UID)) {
            uid = result.get(UID).getAsString();
        }

        if (result.has(NAME)) {
            name = result.get(NAME).getAsString();
        }

        // Video and Des are skipped when their value is JSON null, leaving url and introduction
        // empty.
        if (result.has(SRC_URL) && !result.get(SRC_URL).isJsonNull()) {
            url = result.get(SRC_URL).getAsString();
        }

        if (result.has(IMG_URL)) {
            // Img gets the fixed height-200 suffix, so "v.jpg" becomes "v.jpg?imageView2/2/h/200".
            icon_url = result.get(IMG_URL).getAsString() + "?imageView2/2/h/200";
        }

        if (result.has(LENTH)) {
            lenth = result.get(LENTH).getAsString();
        }

        if (result.has(INTRODUCTION) && !result.get(INTRODUCTION).isJsonNull()) {
            introduction = result.get(INTRODUCTION).getAsString();
        }

        if (result.has(IS_BUY)) {
            // Any nonzero State marks the item as bought, so State 2 gives isBuy true as well as
            // state 2.
            isBuy = result.get(IS_BUY).getAsInt() == 0 ? false : true;
        }

        if (result.has(STATE)) {
            state = result.get(STATE).getAsInt();
        }

        // Price is read after State, so it wins. State 1 with Price 0 ends as state 2 (STATE_FREE)
        // while isBuy stays true. State 0 with Price 0 also gives state 2, with isBuy false.
        if (result.has(PRICE)) {
            price = result.get(PRICE).getAsInt();
            if (0 == price)
                state = STATE_FREE;
        }

        if(result.has(CREATE_TIME)){
            create_time = result.get(CREATE_TIME).getAsString();
        }
        if(result.has(COLLECTION)){
            // Only the exact value 1 sets collection; 0 or any other number leaves it false.
            int data = result.get(COLLECTION).getAsInt();
            if(1 == data)
                collection = true;
        }

        if(result.has(TYPE)){
            type = result.get(TYPE).getAsInt();

        }

    }

    /**
     * Returns a boxed Boolean: false only for TYPE_VIDEO, and true for TYPE_IMG or any unknown
     * FileType value.
     */
    public Boolean isImg(){
        if(type == TYPE_VIDEO)
            return false;
        else
            return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the proxy's result for the stored url, not the url itself; setUrl stores the raw
     * value.
     */
    public String getUrl() {
        return DDApp.getInstance().proxy.getProxyUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getLenth() {
        return lenth;
    }

    public void setLenth(String lenth) {
        this.lenth = lenth;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
