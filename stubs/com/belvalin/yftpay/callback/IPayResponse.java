// Stand-in for the YFT ("永付通") payment client (com.belvalin.yftpay, a vendor library no registry
// serves): the listener of a payment's outcome; message is set when the payment could not be made.
package com.belvalin.yftpay.callback;

public interface IPayResponse {

    void onResp(String result, String message);
}
