// Stand-in for Twitter Kit's TweetTimelineRecyclerViewAdapter (com.twitter.sdk.android.tweetui,
// not served by Maven Central): loads the timeline when built and on refresh, one row per tweet
// with its author and text (layout tw__tweet_row of the app's resources, themed by the view style).
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetTimelineRecyclerViewAdapter extends RecyclerView.Adapter<TweetTimelineRecyclerViewAdapter.TweetViewHolder> {

    private final Context context;
    private final TwitterListTimeline timeline;
    private final List<Tweet> tweets = new ArrayList<>();

    private TweetTimelineRecyclerViewAdapter(Context context, TwitterListTimeline timeline, int styleResId) {
        this.context = new ContextThemeWrapper(context, styleResId);
        this.timeline = timeline;
        refresh(null);
    }

    /** Loads the timeline again; the rows show the new tweets before the callback is told. */
    public void refresh(Callback<TimelineResult<Tweet>> callback) {
        timeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                tweets.clear();
                tweets.addAll(result.data.items);
                notifyDataSetChanged();
                if (callback != null) callback.success(result);
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) callback.failure(exception);
            }
        });
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is the app's layout holding only the author and the text, where the library
        // shows a full tweet view with its media, time and actions.
        return new TweetViewHolder(LayoutInflater.from(context).inflate(R.layout.tw__tweet_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        Tweet tweet = tweets.get(position);
        holder.author.setText(tweet.user.name + " @" + tweet.user.screenName);
        holder.text.setText(tweet.text);
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }

    static class TweetViewHolder extends RecyclerView.ViewHolder {

        final TextView author;
        final TextView text;

        TweetViewHolder(View view) {
            super(view);
            author = view.findViewById(R.id.tw__tweet_author_full_name);
            text = view.findViewById(R.id.tw__tweet_text);
        }
    }

    public static class Builder {

        private final Context context;
        private TwitterListTimeline timeline;
        private int styleResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(TwitterListTimeline timeline) {
            this.timeline = timeline;
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            this.styleResId = styleResId;
            return this;
        }

        public TweetTimelineRecyclerViewAdapter build() {
            return new TweetTimelineRecyclerViewAdapter(context, timeline, styleResId);
        }
    }
}
