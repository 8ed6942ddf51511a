/*
 * Shows item views in a horizontal strip with an item-sized selected area in the middle; items
 * shrink toward minScale with distance from the centre, and those left of it fade and hide.
 * Scrolling does not relayout: touch moves, ChildAnimator frames and FlingRunner frames all go
 * through scrollByDelta, which shifts every child with offsetLeftAndRight and adds the same amount
 * to itemOffsetX so onLayout can rebuild the positions. touchMode is shared by these paths, and a
 * down that catches a fling switches it to SCROLL, which ends the fling on its next frame. A
 * released drag springs back from an overscrolled edge or settles the nearest item into the
 * selected area, and reports the chosen index through setSelectedItemIndex.
 */
package com.renledor.ui.galleryswitcher;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.renledor.ui.FlingScroller;
import com.renledor.ui.animation.interpolator.CubicEaseOutInterpolator;

import java.util.List;

/**
 * Acts as the click and long-click listener of every created item view, turning the clicked view
 * back into a position with indexOfChild.
 */
public class GallerySwitcherView extends ViewGroup implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {

	/**
	 * Touch modes kept in touchMode: REST is idle, DOWN waits for the finger to pass touchSlop,
	 * SCROLL follows the finger and FLINGING means FlingRunner owns the motion.
	 */
	private static final int TOUCH_MODE_REST = -1;
	private static final int TOUCH_MODE_DOWN = 0;
	private static final int TOUCH_MODE_TAP = 1;
	private static final int TOUCH_MODE_PRESSED = 2;
	private static final int TOUCH_MODE_SCROLL = 3;
	private static final int TOUCH_MODE_FLINGING = 4;

	protected int touchMode = TOUCH_MODE_REST;
	private View pressedView;
	protected int touchDownY;
	private int touchSlop;
	protected int touchDownX;
	protected int maxFlingVelocity;
	protected int minFlingVelocity;
	/**
	 * How far, in pixels, the first or last item may be pulled past its resting edge; it is also
	 * the divisor that turns an overshoot into the resistance fraction in applyEdgeResistance and
	 * dampenForEdge.
	 */
	private int maxOutBoundDist;
	private GalleryItem selectedItem;
	private int selectedItemIndex;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Total shift applied to the children since the last reset; 0 puts the first item in the
	 * selected area and more negative values bring later items in.
	 */
	private int itemOffsetX;
	private int itemGap;
	/**
	 * Finger distance already used to pass touchSlop; the first scroll step subtracts it so the
	 * strip does not jump by the slop distance.
	 */
	private int scrollRemainder;

	/**
	 * Item-sized slot centred horizontally and recomputed on every layout; dispatchTouchEvent,
	 * onInterceptTouchEvent and onTouchEvent all ignore touches left of its left edge.
	 */
	private Rect selectedArea = new Rect();

	protected VelocityTracker velocityTracker;

	private boolean downInSelectedArea;

	/**
	 * A child centred on the view gets maxScale, one an item width plus a gap or more away gets
	 * minScale.
	 */
	private float maxScale = 1.0f;
	private float minScale = 0.61f;
	private GalleryListener listener;
	/**
	 * Corrected X at which the last scroll step was applied; Integer.MIN_VALUE after a down means
	 * no step yet, which turns off edge resistance and makes the next step use scrollRemainder.
	 */
	private int lastScrollX;

	private FlingRunner flingRunner;
	/**
	 * Multiplies the system scroll friction given to the fling scroller; read only when the
	 * FlingRunner is first created.
	 */
	protected float frictionFactor = 1.7f;// 滑动阻力参数
	/**
	 * Raw X of the previous move, used by applyEdgeResistance to size each finger step.
	 */
	private int lastTouchX;
	private Interpolator springBackInterpolator;
	private ChildAnimator childAnimator;
	private int customPaddingLeft;
	private int customPaddingTop;
	private int customPaddingRight;
	private int customPaddingBottom;
	/**
	 * Reused by findChildAt so hit tests do not allocate a Rect per touch.
	 */
	private Rect hitRect;
	private GalleryAdapter adapter;

	public GallerySwitcherView(Context context) {
		super(context);
		this.loadTouchConfig();
	}

