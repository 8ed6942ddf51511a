/*
 * Turns a StickerData into a Bitmap by choosing a template from its numeric type, and can then
 * scale and rotate the result. Each call builds a new template, so nothing is kept between
 * renders. renderTransformed first calls render and then passes that output to applyTransform,
 * which consumes it.
 */
package com.renledor.feature.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.renledor.feature.sticker.render.template.BasicDateTemplate;
import com.renledor.feature.sticker.template.CircleDateTemplate;
import com.renledor.feature.sticker.template.CityDateTemplate;
import com.renledor.feature.sticker.template.CityDayTemplate;
import com.renledor.feature.sticker.template.LocationTemplate;
import com.renledor.feature.sticker.template.ProvinceListTemplate;
import com.renledor.feature.sticker.template.SplitDateTemplate;
import com.renledor.feature.sticker.template.StickerTemplate;
import com.renledor.feature.commom.model.StickerData;

/**
 * 贴纸渲染调度器，根据 StickerData.type 选择对应模板
 */
public class StickerDispatcher implements StickerRenderer {

    @Override
    public Bitmap render(StickerData sticker, Context context) {
        // Stays null for any type outside 0 to 6, so such stickers render as null instead of
        // throwing.
        StickerTemplate template = null;
        switch (sticker.type) {
            case 0:
                template = new BasicDateTemplate();
                break;
            case 1:
                template = new LocationTemplate();
                break;
            case 2:
                template = new ProvinceListTemplate();
                break;
            case 3:
                template = new SplitDateTemplate();
                break;
            case 4:
                template = new CircleDateTemplate();
                break;
            case 5:
                template = new CityDateTemplate();
                break;
            case 6:
                template = new CityDayTemplate();
                break;
        }
        return template != null ? template.render(sticker, context) : null;
    }

    @Override
    public Bitmap renderTransformed(StickerData sticker, Context context) {
        // A null from render goes through applyTransform and comes back as null.
        return applyTransform(sticker, render(sticker, context));
    }

    private Bitmap applyTransform(StickerData sticker, Bitmap src) {
        if (src == null) return null;
        Matrix matrix = new Matrix();
        // Scale is applied before rotation, and createBitmap then fits the result into its
        // bounding box. For example, scale 2 and rotation 90 turn a 100x50 source into a 100x200
        // output.
        matrix.postScale(sticker.scale, sticker.scale);
        matrix.postRotate(sticker.rotation);
        Bitmap output = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // The source is recycled here, so only the returned bitmap stays usable.
        if (!src.isRecycled()) src.recycle();
        return output;
    }
}
