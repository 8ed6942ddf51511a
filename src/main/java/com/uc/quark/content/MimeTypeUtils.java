package com.uc.quark.content;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * Maps a MIME type to a file extension.
 */
public class MimeTypeUtils
{
  /** The extension without the dot, e.g. "png" for "image/png"; null for an unknown or empty type. */
  public static String getExtension(String mimeType)
  {
    // Both null and "" return null before the lookup. MimeTypeMap also gives null for a type it
    // doesn't know.
    if (TextUtils.isEmpty(mimeType)) {
      return null;
    }
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
  }
}
