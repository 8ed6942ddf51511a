/*
 * Extracts one named parameter, such as a file name, from a header value made of ';'-separated
 * name=value pairs, and decodes it into a string. matchParameters splits the header outside double
 * quotes and turns each pair whose key is the name, "name*", "name*N" or "name*N*" into a
 * HeaderRule holding RuleEntry values. It then sorts the rules by priority and joins their decoded
 * values. Values may be plain, quoted, in charset'language'text form, or RFC 2047 encoded words,
 * where the language slot holds the B or Q encoding letter. Bytes become text with the given
 * charset, else with UTF-8 when isUtf8 accepts them, else with GBK.
 */
package com.uc.quark.content;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeaderParser
{
  public HeaderParser() {}
  
  // Parses "charset?encoding?text" (or "charset*language?text") of an encoded word
  private RuleEntry parseEncodedWord(String word)
  {
    // For "UTF-8?B?abc" with no '*', the first and last '?' split it into charset "UTF-8",
    // language "B" and value "abc". With a single '?', everything before it is the charset, and a
    // '*' after the last '?' gives null.
    String trimmed = trim(word);
    if (TextUtils.isEmpty(trimmed)) {
      return null;
    }
    int last = trimmed.lastIndexOf('?');
    if (last == -1) {
      return null;
    }
    int separator = trimmed.indexOf('*');
    if (separator == -1) {
      separator = trimmed.indexOf('?');
    } else if (separator > last) {
      return null;
    }
    RuleEntry entry = new RuleEntry();
    if ((separator != -1) && (separator != last))
    {
      entry.setCharset(trimmed.substring(0, separator));
      if (separator + 1 < last) {
        entry.setLanguage(trimmed.substring(separator + 1, last));
      }
    }
    else
    {
      entry.setCharset(trimmed.substring(0, last));
    }
    if (last + 1 < trimmed.length()) {
      entry.setValue(trim(trimmed.substring(last + 1)));
    }
    return entry;
  }
  
  public static String trim(String value)
  {
    if (value == null) {
      return null;
    }
    return value.trim();
  }
  
  /**
   * Returns null when name or header is empty or no pair matches; otherwise returns the decoded
   * value, or "" if the matching pairs carry none. For the header attachment; filename="a b.txt"
   * and name "filename", "attachment" has no '=' and is dropped, and the result is "a b.txt".
   */
  public String matchParameters(String name, String header)
  {
    if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(header))) {
      return null;
    }
    List<String> params = splitTopLevel(header, ';');
    if ((params == null) || (params.size() == 0)) {
      return null;
    }
    List<HeaderRule> rules = new ArrayList<>();
    for (String param : params)
    {
      HeaderRule rule = parseRule(name, param);
      if (rule != null) {
        rules.add(rule);
      }
    }
    if (rules.size() == 0) {
      return null;
    }
    // Rules are ordered by priority, so continuation pieces "name*0", "name*1", ... are joined in
    // index order. The plain "name" has priority -1, sorts first, and is left out when any "name*"
    // form is there, as RFC 6266 prefers that.
    Collections.sort(rules);
    // The sort is ascending, so the last rule has the highest priority, and any "name*" or
    // "name*N" pair makes extended true.
    boolean extended = rules.get(rules.size() - 1).getPriority() >= 0;
    boolean foundFirst = false;
    StringBuilder builder = new StringBuilder();
    StringBuilder pieces = new StringBuilder();
    String firstCharset = null;
    String firstLanguage = null;
    for (HeaderRule rule : rules)
    {
      if ((rule == null) || (extended && (rule.getPriority() < 0))) {
        continue;
      }
      List<RuleEntry> entries = rule.getItems();
      if ((entries == null) || (entries.size() == 0)) {
        continue;
      }
      for (RuleEntry entry : entries)
      {
        if (entry == null) {
          continue;
        }
        // The first entry's charset and language carry over to later encoded pieces that lack
        // their own.
        if (!foundFirst)
        {
          foundFirst = true;
          firstCharset = entry.getCharset();
          firstLanguage = entry.getLanguage();
        }
        if (TextUtils.isEmpty(entry.getValue())) {
          continue;
        }
        // A rule with more than one entry is decoded per entry with its own charset. Single
        // encoded entries in a row are joined, then decoded with the first entry's charset, so a
        // character split across pieces stays whole. A plain entry is decoded with no charset.
        if (rule.isEncoded() && !rule.isChained()) {
          pieces.append(entry.getValue());
          continue;
        }
        builder.append(decodeText(pieces.toString(), firstCharset, firstLanguage));
        pieces.setLength(0);
        if (rule.isChained()) {
          builder.append(decodeText(entry.getValue(), entry.getCharset(), entry.getLanguage()));
        } else {
          builder.append(decodeText(entry.getValue(), "", ""));
        }
      }
    }
    // Flushes pending pieces. For name*0*=UTF-8''%E4%B8 and name*1*=%AD, the texts join into
    // %E4%B8%AD before decoding with UTF-8, so the character split across the two pairs comes out
    // whole.
    builder.append(decodeText(pieces.toString(), firstCharset, firstLanguage));
    return builder.toString();
  }
  
  /**
   * Returns null when the pair has no '=', its key does not match, its value is an empty quoted
   * string, or applyValue rejects it. One pair of enclosing double quotes is stripped. A pair with
   * no value yields a rule with no entries, which matchParameters skips.
   */
  private HeaderRule parseRule(String name, String param)
  {
    if (TextUtils.isEmpty(param)) {
      return null;
    }
    int equalsIndex = param.indexOf('=');
    if (equalsIndex == -1) {
      return null;
    }
    String key = trim(param.substring(0, equalsIndex));
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    HeaderRule rule = createRule(name, key);
    if (rule == null) {
      return null;
    }
    String value;
    if (equalsIndex + 1 < param.length()) {
      value = trim(param.substring(equalsIndex + 1));
    } else {
      value = null;
    }
    if ((!TextUtils.isEmpty(value)) && (value.charAt(0) == '"') && (value.charAt(value.length() - 1) == '"'))
    {
      if (value.length() <= 2) {
        return null;
      }
      value = trim(value.substring(1, value.length() - 1));
    }
    if (TextUtils.isEmpty(value)) {
      return rule;
    }
    if (applyValue(rule, value)) {
      return rule;
    }
    return null;
  }
  
  // Splits on the separator, ignoring separators inside quotes
  private List<String> splitTopLevel(String text, char separator)
  {
    if (!TextUtils.isEmpty(text)) {
      text = text.trim();
    }
    if (TextUtils.isEmpty(text)) {
      return null;
    }
    // Pieces that are empty after trimming are dropped, so "a;;b; " gives a and b. An unclosed
    // quote keeps every later separator, making the rest one piece.
    List<String> parts = new ArrayList<>();
    char quote = '\0';
    int start = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // A double quote opens a quoted run, which the next one closes. Separators inside the run
      // are kept.
      if (c != '"')
      {
        if ((c == separator) && (quote == '\0'))
        {
          String part = text.substring(start, i);
          if (!TextUtils.isEmpty(part)) {
            part = part.trim();
          }
          start = i + 1;
          if (!TextUtils.isEmpty(part)) {
            parts.add(part);
          }
        }
      }
      else if (quote == c)
      {
        quote = '\0';
      }
      else
      {
        quote = c;
      }
    }
    if (start < text.length())
    {
      String part = text.substring(start);
      if (!TextUtils.isEmpty(part)) {
        part = part.trim();
      }
      if (!TextUtils.isEmpty(part)) {
        parts.add(part);
      }
    }
    return parts;
  }
  
  // Matches "name", "name*", "name*N" and "name*N*" keys against the wanted name
  private HeaderRule createRule(String name, String key)
  {
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    // Plain "name" gets priority -1, "name*" gets 1, and "name*N" or "name*N*" gets N, so "name*2"
    // sorts after "name*". A final '*' alone marks the value encoded, and spaces before the '*'
    // are trimmed away.
    HeaderRule rule = new HeaderRule();
    int starIndex = key.indexOf('*');
    if (starIndex == -1)
    {
      if (!name.equalsIgnoreCase(key)) {
        return null;
      }
      rule.setPriority(-1);
      rule.setEncoded(false);
      return rule;
    }
    if (!name.equalsIgnoreCase(trim(key.substring(0, starIndex)))) {
      return null;
    }
    if (starIndex == key.length() - 1)
    {
      rule.setPriority(1);
      rule.setEncoded(true);
      return rule;
    }
    String index;
    if (key.charAt(key.length() - 1) == '*')
    {
      index = trim(key.substring(starIndex + 1, key.length() - 1));
      rule.setEncoded(true);
    }
    else
    {
      index = trim(key.substring(starIndex + 1));
      rule.setEncoded(false);
    }
    if (TextUtils.isEmpty(index)) {
      return null;
    }
    // An index that is negative or not a number rejects the key. Index 0 gets priority 0, which
    // sorts before "name*".
    rule.setPriority(parseIntOrDefault(index, -1));
    return rule.getPriority() >= 0 ? rule : null;
  }
  
  public static int parseIntOrDefault(String value, int defaultValue)
  {
    // Returns the default for null or empty text or when parsing fails: "0x1F" gives 31, "7" gives
    // 7 and "x" gives the default. Hex text is parsed as a long and cast, keeping its low 32 bits.
    if ((value == null) || (value.length() == 0)) {
      return defaultValue;
    }
    boolean hex = value.startsWith("0x");
    if (hex) {
      value = value.substring(2);
    }
    try
    {
      defaultValue = !hex ? Integer.parseInt(value) : (int)Long.parseLong(value, 16);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return defaultValue;
  }
  
  private boolean applyEncodedWords(HeaderRule rule, String value)
  {
    // Splits where "?=" and "=?" are separated by exactly one whitespace character, then cuts the
    // leading "=?" and trailing "?=" that applyValue has checked for. With one word, both cuts
    // apply to the same piece. "=?UTF-8?B?abc?= =?UTF-8?Q?x?=" gives "UTF-8?B?abc" and
    // "UTF-8?Q?x". One word that cannot be parsed rejects the whole rule.
    String[] words = value.split("\\?=\\s=\\?");
    if ((words == null) || (words.length == 0)) {
      return true;
    }
    words[0] = trim(words[0]);
    words[0] = words[0].substring(2);
    int last = words.length - 1;
    words[last] = trim(words[last]);
    words[last] = words[last].substring(0, words[last].length() - 2);
    for (int i = 0; i < words.length; i++)
    {
      String word = trim(words[i]);
      if (!TextUtils.isEmpty(word))
      {
        RuleEntry entry = parseEncodedWord(word);
        if (entry == null) {
          return false;
        }
        rule.addItem(entry);
      }
    }
    return true;
  }
  
  /**
   * Returns false only for a malformed encoded value. A rule with priority above 1, such as
   * "name*2*", keeps its value as is. In charset'language'text form, "UTF-8'en'%41" gives charset
   * "UTF-8", language "en" and value "%41". A value with a single quote fails, while empty text
   * after the second quote adds no entry but still succeeds.
   */
  private boolean applyValue(HeaderRule rule, String value)
  {
    if (rule == null) {
      return false;
    }
    RuleEntry entry = new RuleEntry();
    if ((rule.getPriority() > 1) || (TextUtils.isEmpty(value)))
    {
      entry.setValue(value);
      rule.addItem(entry);
      return true;
    }
    if ((value.startsWith("=?")) && (value.endsWith("?=")))
    {
      if (value.length() < 4) {
        return false;
      }
      // An encoded-word value marks the rule as encoded, so its pieces later use the first
      // charset when not chained.
      rule.setEncoded(true);
      return applyEncodedWords(rule, value);
    }
    if (rule.isEncoded())
    {
      // charset'language'value
      int quoteIndex = value.indexOf('\'');
      if (quoteIndex == -1)
      {
        entry.setValue(value);
        rule.addItem(entry);
        return true;
      }
      if (quoteIndex == value.length() - 1) {
        return false;
      }
      entry.setCharset(trim(value.substring(0, quoteIndex)));
      String rest = trim(value.substring(quoteIndex + 1));
      if (TextUtils.isEmpty(rest)) {
        return false;
      }
      int secondQuote = rest.indexOf('\'');
      if (secondQuote == -1) {
        return false;
      }
      entry.setLanguage(trim(rest.substring(0, secondQuote)));
      if (secondQuote < rest.length() - 1)
      {
        entry.setValue(trim(rest.substring(secondQuote + 1)));
        rule.addItem(entry);
      }
      return true;
    }
    entry.setValue(value);
    rule.addItem(entry);
    return true;
  }
  
  /**
   * Worked case: "a%20b" decodes to "a b" but re-encodes to "a+b", so only the second comparison
   * accepts it. For "100%", URLDecoder throws and the raw text is returned.
   */
  private String decodePercent(String value)
  {
    if (!TextUtils.isEmpty(value))
    {
      try
      {
        // '+' is a plus sign here, not a space.
        String decoded = URLDecoder.decode(value.replace("+", "%2B"), "ISO_8859_1");
        String encoded = URLEncoder.encode(decoded, "ISO_8859_1");
        // Percent-decoding is kept only if re-encoding reproduces the input. A second comparison
        // accepts forms where !'()~+ were escaped and spaces were written as %20 rather than '+'.
        // Otherwise the raw text is kept.
        if (value.equalsIgnoreCase(encoded)) {
          value = decoded;
        } else if (value.replace("+", "%2B").replace("!", "%21").replace("'", "%27").replace("(", "%28").replace(")", "%29")
            .replace("~", "%7E").equalsIgnoreCase(encoded.replace("+", "%20"))) {
          value = decoded;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return value;
  }
  
  /**
   * android.util.Base64 throws IllegalArgumentException on bad input; decodeText catches it and
   * returns "".
   */
  public static byte[] decodeBase64(String value)
  {
    return Base64.decode(value, Base64.DEFAULT);
  }
  
  /**
   * Returns "" for empty input or any decoding error. Language "B" or "Q" selects RFC 2047
   * decoding; any other, such as an RFC 2231 tag like "en", goes through decodePercent. A charset
   * that String cannot use falls back to the same UTF-8-or-GBK choice as a missing one.
   */
  private String decodeText(String value, String charset, String language)
  {
    String result = "";
    if (!TextUtils.isEmpty(value))
    {
      String decoded;
      try
      {
        byte[] bytes;
        if ("B".equalsIgnoreCase(language)) {
          bytes = decodeBase64(value);
        } else if ("Q".equalsIgnoreCase(language)) {
          // RFC 2047: "=XX" is a byte and '_' a space; '%' and '+' stand for themselves.
          bytes = URLDecoder.decode(value.replace("%", "%25").replace("+", "%2B").replace('_', '+').replace('=', '%'),
              "ISO_8859_1").getBytes("ISO_8859_1");
        } else {
          bytes = decodePercent(value).getBytes("ISO_8859_1");
        }
        if (bytes == null) {
          return result;
        }
        boolean decodedWithCharset;
        if (!TextUtils.isEmpty(charset))
        {
          try
          {
            decoded = new String(bytes, charset);
            decodedWithCharset = true;
          }
          catch (Exception e)
          {
            decodedWithCharset = false;
            decoded = null;
          }
        }
        else
        {
          decodedWithCharset = false;
          decoded = null;
        }
        if (!decodedWithCharset)
        {
          if (isUtf8(bytes)) {
            decoded = new String(bytes, "UTF-8");
          } else {
            decoded = new String(bytes, "GBK");
          }
        }
        if (TextUtils.isEmpty(decoded)) {
          decoded = "";
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        decoded = "";
      }
      result = decoded;
    }
    return result;
  }
  
  /**
   * Walks the bytes as UTF-8 sequences, including the old five- and six-byte lead forms. The lead
   * byte sets the length, the sequence must fit in the array, each byte after the lead must lie in
   * 0x80..0xBF, and leads 0xC0 and 0xC1 are refused. For E4 B8 AD, the lead gives 3, both
   * following bytes pass and the end is reached exactly, so it returns true. Null or empty input
   * gives false.
   */
  public static boolean isUtf8(byte[] bytes)
  {
    if ((bytes == null) || (bytes.length == 0)) {
      return false;
    }
    int index = 0;
    int sequenceLength = 0;
    for (;;)
    {
      int lead = bytes[index] & 0xFF;
      if ((lead & 0x80) == 0) {
        sequenceLength = 1;
      } else if ((lead & 0xC0) != 0xC0) {
        sequenceLength = 0;
      } else if ((lead & 0xE0) == 0xC0) {
        sequenceLength = 2;
      } else if ((lead & 0xF0) == 0xE0) {
        sequenceLength = 3;
      } else if ((lead & 0xF8) == 0xF0) {
        sequenceLength = 4;
      } else if ((lead & 0xFC) == 0xF8) {
        sequenceLength = 5;
      } else if ((lead & 0xFE) == 0xFC) {
        sequenceLength = 6;
      }
      if (sequenceLength == 0) {
        return false;
      }
      int next = index + sequenceLength;
      if (next > bytes.length) {
        return false;
      }
      int remaining;
      if (sequenceLength == 6)
      {
        int b = bytes[(index + 5)] & 0xFF;
        if ((b < 0x80) || (b > 0xBF)) {
          return false;
        }
        remaining = sequenceLength - 1;
      }
      else
      {
        remaining = sequenceLength;
      }
      if (remaining == 5)
      {
        int b = bytes[(index + 4)] & 0xFF;
        if ((b < 0x80) || (b > 0xBF)) {
          return false;
        }
        remaining--;
      }
      if (remaining == 4)
      {
        int b = bytes[(index + 3)] & 0xFF;
        if ((b < 0x80) || (b > 0xBF)) {
          return false;
        }
        remaining--;
      }
      if (remaining == 3)
      {
        int b = bytes[(index + 2)] & 0xFF;
        if ((b < 0x80) || (b > 0xBF)) {
          return false;
        }
        remaining--;
      }
      // The second byte is read by stepping index forward, which does not affect the next sequence
      // because index is then set to next.
      if (remaining == 2)
      {
        index++;
        int b = bytes[index] & 0xFF;
        if ((b > 0xBF) || (b < 0x80)) {
          return false;
        }
        remaining--;
      }
      if ((remaining == 1) && (lead >= 0x80) && (lead < 0xC2)) {
        return false;
      }
      if (next == bytes.length) {
        return true;
      }
      index = next;
    }
  }
  
  /**
   * Holds one matched pair. Its priority sets the join order. encoded sends single entries into
   * the shared pieces decoded with the first charset. chained turns true once a second entry is
   * added, as when a value holds several encoded words, and each entry is then decoded with its
   * own charset.
   */
  private static class HeaderRule
    implements Comparable<HeaderRule>
  {
    private boolean chained = false;
    private List<RuleEntry> items;
    private int priority;
    private boolean encoded = false;
    
    private HeaderRule() {}
    
    /**
     * A null other counts as smaller, so this rule sorts after it.
     */
    public int compareByPriority(HeaderRule other)
    {
      if (other == null) {
        return 1;
      }
      return Integer.compare(this.priority, other.priority);
    }
    
    @Override
    public int compareTo(HeaderRule other)
    {
      return compareByPriority(other);
    }
    
    public void addItem(RuleEntry entry)
    {
      if (entry == null) {
        return;
      }
      if (this.items == null)
      {
        this.items = new ArrayList<>();
        this.chained = false;
      }
      else
      {
        this.chained = true;
      }
      this.items.add(entry);
    }
    
    public List<RuleEntry> getItems()
    {
      return this.items;
    }
    
    public int getPriority()
    {
      return this.priority;
    }
    
    public boolean isChained()
    {
      return this.chained;
    }
    
    public boolean isEncoded()
    {
      return this.encoded;
    }
    
    public void setPriority(int priority)
    {
      this.priority = priority;
    }
    
    public void setEncoded(boolean encoded)
    {
      this.encoded = encoded;
    }
  }
  
  /**
   * Holds one piece of a value with its own charset and language. For an encoded word the language
   * slot holds the B or Q letter; for charset'language'text it holds the language tag.
   */
  private static class RuleEntry
  {
    private String charset;
    private String language;
    private String value;
    
    private RuleEntry() {}
    
    public String getCharset()
    {
      return this.charset;
    }
    
    public String getLanguage()
    {
      return this.language;
    }
    
    public String getValue()
    {
      return this.value;
    }
    
    public void setCharset(String charset)
    {
      this.charset = charset;
    }
    
    public void setLanguage(String language)
    {
      this.language = language;
    }
    
    public void setValue(String value)
    {
      this.value = value;
    }
  }
}
