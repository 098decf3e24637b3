package com.evlezo.audio.recognize;

/**
 * One result of the speech understander: the sentence heard, and, when it was understood, the
 * service (light_smartHome, fan_smartHome, musicPlayer_smartHome) and its semantic slots.
 */
public class RecognizeData {
    private String service;
    private String text;
    private Semantic semantic;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return null when the sentence was not understood
     */
    public Semantic getSemantic() {
        return semantic;
    }

    public void setSemantic(Semantic semantic) {
        this.semantic = semantic;
    }

    public static class Semantic {
        private Slot slots;

        public Slot getSlots() {
            return slots;
        }

        public void setSlots(Slot slots) {
            this.slots = slots;
        }
    }
}
