// Stand-in for Twitter Kit's TimelineResult (com.twitter.sdk.android.tweetui, not served by Maven
// Central): the items one timeline request brought.
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class TimelineResult<T> {

    public final List<T> items;

    public TimelineResult(List<T> items) {
        this.items = items;
    }
}