	public GallerySwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.loadTouchConfig();
	}

	public void setListener(GalleryListener listener) {
		this.listener = listener;
	}

	/**
	 * Scaled values, so the slop and fling velocity limits follow screen density.
	 */
	private void loadTouchConfig() {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		this.touchSlop = configuration.getScaledTouchSlop();
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setItemGap(int gap) {
		itemGap = gap;
	}

	private int getItemGap() {
		return itemGap;
	}

	/**
	 * The listener hears only a change of item object; a null item, which comes from an index
	 * outside the data list, is reported like any other change.
	 */
	private void setSelectedItem(GalleryItem item) {
		if (item != selectedItem) {
			if (listener != null)
				listener.onItemSelected(item);
			selectedItem = item;
		}
	}

	/**
	 * Takes the height first; both values become the exact measure specs of every child in
	 * onMeasure and the size of the selected area.
	 */
	public void setItemSize(int height, int width) {
		this.itemHeight = height;
		this.itemWidth = width;
	}

	/**
	 * Rebuilds all children in data order, skipping positions whose view is null, so a child's
	 * index matches its data position only when no view was skipped.
	 */
	protected void populateItems() {
		removeAllViews();
		List<GalleryItem> itemDataList = getItemDataList();
		if (itemDataList != null) {
			for (int i = 0; i < itemDataList.size(); i++) {
				View v = this.createItemView(itemDataList.get(i), i);
				if (v != null)
					addView(v);
			}
		}
		// Resets the offset and stops any motion so the new children start with the first item in
		// the selected area.
		updateLayout();
	}

	public void setAdapter(GalleryAdapter adapter) {
		this.adapter = adapter;
		// The strip starts again at the first item, which counts as selected without a report:
		// the page that sets the items applies the first one itself.
		selectedItemIndex = 0;
		selectedItem = null;
		populateItems();
	}

	/**
	 * A leftover animation or fling would keep feeding scrollByDelta and move the fresh children
	 * away from offset 0, so both are stopped along with the reset.
	 */
	protected void updateLayout() {
		// 重设偏移
		resetItemOffset();
		// 取消滚动
		cancelAnimation();
		// 取消惯性
		cancelFling();
	}

	/**
	 * 对子view重新布局，若需要不可见view则继承view时设向设置 Gone状态
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The selected area is computed before the padding because the padding is derived from it,
		// and the child positions below depend on both.
		updateSelectedArea();

		applySelectedAreaPadding();

		final int count = getChildCount();
		final int left = getCustomPaddingLeft();

		if (count > 0) {
			// Children start at the left padding plus the offset: a 1080 px view with 400 px items
			// gives an area of 340..740, padding 340 on each side, and at offset 0 the first
			// child's left edge at 340.
			int x = left + getItemOffsetX();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child != null && child.getVisibility() != GONE) {
					int childWidth = child.getMeasuredWidth();
					int childHeight = child.getMeasuredHeight();
					// Top and bottom custom padding were just set to 0, so each child is centred
					// vertically in the view.
					int childTop = (getHeight() - getCustomPaddingTop() - getCustomPaddingBottom() - childHeight) / 2;
					child.layout(x, childTop, x + childWidth, childTop + childHeight);
					// INVISIBLE children keep their slot; only GONE ones are skipped and close up
					// the row.
					x += childWidth + itemGap;
				}
			}
		}

		// Scale and translation depend on each child's layout edges, so they are recomputed after
		// placing.
		updateItemEffects();
	}

	/**
	 * 设定可支配区域，此处只在水平方向
	 */
	private void applySelectedAreaPadding() {
		// Only the horizontal padding follows the selected area; top and bottom are set to 0 on
		// every layout, replacing any value given to setCustomPadding.
		setCustomPadding(getSelectedArea().left, 0, getWidth() - getSelectedArea().right, 0);
	}

	public void setMaxOutBoundDist(int maxOutBoundDist) {
		this.maxOutBoundDist = maxOutBoundDist;
	}

	public int getMaxOutBoundDist() {
		return maxOutBoundDist;
	}

	/**
	 * Effects are refreshed only when the offset really changes.
	 */
	protected void setItemOffsetX(int offset) {
		boolean scrolled = itemOffsetX != offset;
		itemOffsetX = offset;
		if (scrolled)
			onItemOffsetChanged();
	}

	protected void onItemOffsetChanged() {
		updateItemEffects();
	}

	private void updateItemEffects() {
		updateItemScales();
		updateItemTranslations();
	}

	/**
	 * Centres come from layout edges, which exclude the translation and scale set here, so each
	 * pass starts from untransformed positions.
	 */
	private void updateItemTranslations() {
		for (int k = 0; k < getChildCount(); k++) {
			View v = getChildAt(k);
			float translateX;
			int centerX = (v.getLeft() + v.getRight()) / 2;
			int center = getSelectedArea().centerX();
			// maxTranslate is the width an item loses at minimum scale; a 400 px item gives
			// (int)(400 * 0.39) = 156, and items a pitch or more from the centre move by half of
			// it, 78 px.
			int maxTranslate = (int) (v.getWidth() * (maxScale - minScale));
			if (centerX > center) {
				v.setAlpha(1f);
				v.setVisibility(View.VISIBLE);
				if (centerX - center > v.getWidth() + itemGap) {
					translateX = maxTranslate / 2;
				} else {
					// Closer in, the shift grows linearly in integer steps: 400 px items, a 40 px
					// gap and a centre 220 px away give 156 * 220 / 440 = 78, halved to 39.
					translateX = (maxTranslate * (centerX - center)) / (v.getWidth() + itemGap);
					translateX = (int) translateX / 2;
				}
				v.setTranslationX(translateX);
			} else if (centerX < center) {
				float alpha;
				// Items left of the centre fade with distance: 200 px away on a 400 px item gives
				// alpha 0.5, while 300 px gives 0.25, which is under 0.3, so it drops to 0 and the
				// item turns INVISIBLE and can no longer be hit in findChildAt.
				if (center - centerX < v.getWidth()) {
					alpha = 1 - (float) (center - centerX) / v.getWidth();
				} else {
					alpha = 0;
				}
				if (alpha < 0.3) {
					alpha = 0;
				}
				v.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
				v.setAlpha(alpha);

				if (center - centerX > v.getWidth() + itemGap) {
					translateX = -maxTranslate / 2;
				} else {
					translateX = -(maxTranslate * (center - centerX)) / (v.getWidth() + itemGap);
					translateX = (int) translateX / 2;
				}
				v.setTranslationX(translateX);
			} else {
				// An item exactly on the centre is fully shown with no shift.
				v.setAlpha(1f);
				v.setVisibility(View.VISIBLE);
				v.setTranslationX(0);
			}
		}
	}

	/**
	 * Distance is measured from the view's middle: with 400 px items and a 40 px gap, a centre 220
	 * px away gives 1 - 220/440 = 0.5, and 440 px or more gives 0.
	 */
	private void updateItemScales() {
		for (int k = 0; k < getChildCount(); k++) {
			View v = getChildAt(k);
			if (v != null) {
				float scale = 0;
				int centerX = (v.getLeft() + v.getRight()) / 2;
				int distance = Math.abs(centerX - getWidth() / 2);
				int maxDistance = getItemWidth() + getItemGap();
				if (distance < maxDistance) {
					scale = 1.0f - (float) distance / (maxDistance);
				}
				setItemScale(v, scale);
			}
		}
	}

	/**
	 * @param scale
	 *            0~1
	 */
	private void setItemScale(View v, float scale) {
		// Maps the 0..1 fraction onto minScale..maxScale; 0.5 gives 0.61 + 0.39 * 0.5 = 0.805.
		float scaleValue = minScale + (maxScale - minScale) * scale;
		v.setScaleX(scaleValue);
		v.setScaleY(scaleValue);
	}

	public int getItemOffsetX() {
		return itemOffsetX;
	}

	protected View getMotionView() {
		return pressedView;
	}

	/**
	 * Moves layout positions without requesting a layout; callers add the same amount to
	 * itemOffsetX, or the next onLayout undoes the move.
	 */
	public void offsetAllChildren(int offset) {
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child != null)
				child.offsetLeftAndRight(offset);
		}
	}

	/**
	 * Turns a target left edge into a distance from the child's current left; the animation then
	 * moves the whole strip by that distance, not just this child.
	 */
	protected void scrollChildTo(View child, int to, boolean allowOverscroll, long duration, Interpolator interpolator) {
		if (child != null) {
			int dist = to - child.getLeft();
			if (dist != 0)
				startChildAnimation(child, dist, duration, interpolator, allowOverscroll);
		}
	}

	private void setTouchMode(int newMode) {
		int oldMode = this.touchMode;
		if (oldMode != newMode)
			this.touchMode = newMode;
	}

	/**
	 * One ChildAnimator is reused, and each start replaces its animation and target.
	 */
	protected void startChildAnimation(View child, int distance, long duration, Interpolator interpolator, boolean allowOverscroll) {
		if (childAnimator == null)
			childAnimator = new ChildAnimator();
		childAnimator.start(child, distance, duration, interpolator, allowOverscroll);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Any event left of the selected area, including moves and ups of a gesture begun inside
		// it, is not intercepted.
		if (event.getX() < selectedArea.left) {
			return false;
		}

		boolean handledTouch = false;
		int action = event.getAction();
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (event.getX() < selectedArea.left) {
				return false;
			}
			View hitChild;
			hitChild = findChildAt(touchX, touchY);
			// While flinging, the down is intercepted so the children do not see it and
			// onTouchEvent can catch the strip; otherwise a down on a child is only recorded and
			// passed on.
			if (this.touchMode != TOUCH_MODE_FLINGING && hitChild != null) {
				setTouchMode(TOUCH_MODE_DOWN);
				touchDownX = touchX;
				touchDownY = touchY;
				downInSelectedArea = isInSelectedArea(touchX, touchY);
			}
			pressedView = hitChild;
			lastScrollX = Integer.MIN_VALUE;

			if (touchMode == TOUCH_MODE_FLINGING) {
				handledTouch = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (touchMode) {
			case TOUCH_MODE_DOWN:
				int deltaX = touchX - touchDownX;
				// Once past touchSlop the child gets a cancel and returning true routes the rest
				// of the gesture to onTouchEvent.
				boolean consumed = startDragIfNeeded(deltaX, event);
				if (consumed) {
					handledTouch = true;
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap that starts and ends inside the selected area is reported as a click on the
			// selected item; with no break, the up falls through to reset the mode.
			if (downInSelectedArea && isInSelectedArea(touchX, touchY)) {
				notifySelectedItemClicked();
			}
		case MotionEvent.ACTION_CANCEL:
			setTouchMode(TOUCH_MODE_REST);
			break;
		}

		return handledTouch;
	}

	/**
	 * Every event, including ones the children handle, feeds the velocity tracker, so a drag begun
	 * over a child still has a fling velocity.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;

		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);

		boolean cancel = false;

		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Any down stops a running snap or spring-back without resetting the touch mode.
			cancelAnimation();
			if (event.getX() < selectedArea.left) {
				// A down left of the selected area is refused before any child sees it, so the
				// whole gesture bypasses this view.
				return handled;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel = true;
			break;
		}

		handled = super.dispatchTouchEvent(event);

		// The tracker is released only after super.dispatchTouchEvent because onTouchEvent reads
		// it while handling the same up.
		if (cancel) {
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
		}

		return handled;
	}

	private void cancelAnimation() {
		if (childAnimator != null && childAnimator.isRunning()) {
			childAnimator.finish(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// 画在滑动区之外不响应
			if (event.getX() < selectedArea.left) {
				return false;
			}

			View hitChild = findChildAt(touchX, touchY);
			// A down during a fling catches the strip by going straight to SCROLL; FlingRunner.run
			// then stops on its next frame because the mode is no longer FLINGING.
			if (this.touchMode != TOUCH_MODE_FLINGING) {
				setTouchMode(TOUCH_MODE_DOWN);
			} else if (event.getEdgeFlags() != 0 && hitChild == null) {
				// 正在fling却在无view的区域点击
				return false;
			} else {
				scrollRemainder = 0;
				setTouchMode(TOUCH_MODE_SCROLL);
			}

			// Recorded even in a gap, so the first move is measured from this touch.
			touchDownX = touchX;
			touchDownY = touchY;
			pressedView = hitChild;
			lastScrollX = Integer.MIN_VALUE;
			lastTouchX = Integer.MIN_VALUE;
			break;
		case MotionEvent.ACTION_UP:
			switch (this.touchMode) {
			case TOUCH_MODE_DOWN:
			case TOUCH_MODE_TAP:
				setTouchMode(TOUCH_MODE_REST);
				break;
			case TOUCH_MODE_PRESSED:
				setTouchMode(TOUCH_MODE_REST);
				break;
			case TOUCH_MODE_SCROLL:
				if (getChildCount() > 0) {
					VelocityTracker velocity = this.velocityTracker;
					// Velocity is in pixels per second, capped at maxFlingVelocity; its sign is
					// flipped because FlingRunner moves the content left for a positive value.
					velocity.computeCurrentVelocity(1000, maxFlingVelocity);
					int vX = (int) velocity.getXVelocity();
					// 速度足够时惯性滑动，否则回弹或吸附到中部
					if (Math.abs(vX) > minFlingVelocity) {
						// An overscrolled strip springs back first in both branches; the mode then
						// stays SCROLL until ChildAnimator.stop sets REST.
						if (!snapBackIfOverScrolled()) {
							flingBy(-vX);
						}
					} else if (!snapBackIfOverScrolled()) {
						setTouchMode(TOUCH_MODE_REST);
						snapToCenter();
					}
				} else {
					setTouchMode(TOUCH_MODE_REST);
				}
				break;
			default:
				break;
			}
			setPressed(false);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// edge
			int correctedEdgeX = this.applyEdgeResistance(touchX, lastTouchX, lastScrollX);
			lastTouchX = touchX;
			int delta = correctedEdgeX - touchDownX;
			switch (this.touchMode) {
			case TOUCH_MODE_DOWN:
			case TOUCH_MODE_TAP:
			case TOUCH_MODE_PRESSED:
				startDragIfNeeded(delta, event);
				break;
			case TOUCH_MODE_SCROLL:
				if (correctedEdgeX != lastScrollX) {

					// The first step after the drag starts drops the slop already covered: with a
					// slop of 16, a drag begun at delta 20 and a move to delta 30 scrolls only 10
					// px.
					int incrementalDelta = delta - scrollRemainder;

					int motionDelta;
					// Later steps use the change since the last applied X; incrementalDelta only
					// becomes the lastScrollX stored by scrollByDelta, which is overwritten just
					// below.
					if (lastScrollX != Integer.MIN_VALUE) {
						motionDelta = correctedEdgeX - this.lastScrollX;
					} else {
						motionDelta = incrementalDelta;
					}

					if (motionDelta != 0)
						this.scrollByDelta(incrementalDelta, motionDelta, true);

					this.scrollRemainder = 0;
					this.lastScrollX = correctedEdgeX;
				}
				break;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag still settles the nearest item so the strip does not stay between
			// slots.
			if (this.touchMode == TOUCH_MODE_SCROLL) {
				snapToCenter();
			}
			setTouchMode(TOUCH_MODE_REST);
			setPressed(false);
			View motionView = this.getMotionView();
			if (motionView != null) {
				motionView.setPressed(false);
			}
			break;
		}
		return true;
	}

	private void notifySelectedItemClicked() {
		if (listener != null)
			listener.onSelectedItemClick();
	}

	private boolean isInSelectedArea(int touchX, int touchY) {
		return getSelectedArea().contains(touchX, touchY);
	}

	private void snapToCenter() {
		snapToNearestItem(300, new CubicEaseOutInterpolator());
	}

	/**
	 * Selects the closest child before moving, then animates its left edge to centerX minus half
	 * its width with overscroll allowed; with no children nothing happens.
	 */
	private void snapToNearestItem(long duration, Interpolator interpolator) {
		int idx = findClosestChildIndex();
		if (isValidIndex(idx)) {
			setSelectedItemIndex(idx);
			View child = this.getChildAt(idx);
			int to = this.getSelectedArea().centerX() - child.getWidth() / 2;
			scrollChildTo(child, to, true, duration, interpolator);
		}
	}

	/**
	 * Ties keep the lower index because only a strictly smaller distance replaces the best.
	 */
	private int findClosestChildIndex() {
		int idx = -1;
		int distance = Integer.MAX_VALUE;
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = getChildAt(i);
			int left = v.getLeft();
			int centerX = (left + v.getRight()) / 2;
			int childDistance = Math.abs(centerX - getSelectedArea().centerX());
			if (childDistance < distance) {
				distance = childDistance;
				idx = i;
			}
		}
		return idx;
	}

	public Rect getSelectedArea() {
		return selectedArea;
	}

	/**
	 * Horizontally centred and one item wide; top comes from the current custom top padding, which
	 * each onLayout sets to 0 right after this call.
	 */
	private void updateSelectedArea() {
		int left = getWidth() / 2 - getItemWidth() / 2;
		int right = left + getItemWidth();
		int top = getCustomPaddingTop();
		int bottom = top + getItemHeight();
		selectedArea.set(left, top, right, bottom);
	}

	protected void flingBy(int velocity) {
		if (flingRunner == null)
			flingRunner = new FlingRunner();
		flingRunner.fling(velocity);
	}

	/**
	 * Checks the start edge first: a first child right of the left padding is animated back there,
	 * otherwise a last child ending short of the right padding is animated back to it. Returns
	 * whether a spring-back started, so callers skip their own fling or snap.
	 */
	protected boolean snapBackIfOverScrolled() {

		int childCount = this.getChildCount();
		if (childCount == 0)
			return false;
		boolean handled = false;
		View child;
		child = getChildAt(0);
		if (child == null)
			return false;
		if (child.getLeft() - getCustomPaddingLeft() > 0) {
			scrollChildTo(child, getCustomPaddingLeft(), true, 300, this.getSpringBackInterpolator());
			handled = true;
		} else {
			child = getChildAt(childCount - 1);
			if (child != null && child.getRight() + getCustomPaddingRight() < getWidth()) {
				scrollChildTo(child, getWidth() - getCustomPaddingRight() - child.getWidth(), true, 300, this.getSpringBackInterpolator());
				handled = true;
			}
		}

		return handled;

	}

	private Interpolator getSpringBackInterpolator() {
		if (springBackInterpolator == null)
			springBackInterpolator = new AccelerateDecelerateInterpolator();
		return springBackInterpolator;
	}

	/**
	 * Before the first move since a down, or with no edge overscrolled, the raw X is returned.
	 */
	protected int applyEdgeResistance(int touchX, int lastTouchX, int lastScrollX) {
		if (this.getChildCount() == 0)
			return touchX;
		if (lastTouchX != Integer.MIN_VALUE && lastScrollX != Integer.MIN_VALUE) {

			int resistantDistance;
			View firstChild = this.getChildAt(0);
			View lastChild = this.getChildAt(this.getChildCount() - 1);
			if (firstChild != null && lastChild != null) {

				double percent = 1.0;
				int left = firstChild.getLeft();
				int leftPadding = getCustomPaddingLeft();
				int right = lastChild.getRight();
				int rightPadding = getWidth() - getCustomPaddingRight();
				if (left > leftPadding) {
					// The overshoot becomes a fraction of maxOutBoundDist, clamped to 1, and the
					// finger step is scaled by (1 - fraction) squared: with 200 and a 100 px
					// overshoot, a 20 px move advances 0.25 * 20 = 5 px.
					percent = (double) (left - leftPadding) / getMaxOutBoundDist();
				} else if (right < rightPadding) {
					percent = (double) (rightPadding - right) / getMaxOutBoundDist();
				}

				if (percent != 1) {
					percent = percent > 1 ? 1 : percent;
					percent = 1 - percent;
					resistantDistance = (int) Math.round(percent * percent * Math.abs(touchX - lastTouchX));

					// The damped step is added to the last applied X in whichever direction the
					// finger moved, so pulling back toward the content is damped too.
					return lastScrollX + (touchX < lastTouchX ? -resistantDistance : resistantDistance);
				}
			}
		}
		return touchX;
	}

	/**
	 * 滚动增量
	 */
	protected int scrollByDelta(int newTouchX, int motionDelta, boolean allowOverscroll) {
		// Returns the distance applied, 0 for a zero request, or Integer.MIN_VALUE with no
		// children, which the animator and fling runner take as the end of their motion.
		if (motionDelta == 0)
			return motionDelta;
		this.lastScrollX = newTouchX;
		final int count = this.getChildCount();
		if (count == 0)
			return Integer.MIN_VALUE;
		View first = this.getChildAt(0);
		if (first == null)
			return Integer.MIN_VALUE;
		View last = this.getChildAt(count - 1);
		if (last == null)
			return Integer.MIN_VALUE;

		int before = 0, after = 0;

		// 允许越界 maxOutBoundDist
		if (allowOverscroll) {
			// With allowOverscroll, each edge may be overscrolled by up to maxOutBoundDist before the
			// movement is clamped.
			before = after = maxOutBoundDist;
		}

		int leftMost = first.getLeft();
		int rightMost = last.getRight();

		int leftPadding = this.getCustomPaddingLeft();
		int rightPadding = this.getCustomPaddingRight();

		int viewWidth = this.getWidth();

		// leftMost becomes how far the first child is right of its resting edge (positive means
		// overscrolled); rightMost, the last right edge plus right padding, must stay at or beyond
		// the width.
		leftMost = leftMost - leftPadding;
		rightMost = rightMost + rightPadding;

		// 单次移动不超过一屏
		if (motionDelta < 0) {
			// A single step is limited to one pixel less than the view width.
			motionDelta = Math.max(-(viewWidth - 1), motionDelta);
		} else {
			motionDelta = Math.min(viewWidth - 1, motionDelta);
		}

		int width = this.getWidth();

		if (leftMost - before + motionDelta <= 0 && rightMost + after + motionDelta >= width) {
			// 未超出越界范围，直接移动
			offsetAllChildren(motionDelta);
			setItemOffsetX(getItemOffsetX() + motionDelta);

		} else {

			// A step that would cross a limit is cut to reach it exactly: padding 340, allowance
			// 100 and a first child at 400 give leftMost 60, so a +70 step is cut to +40 and the
			// child stops at 440. A step starting past a limit is applied unchanged.
			if (leftMost - before <= 0 && leftMost - before + motionDelta > 0) {
				motionDelta = 0 - (leftMost - before);
			} else if (rightMost + after >= width && rightMost + after + motionDelta < width) {
				motionDelta = width - (rightMost + after);
			}
			offsetAllChildren(motionDelta);
			setItemOffsetX(getItemOffsetX() + motionDelta);
		}
		return motionDelta;
	}

	/**
	 * Searches from the last child down so overlapping items resolve to the one on top; only
	 * VISIBLE children count, and getHitRect includes each child's current scale and translation.
	 */
	private View findChildAt(int x, int y) {
		if (hitRect == null) {
			hitRect = new Rect();
		}
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			View child = this.getChildAt(i);
			if (child != null && child.getVisibility() == View.VISIBLE) {
				child.getHitRect(hitRect);
				if (hitRect.contains(x, y)) {
					return child;
				}
			}
		}
		return null;
	}

	private boolean startDragIfNeeded(int delta, MotionEvent event) {
		if (Math.abs(delta) > this.touchSlop) {
			this.setTouchMode(TOUCH_MODE_SCROLL);
			this.scrollRemainder = delta;
			// 清原先选中item状态
			this.setPressed(false);
			View touchView = this.getMotionView();
			if (touchView != null) {
				touchView.setPressed(false);
				// The pressed child gets a copy of the event turned into a cancel so it drops its
				// pressed state and any pending click or long click.
				MotionEvent cancelTouch = MotionEvent.obtain(event);
				cancelTouch.setAction(MotionEvent.ACTION_CANCEL);
				touchView.dispatchTouchEvent(cancelTouch);
			}

			// Keeps ancestors from intercepting the rest of the drag.
			requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	/**
	 * Uses a TranslateAnimation only as a clock: its Y translation runs from 0 to the requested
	 * distance and each frame's increase goes to scrollByDelta, so the whole strip moves while the
	 * animation itself is not attached to any view.
	 */
	class ChildAnimator implements Runnable {

		Transformation transformation = new Transformation();
		Interpolator interpolator = new LinearInterpolator();
		TranslateAnimation animation;
		View target;
		int lastOffset = 0;
		float[] values = new float[9];
		boolean allowOverscroll = false;

		void start(View child, int offset, long duration, Interpolator interpolator, boolean allowOverscroll) {
			duration = Math.max(0, duration);
			lastOffset = 0;
			this.allowOverscroll = allowOverscroll;
			target = child;
			animation = new TranslateAnimation(0, 0, 0, offset);
			animation.setInterpolator(interpolator);
			// initialize resolves the from and to values; START_ON_FIRST_FRAME makes the first
			// time given to getTransformation the start time, so the wall-clock time read in run()
			// stays consistent.
			animation.initialize(0, 0, 0, 0);
			animation.setStartTime(Animation.START_ON_FIRST_FRAME);
			animation.setDuration(duration);
			animation.start();
			postInvalidate();// 触发draw等更新动画
			post(this);
		}

		public void stop() {
			finish(true);
		}

		/**
		 * Dropping the animation makes an already-posted run() return at once; only stop() also
		 * sets REST, while cancelAnimation leaves the mode to the current touch.
		 */
		public void finish(boolean reset) {
			animation = null;
			target = null;
			if (reset) {
				setTouchMode(TOUCH_MODE_REST);
			}
		}

		public boolean isRunning() {
			return animation != null;
		}

		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long currentTime = System.currentTimeMillis();

			if (animation.getTransformation(currentTime, transformation)) {
				transformation.getMatrix().getValues(values);

				// Positions are truncated to whole pixels, and stepping from lastOffset keeps the
				// sum of steps equal to the truncated position.
				int newPosition = (int) values[Matrix.MTRANS_Y];
				int delta = newPosition - lastOffset;
				int consumed = scrollByDelta(newPosition, delta, this.allowOverscroll);
				boolean dead = consumed == Integer.MIN_VALUE;
				lastOffset = newPosition;
				// Subclass hook, called on every frame with the animated child.
				onItemPressed(target);
				// 刷新界面
				postInvalidate();

				if (!dead) {
					post(this);
				} else {
					// A dead result means there were no children left to move.
					selectCenteredItem(target);
					stop();
				}
			} else {
				// 动画完成
				selectCenteredItem(target);
				stop();

			}
		}
	}

	/**
	 * Does nothing here; subclasses can react to each animation frame.
	 */
	protected void onItemPressed(View child) {

	}

	/**
	 * Plans a fling that ends on an item boundary, then applies the scroller's progress each frame
	 * as a scroll step.
	 */
	protected class FlingRunner implements Runnable {

		private boolean flinging;
		private FlingScroller scroller;
		private int flingOrigin;
		private int flingTargetX;

		public FlingRunner() {
			this.scroller = new FlingScroller(getContext(), null, false);
			this.setFriction(GallerySwitcherView.this.frictionFactor);
		}

		public void setFriction(float value) {
			this.scroller.setFriction(ViewConfiguration.getScrollFriction() * value);
		}

		public boolean isFlinging() {
			return flinging;
		}

		public void fling(int velocityX) {

			// The scroller starts at 0 for a non-negative velocity and at Integer.MAX_VALUE for a
			// negative one, matching the 0..Integer.MAX_VALUE range passed in.
			int initialX = velocityX < 0 ? Integer.MAX_VALUE : 0;
			flingOrigin = initialX;

			scroller.fling(initialX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

			// This first fling only estimates the distance; one shorter than half an item pitch is
			// retried at double velocity.
			int dis = initialX - scroller.getFinalX();

			if (Math.abs(dis) < (GallerySwitcherView.this.getItemWidth() + GallerySwitcherView.this.getItemGap()) / 2) {
				velocityX *= 2;
				scroller.fling(initialX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

				dis = initialX - scroller.getFinalX();
			}

			// The estimate is added to the current offset and clamped between getMinItemOffsetX
			// and 0.
			flingTargetX = dis + getItemOffsetX();
			flingTargetX = Math.max(getMinItemOffsetX(), flingTargetX);
			flingTargetX = Math.min(getMaxItemOffsetX(), flingTargetX);
			if (flingTargetX != getMinItemOffsetX() && flingTargetX != getMaxItemOffsetX()) {
				// Unless clamped to an end, the target moves on to a pitch boundary in the travel
				// direction: with a 440 px pitch, -1000 becomes -880 for a negative velocity and
				// -1000 - (440 - 120) = -1320 for a positive one.
				if (velocityX < 0) {
					flingTargetX = flingTargetX + Math.abs(flingTargetX) % (getItemWidth() + getItemGap());
				} else {
					flingTargetX = flingTargetX - (getItemWidth() + getItemGap() - Math.abs(flingTargetX) % (getItemWidth() + getItemGap()));
				}
			}
			int deltaX = Math.abs(getItemOffsetX() - flingTargetX);

			// The two bounds passed below span exactly deltaX from initialX on the side matching
			// the velocity's sign.
			int maxX = velocityX < 0 ? Integer.MAX_VALUE - deltaX : 0;
			int minX = velocityX >= 0 ? deltaX : Integer.MAX_VALUE;

			// The overfling allowance grows with speed, from 10 px at minFlingVelocity to one item
			// width plus 10 px at maxFlingVelocity.
			int overflingDistance = (int) ((float) Math.abs(velocityX - minFlingVelocity) / (maxFlingVelocity - minFlingVelocity) * getItemWidth() + 10f);
			scroller.abortAnimation();
			scroller.fling(initialX, 0, velocityX, 0, maxX, minX, 0, 0, overflingDistance, 0);

			// FLINGING is set before the first frame runs, since run() quits as soon as the mode
			// is anything else.
			setTouchMode(TOUCH_MODE_FLINGING);
			GallerySwitcherView.this.post(this);
			flinging = true;
		}

		public void stop() {
			this.flinging = false;
			setTouchMode(TOUCH_MODE_REST);
			scroller.forceFinished(true);
		}

		@Override
		public void run() {
			// A touch that switched the mode ends the fling here with no snap; that touch settles
			// the strip itself.
			if (touchMode != TOUCH_MODE_FLINGING) {
				this.flinging = false;
				return;
			}

			if (getChildCount() == 0) {
				this.stop();
				return;
			}

			boolean flingFinished = true;

			flingFinished = !scroller.computeScrollOffset();
			int position = scroller.getCurrX();

			// Each frame moves by the scroller's progress since the previous frame, capped at one
			// view width either way.
			int delta = flingOrigin - position;

			if (delta > 0) {
				delta = Math.min(getWidth(), delta);
			} else {
				delta = Math.max(-getWidth(), delta);
			}

			// 阻力处理
			int correctedDelta = this.dampenForEdge(delta);

			// Edge damping that cuts a step to 0 ends the fling early.
			if (delta != 0 && correctedDelta == 0) {
				flingFinished = true;
			}
			int consumed = scrollByDelta(position, correctedDelta, true);

			boolean atEnd = consumed == Integer.MIN_VALUE;

			if (!atEnd && !flingFinished) {
				invalidate();
				this.flingOrigin = position;
				post(this);
			} else {
				this.stop();
				// After stopping, an overscrolled strip springs back; otherwise the nearest item
				// is snapped into the selected area in 200 ms.
				if (!snapBackIfOverScrolled()) {
					snapToNearestItem(200, new CubicEaseOutInterpolator());
				}
			}
		}

		/**
		 * Only the edge the step moves away from is checked: positive steps look at the start
		 * edge, others at the end.
		 */
		public int dampenForEdge(int distance) {

			if (getChildCount() < 1) {
				return distance;
			}
			float percent = 0;
			View child;
			if (distance > 0) {
				child = getChildAt(0);
				int diff = child.getLeft() - getCustomPaddingLeft();
				if (child != null && diff > 0) {
					percent = (float) diff / getMaxOutBoundDist();
				}
			} else {
				child = getChildAt(getChildCount() - 1);
				int diff = child.getRight() + getCustomPaddingRight();
				if (child != null && diff < getWidth()) {
					diff = getWidth() - diff;
					percent = (float) diff / getMaxOutBoundDist();
				}
			}
			// The step is scaled by (1 - overshoot/maxOutBoundDist) squared and dropped to 0 below
			// 0.4 or at one pixel: with 200, a 30 px overshoot keeps 0.72 of a 20 px step, 14 px,
			// while 80 px gives 0.36 and stops the fling.
			if (percent != 0) {
				percent = 1 - percent;
				percent = percent * percent;
				int change = Math.round(distance * percent);
				if (percent < 0.4f || Math.abs(change) == 1) {
					change = 0;
				}
				return change;
			}

			return distance;
		}

	}

	/**
	 * Left and right are replaced by the selected-area edges and top and bottom by 0 on every
	 * onLayout.
	 */
	public void setCustomPadding(int left, int top, int right, int bottom) {
		this.customPaddingLeft = left;
		this.customPaddingTop = top;
		this.customPaddingRight = right;
		this.customPaddingBottom = bottom;
	}

	public int getCustomPaddingLeft() {
		return customPaddingLeft;
	}

	public int getCustomPaddingTop() {
		return customPaddingTop;
	}

	public int getCustomPaddingRight() {
		return customPaddingRight;
	}

	public int getCustomPaddingBottom() {
		return customPaddingBottom;
	}

	public void cancelFling() {
		if (flingRunner != null && flingRunner.isFlinging())
			flingRunner.stop();
	}

	/**
	 * Most negative offset: a 1080 px view, five 400 px items, 40 px gaps and 340 px side padding
	 * give 1080 - (2000 + 680 + 160) = -1760, four pitches of 440, which puts the last item's left
	 * edge at 340.
	 */
	private int getMinItemOffsetX() {
		int count = getChildCount();
		int min = 0;
		if (count > 0) {
			int width = getItemWidth() * count + getCustomPaddingLeft() + getCustomPaddingRight();
			int gap = getItemGap();
			for (int i = 0; i < count - 1; i++)
				width += gap;
			min = getWidth() - width;
		}
		return min;
	}

	/**
	 * Offset 0 keeps the first item in the selected area.
	 */
	private int getMaxItemOffsetX() {
		return 0;
	}

	/**
	 * Uses the adapter set by setAdapter, tags each view with its data and routes its clicks and
	 * long clicks to this view.
	 */
	protected View createItemView(GalleryItem itemData, int position) {
		View view = adapter.createView(getContext(), itemData, position);
		if (view != null) {
			view.setTag(itemData);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}
		return view;
	}

	protected List<GalleryItem> getItemDataList() {
		return adapter.getItems();
	}

	/**
	 * Every child is measured at exactly the item size regardless of its layout params; this
	 * view's own size comes from the default View measurement of the given specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int count = getChildCount();

		for (int j = 0; j < count; j++) {
			View child = getChildAt(j);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(getItemWidth(), MeasureSpec.EXACTLY);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(getItemHeight(), MeasureSpec.EXACTLY);

			if (child != null) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getItemHeight() {
		return itemHeight;
	}

	private int getItemWidth() {
		return itemWidth;
	}

	protected void resetItemOffset() {
		setItemOffsetX(0);
	}

	/**
	 * Selects whichever child is centred; when none is within half the area width, index -1 gives
	 * a null item, reported to the listener if an item was selected.
	 */
	public void selectCenteredItem(View child) {
		int selectedIndex = findCenteredChildIndex();
		setSelectedItemIndex(selectedIndex);
	}

	/**
	 * Out-of-range indices, including -1, give null.
	 */
	private GalleryItem getItemData(int index) {
		List<GalleryItem> itemDataList = getItemDataList();
		GalleryItem item = null;
		if (index >= 0 && index < itemDataList.size()) {
			item = getItemDataList().get(index);
		}
		return item;
	}

	/**
	 * Returns the first child whose centre lies less than half the selected-area width from its
	 * centre; with 400 px items that is within 199 px, else -1.
	 */
	private int findCenteredChildIndex() {
		final int halfWidth = this.getSelectedArea().width() / 2;
		for (int k = 0; k < this.getChildCount(); k++) {
			View child = this.getChildAt(k);
			int startPoint = child.getLeft();
			int centerX = (child.getRight() + startPoint) / 2;
			int distance = Math.abs(centerX - getSelectedArea().centerX());
			if (distance < halfWidth)
				return k;
		}
		return -1;
	}

	public int getSelectedItemIndex() {
		return selectedItemIndex;
	}

	/**
	 * Reports only a change of index; the item is looked up in the data list by the same index.
	 */
	public void setSelectedItemIndex(int index) {
		if (selectedItemIndex != index) {
			selectedItemIndex = index;
			dispatchSelection(selectedItemIndex);
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int position = indexOfChild(v);
			onItemClick(position);
		}
	}

	/**
	 * A tapped item is selected first, then scrolled into the selected area over 350 ms.
	 */
	private void onItemClick(int position) {
		if (isValidIndex(position)) {
			setSelectedItemIndex(position);
			smoothScrollToIndex(position);
		}
	}

	private void dispatchSelection(int index) {
		GalleryItem data = getItemData(index);
		onItemSelected(data);
	}

	/**
	 * Overscroll is off here, so scrollByDelta stops the strip at its padding edges with no
	 * allowance.
	 */
	private void smoothScrollToIndex(int idx) {
		View child = this.getChildAt(idx);
		if (child != null) {
			int to = getSelectedArea().centerX() - child.getWidth() / 2;
			scrollChildTo(child, to, false, 350, new CubicEaseOutInterpolator());
		}
	}

	/**
	 * Returns true, so the platform treats the long press as handled and no click follows on
	 * release.
	 */
	@Override
	public boolean onLongClick(View v) {
		int position = indexOfChild(v);
		if (isValidIndex(position)) {
			onItemLongClick(position);
		}
		return true;
	}

	protected void onItemSelected(GalleryItem data) {
		setSelectedItem(data);
	}

	protected void onItemLongClick(int position) {

	}

	/**
	 * Checks against the child count, not the data list size.
	 */
	protected boolean isValidIndex(int idx) {
		int size = this.getChildCount();
		return idx >= 0 && idx < size;
	}

}
