package com.facebook;

/**
 * Stand-in for the Facebook SDK's HTTP methods.
 */
public enum HttpMethod {
    /**
     * DELETE is missing here, unlike the SDK's HttpMethod, which also has it.
     */
    GET, POST
}
