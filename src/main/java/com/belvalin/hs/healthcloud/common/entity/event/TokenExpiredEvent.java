package com.belvalin.hs.healthcloud.common.entity.event;

import com.belvalin.hs.healthcloud.common.entity.BaseResponse;

/**
 * Posted by HttpClient when the server says the user's token has expired. response.msg is the
 * message to show, response.data the replacement (guest) user as JSON.
 */
public class TokenExpiredEvent {

    public BaseResponse response;

    public TokenExpiredEvent(BaseResponse response) {
        this.response = response;
    }
}
