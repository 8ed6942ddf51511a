/*
 * Explodes a red square and renders the explosion view into a bitmap. It checks that red particles
 * appear while the animator runs and that nothing is left once the animation ends.
 */
package com.renledor.ui.animation.explosionfield;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the bitmap check depends
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExplosionFieldTest {

    /**
     * Draws the field into an ARGB bitmap of its own size and collects every colour that is not 0,
     * that is, every pixel that is not fully transparent; an empty set means nothing was drawn.
     */
    private static Set<Integer> drawnColours(View field) {
        Bitmap bitmap = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    colours.add(bitmap.getPixel(x, y));
                }
            }
        }
        return colours;
    }

    @Test
    public void anExplodedViewDrawsParticlesInItsColourUntilTheAnimationEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        View red = new View(activity);
        red.setBackgroundColor(Color.RED);
        content.addView(red, 100, 100);
        ExplosionField field = new ExplosionField(activity, null);
        content.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(content);
        // Idling lets layout run, so the red view and the field have sizes before the explosion.
        shadowOf(Looper.getMainLooper()).idle();

        field.explode(red);
        // Setting the play time to 300 ms puts particles on screen without running any frames.
        field.getAnimator().setCurrentPlayTime(300);
        assertTrue(drawnColours(field).contains(Color.RED));

        // the looper's frames run the animation to its end
        shadowOf(Looper.getMainLooper()).idle();
        // Once the animation has ended, the field no longer holds an animator.
        assertNull(field.getAnimator());
        assertTrue(drawnColours(field).isEmpty());
    }
}
