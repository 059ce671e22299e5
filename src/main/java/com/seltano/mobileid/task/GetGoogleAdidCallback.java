/*
 * Receives the advertising-id lookup result: the id, or the caught exception.
 */
package com.seltano.mobileid.task;

public interface GetGoogleAdidCallback {
    void isSuccess(String resultAdid);
    void isError(Exception e);
}
