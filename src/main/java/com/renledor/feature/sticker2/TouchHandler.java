/*
 * Turns raw touches on StickerView into moving, scaling and rotating one sticker frame at a time.
 * ACTION_DOWN picks the frame under the finger; once the finger travels past the system touch
 * slop, the frame's own gesture is cancelled and the handler locks into move mode or, when the
 * press began on the frame's resize handle, scale-and-rotate mode. Moving applies per-event deltas
 * clamped to the container, while scale and rotation come from the horizontal and vertical offsets
 * from where that mode began. Up, cancel or outside ends the gesture and drops the frame.
 */
package com.renledor.feature.sticker2;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchHandler {

    /**
     * 1 waits for the slop to be crossed, 2 drags the frame, 3 scales and rotates it; it returns
     * to 1 when each gesture ends.
     */
    private int mode;

    /**
     * Touch point, scale and rotation captured when mode 3 starts; each move computes scale and
     * rotation from these rather than adding to the previous event's result.
     */
    private float startTouchX;
    private float startTouchY;
    private float startScale;
    private float startRotation;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    /**
     * Scaled touch slop in pixels from ViewConfiguration.
     */
    private double touchSlop;

    /**
     * Frame chosen on ACTION_DOWN, or null when the press missed every frame; MOVE events do
     * nothing while it is null.
     */
    private StickerFrame selectedSticker;
    private final StickerView stickerView;
    private Rect hitRect = new Rect();

    /**
     * 触屏事件处理者
     */
    public TouchHandler(StickerView stickerView) {
        this.mode = 1;
        this.stickerView = stickerView;
        this.touchSlop = ViewConfiguration.get(stickerView.getContext()).getScaledTouchSlop();
    }

    /**
     * 处理触屏事件
     */
    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 知道当前操作的是哪个贴纸
                selectedSticker = findStickerAt((int) x, (int) y);
                downX = event.getX();
                downY = event.getY();
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 没有操作任何贴纸，或者已经结束了一轮对贴纸的操作(缩放/移动/旋转)，重置选中状态
                mode = 1;
                selectedSticker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedSticker != null) {
                    if (mode == 1) {
                        float dX = Math.abs(x - downX);
                        float dY = Math.abs(y - downY);
                        // 手指移动超过一个阈值，表示正在对贴纸进行缩放/旋转/移动
                        if (Math.sqrt(dX * dX + dY * dY) > touchSlop) {
                            // Sends a cancel copy to the frame so its pending click or long press
                            // does not fire after a drag; the copy is only dispatched, so it is
                            // recycled right away.
                            MotionEvent cancelEvent = MotionEvent.obtain(event);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            selectedSticker.dispatchTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                            // touchDownArea is reset only on down, so the cancel just sent leaves
                            // it intact; it is 2 only for a selected frame pressed on its handle,
                            // so a frame that is not selected can only be moved.
                            if (selectedSticker.getTouchDownArea() == 2) {
                                mode = 3;
                                startTouchX = x;
                                startTouchY = y;
                                startScale = selectedSticker.getScaleX();
                                startRotation = selectedSticker.getRotation();
                            } else {
                                mode = 2;
                            }
                        }
                    }

                    if (mode == 2) {
                        // 移动贴纸
                        moveSticker(selectedSticker, x, y, lastX, lastY);
                    } else if (mode == 3) {
                        // 缩放贴纸
                        scaleSticker(selectedSticker, x, startTouchX);
                        // 旋转贴纸
                        rotateSticker(selectedSticker, y, startTouchY);
                    }

                    // These advance on every move, including those below the slop, so the first
                    // drag step is the delta from the previous event rather than the whole
                    // distance from down, and the frame does not jump.
                    lastX = x;
                    lastY = y;
                }
                break;
        }
    }

    /**
     * 缩放贴纸
     * @param stickerFrame 交给该函数操作的贴纸对象
     * @param x 当前触摸点的x坐标
     * @param startX 起始触摸点的x坐标
     */
    private void scaleSticker(StickerFrame stickerFrame, float x, float startX) {
        // Horizontal travel of one unscaled frame width changes scale by 1; e.g. start scale 1,
        // width 200 and the finger 100 pixels right give 1.5, and 300 pixels right is also held at
        // 1.5.
        float scaleToApply = startScale + (x - startX) / stickerFrame.getWidth();
        scaleToApply = Math.min(1.5f, Math.max(0.5f, scaleToApply));
        stickerFrame.setScaleX(scaleToApply);
        stickerFrame.setScaleY(scaleToApply);
    }

    /**
     * 旋转贴纸
     * @param stickerFrame 交给该函数操作的贴纸对象
     * @param y 当前触摸点的y坐标
     * @param startY 起始触摸点的y坐标
     */
    private void rotateSticker(StickerFrame stickerFrame, float y, float startY) {
        float dY = y - startY;
        // 300 pixels of vertical travel map to 90 degrees and further travel is capped, e.g. 150
        // pixels up subtracts 45 degrees from the start rotation and 150 down adds 45.
        float ratio = Math.min(1.f, Math.max(0, Math.abs(dY) / 300));
        float rotateToApply;
        if (dY < 0) {
            rotateToApply = startRotation - 90 * ratio;
        } else {
            rotateToApply = startRotation + 90 * ratio;
        }
        stickerFrame.setRotation(rotateToApply);
    }

    /**
     * 移动贴纸
     * @param stickerFrame 交给该函数操作的贴纸对象
     * @param currentX 当前触摸点的x坐标
     * @param currentY 当前触摸点的y坐标
     * @param lastX 上一个触摸点的x坐标
     * @param lastY 上一个触摸点的y坐标
     */
    private void moveSticker(StickerFrame stickerFrame, float currentX, float currentY, float lastX, float lastY) {
        float dX = currentX - lastX;
        float dY = currentY - lastY;

        float translationX = stickerFrame.getTranslationX() + dX;
        // The clamping box is the layout size times the current scale, centred on the layout
        // center, worked out from scale alone.
        int w = (int) (stickerFrame.getWidth() * stickerFrame.getScaleX());
        int h = (int) (stickerFrame.getHeight() * stickerFrame.getScaleY());
        int cx = (stickerFrame.getLeft() + stickerFrame.getRight()) / 2;
        int cy = (stickerFrame.getTop() + stickerFrame.getBottom()) / 2;

        int left = cx - w / 2;
        int right = left + w;
        int top = cy - h / 2;
        int bottom = top + h;

        // Keeps the box inside the container; e.g. a box from 400 to 600 in a 1000-pixel
        // container, translation 0 and a 500-pixel drag left is pinned at -400, putting the left
        // edge on 0.
        if (left + translationX < 0) {
            // 止住左边了
            translationX = -left;
        } else if (right + translationX > stickerView.getWidth()) {
            // 止住右边了
            translationX = stickerView.getWidth() - right;
        }
        stickerFrame.setTranslationX(translationX);

        float translationY = stickerFrame.getTranslationY() + dY;
        if (top + translationY < 0) {
            translationY = -top;
        } else if (bottom + translationY > stickerView.getHeight()) {
            translationY = stickerView.getHeight() - bottom;
        }
        stickerFrame.setTranslationY(translationY);
    }

    /**
     * 根据触屏事件的位置判断对哪个贴纸进行了操作
     * @param x 触摸位置的x坐标
     * @param y 触摸位置的y坐标
     */
    private StickerFrame findStickerAt(int x, int y) {
        // Hit rects are in StickerView coordinates, the same space as the events this handler
        // receives; children are checked in index order, so where frames overlap the one with the
        // lowest index is chosen.
        for (int i = 0; i < stickerView.getChildCount(); i++) {
            View child = stickerView.getChildAt(i);
            if (child instanceof StickerFrame) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    return (StickerFrame) child;
                }
            }
        }
        return null;
    }
}
