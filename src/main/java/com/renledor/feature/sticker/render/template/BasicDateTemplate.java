/*
 * Renders the date sticker as a bitmap: a detached TextView shows DateText.currentDate() in the
 * location sticker's text size and colour, and ViewCapture draws it.
 */
package com.renledor.feature.sticker.render.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.TextView;

import com.renledor.feature.commom.model.StickerData;
import com.renledor.feature.sticker.template.DateText;
import com.renledor.feature.sticker.template.StickerTemplate;
import com.renledor.feature.sticker.template.ViewCapture;
import com.renledor.video.R;

/**
 * 日期：the current date on one line, such as "March 3rd, 2024"
 */
public class BasicDateTemplate implements StickerTemplate {
    @Override
    public Bitmap render(StickerData data, Context context) {
        // data is not read; the text comes only from the current date.
        TextView dateView = new TextView(context);
        dateView.setText(DateText.currentDate());
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it twice.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sticker_location_textsize));
        dateView.setTextColor(context.getResources().getColor(R.color.sticker_location_text_color));
        // The new view has no size yet, so capture measures it to its text and returns null if it
        // has no area.
        return ViewCapture.capture(dateView);
    }
}
