/*
 * Hides the owning fragment's progress indicator when a timeline refresh finishes, on success and
 * on failure alike. This clears the progress shown by the swipe handler in TwitterFragment before
 * it calls the adapter's refresh.
 */
package app.fragments;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;

class TweetRefreshCallback extends Callback<TimelineResult<Tweet>> {

    final TwitterFragment fragment;

    TweetRefreshCallback(TwitterFragment fragment) {

        super();
        this.fragment = fragment;
    }

    @Override
    public void success(Result<TimelineResult<Tweet>> result) {
        fragment.listener.hideProgress();
    }

    @Override
    public void failure(TwitterException exception) {
        fragment.listener.hideProgress();
    }
}
