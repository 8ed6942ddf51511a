/*
 * Renders province names as a vertical list with a thin vertical line to their left. A horizontal
 * root LinearLayout holds the line and a padded vertical column. Returns null if either province
 * or provinces is null. The names shown come from provinces, in array order.
 */
package com.renledor.feature.sticker.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.renledor.feature.commom.model.StickerData;
import com.renledor.ui.widget.TextView;
import com.renledor.video.R;

/**
 * 省份列表，居左竖版
 */
public class ProvinceListTemplate implements StickerTemplate {
    @Override
    public Bitmap render(StickerData data, Context context) {
        if (data.province == null || data.provinces == null) return null;
        LinearLayout rootLayout = new LinearLayout(context);

        View divideLine = new View(context);
        divideLine.setBackgroundColor(context.getResources().getColor(R.color.sticker_data_a_middle_line_color));
        int width = (int) context.getResources().getDimension(R.dimen.sticker_location_province_line_width);
        // MATCH_PARENT height lets the line stretch to the height of the name column, less its top
        // and bottom margins.
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params0.topMargin = (int) context.getResources().getDimension(R.dimen.sticker_location_province_line_margin_top);
        params0.bottomMargin = (int) context.getResources().getDimension(R.dimen.sticker_location_province_line_margin_bottom);
        rootLayout.addView(divideLine, params0);

        LinearLayout layout = new LinearLayout(context);
        int left = (int) context.getResources().getDimension(R.dimen.sticker_location_province_text_paddingleft);
        // Left padding keeps the names off the line.
        layout.setPadding(left, 0, 0, 0);

        rootLayout.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);

        // An empty array adds no names, which leaves only the line in the layout.
        for (int i = 0; i < data.provinces.length; i++) {
            String name = data.provinces[i];
            TextView nameView = new TextView(context);
            nameView.setText(name);
            nameView.setTextColor(context.getResources().getColor(R.color.sticker_location_text_color));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sticker_location_textsize));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only names after the first get the top margin, so the spacing sits between rows and
            // not above the first.
            if (i > 0) {
                int top = (int) context.getResources().getDimension(R.dimen.sticker_location_province_line_magintop);
                params.topMargin = top;
            }
            layout.addView(nameView, params);
        }
        return ViewCapture.capture(rootLayout);
    }
}
