/* Stand-in for the Fast Android Networking library (see AndroidNetworking): a failed request and its HTTP status (0: no answer). */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
