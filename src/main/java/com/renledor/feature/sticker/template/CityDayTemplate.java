/*
 * Fills an inflated layout with a large two-digit day of the month, the city followed by the
 * district, and the month name with the year. Returns null when city is unset.
 */
package com.renledor.feature.sticker.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.renledor.feature.commom.model.StickerData;
import com.renledor.ui.FontHelper;
import com.renledor.video.R;

/**
 * 地点和大日期
 */
public class CityDayTemplate implements StickerTemplate {
    @Override
    public Bitmap render(StickerData data, Context context) {

        if (data.city == null ) return null;

        View view = View.inflate(context, R.layout.sticker_location_city_b,null);
        TextView day = (TextView) view.findViewById(R.id.day);
        TextView location = (TextView) view.findViewById(R.id.location);
        TextView date = (TextView) view.findViewById(R.id.date);

        day.setText(DateText.dayOfMonth());
        // Only the day gets the FontHelper typeface; the other texts keep the layout's own
        // styling.
        day.setTypeface(FontHelper.getTypeface(context.getResources()));
        // City and district are joined with no separator.
        location.setText(data.city+data.district);
        date.setText(DateText.monthYear());
        return ViewCapture.capture(view);
    }
}
