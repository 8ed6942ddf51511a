package cn.uc.eagle.camera;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    /**
     * Robolectric's camera, needed only because Camera.Size is an inner class of Camera.
     */
    private final Camera camera = Camera.open();

    private List<Camera.Size> sizes(int... widthHeight) {
        List<Camera.Size> sizes = new ArrayList<>();
        // The arguments are flat pairs: width, height, width, height, and so on.
        for (int i = 0; i < widthHeight.length; i += 2) {
            sizes.add(camera.new Size(widthHeight[i], widthHeight[i + 1]));
        }
        return sizes;
    }

    @Test
    public void getLargeSizePicksExactThenRatioThenFirst() {
        List<Camera.Size> sizes = sizes(320, 240, 1280, 720, 960, 540, 1920, 1080, 1440, 1080);

        // exact match in the other orientation
        assertSame(sizes.get(2), CameraUtils.getLargeSize(sizes, 540, 960));
        // same 9:16 ratio, the closest width within a third of the short side
        assertSame(sizes.get(1), CameraUtils.getLargeSize(sizes, 1152, 2048));
        // no same ratio: within 0.1 of it (3:4 for 10:13)
        List<Camera.Size> near = sizes(320, 240, 1440, 1080);
        assertSame(near.get(1), CameraUtils.getLargeSize(near, 1200, 1560));
        // nothing close: the first size
        assertSame(sizes.get(0), CameraUtils.getLargeSize(sizes, 100, 1000));
        // An empty or null list gives null, not an exception.
        assertNull(CameraUtils.getLargeSize(new ArrayList<>(), 540, 960));
        assertNull(CameraUtils.getLargeSize(null, 540, 960));
    }
}
