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
import com.twitter.sdk.android.tweetui.l0;
import com.twitter.sdk.android.tweetui.w0;
import com.twitter.sdk.android.tweetui.z0;

import f.h.a.a.a.b0.r;
import f.h.a.a.a.l_2;

public class TwitterFragment extends AuthenticatedFragment {

    private RecyclerView tweetsView;
    private w0 timelineAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The adapter is created only after the first fetch succeeds. Until then, pull-to-refresh does
     * nothing.
     */
    private void loadTimeline() {
        z0.a builder = new z0.a();
        builder.d("control-usb", "sample_account");
        builder.b(true);
        builder.c(20);

        z0 timeline = builder.a();

        listener.showLoading();

        timeline.a(null, new f.h.a.a.a.c<l0<r>>() {
            @Override
            public void c(f.h.a.a.a.x exception) {
                // The callback can arrive after the fragment is detached. Touching the listener or
                // views then is skipped.
                if (!isAdded()) return;

                listener.hideLoading();
            }

            @Override
            public void d(l_2<l0<r>> result) {
                if (!isAdded()) return;

                listener.hideLoading();

                w0.c builder = new w0.c(activity);
                builder.b(timeline);
                builder.c(R.style.tw__TweetLightWithActionsStyle);

                timelineAdapter = builder.a();
                tweetsView.setAdapter(timelineAdapter);
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tweetsView = view.findViewById(R.id.rv_tweets);

        // Runs before refreshLayout is assigned. The callbacks only touch tweetsView and the
        // listener.
        loadTimeline();

        refreshLayout = view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner stops at once, and the shared loading indicator shows progress
            // instead.
            refreshLayout.setRefreshing(false);
            // The adapter only exists once the first load has succeeded
            if (timelineAdapter == null) return;
            listener.showLoading();
            timelineAdapter.N(new TweetRefreshCallback(TwitterFragment.this));
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

}
