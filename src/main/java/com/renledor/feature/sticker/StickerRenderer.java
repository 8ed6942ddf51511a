/*
 * Contract for turning sticker data into a bitmap, either plain or with the sticker's scale and
 * rotation applied.
 */
package com.renledor.feature.sticker;

import android.content.Context;
import android.graphics.Bitmap;

import com.renledor.feature.commom.model.StickerData;

/**
 * 贴纸渲染器
 */
public interface StickerRenderer {
    Bitmap render(StickerData sticker, Context context);
    Bitmap renderTransformed(StickerData sticker, Context context);
}
