/*
 * One way to draw a sticker's data into a bitmap; an implementation may return null.
 */
package com.renledor.feature.sticker.template;

import android.content.Context;
import android.graphics.Bitmap;

import com.renledor.feature.commom.model.StickerData;

/**
 * 贴纸模板接口
 */
public interface StickerTemplate {
    Bitmap render(StickerData data, Context context);
}
