// Stand-in for iFlytek's MSC SDK (com.iflytek.cloud.InitListener): told when an engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
