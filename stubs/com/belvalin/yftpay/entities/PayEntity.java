// Stand-in for the YFT ("永付通") payment client (com.belvalin.yftpay, a vendor library no registry
// serves): one payment order.
package com.belvalin.yftpay.entities;

public class PayEntity {

    private final String orderNo;
    private final String amount;
    private final String subject;
    private final String body;
    private final String description;
    private final String channel;
    private final String openId;

    public PayEntity(String orderNo, String amount, String subject, String body, String description,
                     String channel, String openId) {
        this.orderNo = orderNo;
        this.amount = amount;
        this.subject = subject;
        this.body = body;
        this.description = description;
        this.channel = channel;
        this.openId = openId;
    }
}
