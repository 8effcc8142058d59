// Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core, not served by Maven Central):
// the data a successful request brought.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
