/*
 * Renders today's month and day as two zero-padded numbers stacked over a circle below a short
 * horizontal line, using a RelativeLayout. The line is pinned to the top. The circle and the month
 * are each placed below the line by their own top margin, and the day sits below the month. The
 * font is loaded from data.fontPath, and the finished layout is handed to ViewCapture to become
 * the bitmap.
 */
package com.renledor.feature.sticker.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledor.feature.commom.model.StickerData;
import com.renledor.video.R;

import java.util.Calendar;

/**
 * 间距显示month
 */
public class CircleDateTemplate implements StickerTemplate {
    @Override
    public Bitmap render(StickerData data, Context context) {
        Typeface typeface = Typeface.createFromFile(data.fontPath);

        RelativeLayout layout = new RelativeLayout(context);
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from zero, hence the +1, so month index 2 becomes 3 and is shown
        // as "03".
        String month = twoDigits(calendar.get(Calendar.MONTH) + 1);
        String day = twoDigits(calendar.get(Calendar.DAY_OF_MONTH));

        View top = new View(context);
        // The id is required because the circle and month rules anchor BELOW this view, and
        // without it those rules would not resolve.
        top.setId(R.id.top_line_view);
        top.setBackgroundColor(context.getResources().getColor(R.color.sticker_data_b_top_line_color));
        int height = (int) context.getResources().getDimension(R.dimen.sticker_data_b_top_line_height);
        int width = (int) context.getResources().getDimension(R.dimen.sticker_data_b_top_line_width);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(width, height);
        params0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int margin = (int) context.getResources().getDimension(R.dimen.sticker_data_a_middle_line_margin_x);
        params0.leftMargin = params0.rightMargin = margin;
        layout.addView(top, params0);

        View circle = new View(context);
        // The circle needs no id because no rule refers to it. It is added before the text views,
        // so they are drawn on top of it.
        circle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sticker_date_b_circle));
        int circleSize = (int) context.getResources().getDimension(R.dimen.sticker_data_b_circle_view_size);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(circleSize, circleSize);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.topMargin = (int) context.getResources().getDimension(R.dimen.sticker_data_b_circle_view_top_margin);
        params1.addRule(RelativeLayout.BELOW, R.id.top_line_view);
        layout.addView(circle, params1);

        TextView monthView = new TextView(context);
        monthView.setText(month);
        // Given an id so that the day view can be placed below it.
        monthView.setId(R.id.month_view);
        monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sticker_data_b_textsize));
        monthView.setTextColor(context.getResources().getColor(R.color.sticker_data_b_text_color));
        monthView.setTypeface(typeface);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.topMargin = (int) context.getResources().getDimension(R.dimen.sticker_data_b_month_view_top_margin);
        // Anchored to the line rather than to the circle, so the month lands inside the circle
        // only through the two margin dimensions.
        params2.addRule(RelativeLayout.BELOW, R.id.top_line_view);
        layout.addView(monthView, params2);

        TextView dayView = new TextView(context);
        dayView.setText(day);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sticker_data_b_textsize));
        dayView.setTextColor(context.getResources().getColor(R.color.sticker_data_b_text_color));
        dayView.setTypeface(typeface);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.topMargin = (int) context.getResources().getDimension(R.dimen.sticker_data_b_day_view_top_margin);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params3.addRule(RelativeLayout.BELOW, R.id.month_view);
        layout.addView(dayView, params3);

        return ViewCapture.capture(layout);
    }

    /**
     * Pads single-digit values with one leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private String twoDigits(int value) {
        String digits = String.valueOf(value);
        return value < 10 ? "0" + digits : digits;
    }

}
