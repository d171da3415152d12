/*
 * String constants naming the outcome of a network request: success, redirection, request error,
 * server error or timeout. They are plain strings, so comparison needs equals rather than ==.
 */
package com.valretix.aggregationad.network;

public class NetworkError {

    /**
     * 请求成功
     */
    public static final String REQUEST_SUCCESS = "request_success";

    /**
     * 请求发生重定向
     */
    public static final String REDIRECTION = "redirection";

    /**
     * 请求发生错误
     */
    public static final String REQUEST_ERROR = "request_error";

    /**
     * 服务器错误
     */
    public static final String SERVER_ERROR = "server_error";

    /**
     * 请求超时
     */
    public static final String TIMEOUT = "timeout";


}
