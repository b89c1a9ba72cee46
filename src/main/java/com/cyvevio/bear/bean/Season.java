/*
 * Holds a season's id, image URL and name, parsed from a Gson JsonObject, and gives the image URL
 * a fixed height-400 suffix. The JsonObject constructor resets the fields to empty strings and
 * parses inline. fromJsonObject repeats that parsing without the reset, so it overwrites only the
 * keys present.
 */
package com.cyvevio.bear.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Season implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String ID = "Id";
    private static final String IMG_URL = "Img";
    private static final String NAME = "Name";

    private String id;
    private String img_url;
    private String name;

    public Season() {
        this.id = "";
        this.img_url = "";
        this.name = "";
    }

    public Season(JsonObject result) {
        this.id = "";
        this.img_url = "";
        this.name = "";

        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }
        if (result.has(IMG_URL)) {
            // For example, "s.jpg" becomes "s.jpg?imageView2/2/h/400", a larger height than the
            // 200 used for albums and videos.
            img_url = result.get(IMG_URL).getAsString()+ "?imageView2/2/h/400";
        }
        if (result.has(NAME)) {
            name = result.get(NAME).getAsString();
        }

    }

    /**
     * Calling this again with an object holding only Name updates just the name and keeps the id
     * and image URL.
     */
    public void fromJsonObject(JsonObject result) {

        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }

        if (result.has(IMG_URL)) {
            img_url = result.get(IMG_URL).getAsString() + "?imageView2/2/h/400";
        }

        if (result.has(NAME)) {
            name = result.get(NAME).getAsString();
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
