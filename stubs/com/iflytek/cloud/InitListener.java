// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): told when an engine has been set up.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
