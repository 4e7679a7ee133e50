// Stand-in for the workflow platform's API, which can't be had here: only what the plug-in calls.
package com.valdador.pwfl.web.support.ajax;

/**
 * The answer of an endpoint that changes something: whether it worked, and a message to show.
 */
public class RestResult {

    private final boolean success;
    private final String message;

    public RestResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
