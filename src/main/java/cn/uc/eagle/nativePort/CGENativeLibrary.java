package cn.uc.eagle.nativePort;

public class CGENativeLibrary {

    /**
     * How an overlay texture is blended onto the video; the ordinal is the native blend code.
     */
    public enum TextureBlendMode {
        /**
         * The ordinal is sent to native code, so new modes go at the end and existing ones keep
         * their order.
         */
        MIX,
        MULTIPLY,
        SCREEN,
        OVERLAY,
        ADD,
    }
}
