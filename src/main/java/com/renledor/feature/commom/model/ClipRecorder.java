package com.renledor.feature.commom.model;

import java.util.HashMap;

/**
 * A record template and the settings the current project records with.
 */
public class ClipRecorder implements Cloneable {

    public int id;
    public String name;
    public String coverUrl;
    /** The video's length in ms. */
    public long duration;
    /** The number of sections; -1 for free mode. */
    public int partCount;
    public int sceneMode;
    public float recordSpeed = 1;
    public float playSpeed = 1;
    /** The record mode's factor on the speeds above: 2 slow, 0.167 fast, 1 as the template records. */
    public float speed = 1;
    public boolean flashOn;
    public FilterItem filter;
    public ClipItem music;
    public MediaItem sticker;
    public Params params = new Params();

    public int getId() {
        return id;
    }

    /** A copy whose settings change apart from this one's. */
    public ClipRecorder copy() {
        try {
            // clone() copies fields shallowly. filter and music stay shared with this recorder, so
            // replace them rather than edit them.
            ClipRecorder copy = (ClipRecorder) clone();
            copy.sticker = sticker == null ? null : sticker.copy();
            copy.params = params.snapshot();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so clone() cannot throw here.
            throw new AssertionError(e);
        }
    }

    /** The template's extra recording parameters. */
    public static class Params extends HashMap<String, String> {

        /**
         * Keys and values are immutable Strings, so copying the entries gives a fully separate
         * map.
         */
        public Params snapshot() {
            Params copy = new Params();
            copy.putAll(this);
            return copy;
        }
    }
}
