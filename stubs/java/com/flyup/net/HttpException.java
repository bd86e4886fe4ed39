/* Stand-in for the flyup framework's HttpException: a failed request (no reply, HTTP error, bad JSON). */
package com.flyup.net;

public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The HTTP status, or -1 when no reply came. */
    public int getCode() {
        return code;
    }
}
