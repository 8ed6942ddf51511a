/*
 * Writes the joined location lines and today's date into an inflated layout, and returns null
 * unless both city and cityLines are set.
 */
package com.renledor.feature.sticker.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.renledor.feature.commom.model.StickerData;
import com.renledor.video.R;

/**
 * 地点和日期
 */
public class CityDateTemplate implements StickerTemplate {
    @Override
    public Bitmap render(StickerData data, Context context) {

        if (data.city == null || data.cityLines == null) return null;

        View view = View.inflate(context, R.layout.sticker_location_city_a,null);
        TextView location = (TextView) view.findViewById(R.id.location);
        TextView date = (TextView) view.findViewById(R.id.date);

        String locStr = "";
        // Each line is followed by one space, so ["A", "B"] yields "A B " with a trailing space.
        for (int i = 0; i < data.cityLines.length; i++) {
            locStr += data.cityLines[i];
            locStr += " ";
        }
        location.setText(locStr);
        // The date reads as month name, ordinal day and year, from DateText.currentDate.
        date.setText(DateText.currentDate());
        return ViewCapture.capture(view);
    }
}
