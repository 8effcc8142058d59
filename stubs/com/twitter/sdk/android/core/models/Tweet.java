// Stand-in for Twitter Kit's Tweet (com.twitter.sdk.android.core.models, not served by Maven
// Central): a status of a timeline with its author.
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final long id;
    public final String text;
    public final User user;

    public Tweet(long id, String text, User user) {
        this.id = id;
        this.text = text;
        this.user = user;
    }
}
