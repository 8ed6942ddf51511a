package com.renledor.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.renledor.media.core.ClipSegment;
import com.ucweb.common.util.file.FileUtils;

import java.util.ArrayList;

import cn.uc.eagle.myUtils.FilterTimeApplyType;
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary;
import cn.uc.eagle.nativePort.CGENativeLibrary;
import cn.uc.eagle.nativePort.NativeLibraryLoader;
import cn.uc.eagle.nativePort.OffscreenRender2File;

/**
 * Merges recorded clips into one file and exports the edited video with the native library.
 * Everything runs synchronously on the calling (worker) thread.
 */
public class VideoExporter {
    /**
     * A transition is a filter over this many ms on each side of a clip boundary.
     */
    static final long TRANSITION_HALF_MS = 250;

    private ProgressListener progressListener;
    private int videoWidth;
    private int videoHeight;
    private int encodeWidth;
    private int encodeHeight;
    private String musicPath;
    private String recordAudioPath;
    private Bitmap overlay;
    private float speed = 1f;
    private String filter;
    /**
     * Kept in step with the effect list: entry i of each is one transition.
     */
    private final ArrayList<String> transitionEffects = new ArrayList<>();
    private final ArrayList<Long> transitionPositions = new ArrayList<>();

    /**
     * Joins the clips into out. Null entries are skipped but keep their segment, so segments[i]
     * stays clip i: its offset is where it starts in the merged file and endTime where it ends, in ms.
     */
    public static boolean mergeClips(String[] paths, String out, ClipSegment[] segments) {
        ArrayList<String> inputs = new ArrayList<>();
        for (String path : paths) {
            if (path != null) {
                inputs.add(path);
            }
        }
        // One metadata slot per non-null input, which the native merge fills with durations.
        CGEFFmpegNativeLibrary.videoMetaInfo[] meta = new CGEFFmpegNativeLibrary.videoMetaInfo[inputs.size()];
        for (int i = 0; i < meta.length; i++) {
            meta[i] = new CGEFFmpegNativeLibrary.videoMetaInfo();
        }
        // With no inputs it returns false without calling the native merge.
        if (inputs.isEmpty() || !CGEFFmpegNativeLibrary.mergeRecordMp4Files(inputs.toArray(new String[0]), out, meta)) {
            return false;
        }
        double end = 0;
        // i walks all paths while input walks only the non-null ones. For paths a (2000 ms), null
        // and b (3000 ms), the segments are 0-2000, 2000-2000 and 2000-5000. segments needs at
        // least as many entries as paths.
        for (int i = 0, input = 0; i < paths.length; i++) {
            segments[i].offset = end;
            if (paths[i] != null) {
                end += meta[input++].duration;
            }
            segments[i].endTime = end;
        }
        return true;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setVideoSize(int videoWidth, int videoHeight, int encodeWidth, int encodeHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.encodeWidth = encodeWidth;
        this.encodeHeight = encodeHeight;
    }

    public void setMusicPath(String path) {
        this.musicPath = path;
    }

    /**
     * The sound recorded with the clips, mixed into the export.
     */
    public void setRecordAudioPath(String path) {
        this.recordAudioPath = path;
    }

    /**
     * Draws image at (left, top) of a transparent frame of the encode size that is laid over every
     * frame of the video. Call after setVideoSize.
     */
    public void addOverlay(Bitmap image, int left, int top, float alpha) {
        // Created once at the encode size on the first call, so setVideoSize must come first.
        // Later calls draw onto the same frame.
        if (overlay == null) {
            overlay = Bitmap.createBitmap(encodeWidth, encodeHeight, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Maps alpha 0..1 to 0..255; for example 0.5 gives 128.
        paint.setAlpha(Math.round(alpha * 255));
        new Canvas(overlay).drawBitmap(image, left, top, paint);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * A filter config over the whole video.
     */
    public void setFilter(String config) {
        this.filter = config;
    }

    /**
     * positionMs is in the exported (sped up) timeline.
     */
    public void addTransition(String effect, long positionMs) {
        transitionEffects.add(effect);
        transitionPositions.add(positionMs);
    }

    /**
     * The overlay and the recorded audio go in first, at the recorded speed; then one offscreen
     * render applies speed, music, the filter and transitions into out.
     */
    public boolean export(String[] inputs, String out) {
        String[] sources = inputs;
        boolean result = true;
        // The pre-pass runs only when there is an overlay or recorded audio; otherwise the inputs
        // go straight to the render.
        if (overlay != null || !TextUtils.isEmpty(recordAudioPath)) {
            sources = new String[inputs.length];
            // Stops at the first failure; the sources after it stay null.
            for (int i = 0; i < inputs.length && result; i++) {
                // The part files sit beside out, such as out + ".part0.mp4".
                sources[i] = out + ".part" + i + ".mp4";
                // Speed 1 here, so speed is applied only once, in the render.
                result = CGEFFmpegNativeLibrary.generateVideoWithFilter(inputs[i], recordAudioPath, sources[i], 1f,
                        overlay, CGENativeLibrary.TextureBlendMode.MIX, 1f, false);
            }
        }
        if (result) {
            // Loads the native library before the render object is created.
            NativeLibraryLoader.load(null);
            OffscreenRender2File render = new OffscreenRender2File();
            render.setProgressCallback(new OffscreenRender2File.OnProgressCallback() {
                @Override
                public void onProgress(float progress) {
                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                }

                @Override
                public void onFinish(boolean succeed) {
                    if (progressListener != null) {
                        progressListener.onFinished(succeed);
                    }
                }
            });
            // The remaining settings are applied even if init fails; process then does not run.
            result = render.init(videoWidth, videoHeight, encodeWidth, encodeHeight);
            if (!TextUtils.isEmpty(musicPath)) {
                render.setBackgroundMp3(musicPath);
            }
            render.setVideoSpeed(speed);
            if (!TextUtils.isEmpty(filter)) {
                // 0 to Long.MAX_VALUE covers the whole video.
                render.addFilterwidthconfig(filter, 0, Long.MAX_VALUE, FilterTimeApplyType.FilterTimeBy_MS);
            }
            for (int i = 0; i < transitionEffects.size(); i++) {
                long position = transitionPositions.get(i);
                // An empty effect means no transition and is skipped, though it stays in the
                // lists.
                if (!TextUtils.isEmpty(transitionEffects.get(i))) {
                    // The start is clamped at 0, so a boundary at 100 ms gets 0 to 350 ms.
                    render.addFilterwidthconfig(transitionEffects.get(i), Math.max(0, position - TRANSITION_HALF_MS),
                            position + TRANSITION_HALF_MS, FilterTimeApplyType.FilterTimeBy_MS);
                }
            }
            result = result && render.process(sources, out);
            // Released after every attempt, whether process ran or not.
            render.release();
        }
        // The part files are deleted whether the export succeeded or failed.
        if (sources != inputs) {
            for (String source : sources) {
                FileUtils.delete(source);
            }
        }
        return result;
    }

    public interface ProgressListener {
        void onProgress(float progress);

        void onFinished(boolean succeed);
    }
}
