/*
 * Shows one rendered sticker bitmap inside a frame whose margins, one button size wide on every
 * side, hold a close button at the top-right and a transparent resize handle at the bottom-right.
 * setState switches between the normal and selected looks by hiding or showing both buttons, and
 * the owning StickerView drives that state. On each ACTION_DOWN the frame records whether the
 * press landed on the close button or, when selected, on the resize handle, and TouchHandler later
 * reads this through getTouchDownArea to choose between moving and resizing. Taps on the close
 * button and on the frame itself go to the owner as delete and select.
 */
package com.renledor.feature.sticker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.sticker.StickerDispatcher;
import com.renledor.video.R;

public class StickerFrame extends FrameLayout implements View.OnClickListener {

    /**
     * The two values setState expects; for any other value updateButtons changes neither button
     * and controlsEnabled becomes false.
     */
    static final int STATE_NORMAL = 1;
    static final int STATE_SELECTED = 2;

    private int state;
    /**
     * 0 for a press on neither control, 1 for the close button, 2 for the resize handle; it is set
     * only on ACTION_DOWN and kept for the rest of the gesture, including through a cancel.
     */
    private int touchDownArea;

    private ImageView stickerImage;
    private ImageView closeButton;
    private ImageView resizeButton;

    private final StickerView owner;
    private MediaItem sticker;

    /**
     * Scratch rect reused by every hit test, so no Rect is allocated per touch.
     */
    private Rect hitRect = new Rect();
    /**
     * True while selected, when the resize handle shows; only then is touchDownArea 2 and the
     * resize gesture entered.
     */
    private boolean controlsEnabled = false;

    public StickerFrame(@NonNull Context context, MediaItem sticker, StickerView owner) {
        super(context);
        this.sticker = sticker;
        this.state = STATE_NORMAL;
        this.touchDownArea = 0;
        this.owner = owner;
        setOnClickListener(this);
        initViews();
        setState(STATE_NORMAL);
    }

    private void initViews() {
        // Pixel size of each button, also used as the image's margin on all four sides so the
        // buttons sit in that border.
        int buttonSize = (int) getResources().getDimension(R.dimen.sticker_view_delete_button_size);

        // 贴纸
        stickerImage = new ImageView(getContext());
        Bitmap bitmap = new StickerDispatcher().render(sticker, getContext());
        stickerImage.setImageBitmap(bitmap);
        // A null bitmap gives a 0x0 image, so the frame measures as just the margins, two button
        // sizes square.
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        LayoutParams layoutParams = new LayoutParams(w, h);
        layoutParams.bottomMargin = buttonSize;
        layoutParams.rightMargin = buttonSize;
        layoutParams.topMargin = buttonSize;
        layoutParams.leftMargin = buttonSize;
        addView(stickerImage, layoutParams);


        // 关闭按钮
        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(this);
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.close));
        LayoutParams closeParams = new LayoutParams(buttonSize, buttonSize);
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(closeButton, closeParams);

        // 缩放按钮
        resizeButton = new ImageView(getContext());
        resizeButton.setOnClickListener(this);
        // Alpha 0 keeps the handle invisible while it still takes space and receives hits once
        // made VISIBLE.
        resizeButton.setImageAlpha(0);
        resizeButton.setImageDrawable(getResources().getDrawable(R.drawable.close));
        LayoutParams resizeParams = new LayoutParams(buttonSize, buttonSize);
        resizeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(resizeButton, resizeParams);
    }

    public void setSticker(MediaItem sticker) {
        this.sticker = sticker;
        // Re-renders and rebuilds the image's layout params exactly as initViews does;
        // setLayoutParams requests a new layout, so the frame's size follows the new bitmap.
        Bitmap bitmap = new StickerDispatcher().render(this.sticker, getContext());
        stickerImage.setImageBitmap(bitmap);
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        LayoutParams layoutParams = new LayoutParams(w, h);
        int buttonSize = (int) getResources().getDimension(R.dimen.sticker_view_delete_button_size);
        layoutParams.bottomMargin = buttonSize;
        layoutParams.rightMargin = buttonSize;
        layoutParams.topMargin = buttonSize;
        layoutParams.leftMargin = buttonSize;
        stickerImage.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the image has a measured size; the frame then replaces FrameLayout's
        // choice with image plus margins, e.g. a 200x100 bitmap with 48-pixel buttons gives
        // 296x196.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams layoutParams = (LayoutParams)stickerImage.getLayoutParams();
        int w = stickerImage.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
        int h = stickerImage.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        setMeasuredDimension(w, h);
    }

    public void setState(int state) {
        this.state = state;
        controlsEnabled = state == STATE_SELECTED;
        updateButtons();
    }

    public int getState() {
        return state;
    }

    private void updateButtons() {
        switch (state) {
            case STATE_NORMAL:
                closeButton.setVisibility(GONE);
                resizeButton.setVisibility(GONE);
                break;
            case STATE_SELECTED:
                closeButton.setVisibility(VISIBLE);
                resizeButton.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before the event reaches the children, and StickerView passes events down
        // before calling TouchHandler, so the area is already recorded when TouchHandler sees the
        // same down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownArea = 0;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Event coordinates here are in this frame's own space, the same space as the
            // children's hit rects.
            closeButton.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                touchDownArea = 1;
            }
            // The close button takes priority wherever its rect and the handle's would both
            // contain the point.
            if (controlsEnabled && touchDownArea == 0) {
                resizeButton.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    touchDownArea = 2;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getTouchDownArea() {
        return touchDownArea;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the resize handle match neither branch and are consumed without effect.
        if (v == closeButton) {
            owner.onDelete(this);
        } else if (v == this) {
            owner.onSelect(this);
        }
    }

    public MediaItem getSticker() {
        return sticker;
    }

    /**
     * Implemented by StickerView, which is the owner these calls reach from onClick.
     */
    interface Listener {

        void onDelete(StickerFrame target);
        void onSelect(StickerFrame target);

    }

}
