/*
 * Writes the payload of a "data:" URI to a file on a posted runnable, reports the result for a
 * download task, and derives a MIME type and file extension from such a URI. saveDataUri posts the
 * decode-and-write work to MessageDispatcher with code 0. Once the stream is closed, it posts a
 * second runnable with code 2. That runnable builds a LargeMessageSnapshot from the task id and
 * final status, attaches a TaskSnapshotAdapter over the task and hands the snapshot to the
 * engine's snapshot flow. Base64 payloads go through decodeBase64Bytes and other payloads through
 * URLDecoder.
 */
package com.uc.quark.content;

import android.text.TextUtils;

import com.uc.quark.DownloadEngine;
import com.uc.quark.DownloadTask;
import com.uc.quark.filedownloader.a_2;
import com.uc.quark.filedownloader.j;
import com.uc.quark.filedownloader.message.LargeMessageSnapshot;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Map;

public class DataUriHelper
{
  /**
   * The file is written later by the posted runnable, not before this returns. Empty input returns
   * here with nothing posted, so no status is reported for the task.
   */
  public static void saveDataUri(final DownloadTask task, final String dataUri, final String filePath)
  {
    if ((TextUtils.isEmpty(dataUri)) || (TextUtils.isEmpty(filePath))) {
      return;
    }
    MessageDispatcher.post(0, new Runnable()
    {
      @Override
      public void run()
      {
        // A URI that does not start with "data:" also ends the work here, and no snapshot is
        // posted.
        if (dataUri.indexOf("data:") != 0) {
          return;
        }
        OutputStream stream = null;
        // Stays -1 (failed) unless the data is decoded and written in full.
        byte status = -1;
        try
        {
          // The text after the first comma is base64 when ";base64" ends the part before it, and
          // percent-encoded text otherwise (RFC 2397), where '+' stays '+'.
          int comma = dataUri.indexOf(",");
          String payload = dataUri.substring(comma + 1);
          // The ";base64" check is case-insensitive and looks at the seven characters before the
          // comma. With no comma the offset is negative, the match is false and the save fails
          // below. Percent-decoding through ISO-8859-1 turns each %XX into exactly one byte, so
          // "a%FFb" gives 0x61 0xFF 0x62.
          byte[] data = dataUri.regionMatches(true, comma - 7, ";base64", 0, 7)
              ? DataUriHelper.decodeBase64(payload.getBytes())
              : URLDecoder.decode(payload.replace("+", "%2B"), "ISO_8859_1").getBytes("ISO_8859_1");
          // A null result means the payload was malformed, had more than two '=' or ran past the
          // buffer. Like a URI with no comma, nothing is written and the save fails.
          if ((comma < 0) || (data == null)) {
            throw new IOException("Malformed data URI");
          }
          // The file is opened only after decoding has succeeded, so a malformed URI leaves an
          // existing file at filePath untouched. Otherwise FileOutputStream replaces its content.
          stream = new BufferedOutputStream(new FileOutputStream(filePath));
          stream.write(data);
          status = -3;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (stream != null) {
            try
            {
              stream.close();
            }
            catch (IOException e)
            {
              // Closing flushes the buffer, so a failure here loses data too.
              status = -1;
              e.printStackTrace();
            }
          }
        }
        // Report the task as completed (status -3) or failed (status -1)
        final byte result = status;
        // The report is posted only after close, so its status covers both the write and the
        // flush. result is a final copy because the inner runnable captures it.
        MessageDispatcher.post(2, new Runnable()
        {
          @Override
          public void run()
          {
            LargeMessageSnapshot snapshot = new LargeMessageSnapshot(task.getId(), result, false);
            snapshot.e = new TaskSnapshotAdapter(task);
            DownloadEngine.getInstance().getSnapshotFlow().a(snapshot);
          }
        });
      }
    });
  }
  
