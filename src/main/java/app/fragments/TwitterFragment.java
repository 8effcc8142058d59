/*
 * Shows a list timeline of tweets in a RecyclerView with swipe-to-refresh. loadTimeline builds the
 * timeline and fetches a first page while progress is shown. Only on success does it create the
 * TweetTimelineRecyclerViewAdapter and attach it to tweetsView. Later swipes refresh that adapter
 * through TweetRefreshCallback, which hides progress again; before the first success a swipe does
 * nothing.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gmail.gmaniliapp.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;

public class TwitterFragment extends AuthenticatedFragment {

    private RecyclerView tweetsView;
    private TweetTimelineRecyclerViewAdapter timelineAdapter;
    private SwipeRefreshLayout refreshLayout;

    private void loadTimeline() {
        // Requests up to 20 items per page, retweets included, from a list identified by slug and
        // owner screen name.
        TwitterListTimeline.Builder builder = new TwitterListTimeline.Builder();
        builder.slugWithOwnerScreenName("control-usb", "sample_account");
        builder.includeRetweets(true);
        builder.maxItemsPerRequest(20);

        TwitterListTimeline timeline = builder.build();

        listener.showProgress();

        // The first page is requested with no cursor. Its result only signals that loading has
        // ended, since the adapter is then built on the same timeline object.
        timeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void failure(TwitterException exception) {
                // The response can arrive after the fragment is detached; in that case the
                // listener and views are left alone.
                if (!isAdded()) return;

                listener.hideProgress();
            }

            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                if (!isAdded()) return;

                listener.hideProgress();

                // The adapter is created only after a successful first fetch, and the swipe
                // handler's null check depends on that.
                TweetTimelineRecyclerViewAdapter.Builder adapterBuilder = new TweetTimelineRecyclerViewAdapter.Builder(activity);
                adapterBuilder.setTimeline(timeline);
                adapterBuilder.setViewStyle(R.style.tw__TweetLightWithActionsStyle);

                timelineAdapter = adapterBuilder.build();
                tweetsView.setAdapter(timelineAdapter);
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // tweetsView is bound before loadTimeline because the success callback sets the adapter on
        // it.
        tweetsView = view.findViewById(R.id.rv_tweets);

        loadTimeline();

        refreshLayout = view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(() -> {
            // The layout's own spinner is stopped at once, and progress is shown through the
            // listener instead.
            refreshLayout.setRefreshing(false);
            // The adapter only exists once the first load has succeeded
            if (timelineAdapter == null) return;
            listener.showProgress();
            timelineAdapter.refresh(new TweetRefreshCallback(this));
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

}
