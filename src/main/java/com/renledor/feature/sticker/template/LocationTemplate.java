/*
 * Renders a location pin icon in a horizontal LinearLayout and captures it as a bitmap. When
 * data.text is non-empty, the text is added after the icon. Longer text gets a smaller size and a
 * different width limit, chosen by character count.
 */
package com.renledor.feature.sticker.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledor.feature.commom.model.StickerData;
import com.renledor.video.R;

/**
 * 地点
 */
public class LocationTemplate implements StickerTemplate {
    @Override
    public Bitmap render(StickerData data, Context context) {
        //location
        LinearLayout layout = new LinearLayout(context);

        ImageView img = new ImageView(context);
        img.setImageDrawable(context.getResources().getDrawable(R.drawable.location_icon));
        // The icon is added first, so with empty text the bitmap holds only the icon.
        layout.addView(img);

        if (!TextUtils.isEmpty(data.text)) {
            int textSize = 0;
            int maxWidth = 0;
            int topMargin = 0;
            int length = data.text.length();
            // Size tiers by character count: up to 4 uses the 4char dimensions and is the only
            // tier with a top margin, 5 or 6 uses the 6char ones, and 7 or more uses the 7char
            // ones. A 5-character string, for instance, gets the 6char size and a top margin of 0.
            if (length <= 4) {
                textSize = (int) context.getResources().getDimension(R.dimen.sticker_input_text_4char_textsize);
                maxWidth = (int) context.getResources().getDimension(R.dimen.sticker_input_text_4char_max_width);
                topMargin = (int) context.getResources().getDimension(R.dimen.sticker_input_text_4char_text_top_margin);
            } else if (length <= 6) {
                textSize = (int) context.getResources().getDimension(R.dimen.sticker_input_text_6char_textsize);
                maxWidth = (int) context.getResources().getDimension(R.dimen.sticker_input_text_6char_max_width);
            } else {
                textSize = (int) context.getResources().getDimension(R.dimen.sticker_input_text_7char_textsize);
                maxWidth = (int) context.getResources().getDimension(R.dimen.sticker_input_text_7char_max_width);
            }
            TextView text = new TextView(context);
            text.setEnabled(false);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setTextColor(context.getResources().getColor(R.color.sticker_location_text_color));
            // Text wraps at maxWidth and is cut to at most three lines.
            text.setMaxLines(3);
            text.setMaxWidth(maxWidth);
            text.setText(data.text);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int left = (int) context.getResources().getDimension(R.dimen.sticker_input_text_left_margin);
            // The left margin separates the text from the icon in every tier.
            params.leftMargin = left;
            params.topMargin = topMargin;
            layout.addView(text, params);
        }
        return ViewCapture.capture(layout);
    }
}