  /**
   * Presents a DownloadTask through a_2. Methods that take an argument ignore it and return the
   * adapter. The getters for URL, file path (two of them), file name, byte counts, status and the
   * task object read the task on each call. Every other method returns 0, false or null.
   */
  private static class TaskSnapshotAdapter
    implements a_2
  {
    private DownloadTask task;
    
    public TaskSnapshotAdapter(DownloadTask task)
    {
      this.task = task;
    }
    
    @Override
    public a_2 a(int value)
    {
      return this;
    }
    
    @Override
    public a_2 a(long value)
    {
      return this;
    }
    
    @Override
    public a_2 a(String value)
    {
      return this;
    }
    
    @Override
    public a_2 a(String name, String value)
    {
      return this;
    }
    
    @Override
    public a_2 a(j listener)
    {
      return this;
    }
    
    @Override
    public a_2 a(Object tag)
    {
      return this;
    }
    
    @Override
    public a_2 a(Map<String, String> headers)
    {
      return this;
    }
    
    @Override
    public a_2 a(boolean value)
    {
      return this;
    }
    
    @Override
    public boolean a()
    {
      return false;
    }
    
    @Override
    public int b()
    {
      return 0;
    }
    
    @Override
    public a_2 b(int value)
    {
      return this;
    }
    
    @Override
    public a_2 b(String value)
    {
      return this;
    }
    
    @Override
    public a_2 b(boolean value)
    {
      return this;
    }
    
    @Override
    public a_2 c(int value)
    {
      return this;
    }
    
    @Override
    public boolean c()
    {
      return false;
    }
    
    @Override
    public int d()
    {
      return 0;
    }
    
    @Override
    public a_2 d(int value)
    {
      return this;
    }
    
    @Override
    public String e()
    {
      return this.task.getUrl();
    }
    
    @Override
    public int f()
    {
      return 0;
    }
    
    @Override
    public int g()
    {
      return 0;
    }
    
    @Override
    public String h()
    {
      return this.task.getFilePath();
    }
    
    @Override
    public boolean i()
    {
      return false;
    }
    
    @Override
    public String j()
    {
      return this.task.getFileName();
    }
    
    @Override
    public String k()
    {
      return this.task.getFilePath();
    }
    
    @Override
    public j l()
    {
      return null;
    }
    
    @Override
    public int m()
    {
      return 0;
    }
    
    @Override
    public long n()
    {
      return this.task.getDownloadedBytes();
    }
    
    @Override
    public int o()
    {
      return 0;
    }
    
    @Override
    public long p()
    {
      return this.task.getTotalBytes();
    }
    
    @Override
    public long q()
    {
      return 0L;
    }
    
    @Override
    public byte r()
    {
      return (byte)this.task.getStatus();
    }
    
    @Override
    public boolean s()
    {
      return false;
    }
    
    @Override
    public boolean u()
    {
      return false;
    }
    
    @Override
    public Object v()
    {
      return this.task;
    }
    
    @Override
    public int w()
    {
      return 0;
    }
    
    @Override
    public int x()
    {
      return 0;
    }
    
    @Override
    public boolean y()
    {
      return false;
    }
    
    @Override
    public boolean z()
    {
      return false;
    }
    
    @Override
    public boolean A()
    {
      return false;
    }
    
    @Override
    public String B()
    {
      return null;
    }
    
    @Override
    public int C()
    {
      return 0;
    }
    
    @Override
    public int D()
    {
      return 0;
    }
    
    @Override
    public long E()
    {
      return 0L;
    }
    
    @Override
    public Throwable t()
    {
      return null;
    }
  }
  
  /**
   * Returns an empty array for input shorter than four bytes, and null wherever decodeBase64Bytes
   * rejects the input.
   */
  private static byte[] decodeBase64(byte[] data)
  {
    return decodeBase64Bytes(data, data.length);
  }
  
