// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud.SpeechUnderstander): the cloud service that hears
// a spoken sentence and understands it as a smart-home command. That service can't be had, so what
// the user says is the text of the system property "iflytek.words" when the listening starts, and
// this stand-in understands it by the command words of the smart-home services (light_smartHome,
// fan_smartHome, musicPlayer_smartHome) and answers, when listening stops, with the JSON result:
// {"text": words, "service": ..., "semantic": {"slots": {"attr": ..., "attrValue": word | {"direct", "offset"}}}},
// without service and semantic when it did not understand the sentence.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechUnderstander {
    public static final String WORDS = "iflytek.words";
    public static final int ERROR_NO_SPEECH = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechUnderstanderListener listener;
    private String words;

    private SpeechUnderstander() {
    }

    public static SpeechUnderstander createUnderstander(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(0);
        }
        return new SpeechUnderstander();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startUnderstanding(final SpeechUnderstanderListener l) {
        listener = l;
        words = System.getProperty(WORDS);
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public void stopUnderstanding() {
        final SpeechUnderstanderListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        final String said = words;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                if (said == null || said.trim().isEmpty()) {
                    l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
                } else {
                    l.onResult(new UnderstanderResult(understand(said.trim())));
                }
            }
        });
    }

    /** Ends the engine: a result still on its way is dropped. */
    public boolean destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    static String understand(String text) {
        try {
            JSONObject result = new JSONObject().put("text", text);
            String service = null;
            JSONObject slot = null;
            if (text.contains("风扇")) {
                service = "fan_smartHome";
                String speed = first(text, "高速", "中速", "低速");
                if (speed != null) {
                    slot = slot("风速", speed);
                } else if (text.contains("自然")) {
                    slot = slot("自然", "开");
                } else {
                    slot = onOff(text, "开", "关");
                }
            } else if (text.contains("灯")) {
                service = "light_smartHome";
                String mode = first(text, "夜灯", "阅读", "派对", "浪漫", "彩虹");
                String colour = first(text, "红", "绿", "蓝", "黄", "白");
                if (mode != null) {
                    slot = slot(mode, "开");
                } else if (colour != null) {
                    slot = slot("颜色", colour);
                } else if (text.contains("暗") || text.contains("亮")) {
                    slot = slot("亮度", offset(text, text.contains("暗") ? "-" : "+"));
                } else {
                    slot = onOff(text, "开", "关");
                }
            } else if (first(text, "歌", "音乐", "音量", "播放", "暂停", "停止") != null) {
                service = "musicPlayer_smartHome";
                String order = first(text, "上一首", "下一首");
                if (order != null) {
                    slot = slot("歌曲顺序", order);
                } else if (text.contains("音量")) {
                    slot = slot("音量", offset(text, first(text, "小", "低", "减") != null ? "-" : "+"));
                } else if (text.contains("随机")) {
                    slot = slot("随机播放", "设置");
                } else {
                    String value = first(text, "暂停", "停止", "播放");
                    slot = value == null ? null : slot("开关", value);
                }
            }
            if (slot != null) {
                result.put("service", service).put("semantic", new JSONObject().put("slots", slot));
            }
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String first(String text, String... keys) {
        for (String key : keys) {
            if (text.contains(key)) {
                return key;
            }
        }
        return null;
    }

    private static JSONObject onOff(String text, String on, String off) throws JSONException {
        return text.contains(off) ? slot("开关", off) : text.contains(on) ? slot("开关", on) : null;
    }

    private static JSONObject slot(String attr, Object value) throws JSONException {
        return new JSONObject().put("attr", attr).put("attrValue", value);
    }

    /** The direction, and the number said with it, if any. */
    private static JSONObject offset(String text, String direct) throws JSONException {
        Matcher number = Pattern.compile("\\d+").matcher(text);
        return new JSONObject().put("direct", direct).put("offset", number.find() ? number.group() : JSONObject.NULL);
    }
}
