/*
 * Holds one game's fields as parsed from a server JSON object. The no-argument constructor gives
 * an empty placeholder with id 0, empty strings, a null upgrade and an unspecified orientation.
 */
package com.galvolix.sdk;

import android.content.pm.ActivityInfo;

import org.json.JSONObject;

/**
 * 一个游戏,由服务器的JSON构造.
 */
public class GalvoLix {

    private int id;
    private String name = "";
    private String label = "";
    private String icon = "";
    private String url = "";
    private String upgrade;
    /**
     * Starts as unspecified so that a JSON object without "openType" keeps this value, because the
     * constructor passes the field itself as the optInt fallback.
     */
    private int openType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean battle;

    /** 没有对应游戏时的空游戏. */
    public GalvoLix() {
    }

    public GalvoLix(JSONObject json) {
        // Missing keys fall back to 0, "" and false through the opt calls, so a sparse object
        // still builds a game.
        id = json.optInt("id");
        name = json.optString("name");
        label = json.optString("label");
        icon = json.optString("icon");
        url = json.optString("url");
        // The null fallback leaves a missing "upgrade" key as null instead of "".
        upgrade = json.optString("upgrade", null);
        openType = json.optInt("openType", openType);
        battle = json.optBoolean("battle");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getUpgrade() {
        return upgrade;
    }

    /**
     * An absent key and an empty string both give false here, so callers need not tell them apart.
     */
    public boolean hasUpgrade() {
        return upgrade != null && upgrade.length() > 0;
    }

    /** 游戏页面的屏幕方向,ActivityInfo.SCREEN_ORIENTATION_*. */
    public int getOpenType() {
        return openType;
    }

    public boolean isBattle() {
        return battle;
    }
}
