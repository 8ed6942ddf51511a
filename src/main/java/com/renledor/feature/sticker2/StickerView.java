/*
 * Hosts sticker frames and keeps each frame's on-screen position, scale and rotation in step with
 * the fields of its MediaItem. setSticker replaces all children with a single frame; on layout
 * each frame is placed by its xRatio and yRatio, then either given first-time container values or
 * rescaled to a changed container. Every touch goes to the children, then to TouchHandler, then
 * syncStickerState copies each frame's transform back into its MediaItem. A long press toggles
 * selection, and while a frame is selected the container is clickable so a tap elsewhere
 * deselects.
 */
package com.renledor.feature.sticker2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renledor.base.system.display.ScreenUtils;
import com.renledor.feature.commom.model.MediaItem;

/**
 * 1.选中时，点击贴纸以外区域取消选中，长按贴纸切换选中状态
 */
public class StickerView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, StickerFrame.Listener {

    /**
     * Holds this view and reads its children and size on every event passed to it from
     * dispatchTouchEvent.
     */
    private final TouchHandler touchHandler = new TouchHandler(this);

    private Callback callback;

    private MediaItem sticker;

    public StickerView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // 在贴纸以外的区域点击，取消选中当前选中的贴纸
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof StickerFrame) {
                ((StickerFrame) view).setState(StickerFrame.STATE_NORMAL);
            }
        }
        setOnClickListener(null);
        setClickable(false);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void clearStickers() {
        removeAllViews();
    }

    /**
     * True when MediaItem.isSame rejects the pair, or when it accepts it but the stored container
     * size differs from this view's current size, e.g. stored 1080x1920 against a 720x1280 view.
     */
    public boolean needsRebuild(MediaItem info) {
        return !MediaItem.isSame(info, sticker)
                ||
                (MediaItem.isSame(info, sticker) &&
                        (info.containerWidth != getWidth() || info.containerHeight != getHeight()))
                ;
    }

    public void setSticker(MediaItem info) {
        this.sticker = info;
        // Clearing first leaves at most one sticker frame in the container after this call; a null
        // info leaves it empty.
        clearStickers();
        addStickerView(info);
    }

    private void addStickerView(MediaItem sticker) {
        if (sticker == null) {
            return;
        }

        StickerFrame stickerFrame = new StickerFrame(getContext(), sticker, this);
        // 长按选中
        stickerFrame.setOnLongClickListener(this);
        // WRAP_CONTENT lets StickerFrame.onMeasure set the size from its bitmap and margins.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(stickerFrame, layoutParams);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof StickerFrame) {
            StickerFrame stickerFrame = (StickerFrame) v;
            if (stickerFrame.getState() == StickerFrame.STATE_NORMAL) {
                // 将贴纸设置为选中状态
                stickerFrame.setState(StickerFrame.STATE_SELECTED);
                // Setting a listener also makes the container clickable, so the next tap no frame
                // consumes lands in onClick and deselects.
                setOnClickListener(this);
            } else if (stickerFrame.getState() == StickerFrame.STATE_SELECTED) {
                // 取消贴纸的选中状态
                stickerFrame.setState(StickerFrame.STATE_NORMAL);
                // 解除容器View的点击事件
                setOnClickListener(null);
                setClickable(false);
            }
        }
        // Returning true consumes the long press, so the frame's onClick, and with it onSelect,
        // does not fire when the finger lifts.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof StickerFrame) {
                StickerFrame child = (StickerFrame) view;
                layoutSticker(child);
                MediaItem info = child.getSticker();
                // Integer.MAX_VALUE in containerWidth marks an item never laid out here;
                // normalizeSticker records the container and current center, while fitSticker
                // rescales the stored values and reapplies them.
                if (info.containerWidth == Integer.MAX_VALUE) {
                    normalizeSticker(info, child);
                } else {
                    fitSticker(info, child);
                }
            }
        }
    }

    /**
     * 根据贴纸的相对位置布局贴纸
     */
    private void layoutSticker(StickerFrame stickerFrame) {
        if (stickerFrame == null) {
            return;
        }
        int width = stickerFrame.getMeasuredWidth();
        int height = stickerFrame.getMeasuredHeight();
        MediaItem info = stickerFrame.getSticker();
        // Places the frame so xRatio 0 touches the left edge and 1 the right edge; e.g. a
        // 1000-pixel container, a 200-pixel frame and xRatio 0.5 give 100 + 400 - 100 = 400,
        // spanning 400 to 600. The two width/2 terms cancel apart from truncation.
        int x1 = (int) (width / 2 + ((getWidth() - width) * info.xRatio)) - width / 2;
        int y1 = (int) (height / 2 + ((getHeight() - height) * info.yRatio)) - height / 2;
        int x2 = x1 + width;
        int y2 = y1 + height;
        stickerFrame.layout(x1, y1, x2, y2);
    }

    private void applyTransform(StickerFrame stickerFrame, MediaItem info) {
        stickerFrame.setRotation(info.rotation);
        stickerFrame.setScaleX(info.scale);
        stickerFrame.setScaleY(info.scale);
        // Integer.MAX_VALUE marks an unset center, and then translation on that axis is left as it
        // is.
        if (info.centerX != Integer.MAX_VALUE) {
            // Translation is measured from the layout center, so afterwards the frame's visual
            // center sits on centerX; syncStickerState does the inverse by adding translation
            // back.
            int cX = (stickerFrame.getLeft() + stickerFrame.getRight()) / 2;
            stickerFrame.setTranslationX(info.centerX - cX);
        }
        if (info.centerY != Integer.MAX_VALUE) {
            int cY = (stickerFrame.getTop() + stickerFrame.getBottom()) / 2;
            stickerFrame.setTranslationY(info.centerY - cY);
        }
    }

    private void normalizeSticker(MediaItem info, StickerFrame stickerFrame) {
        // Once these are written containerWidth no longer holds the sentinel, so later layouts
        // take the fitSticker path.
        info.containerWidth = getWidth();
        info.containerHeight = getHeight();
        info.centerX = (stickerFrame.getLeft() + stickerFrame.getRight()) / 2;
        info.centerY = (stickerFrame.getTop() + stickerFrame.getBottom()) / 2;

        // Scale is taken relative to screen width, e.g. a 540-pixel container on a 1080-pixel
        // screen gives 0.5 and halves the scale; when the container is exactly screen width the
        // frame keeps whatever rotation, scale and translation it already has.
        float widthRatio = (float) getWidth() / ScreenUtils.getScreenWidth();
        if (widthRatio != 1.f) {
            info.scale *= widthRatio;

            // Shifts the stored center by half of what the unscaled frame loses at the new scale,
            // e.g. a 296-pixel-wide frame at scale 0.5 moves centerX left by 74, and centerY moves
            // down by the same share of the height.
            info.centerX -= stickerFrame.getWidth() * (1.f - info.scale) / 2;
            info.centerY += stickerFrame.getHeight() * (1.f - info.scale) / 2;

            applyTransform(stickerFrame, info);
        }
    }

    private void fitSticker(MediaItem info, StickerFrame stickerFrame) {
        if (info.containerWidth != Integer.MAX_VALUE
                && info.containerHeight != Integer.MAX_VALUE
                && (info.containerWidth != getWidth() || info.containerHeight != getHeight())) {
            // 容器尺寸变化时，按比例调整位置和缩放
            int oldWidth = info.containerWidth;
            int oldHeight = info.containerHeight;
            int oldX = info.centerX;
            int oldY = info.centerY;
            info.containerWidth = getWidth();
            info.containerHeight = getHeight();
            // E.g. stored 1000x500 with center (500, 250) and scale 1, now laid out at 500x250,
            // becomes center (250, 125) and scale 0.5; scale follows the width ratio only.
            info.centerX = (int) ((float) oldX / oldWidth * info.containerWidth);
            info.centerY = (int) ((float) oldY / oldHeight * info.containerHeight);
            info.scale = (float) info.containerWidth / oldWidth * info.scale;
        }
        // Runs even when the size is unchanged, so every layout reapplies the stored center, scale
        // and rotation to the freshly placed frame.
        applyTransform(stickerFrame, info);
    }

    public void removeStickerView(MediaItem info) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof StickerFrame) {
                StickerFrame child = (StickerFrame) view;
                // Matches by object identity, not by MediaItem.isSame.
                if (child.getSticker() == info) {
                    removeView(child);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, so a frame records its touch-down area and runs its own
        // click and long-press detection before TouchHandler acts; the returned value comes from
        // the children alone.
        boolean result = super.dispatchTouchEvent(ev);
        // 用TouchHandler处理贴纸的移动、缩放和旋转
        touchHandler.onTouchEvent(ev);
        // 同步贴纸的位置和缩放率
        syncStickerState();
        return result;
    }

    private void syncStickerState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerFrame) {
                StickerFrame stickerFrame = (StickerFrame) child;
                float tX = child.getTranslationX();
                float tY = child.getTranslationY();
                MediaItem info = stickerFrame.getSticker();
                // Visual center is layout center plus translation, the inverse of applyTransform,
                // e.g. layout center 500 with translation -100 stores 400.
                info.centerX = (int) (tX + (child.getLeft() + child.getRight()) / 2);
                info.centerY = (int) ((child.getTop() + child.getBottom()) / 2 + tY);
                info.scale = child.getScaleX();
                info.rotation = child.getRotation();
            }
        }
    }

    @Override
    public void onDelete(StickerFrame stickerFrame) {
        MediaItem info = stickerFrame.getSticker();
        removeStickerView(info);
        // Reuses onClick to return remaining frames to normal and make the container unclickable
        // again.
        onClick(this);
        sticker = null;
        if (callback != null) {
            callback.onRemoved(info);
        }
    }

    @Override
    public void onSelect(StickerFrame stickerFrame) {
        // Reached from a plain tap on a frame; with no callback set the tap has no effect.
        if (callback != null) {
            callback.onSelected(stickerFrame);
        }
    }

    /**
     * Set through setCallback and told about taps on a frame and about removals through the close
     * button.
     */
    public interface Callback{

        void onSelected(StickerFrame target);
        void onRemoved(MediaItem target);

    }

}
