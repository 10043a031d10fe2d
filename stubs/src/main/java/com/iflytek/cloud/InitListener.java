// Stand-in for the iFlytek speech SDK: hears the result code of creating a synthesizer (0 = created).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
