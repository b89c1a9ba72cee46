/*
 * Holds one album's id, image URL and name. It can be filled from an org.json JSONObject, either
 * directly or parsed from a JSON string, or from a Gson JsonObject. Both paths start from the
 * constructor defaults and overwrite only the keys present in the input. Both append a fixed query
 * suffix to the image URL. The org.json paths catch JSONException and print it, so a bad value can
 * leave some fields set and others at their old values.
 */
package com.cyvevio.bear.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑
 */
public class Album implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String ID = "Id";
    private static final String IMG_URL = "Img";
    private static final String NAME = "Name";

    private String id;
    private String img_url;
    private String name;

    /**
     * Defaults are an empty id and image URL plus a fixed placeholder name, which stays if the
     * input has no Name key.
     */
    public Album() {
        this.id = "";
        this.img_url = "";
        this.name = "熊小米";
    }

    public Album(JsonObject o) {
        this.id = "";
        this.img_url = "";
        this.name = "熊小米";
        fromJsonObject(o);
    }

    /**
     * A malformed string is caught here, and the object keeps whatever values it already had.
     */
    public void fromJSONString(String message) {
        try {
            JSONObject result = new JSONObject(message);
            fromJSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void fromJSONObject(JSONObject result) {
        try {

            if (result.has(ID)) {
                id = result.getString(ID);
            }
            if (result.has(IMG_URL)) {
                // For example, an Img of "a.jpg" is stored as "a.jpg?imageView2/2/h/200".
                img_url = result.getString(IMG_URL) + "?imageView2/2/h/200";
            }
            if (result.has(NAME)) {
                name = result.getString(NAME);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson counterpart of fromJSONObject, using the same keys and suffix but with no exception
     * handling, so conversion errors reach the caller.
     */
    public void fromJsonObject(JsonObject result) {

        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }

        if (result.has(IMG_URL)) {
            img_url = result.get(IMG_URL).getAsString() + "?imageView2/2/h/200";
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
