/*
 * LinearLayout that stacks a status header above a PullDownListView and puts a "load more" footer
 * row inside the list. Touches are inspected in dispatchTouchEvent before the list sees them: a
 * drag that starts with the list at its top and moves down more than PULL_DISTANCE pixels starts a
 * refresh on release. Loading more starts when the footer is tapped or the list comes to rest on
 * its last row. refreshing and loadingMore block new requests until refreshComplete,
 * loadMoreComplete or resetState clears them, so a listener that never reports back stops all
 * further refreshes or loads.
 */
package com.product.yiqianzhuang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.product.yiqianzhuang.R;

/**
 * 可下拉刷新、上拉加载更多的列表：列表顶部下拉后松开时刷新，滚到底部或点击底部的“加载更多”时加载下一页。
 * 刷新和加载结束后调用者要通知本控件，才能再次刷新或加载。
 */
public class PullDownView extends LinearLayout {

    /**
     * Raw pixels, not dp, so the drag needed is physically shorter on denser screens.
     */
    private static final int PULL_DISTANCE = 60;

    private final TextView headerText;
    private final PullDownListView listView;
    private final TextView footerText;
    private PullDownListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullEnabled = true;
    /**
     * -1 means no pull gesture is being tracked.
     */
    private float downY = -1;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp converted to pixels and truncated.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(padding, padding, padding, padding);
        headerText.setVisibility(GONE);
        addView(headerText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new PullDownListView(context);
        listView.setId(R.id.pull_down_list);
        // Height 0 with weight 1 lets the list fill the space left by the header and by a footer
        // that prepare moves below it.
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        footerText = new TextView(context);
        footerText.setId(R.id.pull_down_more);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setText("点击加载更多");
        footerText.setOnClickListener(new MoreClickListener(this));
        // Not selectable, so the list's item clicks skip the footer and only its own click
        // listener reacts.
        listView.addFooterView(footerText, null, false);
        listView.setOnScrollListener(new EndScrollListener(this));
    }

    public void setOnPullDownListener(PullDownListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    /** 不再下拉刷新，也不显示加载更多 */
    public void disablePullDown() {
        pullEnabled = false;
        footerText.setVisibility(GONE);
    }

    /** 显示正在刷新，并通知监听者刷新 */
    public void beginRefresh() {
        // Guards against a second refresh; without a listener nothing happens and the header stays
        // hidden.
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(VISIBLE);
        listener.onRefresh();
    }

    /** 刷新结束 */
    public void refreshComplete() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    /** 加载更多结束 */
    public void loadMoreComplete() {
        loadingMore = false;
        footerText.setText("点击加载更多");
    }

    void loadMore() {
        // Blocked while either request is running and after disablePullDown.
        if (loadingMore || refreshing || listener == null || !pullEnabled) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        listener.onLoadMore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracking is skipped during a refresh, so the header keeps its refreshing text.
        if (pullEnabled && !refreshing) {
            // The list is at its top when the first row is shown and not scrolled above the list's
            // edge; an empty list counts as at the top.
            boolean atTop = listView.getFirstVisiblePosition() == 0
                    && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a gesture that starts at the top is tracked.
                    downY = atTop ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With the finger down at y=100, moving to 170 (70 > 60) shows the release
                    // hint, while 150 (50) does not.
                    if (downY >= 0 && event.getY() - downY > PULL_DISTANCE) {
                        headerText.setText("松开刷新");
                        headerText.setVisibility(VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (downY >= 0 && event.getY() - downY > PULL_DISTANCE) {
                        beginRefresh();
                    } else if (!refreshing) {
                        headerText.setVisibility(GONE);
                    }
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        // The event is always passed on, so the list still scrolls during a pull.
        return super.dispatchTouchEvent(event);
    }

    private static class MoreClickListener implements View.OnClickListener {
        private final PullDownView view;

        MoreClickListener(PullDownView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.loadMore();
        }
    }

    /** 滚到底部时加载更多 */
    private static class EndScrollListener implements AbsListView.OnScrollListener {
        private final PullDownView view;

        EndScrollListener(PullDownView view) {
            this.view = view;
        }

        @Override
        public void onScrollStateChanged(AbsListView list, int scrollState) {
            // The count includes the footer row, so 20 data rows give 21 and the load fires when
            // position 20 is visible; after prepare the last position is a data row, and a list of
            // one row never auto-loads.
            if (scrollState == SCROLL_STATE_IDLE && ((PullDownListView) list).autoLoadMore && list.getCount() > 1
                    && list.getLastVisiblePosition() == list.getCount() - 1) {
                view.loadMore();
            }
        }

        @Override
        public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** 回到初始状态：不在刷新，也不在加载更多 */
    public void resetState() {
        // Clears both guards and restores the header and footer texts.
        refreshComplete();
        loadMoreComplete();
    }

    /** 列表要加自己的页头页脚时先调用：把“加载更多”从列表里移到列表下方，列表自己的页脚就是最后一行 */
    public void prepare() {
        // Call at most once: the footer would already have a parent on a second call, and addView
        // would throw.
        listView.removeFooterView(footerText);
        addView(footerText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
