/*
 * Models a comment with the author's name, avatar URL, text, like count and like flag, plus a list
 * of nested reply items, all read from a Gson JsonObject. The JsonObject constructor sets defaults
 * and delegates to fromJsonObject. That method overwrites the present keys and appends one Item
 * for each element of the CommentList array. Item is an inner class that reuses the outer ID and
 * CONTENT key constants.
 */
package com.cyvevio.bear.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Comment {

    private static final String ID = "ID";
    private static final String HEAD_URL = "Pic";
    private static final String CONTENT = "Content";
    private static final String NAME = "NickName";
    private static final String LIST = "CommentList";
    private static final String ZAN = "praiseNum";
    private static final String IS_ZAN = "isPraise";

    private String id;
    private String name;
    private String content;
    private String head;
    private int zan;
    private Boolean is_zan;
    /**
     * Replies built from CommentList; the list starts empty and only grows during parsing.
     */
    private ArrayList<Item> list;

    public Comment() {
        this.id = "";
        this.name = "";
        this.content = "";
        this.head = "";
        this.zan = 0;
        this.is_zan = false;
        this.list = new ArrayList<Item>();
    }

    public Comment(JsonObject result) {
        this.id = "";
        this.name = "";
        this.content = "";
        this.head = "";
        this.zan = 0;
        this.is_zan = false;
        this.list = new ArrayList<Item>();
        fromJsonObject(result);
    }

    /**
     * Name and Pic are skipped when their value is JSON null, keeping the empty defaults; the
     * other keys are only checked for presence.
     */
    public void fromJsonObject(JsonObject result) {

        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }

        if (result.has(NAME) && !result.get(NAME).isJsonNull()) {
            name = result.get(NAME).getAsString();
        }

        if (result.has(CONTENT)) {
            content = result.get(CONTENT).getAsString();
        }
        if (result.has(HEAD_URL) && !result.get(HEAD_URL).isJsonNull()) {
            head = result.get(HEAD_URL).getAsString();
        }

        // CommentList is read without a presence check, so every input is expected to carry that
        // array. When the array is empty, the list is left unchanged.
        JsonArray array = result.get(LIST).getAsJsonArray();
        int array_size = array.size();
        if (array_size > 0) {
            // Items are appended, not replaced: calling fromJsonObject twice on one instance with
            // a two-element array leaves four items.
            for (int i = 0; i < array_size; i++) {
                list.add(new Item(array.get(i).getAsJsonObject()));
            }
        }

        if (result.has(ZAN)) {
            zan = result.get(ZAN).getAsInt();
        }


        if (result.has(IS_ZAN)) {
            is_zan = result.get(IS_ZAN).getAsBoolean();
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public ArrayList<Item> getList() {
        return list;
    }

    public void setList(ArrayList<Item> list) {
        this.list = list;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public Boolean getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(Boolean is_zan) {
        this.is_zan = is_zan;
    }

    /**
     * Non-static inner class, so every Item needs an enclosing Comment. It reads the same "ID" and
     * "Content" keys as its parent and leaves a field null when its key is absent.
     */
    public class Item {

        public String id;
        public String content;

        public Item(JsonObject result) {
            if (result.has(ID)) {
                id = result.get(ID).getAsString();
            }

            if (result.has(CONTENT)) {
                content = result.get(CONTENT).getAsString();
            }


        }
    }

}
