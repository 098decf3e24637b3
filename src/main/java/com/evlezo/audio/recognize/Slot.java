package com.evlezo.audio.recognize;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * What the command is about (attr, e.g. 开关, 颜色, 音量) and its value: a word (开, 红, 下一首) or,
 * for an amount, an {@link Offset} object.
 */
public class Slot {
    private String attr;
    private JsonNode attrValue;

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public JsonNode getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(JsonNode attrValue) {
        this.attrValue = attrValue;
    }
}
