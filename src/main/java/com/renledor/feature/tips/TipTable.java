/*
 * Keeps one-time tip flags as booleans in the "tip_table" preferences file; hasTip reads false
 * until markTip writes true for that key.
 */
package com.renledor.feature.tips;

import com.ucweb.common.util.ContextHolder;
import com.ucweb.common.util.prefs.PrefsUtil;

public class TipTable {

    public static boolean hasTip(String key) {
        return PrefsUtil.getBoolean(ContextHolder.getContext(), "tip_table", key, false);
    }

    public static void markTip(String key) {
        PrefsUtil.putBoolean(ContextHolder.getContext(), "tip_table", key, true);
    }

    public static String templateGuide = "TEMPLATE_GUIDE";

}
