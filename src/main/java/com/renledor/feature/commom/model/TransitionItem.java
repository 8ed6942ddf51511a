package com.renledor.feature.commom.model;

/**
 * A transition between two clips. A new one is "none".
 */
public class TransitionItem implements Cloneable {

    public int id;
    public String name;
    public String icon;
    /** The effect the player and the exporter apply at the boundary; "" for none. */
    public String effect = "";
    /** The transition's length in ms. */
    public long params;
    /** The boundary's time in the merged video, in ms. */
    public long position;

    /**
     * Every field is a primitive or a String, so the shallow clone shares nothing changeable.
     */
    public TransitionItem copy() {
        try {
            return (TransitionItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
