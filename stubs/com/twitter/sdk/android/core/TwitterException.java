// Stand-in for Twitter Kit's TwitterException (com.twitter.sdk.android.core, not served by Maven
// Central): why a request failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
