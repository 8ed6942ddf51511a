package com.renledor.feature.commom.model;

/**
 * What a sticker template draws: its type (0 BasicDate, 1 Location, 2 ProvinceList, 3 SplitDate, 4 CircleDate,
 * 5 CityDate, 6 CityDay), its texts and its transform.
 */
public class StickerData extends ClipItem {

    public int type;
    public float scale = 1;
    public float rotation;
    public String text;
    public String city;
    /**
     * Any new array or other changeable field here must also be copied in MediaItem.copy.
     */
    public String[] cityLines;
    public String district;
    public String province;
    public String[] provinces;
    /** A font file's absolute path. */
    public String fontPath;
}
