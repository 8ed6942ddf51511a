/*
 * Renders today's month and day as zero-padded numbers stacked vertically, with a horizontal line
 * between them, in the font loaded from data.fontPath. The column is measured and laid out here at
 * its natural size before it is passed to ViewCapture.
 */
package com.renledor.feature.sticker.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledor.feature.commom.model.StickerData;
import com.renledor.video.R;

import java.util.Calendar;

/**
 * 两行显示日期和月份
 */
public class SplitDateTemplate implements StickerTemplate {
    @Override
    public Bitmap render(StickerData data, Context context) {
        Typeface typeface = Typeface.createFromFile(data.fontPath);

        // month
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, so 1 is added before padding; month index 0 becomes "01".
        String month = twoDigits(calendar.get(Calendar.MONTH) + 1);
        String day = twoDigits(calendar.get(Calendar.DAY_OF_MONTH));

        TextView monthView = new TextView(context);
        monthView.setText(month);
        monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sticker_data_a_textsize));
        monthView.setTextColor(context.getResources().getColor(R.color.sticker_data_a_text_color));
        monthView.setTypeface(typeface);
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each child is centered horizontally within the column, whose width comes from the wider
        // number.
        params0.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(monthView, params0);

        // split
        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.sticker_data_a_middle_line_color));
        int height = (int) context.getResources().getDimension(R.dimen.sticker_data_a_middle_line_height);
        // MATCH_PARENT width with equal side margins makes the line span the column minus one
        // margin on each side.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = (int) context.getResources().getDimension(R.dimen.sticker_data_a_middle_line_margin_x);
        params1.leftMargin = params1.rightMargin = margin;
        layout.addView(view, params1);

        // day
        TextView dayView = new TextView(context);
        dayView.setText(day);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sticker_data_a_textsize));
        dayView.setTextColor(context.getResources().getColor(R.color.sticker_data_a_text_color));
        dayView.setTypeface(typeface);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(dayView, params2);


        // layout measure
        layout.forceLayout();
        // UNSPECIFIED in both directions lets the column take whatever size its children ask for,
        // with no outer limit.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at exactly the measured size gives every child its position, so the capture
        // draws them in place.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        // 绘制视图
        return ViewCapture.capture(layout);
    }

    /**
     * Pads single digits with a leading zero, so 9 becomes "09" and 10 stays "10".
     */
    private String twoDigits(int value) {
        String digits = String.valueOf(value);
        return value < 10 ? "0" + digits : digits;
    }

}
