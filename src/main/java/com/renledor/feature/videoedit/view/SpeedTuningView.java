/*
 * Shows a clip's original length, its length after a speed change, and a row of speed choices
 * drawn by a SpeedSelectorView built in code. Callers pass parallel speed and label lists with
 * setSpeedOptions, the length in milliseconds with setTime, and then the current speed with
 * setSelectedSpeed. Both lookups read the lists, so setSpeedOptions has to come first. A label
 * picked in the selector is mapped back to its speed by index, the new length is shown, and the
 * SpeedSelectListener is told.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renledor.ui.FontHelper;
import com.renledor.ui.widget.SpeedSelectorView;
import com.renledor.video.R;

import java.util.List;

public class SpeedTuningView extends FrameLayout implements SpeedSelectorView.SpeedSelectorListener {

    private final View root;
    private final AppCompatTextView fromTimeText;
    private final AppCompatTextView toTimeText;
    private final SpeedSelectorView speedSelector;
    private List<Float> speeds;
    private float duration;
    private List<String> labels;
    private SpeedSelectListener listener;

    public SpeedTuningView(@NonNull Context context) {
        super(context);
        // An empty click listener still makes the view clickable, so taps on it are consumed
        // instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        root = View.inflate(getContext(), R.layout.speed_tuning_view, this);
        fromTimeText = (AppCompatTextView) root.findViewById(R.id.from_time);
        toTimeText = (AppCompatTextView) root.findViewById(R.id.to_time);

        Typeface typeface = FontHelper.getTypeface(getResources());
        fromTimeText.setTypeface(typeface);
        toTimeText.setTypeface(typeface);

        LinearLayout speedContainer = (LinearLayout) root.findViewById(R.id.speed_selector_container);
        speedSelector = new SpeedSelectorView(getContext());
        speedSelector.setListener(this);
        speedSelector.setSelectedPointBackground(getResources().getDrawable(R.drawable.speed_select_point_bg));
        speedSelector.setSelectedPointTextColor(getResources().getColor(R.color.black));
        speedSelector.setSelectedPointTextSize(getResources().getDimensionPixelSize(R.dimen.font_px_28));
        speedSelector.setUnSelectedPointContainerMarginX(getResources().getDimensionPixelSize(R.dimen.px_72) / 2);
        speedSelector.setTypeface(typeface);
        speedSelector.setSelectedPointSize(getResources().getDimensionPixelSize(R.dimen.px_60));
        speedSelector.setLineColor(getResources().getColor(R.color.color_373737));
        speedSelector.setUnSelectedPointDrawable(getResources().getDrawable(R.drawable.speed_unselect_point));
        speedSelector.setLineHeight((int) getResources().getDimension(R.dimen.px_4));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        speedContainer.addView(speedSelector, params);
    }

    public void setTime(float duration) {
        this.duration = duration;
        // Only the original length is shown here. The resulting length is set later by
        // setSelectedSpeed or by a selection, both of which use the duration stored above.
        fromTimeText.setText(formatTime(this.duration));
    }

    // Milliseconds as seconds with one decimal digit.
    private String formatTime(float duration) {
        int intTime = (int) (duration / 1000);
        int remainTime = (int) (duration % 1000);
        // Tenths come from the remainder: 12345 ms gives 12 and 345, and 345 / 100 = 3, so the
        // text is 12.3 followed by two single quotes. The rest of the remainder is dropped, not
        // rounded.
        return intTime + "." + (remainTime/100) + "''";
    }

    public void setSpeedOptions(List<Float> speeds, List<String> labels) {
        this.speeds = speeds;
        this.labels = labels;
        // Only the labels go to the selector. The speeds stay here and are matched to labels by
        // index, so both lists need the same order and length.
        speedSelector.setData(labels);
    }

    public void setSelectedSpeed(float speed) {
        updateToTime(speed);
        String selectedLabel = labelForSpeed(speed);
        speedSelector.setSelected(selectedLabel);
    }

    private void updateToTime(float speed) {
        // Higher speeds give shorter results: 10000 ms at speed 2 becomes 5000 ms, shown as 5.0''.
        float result = duration / speed;
        toTimeText.setText(formatTime(result));
    }

    private String labelForSpeed(float speed) {
        for (int i = 0; i < speeds.size(); i++) {
            Float cur = speeds.get(i);
            // The Float unboxes and is compared by exact value, so a speed matches only when it
            // equals a list entry exactly. With no match the method returns null, which is passed
            // to the selector as is.
            if (cur == speed) {
                return labels.get(i);
            }
        }
        return null;
    }

    @Override
    public void onLabelSelected(String label) {
        float speed = speedForLabel(label);
        // -1 marks a label with no speed; in that case nothing is updated and the listener is not
        // called.
        if (speed != -1) {
            updateToTime(speed);
            if (listener != null) {
                listener.onSpeedSelected(label, speed);
            }
        }
    }

    private float speedForLabel(String label) {
        // Returns the speed at the first index whose label equals the given one.
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).equals(label)) {
                return speeds.get(i);
            }
        }
        return -1;
    }

    public void setListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    public interface SpeedSelectListener {
        void onSpeedSelected(String label, float speed);
    }
}
