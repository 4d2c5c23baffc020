package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Language {
  /**
   * Caches one shared instance per lowercased tag.
   */
  private static HashMap<String,Language> str2Lang = new HashMap<>();
  public static final Set<String> iso639CodeSet = new HashSet<String>();
  static {
    // Locale.getISOLanguages gives lowercase two-letter codes, so the check below is
    // case-sensitive. getLanguage lowercases before calling it.
    iso639CodeSet.addAll(Arrays.asList(Locale.getISOLanguages()));
  }

  private final String language;

  private Language(final String l) throws BaseException {
    if (validLangString(l)) {
      language = l;
    } else {
      throw new BaseException(null, "invalid language specification");
    }
  }


  /**
   * Determine if this is a valid language specification as per RDF. Note we require at
   * least an ISO 639 language code. Sub-tags are only checked for length and whitespace.
   *
   * @param s the string to validate
   * @return true if it is valid
   */
  public static boolean validLangString(final String s) {
    // String.split drops trailing empty strings, so "en-" splits to just ["en"]. A trailing '-'
    // must therefore be rejected separately below.
    final String[] pieces = s.split("-");
    if (!iso639CodeSet.contains(pieces[0])) {
      return false;
    }
    if (s.endsWith("-")) {
      return false;
    }
    if (pieces.length == 1) {
      return true;
    }
    for (int i = 1; i < pieces.length; i++) {
      final int len = pieces[i].length();
      // Each subtag must have 1 to 8 characters, which also rejects the empty piece produced by
      // "--".
      if ((len <= 0) || (len > 8)) {
        return false;
      }
      for (int j = 0; j < pieces[i].length(); j++) {
        if (Character.isWhitespace(pieces[i].charAt(j))) {
          return false;
        }
      }
    }
    return true;
  }

  public static Language getLanguage(final String l) throws BaseException {
    // Null or single-character input returns null. Longer input that is not a valid tag throws
    // BaseException from the constructor.
    if ((l == null) || (l.length() < 2)) {
      return null;
    }
    final String l2 = l.toLowerCase();
    final Language maybe = str2Lang.get(l2);
    if (maybe != null) {
      return maybe;
    }
    final Language lang = new Language(l2);
    str2Lang.put(l2, lang);
    return lang;
  }

  public static String extractLangFromPlain(final String incoming) {
    // the language tag of a plain literal follows the last '@'
    final int lang = incoming.lastIndexOf("@");
    // At least two characters must follow the last '@'. In "abc@en" the '@' is at 3 and the length
    // is 6, and 3 <= 6 - 3, so "en" is checked. The result is not lowercased.
    if ((lang < 0) || (lang > (incoming.length() - 3))) {
      return null;
    }
    if (Language.validLangString(incoming.substring(lang + 1))) {
      return incoming.substring(lang + 1);
    }
    return null;
  }

  @Override
  public String toString() {
    return language;
  }

}
