// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud.SpeechError): why a recognition gave no result.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(int errorCode, String description) {
        super(description);
    }
}
