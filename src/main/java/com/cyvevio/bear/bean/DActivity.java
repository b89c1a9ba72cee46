/*
 * Holds an activity's id, cover image URL, title and HTML content, parsed from a Gson JsonObject.
 * The JsonObject constructor sets every field to an empty string and then calls fromJsonObject,
 * which overwrites only the keys present in the input.
 */
package com.cyvevio.bear.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 活动
 */
public class DActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String ID = "Id";
    private static final String IMG_URL = "Cover";
    private static final String TITLE = "Title";
    /**
     * The HTML key supplies the content field, stored as raw markup text.
     */
    private static final String CONTENT = "HTML";

    private String id;
    private String img_url;
    private String title;
    private String content;

    public DActivity() {
        this.id = "";
        this.img_url = "";
        this.title = "";
        this.content = "";
    }

    public DActivity(JsonObject result) {
        this.id = "";
        this.img_url = "";
        this.title = "";
        this.content = "";
        fromJsonObject(result);
    }

    public void fromJsonObject(JsonObject result) {
        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }

        if (result.has(IMG_URL)) {
            // Appends a fixed query to the cover URL with height 300 rather than the 200 used for
            // albums, so "c.png" becomes "c.png?imageView2/2/h/300".
            img_url = result.get(IMG_URL).getAsString() + "?imageView2/2/h/300";
        }

        if (result.has(TITLE)) {
            title = result.get(TITLE).getAsString();
        }

        if (result.has(CONTENT)) {
            content = result.get(CONTENT).getAsString();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
