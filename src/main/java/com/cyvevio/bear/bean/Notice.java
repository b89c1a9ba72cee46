/*
 * Holds a notice's numeric id, cover URL, title and HTML content, parsed either by org.json (from
 * a string or a JSONObject) or by Gson. Both paths keep the defaults for absent keys. The org.json
 * path catches JSONException and prints it, so a bad value stops parsing at that key with the
 * earlier fields already set.
 */
package com.cyvevio.bear.bean;

import com.google.gson.JsonObject;
import com.way.util.L;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable{

    private static final long serialVersionUID = 1L;

    private static final String ID = "Id";
    private static final String IMG_URL = "Cover";
    private static final String TITLE = "Title";
    private static final String CONTENT = "HTML";

    /**
     * The id is an int here, unlike the string ids of the other beans, so both parsers read Id as
     * a number.
     */
    private int id;
    private String img_url;
    private String title;
    private String content;

    public Notice() {
        this.id = 0;
        this.img_url = "";
        this.title = "";
        this.content = "";
    }

    public Notice(JsonObject result) {
        this.id = 0;
        this.img_url = "";
        this.title = "";
        this.content = "";
        fromJsonObject(result);
    }

    public void fromJSONString(String  message) {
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
                // getInt also accepts a numeric string such as "7". Non-numeric text throws
                // JSONException, which the catch below handles.
                id = result.getInt(ID);
            }
            if (result.has(IMG_URL)) {
                // Unlike Album and DActivity, the cover URL is stored without a size suffix in
                // both parsers.
                img_url = result.getString(IMG_URL);
            }
            if (result.has(TITLE)) {
                title = result.getString(TITLE);
            }
            if (result.has(CONTENT)) {
                content = result.getString(CONTENT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fromJsonObject(JsonObject result) {
        if (result.has(ID)) {
            id = result.get(ID).getAsInt();
        }

        if (result.has(IMG_URL)) {
            img_url = result.get(IMG_URL).getAsString();
        }

        // Title is skipped when its value is JSON null, leaving the empty default.
        if (result.has(TITLE) && !result.get(TITLE).isJsonNull()) {
            title = result.get(TITLE).getAsString();
        }

        if (result.has(CONTENT)) {
            content = result.get(CONTENT).getAsString();
            L.e(content+"asdasdd啊实打实大所多");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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
