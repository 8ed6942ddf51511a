/*
 * Builds the record page's catalogues from one JSON document in the assets. array parses that
 * document once into a static JSONObject and hands back the named array, and each getter walks
 * that array into new model objects. Templates point to filters, music and stickers by id, and
 * these are resolved against freshly built lists for each template. Media paths go through
 * mediaFile, which copies the asset into the app's files folder the first time and returns the
 * copy's absolute path.
 */
package com.renledor.data;

import android.content.Context;

import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.FilterItem;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.model.TransitionItem;
import com.renledor.storage.StorageUtil;
import com.ucweb.common.util.ContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The templates, filters, music, stickers and transitions the app offers, read from the data file in the assets.
 * Each call gives fresh objects, so callers may change them. The media files the items point to are copied out
 * of the assets into the app's files folder on first use, and the items hold their absolute paths.
 */
public final class MediaLibrary {

    /**
     * Read once through open; a missing or malformed file makes every getter throw
     * IllegalStateException.
     */
    static final String DATA_FILE = "media_library.json";

    /**
     * Set by the first successful array call and kept for the process; it stays null after a
     * failed read, so the next call tries again.
     */
    private static JSONObject data;

    private MediaLibrary() {
    }

    public static ArrayList<ClipRecorder> getTemplates() {
        ArrayList<ClipRecorder> list = new ArrayList<>();
        JSONArray array = array("templates");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ClipRecorder template = new ClipRecorder();
            // Missing numbers read as 0 and missing strings as "", except the two speeds, which
            // default to 1.
            template.id = json.optInt("id");
            template.name = json.optString("name");
            template.coverUrl = json.optString("coverUrl");
            template.duration = json.optLong("duration");
            template.partCount = json.optInt("partCount");
            template.sceneMode = json.optInt("sceneMode");
            template.recordSpeed = (float) json.optDouble("recordSpeed", 1);
            template.playSpeed = (float) json.optDouble("playSpeed", 1);
            template.flashOn = json.optBoolean("flashOn");
            // The filter id is matched against a new filter list for each template; the loop does
            // not stop at a match, so the last filter with that id wins, and with no match the
            // field is not set.
            for (FilterItem filter : getFilters()) {
                if (filter.id == json.optInt("filter")) {
                    template.filter = filter;
                }
            }
            // findById gives null when no track or sticker has the id; building the music list may
            // copy media files out of the assets.
            template.music = findById(getMusicList(), json.optInt("music"));
            template.sticker = findById(getStickers(), json.optInt("sticker"));
            list.add(template);
        }
        return list;
    }

    /** The filters; the first is "none", with the path "". */
    public static ArrayList<FilterItem> getFilters() {
        ArrayList<FilterItem> list = new ArrayList<>();
        JSONArray array = array("filters");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            FilterItem filter = new FilterItem();
            filter.id = json.optInt("id");
            filter.name = json.optString("name");
            filter.path = json.optString("path");
            list.add(filter);
        }
        return list;
    }

    /** The music tracks; the first is "none", with the paths "". */
    public static ArrayList<ClipItem> getMusicList() {
        ArrayList<ClipItem> list = new ArrayList<>();
        JSONArray array = array("music");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ClipItem music = new ClipItem();
            music.id = json.optInt("id");
            music.name = json.optString("name");
            music.coverUrl = json.optString("coverUrl");
            music.path = mediaFile(json.optString("path"));
            music.overlayPath = mediaFile(json.optString("overlayPath"));
            list.add(music);
        }
        return list;
    }

    public static ArrayList<ClipItem> getMusics() {
        return getMusicList();
    }

    public static ArrayList<MediaItem> getStickers() {
        ArrayList<MediaItem> list = new ArrayList<>();
        JSONArray array = array("stickers");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            MediaItem sticker = new MediaItem();
            sticker.id = json.optInt("id");
            sticker.name = json.optString("name");
            sticker.iconUrl = json.optString("iconUrl");
            sticker.type = json.optInt("type");
            // These text fields stay null, not "", when their key is absent.
            sticker.text = json.optString("text", null);
            sticker.city = json.optString("city", null);
            sticker.cityLines = strings(json.optJSONArray("cityLines"));
            sticker.district = json.optString("district", null);
            sticker.province = json.optString("province", null);
            sticker.provinces = strings(json.optJSONArray("provinces"));
            // A sticker without a fontPath key gets null, while an empty fontPath goes through
            // mediaFile and gives "".
            sticker.fontPath = json.has("fontPath") ? mediaFile(json.optString("fontPath")) : null;
            // Absent ratios keep the values the new MediaItem was built with.
            sticker.xRatio = (float) json.optDouble("xRatio", sticker.xRatio);
            sticker.yRatio = (float) json.optDouble("yRatio", sticker.yRatio);
            list.add(sticker);
        }
        return list;
    }

    /** The transitions; the first is "none", with the effect "". */
    public static ArrayList<TransitionItem> getTransitions() {
        ArrayList<TransitionItem> list = new ArrayList<>();
        JSONArray array = array("transitions");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            TransitionItem transition = new TransitionItem();
            transition.id = json.optInt("id");
            transition.name = json.optString("name");
            transition.icon = json.optString("icon");
            transition.effect = json.optString("effect");
            transition.params = json.optLong("params");
            list.add(transition);
        }
        return list;
    }

    /**
     * Serves stickers as well as music, since MediaItem is accepted as a ClipItem here; the first
     * item with the id wins.
     */
    private static <T extends ClipItem> T findById(ArrayList<T> items, int id) {
        for (T item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Null in gives null out, so an absent list stays distinct from an empty one.
     */
    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    /**
     * Synchronized so the first parse happens only once even with callers on several threads.
     */
    private static synchronized JSONArray array(String name) {
        if (data == null) {
            try {
                // The \A delimiter makes the Scanner's single token the whole UTF-8 file.
                data = new JSONObject(new Scanner(open(DATA_FILE), "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
        }
        // Gives null when the document has no array under the name.
        return data.optJSONArray(name);
    }

    /** The absolute path of the asset once it is copied into the files folder; "" for none. */
    private static synchronized String mediaFile(String asset) {
        // An empty asset name means the item has no file, and no copy is tried.
        if (asset.isEmpty()) {
            return "";
        }
        // The asset's relative path is kept under the files folder: music/a.mp3 becomes
        // filesDir/music/a.mp3.
        File file = new File(ContextHolder.getContext().getFilesDir(), asset);
        // An existing copy is reused as is; synchronized keeps two callers from copying the same
        // file at once.
        if (!file.exists()) {
            try (InputStream in = open(asset)) {
                StorageUtil.copy(in, file);
            } catch (IOException e) {
                // A failed copy gives "" as if the item had no file; the next call tries again
                // whenever no file was left behind.
                return "";
            }
        }
        return file.getAbsolutePath();
    }

    private static InputStream open(String asset) throws IOException {
        Context context = ContextHolder.getContext();
        // Reads from the app's AssetManager through the context ContextHolder holds.
        return context.getAssets().open(asset);
    }
}
