/*
 * Holds a baby profile: name, age, address, image URL and two counters, read from a Gson
 * JsonObject with lower-case snake-case keys. The JsonObject constructor sets defaults and then
 * repeats the same key-by-key reading that fromJsonObject performs. fromJsonObject can be called
 * later on an existing instance to apply only the keys an update carries. Any key missing from the
 * input keeps the field's current value.
 */
package com.cyvevio.bear.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Baby implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NAME = "name";
    private static final String AGE = "age";
    private static final String ADDRESS = "address";
    private static final String IMG_URL = "img_url";
    private static final String CLOVER_NUM = "clover_num";
    private static final String FLOWER_NUM = "flower_num";

    private String name;
    private int age;
    private String address;
    private String img_url;
    private int clover_num;
    private int flower_num;

    /**
     * Defaults are a placeholder name, age 1, an empty address and image URL, and both counters at
     * zero.
     */
    public Baby() {
        this.name = "熊小米";
        this.age = 1;
        this.address = "";
        this.img_url = "";
        this.clover_num = 0;
        this.flower_num = 0;
    }

    /**
     * Every field is reset to the no-arg defaults before reading, so a key absent from this input
     * yields the default rather than a leftover value.
     */
    public Baby(JsonObject result) {
        this.name = "熊小米";
        this.age = 1;
        this.address = "";
        this.img_url = "";
        this.clover_num = 0;
        this.flower_num = 0;

        if (result.has(IMG_URL)) {
            img_url = result.get(IMG_URL).getAsString();
        }

        if (result.has(NAME)) {
            name = result.get(NAME).getAsString();
        }

        if (result.has(AGE)) {
            // Age and both counters are read with Gson's getAsInt. A numeric string such as "3"
            // converts to 3, while non-numeric text throws NumberFormatException.
            age = result.get(AGE).getAsInt();
        }

        if (result.has(ADDRESS)) {
            address = result.get(ADDRESS).getAsString();
        }

        if (result.has(CLOVER_NUM)) {
            clover_num = result.get(CLOVER_NUM).getAsInt();
        }

        if (result.has(FLOWER_NUM)) {
            flower_num = result.get(FLOWER_NUM).getAsInt();
        }

    }

    /**
     * Unlike the constructor, this method does not reset fields first. Calling it with {"age":2}
     * changes only age and keeps name, address and the counters.
     */
    public void fromJsonObject(JsonObject result) {

        if (result.has(IMG_URL)) {
            img_url = result.get(IMG_URL).getAsString();
        }

        if (result.has(NAME)) {
            name = result.get(NAME).getAsString();
        }

        if (result.has(AGE)) {
            age = result.get(AGE).getAsInt();
        }

        if (result.has(ADDRESS)) {
            address = result.get(ADDRESS).getAsString();
        }

        if (result.has(CLOVER_NUM)) {
            clover_num = result.get(CLOVER_NUM).getAsInt();
        }

        if (result.has(FLOWER_NUM)) {
            flower_num = result.get(FLOWER_NUM).getAsInt();
        }

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getClover_num() {
        return clover_num;
    }

    public void setClover_num(int clover_num) {
        this.clover_num = clover_num;
    }

    public int getFlower_num() {
        return flower_num;
    }

    public void setFlower_num(int flower_num) {
        this.flower_num = flower_num;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }


}
