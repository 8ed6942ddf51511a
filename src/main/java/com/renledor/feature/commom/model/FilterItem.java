package com.renledor.feature.commom.model;

/**
 * A colour filter of the library.
 */
public class FilterItem {

    public int id;
    public String name;
    /** The filter config the engine and the player apply; "" for none. */
    public String path = "";
}
