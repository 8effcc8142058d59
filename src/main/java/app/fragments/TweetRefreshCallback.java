package app.fragments;

import com.twitter.sdk.android.tweetui.l0;

import f.h.a.a.a.b0.r;
import f.h.a.a.a.c;
import f.h.a.a.a.l_2;

/**
 * Hides loading on both success and failure, without checking whether the fragment is still added.
 */
class TweetRefreshCallback extends c<l0<r>> {

    final TwitterFragment fragment;

    TweetRefreshCallback(TwitterFragment fragment) {

        super();
        this.fragment = fragment;
    }

    @Override
    public void d(l_2<l0<r>> result) {
        fragment.listener.hideLoading();
    }

    @Override
    public void c(f.h.a.a.a.x x) {
        fragment.listener.hideLoading();
    }
}