  /**
   * Turns each group of four 6-bit values into three bytes, skipping spaces, tabs, CR and LF. The
   * buffer is length / 4 * 3 bytes of the raw input. For "TWE=", one '=' is counted, and T, W and
   * E give 19, 22 and 4, accumulating to 79236; the padding step then writes the two bytes of
   * "Ma". Null comes back for more than two trailing '=', for a character outside A-Z, a-z, 0-9,
   * '+' and '/' (an inner '=' included), or when output would overrun the buffer.
   */
  private static byte[] decodeBase64Bytes(byte[] data, int length)
  {
    int capacity = length / 4 * 3;
    if (capacity == 0)
    {
      return new byte[0];
    }
    byte[] buffer = new byte[capacity];
    int padding = 0;
    // Skip trailing whitespace and count trailing '=' padding
    while (length > 0)
    {
      byte last = data[(length - 1)];
      if ((last != '\n') && (last != '\r') && (last != ' ') && (last != '\t'))
      {
        if (last != '=') {
          break;
        }
        padding += 1;
      }
      length -= 1;
    }
    if (padding > 2) {
      return null;
    }
    int accumulator = 0;
    int count = 0;
    int outIndex = 0;
    for (int i = 0; i < length; i++)
    {
      int value = data[i];
      if ((value == '\n') || (value == '\r') || (value == ' ') || (value == '\t')) {
        continue;
      }
      if ((value >= 'A') && (value <= 'Z')) {
        value -= 'A';
      } else if ((value >= 'a') && (value <= 'z')) {
        // 'a' is 97, so subtracting 71 maps a..z to 26..51.
        value -= 71;
      } else if ((value >= '0') && (value <= '9')) {
        // '0' is 48, so adding 4 maps 0..9 to 52..61.
        value += 4;
      } else if (value == '+') {
        value = 62;
      } else if (value == '/') {
        value = 63;
      } else {
        return null;
      }
      accumulator = accumulator << 6 | value;
      // Every fourth accepted character completes 24 bits, which are written high byte first.
      // Older bits shifted above bit 23 are masked off.
      if (count % 4 == 3)
      {
        if (outIndex + 3 > buffer.length) {
          return null;
        }
        buffer[outIndex++] = ((byte)((0xFF0000 & accumulator) >> 16));
        buffer[outIndex++] = ((byte)((0xFF00 & accumulator) >> 8));
        buffer[outIndex++] = ((byte)(accumulator & 0xFF));
      }
      count += 1;
    }
    // One '=' shifts the accumulator left 6 bits and writes two bytes; two '=' shift it 12 bits
    // and write one. Without padding, characters after the last full group add nothing.
    if (padding > 0)
    {
      if (outIndex + (padding == 1 ? 2 : 1) > buffer.length) {
        return null;
      }
      int shifted = accumulator << padding * 6;
      buffer[outIndex++] = ((byte)((0xFF0000 & shifted) >> 16));
      if (padding == 1) {
        buffer[outIndex++] = ((byte)((0xFF00 & shifted) >> 8));
      }
    }
    byte[] result = new byte[outIndex];
    System.arraycopy(buffer, 0, result, 0, outIndex);
    return result;
  }
  
  /**
   * Returns "bin" both for a value that is not a data URI and when MimeTypeUtils gives a null or
   * empty extension for its type.
   */
  public static String getFileExtension(String dataUri)
  {
    if (isDataUri(dataUri))
    {
      String extension = MimeTypeUtils.getExtension(getMimeType(dataUri));
      if (!TextUtils.isEmpty(extension)) {
        return extension;
      }
      return "bin";
    }
    return "bin";
  }
  
  public static String getMimeType(String dataUri)
  {
    if (isDataUri(dataUri))
    {
      // The type ends at the first ';' before the first ',' or, failing that, at the first ','. For
      // "data:image/png;base64,..." this gives "image/png". A type that would end before index 5
      // gives "".
      int end = dataUri.indexOf(";");
      int comma = dataUri.indexOf(",");
      if ((end < 0) || ((comma >= 0) && (comma < end))) {
        end = comma;
      }
      if (end < "data:".length()) {
        return "";
      }
      return dataUri.substring("data:".length(), end);
    }
    return "";
  }
  
  public static boolean isDataUri(String value)
  {
    // The prefix test is case-sensitive, so "DATA:" is not accepted; saveDataUri repeats the same
    // test.
    return (!TextUtils.isEmpty(value)) && (value.indexOf("data:") == 0);
  }
}
