package com.welvoria.eshiminoauth;

/**
 * Handle of an e-Shimin OAuth login. The login itself runs in WebViewActivity, which is started
 * with the extras client_id, client_secret, response_type, grant_type, redirect_uri, scope,
 * packageName and className, and answers by starting className with "data" (the token JSON) or
 * "status"="cancel".
 */
public class EshiminOAuth {
}
