// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud.UnderstanderResult): the understanding of one
// utterance, as the JSON text the service returns.
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String result;

    public UnderstanderResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
