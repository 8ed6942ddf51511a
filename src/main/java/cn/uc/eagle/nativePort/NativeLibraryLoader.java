package cn.uc.eagle.nativePort;

/**
 * Loads the native video library once; it registers every native method of cn.uc.eagle.
 */
public class NativeLibraryLoader {

    private static final String LIBRARY_NAME = "eagle";

    /**
     * Set after the first load, so later calls do nothing even when they name another library.
     */
    private static boolean loaded;

    /**
     * @param libraryName library to load, or null for the video library
     */
    public static synchronized void load(String libraryName) {
        if (!loaded) {
            // A failed load throws before the flag is set, so the next call tries again.
            System.loadLibrary(libraryName != null ? libraryName : LIBRARY_NAME);
            loaded = true;
        }
    }
}
