/*
 * Supplies one option to a pickerview picker: getPickerViewText shows content, and id carries the
 * key of the chosen value. Instances come either from an explicit id and text, or from a Gson
 * JsonObject with ID and Name keys.
 */
package com.cyvevio.bear.bean;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.google.gson.JsonObject;

public class PickerViewData implements IPickerViewData {

    private static final String ID = "ID";
    private static final String CONTENT = "Name";

    private String id;
    private String content;

    public PickerViewData(String id, String content) {
        this.id = id;
        this.content = content;
    }

    /**
     * No defaults are set, so a key missing from the input leaves that field null.
     */
    public PickerViewData(JsonObject result) {
        fromJsonObject(result);
    }


    public void fromJsonObject(JsonObject result) {

        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }

        if (result.has(CONTENT)) {
            content = result.get(CONTENT).getAsString();
        }

    }

    @Override
    public String getPickerViewText() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
