/*
 * Wraps a RecyclerView, a centred spinner and a tap-to-retry message in a FrameLayout, and shows
 * one of them according to an int status. It starts in the querying state. Callers change the
 * state with setStatus, pass the adapter through setAdapter and hear taps on the message through
 * the RetryListener set by setCallback.
 */
package com.special.accountdetect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.special.accountdetect.R;

/**
 * A list with its states: 1 querying (a spinner), 2 failed (a message to tap for a retry),
 * 3 the results, 4 demo results (shown under a cover by the screen).
 */
public class StatusRecyclerView extends FrameLayout {

    public interface RetryListener {
        void onRetry();
    }

    private final RecyclerView recyclerView;
    private final ProgressBar loadingView;
    private final TextView errorView;
    private RetryListener callback;

    public StatusRecyclerView(Context context) {
        this(context, null);
    }

    public StatusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Children are added list first, so the spinner and the message draw above it.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(R.string.detect_detail_error_retry);
        errorView.setGravity(Gravity.CENTER);
        // These are raw pixels, not scaled for screen density.
        errorView.setPadding(0, 48, 0, 48);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setStatus(1);
    }

    public void setStatus(int status) {
        loadingView.setVisibility(status == 1 ? VISIBLE : GONE);
        errorView.setVisibility(status == 2 ? VISIBLE : GONE);
        // Status 4 shows the list just as 3 does, and the cover is left to the screen. Any value
        // outside 1 to 4 hides all three views.
        recyclerView.setVisibility(status == 3 || status == 4 ? VISIBLE : GONE);
    }

    public void setCallback(RetryListener callback) {
        this.callback = callback;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Exposes the inner list for whatever this wrapper does not forward, such as item decorations.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
