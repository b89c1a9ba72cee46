/*
 * Holds one video's details and fills them from a Gson JsonObject. The second constructor copies
 * each field whose key is present and keeps the defaults for missing keys. The purchase flag and
 * the state are both taken from one status value. The class is Serializable with a fixed
 * serialVersionUID.
 */
package com.cyvevio.bear.bean

import com.google.gson.JsonObject
import java.io.Serializable

class DVideo2 : Serializable {
    var id = ""
    var uid = ""
    var name = ""
    var url = ""
    //视频图片url
    var icon_url = ""
    //视频时长
    var lenth = ""
    var introduction = ""
    //视频价格 0 免费
    var price = 0
    var isBuy = false
    var state = 0
    var isCheck = false
    var create_time = ""
    var isCollection = false

    constructor()

    /**
     * Only Video and Des are checked for JSON null. The other keys call asString or asInt directly
     * on whatever value is present.
     */
    constructor(o: JsonObject) : this() {
        if (o.has(ID)) {
            id = o.get(ID).asString
        }
        if (o.has(UID)) {
            uid = o.get(UID).asString
        }
        if (o.has(NAME)) {
            name = o.get(NAME).asString
        }
        if (o.has(SRC_URL) && !o.get(SRC_URL).isJsonNull) {
            url = o.get(SRC_URL).asString
        }
        if (o.has(IMG_URL)) {
            icon_url = o.get(IMG_URL).asString
        }
        if (o.has(LENTH)) {
            lenth = o.get(LENTH).asString
        }
        if (o.has(INTRODUCTION) && !o.get(INTRODUCTION).isJsonNull) {
            introduction = o.get(INTRODUCTION).asString
        }
        // IS_BUY and STATE hold the same key, so one value sets both fields: State 1 gives isBuy
        // true and state 1, while State 0 gives false and 0.
        if (o.has(IS_BUY)) {
            isBuy = o.get(IS_BUY).asInt != 0
        }
        if (o.has(STATE)) {
            state = o.get(STATE).asInt
        }
        if (o.has(PRICE)) {
            price = o.get(PRICE).asInt
            // This runs after state is read, so a price of 0 replaces the State value with
            // STATE_FREE. For example, State 0 with Price 0 gives state 2, and isBuy stays false.
            if (price == 0) {
                state = STATE_FREE
            }
        }
        if (o.has(CREATE_TIME)) {
            create_time = o.get(CREATE_TIME).asString
        }
        if (o.has(COLLECTION)) {
            // Only exactly 1 marks the video as collected. Any other number gives false.
            isCollection = o.get(COLLECTION).asInt == 1
        }
    }

    companion object {

        private const val serialVersionUID = 1L
        val STATE_NOT_BUY = 0
        val STATE_BUY = 1
        val STATE_FREE = 2
        private const val ID = "Id"
        private const val UID = "uid"
        private const val NAME = "Name"
        private const val SRC_URL = "Video"
        private const val IMG_URL = "Img"
        private const val LENTH = "lenth"
        private const val INTRODUCTION = "Des"
        private const val PRICE = "Price"
        private const val IS_BUY = "State"
        private const val STATE = "State"
        private const val CREATE_TIME = "CreateTime"
        private const val COLLECTION = "isCollection"
    }

}
