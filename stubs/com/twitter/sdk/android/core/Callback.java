// Stand-in for Twitter Kit's Callback (com.twitter.sdk.android.core, not served by Maven Central):
// the outcome of a request, delivered on the main thread.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
