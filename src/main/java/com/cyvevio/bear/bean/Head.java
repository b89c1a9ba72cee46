/*
 * Describes an avatar entry: a small picture, unlocked and locked pictures in two sizes, an
 * animation URL, a lock flag and a current-selection flag. All of them are parsed from a Gson
 * JsonObject. The JsonObject constructor sets empty and false defaults, then fromJsonObject
 * overwrites each field whose key appears in the input. Keys that are missing, or later calls
 * without them, leave earlier values in place.
 */
package com.cyvevio.bear.bean;

import com.google.gson.JsonObject;

public class Head{

    /**
     * JSON key names differ from the field names. SmallPic fills head_url, UnLockPic fills url and
     * LockedPic fills lock_url. Big_UnLockPic and Big_LockedPic fill big_url and big_lock_url.
     */
    private static final String ID = "Id";
    private static final String HEAD_URL = "SmallPic";
    private static final String URL = "UnLockPic";
    private static final String LOCK_URL = "LockedPic";
    private static final String B_URL = "Big_UnLockPic";
    private static final String B_LOCK_URL = "Big_LockedPic";
    /**
     * anim_url and is_now use lower-case snake-case keys, unlike the PascalCase keys above.
     */
    private static final String ANIM_URL = "anim_url";
    private static final String LOCK = "Locked";
    private static final String IS_NOW = "is_now";

    private String id;
    private String head_url;
    private String url;
    private String lock_url;
    private String big_url;
    private String big_lock_url;
    private String anim_url;
    /**
     * Boxed Booleans that default to false, so their getters return null only if a setter was
     * given null.
     */
    private Boolean lock;
    private Boolean is_now;




    public Head() {
        this.id = "";
        this.head_url = "";
        this.url = "";
        this.lock_url = "";
        this.big_url = "";
        this.big_lock_url = "";
        this.anim_url = "";
        this.lock = false;
        this.is_now = false;
    }

    public Head(JsonObject result) {
        this.id = "";
        this.head_url = "";
        this.url = "";
        this.lock_url = "";
        this.big_url = "";
        this.big_lock_url = "";
        this.anim_url = "";
        this.lock = false;
        this.is_now = false;
        fromJsonObject(result);
    }

    public void fromJsonObject(JsonObject result) {

        if (result.has(ID)) {
            id = result.get(ID).getAsString();
        }

        if (result.has(HEAD_URL)) {
            head_url = result.get(HEAD_URL).getAsString();
        }

        if (result.has(URL)) {
            url = result.get(URL).getAsString();
        }
        if (result.has(LOCK_URL)) {
            lock_url = result.get(LOCK_URL).getAsString();
        }
        if (result.has(B_URL)) {
            big_url = result.get(B_URL).getAsString();
        }
        if (result.has(B_LOCK_URL)) {
            big_lock_url = result.get(B_LOCK_URL).getAsString();
        }
        if (result.has(ANIM_URL)) {
            anim_url = result.get(ANIM_URL).getAsString();
        }
        if (result.has(LOCK)) {
            // Locked is numeric: 0 gives false and any other number gives true, so 1 or 2 both
            // mark the head as locked.
            lock = result.get(LOCK).getAsInt() == 0 ? false:true;
        }
        // Skipped when its value is JSON null. Unlike Locked, it is read as a JSON boolean, so it
        // expects true or false rather than 0 or 1.
        if (result.has(IS_NOW) && !result.get(IS_NOW).isJsonNull()) {
            is_now = result.get(IS_NOW).getAsBoolean();
        }


    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAnim_url() {
        return anim_url;
    }

    public void setAnim_url(String anim_url) {
        this.anim_url = anim_url;
    }

    public Boolean getLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public String getLock_url() {
        return lock_url;
    }

    public void setLock_url(String lock_url) {
        this.lock_url = lock_url;
    }

    public Boolean getIs_now() {
        return is_now;
    }

    public void setIs_now(Boolean is_now) {
        this.is_now = is_now;
    }

    public String getBig_url() {
        return big_url;
    }

    public void setBig_url(String big_url) {
        this.big_url = big_url;
    }

    public String getBig_lock_url() {
        return big_lock_url;
    }

    public void setBig_lock_url(String big_lock_url) {
        this.big_lock_url = big_lock_url;
    }
}
