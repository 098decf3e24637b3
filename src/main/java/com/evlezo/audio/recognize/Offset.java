package com.evlezo.audio.recognize;

/**
 * A change of an amount: direct "+" or "-", and how much (a number as text; null when not said).
 */
public class Offset {
    private String direct;
    private String offset;

    public String getDirect() {
        return direct;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
}
