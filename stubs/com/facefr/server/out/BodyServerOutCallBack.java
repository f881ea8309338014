// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves): the callback
// that receives the end of a liveness check.
package com.facefr.server.out;

public interface BodyServerOutCallBack {

    void detectionOk(boolean isSuccess);
}
