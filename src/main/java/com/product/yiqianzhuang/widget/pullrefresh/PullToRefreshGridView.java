/*
 * A vertical layout of a hidden header text, a three-column grid that fills the remaining height,
 * and a tappable "load more" footer. dispatchTouchEvent watches touches before the grid gets them.
 * A press that starts with the grid at its top and lifts more than PULL_DISTANCE pixels lower
 * calls beginRefresh, and a footer tap calls loadMore. Both set refreshing, which blocks the other
 * action and all pull tracking until the caller's onRefreshComplete clears it and restores the
 * header and footer.
 */
package com.product.yiqianzhuang.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

/**
 * 可下拉刷新、上拉加载更多的网格：网格顶部下拉后松开时刷新，点击底部的“加载更多”时加载下一页。
 * 刷新和加载结束后调用者要调用onRefreshComplete，才能再次刷新或加载。
 */
public class PullToRefreshGridView extends LinearLayout {

    /**
     * Compared against raw pixel offsets from MotionEvent.getY, so on denser screens the pull
     * needed is physically shorter.
     */
    private static final int PULL_DISTANCE = 60;

    private final TextView headerText;
    private final GridView gridView;
    private final TextView footerText;
    private PullRefreshListener listener;
    private boolean refreshing;
    /**
     * -1 means no pull is being tracked, either because the press began with the grid away from
     * its top or because no press is in progress.
     */
    private float downY = -1;

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(padding, padding, padding, padding);
        headerText.setVisibility(GONE);
        addView(headerText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        footerText = new TextView(context);
        footerText.setId(R.id.pull_refresh_more);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setText("点击加载更多");
        footerText.setOnClickListener(new MoreClickListener(this));
        addView(footerText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    /** 显示正在刷新，并通知监听者刷新 */
    public void beginRefresh() {
        // Also returns when there is no listener, so a refresh started before setOnRefreshListener
        // does nothing and leaves the header hidden.
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(VISIBLE);
        listener.onPullDownToRefresh(new PullRefreshEvent(this));
    }

    /** 刷新或加载结束 */
    public void onRefreshComplete() {
        // Clears the flag for both kinds of request, so either one may follow next.
        refreshing = false;
        headerText.setVisibility(GONE);
        footerText.setText("点击加载更多");
    }

    void loadMore() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        footerText.setText("正在加载...");
        listener.onPullUpToRefresh(new PullRefreshEvent(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!refreshing) {
            // The grid counts as at its top when its first item is the first visible one and that
            // row starts at or below the top padding; an empty grid also counts.
            boolean atTop = gridView.getFirstVisiblePosition() == 0
                    && (gridView.getChildCount() == 0 || gridView.getChildAt(0).getTop() >= gridView.getPaddingTop());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = atTop ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With downY at 100, a move to 170 passes 60 and shows the release hint. A
                    // later move back to 150 leaves the hint showing until the finger lifts.
                    if (downY >= 0 && event.getY() - downY > PULL_DISTANCE) {
                        headerText.setText("松开刷新");
                        headerText.setVisibility(VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The same distance is checked on release, and a shorter pull hides any hint
                    // shown earlier.
                    if (downY >= 0 && event.getY() - downY > PULL_DISTANCE) {
                        beginRefresh();
                    } else {
                        headerText.setVisibility(GONE);
                    }
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        // The event is passed on in every case, so the grid still scrolls and the footer still
        // receives its clicks; pull tracking only watches.
        return super.dispatchTouchEvent(event);
    }

    private static class MoreClickListener implements View.OnClickListener {
        private final PullToRefreshGridView view;

        MoreClickListener(PullToRefreshGridView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.loadMore();
        }
    }
}
