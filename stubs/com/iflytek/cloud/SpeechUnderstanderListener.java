// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud.SpeechUnderstanderListener): the events of one
// listening session, on the main thread.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechUnderstanderListener {
    /** @param volume 0..30 */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(UnderstanderResult result);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
