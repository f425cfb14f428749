/*
 * Draws a vertical picker wheel. The items around currentItem are laid out as one multi-line
 * StaticLayout shifted by scrollOffset, with an optional label, a highlight over the centre row
 * and shadows at top and bottom. Touches go to a GestureDetector whose listener drags the wheel
 * through doScroll or starts a Scroller fling. WheelMessageHandler replays the Scroller's movement
 * as doScroll deltas, then finishScrolling runs a short justify scroll so that an item lines up,
 * and stopScrolling ends the run. Each time the offset passes a whole item height, currentItem
 * moves and changed listeners are told.
 */
package com.product.yiqianzhuang.smart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.product.yiqianzhuang.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WheelView extends View {
	private static final int GRADIENT_COLORS[] = new int[3];
	private GradientDrawable bottomShadow;
	private Drawable valueDrawable;
	WheelAdapter adapter;
	int currentItem;
	/**
	 * 0 means unmeasured; it is set once itemLayout has more than two lines and is never reset
	 * afterwards.
	 */
	private int cachedItemHeight;
	private List changingListeners;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private StaticLayout itemLayout;
	private TextPaint itemPaint;
	private String label;
	private StaticLayout labelLayout;
	private TextPaint labelPaint;
	private int labelWidth;
	/**
	 * Scroller Y seen at the previous step; its difference from the next Y becomes a doScroll
	 * delta.
	 */
	int lastScrollOffset;
	Handler messageHandler;
	private int maxTextWidth;
	private int visibleItems;
	private StaticLayout nextItemLayout;
	/**
	 * Pixel shift of the item text from rest; a positive value moves the text down, towards
	 * earlier items, and doScroll removes whole item heights from it.
	 */
	int scrollOffset;
	Scroller scroller;
	private List scrollingListeners;
	boolean isCyclic;
	/**
	 * True between startScrolling and stopScrolling; while set, the centre item's text stays
	 * inside itemLayout rather than in its own layout.
	 */
	boolean isScrolling ;
	private GradientDrawable topShadow;
	// handler message ids: scrolling and justifying
	private final int MESSAGE_SCROLL;
	private final int MESSAGE_JUSTIFY;

	public WheelView(Context context) {
		super(context);
		adapter = null;
		currentItem = 0;
		maxTextWidth = 0;
		labelWidth = 0;
		visibleItems = 5;
		cachedItemHeight = 0;
		isScrolling = false;
		isCyclic = false;
		changingListeners = new LinkedList();
		scrollingListeners = new LinkedList();
		gestureListener = new WheelGestureListener(this);
		MESSAGE_SCROLL = 0;
		MESSAGE_JUSTIFY = 1;
		messageHandler = new WheelMessageHandler(this);
		init(context);
	}

	public WheelView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		adapter = null;
		currentItem = 0;
		maxTextWidth = 0;
		labelWidth = 0;
		visibleItems = 5;
		cachedItemHeight = 0;
		isScrolling = false;
		isCyclic = false;
		changingListeners = new LinkedList();
		scrollingListeners = new LinkedList();
		gestureListener = new WheelGestureListener(this);
		MESSAGE_SCROLL = 0;
		MESSAGE_JUSTIFY = 1;
		messageHandler = new WheelMessageHandler(this);
		init(context);
	}

	public WheelView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		adapter = null;
		currentItem = 0;
		maxTextWidth = 0;
		labelWidth = 0;
		visibleItems = 5;
		cachedItemHeight = 0;
		isScrolling = false;
		isCyclic = false;
		changingListeners = new LinkedList();
		scrollingListeners = new LinkedList();
		gestureListener = new WheelGestureListener(this);
		MESSAGE_SCROLL = 0;
		MESSAGE_JUSTIFY = 1;
		messageHandler = new WheelMessageHandler(this);
		init(context);
	}

	/**
	 * Visible items times item height, minus 27, but at least the suggested minimum: 5 items of 60
	 * give 273. Returns 0 before itemLayout exists.
	 */
	private int calculateHeight(Layout layout) {
		if(layout == null) {
			return 0;
		} else {
			int i = getItemHeight() * visibleItems;
			i -= 12;
			i -= 15;
			i = Math.max(i, getSuggestedMinimumHeight());
			return i;
		}
	}

	/**
	 * An index outside 0 to count-1 gives null unless the wheel is cyclic, where it wraps: with 5
	 * items, -1 becomes 4 and 7 becomes 2.
	 */
	private String getItemText(int i) {
		if(adapter != null && adapter.getItemsCount() != 0) {
			int j = adapter.getItemsCount();
			if((i >= 0 && i < j) || isCyclic) {
				while(i < 0) {
					i += j;
				}
				int k = i % j;
				return adapter.getItem(k);
			}
		}
		return null;
	}

	private String buildText(boolean flag) {
		StringBuilder stringbuilder = new StringBuilder();
		// Covers visibleItems/2+1 items on each side, so 5 visible give 7 lines, currentItem-3 to
		// currentItem+3. Missing items stay as blank lines so that every line keeps its position;
		// the centre line is blank unless flag is set.
		int i = visibleItems / 2 + 1;
		for(int j = currentItem - i; j <= currentItem + i; j++) {
			if(flag || j != currentItem) {
				String s = getItemText(j);
				if(s != null) {
					stringbuilder.append(s);
				}
			}
			if(j < currentItem + i) {
				stringbuilder.append("\n");
			}
		}

		return stringbuilder.toString();
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	private void drawGradients(Canvas canvas) {
		// Each shadow covers one item's share of the height at its edge: height 500 with 5 items
		// gives 0-100 and 400-500.
		topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	private void doScroll(int i) {
		// Every whole item height in scrollOffset becomes one item step, with j the items passed
		// and k the new index. Height 60 and offset 130 give j 2, so item 5 becomes 3 and 10 px
		// remain.
		scrollOffset += i;
		int j = scrollOffset / getItemHeight();
		int k = currentItem - j;
		// A cyclic wheel wraps k. While dragging a non-cyclic wheel, passing an end pins k there
		// and sets j to the steps really taken, so the rest stays in scrollOffset.
		if(isCyclic && adapter.getItemsCount() > 0) {
			while(k < 0) {
				k += adapter.getItemsCount();
			}
			k %= adapter.getItemsCount();
		} else
		if(isScrolling) {
			if(k < 0) {
				j = currentItem;
				k = 0;
			} else
			if(k >= adapter.getItemsCount()) {
				j = currentItem - adapter.getItemsCount() + 1;
				k = adapter.getItemsCount() - 1;
			}
		} else {
			k = Math.min(Math.max(k, 0), adapter.getItemsCount() - 1);
		}
		// Saved because scrollToItem clears the layouts, which zeroes scrollOffset.
		int l = scrollOffset;
		if(k != currentItem) {
			scrollToItem(k, false);
		} else {
			invalidate();
		}
		scrollOffset = l - j * getItemHeight();
		// Offsets beyond the view height are folded back to height plus remainder: height 300 and
		// offset 650 give 350.
		if(scrollOffset > getHeight()) {
			scrollOffset = scrollOffset % getHeight() + getHeight();
		}
	}

	private void drawLabels(Canvas canvas) {
		labelPaint.setColor(getResources().getColor(R.color.main_color));
		labelPaint.drawableState = getDrawableState();
		Rect rect = new Rect();
		// drawItems shifts the text up one line, so line visibleItems/2 of the unshifted layout is
		// where the centre item appears; the label and the separate centre text are placed there.
		itemLayout.getLineBounds(visibleItems / 2, rect);
		if(labelLayout != null) {
			canvas.save();
			canvas.translate(itemLayout.getWidth() + 8, rect.top);
			labelLayout.draw(canvas);
			canvas.restore();
		}
		if(nextItemLayout != null) {
			canvas.save();
			canvas.translate(0.0F, rect.top + scrollOffset);
			nextItemLayout.draw(canvas);
			canvas.restore();
		}
	}

	private int measureWidth(int i, int j) {
		initPaints();
		int k = getMaxTextLength();
		double d;
		// Text width is the longest item length times the width of "0", rounded up, plus 10: 4
		// characters with a 17 px "0" give 78.
		if(k > 0) {
			d = k * (float) Math.ceil(Layout.getDesiredWidth("0", itemPaint));
		} else {
			d = 0.0D;
		}
		maxTextWidth = (int)d;
		maxTextWidth += 10;
		labelWidth = 0;
		if(label != null && label.length() > 0) {
			double d1 = (float) Math.ceil(Layout.getDesiredWidth(label, labelPaint));
			labelWidth = (int)d1;
		}
		boolean flag = false;
		if(j == MeasureSpec.EXACTLY) {
			flag = true;
		} else {
			// Unless the mode is EXACTLY, the wanted width is the text, plus the label and an 8 px
			// gap when there is a label, plus 20 px padding; AT_MOST overrides it only when the
			// offered width is smaller.
			int j1;
			if(labelWidth > 0) {
				j1 = maxTextWidth + labelWidth;
				j1 += 8;
			} else {
				j1 = maxTextWidth;
			}
			j1 += 20;
			j1 = Math.max(j1, getSuggestedMinimumWidth());
			if(MeasureSpec.AT_MOST == j && i < j1) {
				flag = true;
			} else {
				i = j1;
			}
		}
		if(flag) {
			// For an imposed width, 28 px are removed and the rest is split in proportion to the
			// natural widths: 300 px with text 78 and label 52 gives text 163 and label 109.
			int i2 = i;
			i2 -= 20;
			i2 -= 8;
			if(i2 <= 0) {
				labelWidth = 0;
				maxTextWidth = 0;
			}
			if(labelWidth > 0) {
				double d2 = (double)maxTextWidth * i2;
				double d3 = maxTextWidth + labelWidth;
				double d4 = d2 / d3;
				maxTextWidth = (int)d4;
				labelWidth = i2 - maxTextWidth;
			} else {
				maxTextWidth = i2 + 8;
			}
		}
		if(maxTextWidth > 0) {
			createLayouts(maxTextWidth, labelWidth);
		}
		return i;
	}

	private void drawItems(Canvas canvas) {
		canvas.save();
		canvas.translate(0.0F, -itemLayout.getLineTop(1) + scrollOffset);
		itemPaint.setColor(Color.BLACK);
		itemPaint.drawableState = getDrawableState();
		itemLayout.draw(canvas);
		canvas.restore();
	}

	private void clearLayouts() {
		itemLayout = null;
		nextItemLayout = null;
		scrollOffset = 0;
	}

	private void createLayouts(int i, int j) {
		// A layout no wider than the target is only widened; otherwise the text is rebuilt,
		// right-aligned when a label follows and centred when not.
		if(itemLayout != null && itemLayout.getWidth() <= i) {
			itemLayout.increaseWidthTo(i);
		} else {
			String s = buildText(isScrolling);
			Layout.Alignment alignment;
			if(j > 0) {
				alignment = Layout.Alignment.ALIGN_OPPOSITE;
			} else {
				alignment = Layout.Alignment.ALIGN_CENTER;
			}
			itemLayout = new StaticLayout(s, itemPaint, i, alignment, 1F, 15F, false);
		}
		// While scrolling, the separate centre layout is dropped because buildText kept the centre
		// item. When idle, the centre item is laid out alone in labelPaint, or as empty text.
		if(isScrolling || nextItemLayout != null && nextItemLayout.getWidth() <= i) {
			if(isScrolling) {
				nextItemLayout = null;
			} else {
				nextItemLayout.increaseWidthTo(i);
			}
		} else {
			String s1;
			if(getAdapter() != null) {
				s1 = getAdapter().getItem(currentItem);
			} else {
				s1 = null;
			}
			boolean flag = s1 instanceof String;
			String s2 = s1;
			if(!flag) {
				s2 = "";
			}
			Layout.Alignment alignment1;
			if(j > 0) {
				alignment1 = Layout.Alignment.ALIGN_OPPOSITE;
			} else {
				alignment1 = Layout.Alignment.ALIGN_CENTER;
			}
			nextItemLayout = new StaticLayout(s2, labelPaint, i, alignment1, 1F, 15F, false);
		}
		if(j > 0) {
			if(labelLayout == null || labelLayout.getWidth() > j) {
				labelLayout = new StaticLayout(label, labelPaint, j, Layout.Alignment.ALIGN_NORMAL,  1F, 15F, false);
			} else {
				labelLayout.increaseWidthTo(j);
			}
		}
	}

	private void drawCenterDrawable(Canvas canvas) {
		// The highlight spans one item height around the vertical centre: height 300 and items of
		// 60 give 120 to 180.
		int j = getHeight() / 2;
		int k = getItemHeight() / 2;
		valueDrawable.setBounds(0, j - k, getWidth(), j + k);
		valueDrawable.draw(canvas);
	}

	private void initPaints() {
		// Each paint and drawable is created once; measureWidth calls this first, so they exist
		// before any layout is built.
		if(itemPaint == null) {
			itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			itemPaint.setTextSize(30F);
		}
		if(labelPaint == null) {
			labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.DITHER_FLAG);
			labelPaint.setTextSize(30F);
			labelPaint.setShadowLayer(0.1F, 0F, 0.1F, 0xffc0c0c0);
		}
		if(valueDrawable == null) {
			valueDrawable = getContext().getResources().getDrawable(R.drawable.wheel_val);
		}
		if(topShadow == null) {
			topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
		}
		if(bottomShadow == null) {
			bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, GRADIENT_COLORS);
		}
		setBackgroundResource(R.drawable.wheel_bg);
	}

	final void cancelMessages() {
		// Drops pending scroll and justify steps so that the old loop stops feeding doScroll.
		messageHandler.removeMessages(MESSAGE_SCROLL);
		messageHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	final void finishScrolling() {
		if(adapter != null) {
			lastScrollOffset = 0;
			int i = scrollOffset;
			int j = getItemHeight();
			boolean flag = false;
			// Checks whether a neighbouring item exists in the drag direction: a negative offset
			// leads to the next item, a positive one to the previous.
			if(i < 0) {
				if(currentItem < adapter.getItemsCount() - 1) {
					flag = true;
				}
			} else {
				if(currentItem > 0) {
					flag = true;
				}
			}
			// Past half an item towards an existing neighbour, or on a cyclic wheel, the target
			// becomes that neighbour. With height 60, offset -20 scrolls back to 0, while -40
			// becomes 21, and the further 21 px pass a whole item.
			if((isCyclic || flag) && Math.abs((float)i) > (float)j / 2.0F) {
				if(i < 0) {
					i += j + 1;
				} else {
					i -= j + 1;
				}
			}
			// A residue of one pixel or less counts as aligned; otherwise a 400 ms justify runs,
			// and the handler calls stopScrolling when it ends.
			if(Math.abs(i) > 1) {
				scroller.startScroll(0, 0, 0, i, 400);
				setNextMessage(MESSAGE_JUSTIFY);
			} else {
				stopScrolling();
			}
		}
	}

	final int getItemHeight() {
		int i;
		// Until itemLayout has more than two lines, the height is view height divided by
		// visibleItems and is not cached (300 / 5 = 60).
		if(0 != cachedItemHeight) {
			i = cachedItemHeight;
		} else
		if(itemLayout == null || itemLayout.getLineCount() <= 2) {
			i = getHeight() / visibleItems;
		} else {
			i = itemLayout.getLineTop(2) - itemLayout.getLineTop(1);
			cachedItemHeight = i;
		}
		return i;
	}

	private int getMaxTextLength() {
		WheelAdapter wheeladapter = getAdapter();
		String s;
		int i;
		String s1;
		if(wheeladapter != null) {
			i = wheeladapter.getMaximumLength();
			// A positive adapter maximum wins; otherwise the longest text from max(currentItem -
			// visibleItems/2, 0) up to currentItem + visibleItems, capped at the count, is
			// measured.
			if(0 >= i) {
				s1 = null;
				int k = Math.max(currentItem - visibleItems / 2, 0);
				for(i = k; i < Math.min(currentItem + visibleItems, wheeladapter.getItemsCount()); i++) {
					String s2 = wheeladapter.getItem(i);
					if(s2 != null && (s1 == null || s1.length() < s2.length())) {
						s1 = s2;
					}
				}

				s = s1;
			} else {
				return i;
			}
		} else {
			s = null;
		}
		if(s != null) {
			i = s.length();
		} else {
			i = 0;
		}
		return i;
	}

	final void startScrolling() {
		// Listeners are told only on the transition into scrolling, so a run of drag events
		// reports one start.
		if(!isScrolling) {
			isScrolling = true;
			notifyScrollingStarted();
		}
	}

	final void setNextMessage(int message) {
		cancelMessages();
		messageHandler.sendEmptyMessage(message);
	}

	protected void notifyScrollingStarted() {
		WheelScrollListener wheelscrolllistener;
		// The loop's update clause calls each listener after the body casts it, in the order the
		// listeners were added.
		for(Iterator iterator = scrollingListeners.iterator(); iterator.hasNext(); wheelscrolllistener.onScrollingStarted(this)) {
			wheelscrolllistener = (WheelScrollListener)iterator.next();
		}

	}

	protected void notifyChanging(int oldValue, int newValue) {
		WheelChangedListener wheelchangedlistener;
		for(Iterator iterator = changingListeners.iterator(); iterator.hasNext(); wheelchangedlistener.onChanged(this, oldValue, newValue)) {
			wheelchangedlistener = (WheelChangedListener)iterator.next();
		}

	}

	public void scrollToItem(int index, boolean scrolling) {
		if(adapter != null && adapter.getItemsCount() != 0) {
			// An out-of-range index is ignored unless the wheel is cyclic, where it wraps (with 5
			// items, -2 becomes 3). Without scrolling, the wheel jumps, resets the offset and
			// reports the old and new index.
			if(index < 0 || index >= adapter.getItemsCount()) {
				if(!isCyclic) {
					return;
				}
				for(; index < 0; index += adapter.getItemsCount()) { }
				index %= adapter.getItemsCount();
			}
			if(index != currentItem) {
				if(scrolling) {
					smoothScrollBy(index - currentItem, 400);
				} else {
					clearLayouts();
					int oldItem = currentItem;
					currentItem = index;
					notifyChanging(oldItem, currentItem);
					invalidate();
				}
			}
		}
	}

	public void addScrollingListener(WheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyScrollingFinished() {
		WheelScrollListener wheelscrolllistener;
		for(Iterator iterator = scrollingListeners.iterator(); iterator.hasNext(); wheelscrolllistener.onScrollingFinished(this)) {
			wheelscrolllistener = (WheelScrollListener)iterator.next();
		}

	}

	public void smoothScrollBy(int itemsToScroll, int time) {
		// Runs Scroller Y from the current offset to itemsToScroll item heights, e.g. from 10 to
		// 120 for 2 items of 60; rising Y becomes negative doScroll deltas, towards later items.
		scroller.forceFinished(true);
		lastScrollOffset = scrollOffset;
		scroller.startScroll(0, lastScrollOffset, 0, getItemHeight() * itemsToScroll - lastScrollOffset, time);
		setNextMessage(MESSAGE_SCROLL);
		startScrolling();
	}

	void stopScrolling() {
		// Finished listeners are told while isScrolling is still true; the next draw rebuilds the
		// layouts with the centre item drawn separately.
		if(isScrolling) {
			notifyScrollingFinished();
			isScrolling = false;
		}
		clearLayouts();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getLabel() {
		return label;
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Missing layouts are rebuilt, by measuring against the current width when the view was
		// never measured, else at the widths already known.
		if(itemLayout == null)
			if(maxTextWidth == 0) {
				measureWidth(getWidth(), MeasureSpec.EXACTLY);
			} else {
				createLayouts(maxTextWidth, labelWidth);
			}
		if(maxTextWidth > 0) {
			canvas.save();
			// Only the text and the label are moved 10 px right and 6 px up; the highlight and the
			// shadows are drawn afterwards, over them.
			canvas.translate(10F, -6F);
			drawItems(canvas);
			drawLabels(canvas);
			canvas.restore();
		}
		drawCenterDrawable(canvas);
		drawGradients(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int k = MeasureSpec.getMode(widthMeasureSpec);
		int l = MeasureSpec.getMode(heightMeasureSpec);
		int i1 = MeasureSpec.getSize(widthMeasureSpec);
		int j1 = MeasureSpec.getSize(heightMeasureSpec);
		// measureWidth also builds itemLayout, which the height needs; the height is the exact
		// size, the computed one, or the smaller of both under AT_MOST.
		i1 = measureWidth(i1, k);
		if(MeasureSpec.EXACTLY != l) {
			int k1 = calculateHeight(itemLayout);
			if(MeasureSpec.AT_MOST == l) {
				j1 = Math.min(k1, j1);
			} else {
				j1 = k1;
			}
		}
		setMeasuredDimension(i1, j1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		if(getAdapter() != null) {
			int i = motionevent.getAction();
			// Snapping happens only if the detector did not consume the ACTION_UP. The method always
			// returns true, even without an adapter.
			if(!gestureDetector.onTouchEvent(motionevent) && MotionEvent.ACTION_UP == i) {
				finishScrolling();
			}
		}
		return true;
	}

	public void setAdapter(WheelAdapter wheeladapter) {
		adapter = wheeladapter;
		clearLayouts();
		invalidate();
	}

	public void setCurrentItem(int index) {
		scrollToItem(index, false);
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidate();
		clearLayouts();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void setLabel(String newLabel) {
		// An unchanged non-null label leaves everything as it is; otherwise the label layout is
		// dropped and rebuilt at the next layout pass.
		if(label == null || !label.equals(newLabel)) {
			label = newLabel;
			labelLayout = null;
			invalidate();
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	/**
	 * 滚轮的内容：项数、第i项的文字和最长文字的长度（0或负数时由滚轮自己量）
	 */
	public interface WheelAdapter {
		int getItemsCount();

		String getItem(int index);

		int getMaximumLength();
	}

	/**
	 * 当前项变化：旧的和新的下标
	 */
	public interface WheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	/**
	 * 开始和停止滚动
	 */
	public interface WheelScrollListener {
		void onScrollingStarted(WheelView wheel);

		void onScrollingFinished(WheelView wheel);
	}

	/**
	 * 拖动时跟着滚动，快速滑动时惯性滚动（按下时停下正在进行的滚动）
	 */
	private static class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final WheelView wheel;

		WheelGestureListener(WheelView wheel) {
			this.wheel = wheel;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during an animation stops it and consumes the down event; otherwise the
			// event is not consumed.
			if (wheel.isScrolling) {
				wheel.scroller.forceFinished(true);
				wheel.cancelMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			wheel.startScrolling();
			// distanceY is previous Y minus current Y, so a finger moving down gives a positive
			// delta that moves the text down.
			wheel.doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling works in absolute pixels from item 0, so item 3 with height 60 and offset
			// 10 starts at 190; half the velocity is used, negated so that a downward fling lowers
			// Y.
			wheel.lastScrollOffset = wheel.currentItem * wheel.getItemHeight() + wheel.scrollOffset;
			int maxY = wheel.isCyclic ? Integer.MAX_VALUE : wheel.adapter.getItemsCount() * wheel.getItemHeight();
			int minY = wheel.isCyclic ? -maxY : 0;
			wheel.scroller.fling(0, wheel.lastScrollOffset, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			wheel.setNextMessage(wheel.MESSAGE_SCROLL);
			return true;
		}
	}

	/**
	 * 滚动的动画：按Scroller的位置一步步滚动（消息0），停下后对齐到一项（消息1）
	 */
	private static class WheelMessageHandler extends Handler {
		private final WheelView wheel;

		WheelMessageHandler(WheelView wheel) {
			this.wheel = wheel;
		}

		@Override
		public void handleMessage(Message msg) {
			wheel.scroller.computeScrollOffset();
			int current = wheel.scroller.getCurrY();
			// Each step feeds the change in Y since the last step to doScroll, reversed: Y going
			// from 100 to 130 scrolls by -30.
			int delta = wheel.lastScrollOffset - current;
			wheel.lastScrollOffset = current;
			if (delta != 0) {
				wheel.doScroll(delta);
			}
			if (Math.abs(current - wheel.scroller.getFinalY()) < 1) {
				wheel.scroller.forceFinished(true);
			}
			// The same message is posted again until the Scroller finishes; a finished scroll then
			// justifies, and a finished justify stops.
			if (!wheel.scroller.isFinished()) {
				sendEmptyMessage(msg.what);
			} else if (msg.what == wheel.MESSAGE_SCROLL) {
				wheel.finishScrolling();
			} else {
				wheel.stopScrolling();
			}
		}
	}
}
