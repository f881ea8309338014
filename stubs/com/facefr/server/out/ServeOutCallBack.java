// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves): the callback
// that is told when a usable face photo has been captured.
package com.facefr.server.out;

public interface ServeOutCallBack {

    void BestFaceNoticed(int bestFaceCount);
}
