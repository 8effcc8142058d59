// Stand-in for Twitter Kit's TwitterListTimeline (com.twitter.sdk.android.tweetui, not served by
// Maven Central): the statuses of a list, fetched over HTTP (JSON) from the base address in the
// system property twitter.api.url (unset: the real service), answered on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TwitterListTimeline {

    private static final OkHttpClient client = new OkHttpClient();

    private final String slug;
    private final String ownerScreenName;
    private final Boolean includeRetweets;
    private final Integer maxItemsPerRequest;

    private TwitterListTimeline(Builder builder) {
        slug = builder.slug;
        ownerScreenName = builder.ownerScreenName;
        includeRetweets = builder.includeRetweets;
        maxItemsPerRequest = builder.maxItemsPerRequest;
    }

    /** Loads the newest statuses (after sinceId when given). */
    public void next(Long sinceId, Callback<TimelineResult<Tweet>> callback) {
        HttpUrl.Builder url = HttpUrl.get(System.getProperty("twitter.api.url", "https://api.twitter.com"))
                .newBuilder().addPathSegments("1.1/lists/statuses.json")
                .addQueryParameter("slug", slug).addQueryParameter("owner_screen_name", ownerScreenName);
        if (includeRetweets != null) url.addQueryParameter("include_rts", includeRetweets.toString());
        if (maxItemsPerRequest != null) url.addQueryParameter("count", maxItemsPerRequest.toString());
        if (sinceId != null) url.addQueryParameter("since_id", sinceId.toString());
        Handler main = new Handler(Looper.getMainLooper());
        // The request carries no authorization, while the library signs its calls through the
        // Twitter Kit session, as the API requires.
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    JSONArray statuses = new JSONArray(r.body().string());
                    List<Tweet> tweets = new ArrayList<>();
                    for (int i = 0; i < statuses.length(); i++) {
                        JSONObject status = statuses.getJSONObject(i);
                        JSONObject user = status.getJSONObject("user");
                        tweets.add(new Tweet(status.getLong("id"), status.getString("text"),
                                new User(user.getString("name"), user.getString("screen_name"))));
                    }
                    // Only the items come back here; the library's result also carries a cursor
                    // for loading older or newer pages.
                    main.post(() -> callback.success(new Result<>(new TimelineResult<>(tweets))));
                } catch (Exception e) {
                    fail(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            private void fail(Exception e) {
                main.post(() -> callback.failure(new TwitterException(String.valueOf(e.getMessage()), e)));
            }
        });
    }

    public static class Builder {

        private String slug;
        private String ownerScreenName;
        private Boolean includeRetweets;
        private Integer maxItemsPerRequest;

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            this.slug = slug;
            this.ownerScreenName = ownerScreenName;
            return this;
        }

        public Builder includeRetweets(Boolean includeRetweets) {
            this.includeRetweets = includeRetweets;
            return this;
        }

        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public TwitterListTimeline build() {
            return new TwitterListTimeline(this);
        }
    }
}
