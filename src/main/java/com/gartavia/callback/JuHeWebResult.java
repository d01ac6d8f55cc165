package com.gartavia.callback;

/**
 * Answer of a request to the account server: the body, or null when the request failed.
 */
public interface JuHeWebResult {
    void result(String data);
}
