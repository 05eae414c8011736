package com.melrizo.player.util;

import java.io.ByteArrayOutputStream;

/** Usual byte methods */
public abstract class HexUtils {
  /**
   * Parse a hex string like this:
   * "00 81 0A 03 00 00 00 00 00 00 00 00"
   * Every two hex digits form a byte; other characters are ignored
   * (spaces can be omitted). A single trailing digit forms the last byte.
   */
  public static byte[] parseHex(CharSequence hexString) {
    // digitCount counts digits in the current byte, and the byte is written only when the next character
    // arrives or the input ends.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int digitCount = 0;
    byte b = 0;
    for (int i = 0; i < hexString.length(); i++) {
      if (digitCount == 2) {
        out.write(b);
        b = 0;
        digitCount = 0;
      }

      int chr = hexString.charAt(i);
      if (chr >= '0' && chr <= '9') {
        // convert 0-9 to value 0-9
        digitCount++;
        // The byte overflows for no digit pair beyond two, since the counter resets every two
        // digits.
        b *= 16;
        b += chr - '0';
      }
      if (chr >= 'A' && chr <= 'F') {
        // convert A-F to value 10-15
        digitCount++;
        b *= 16;
        b += chr - 'A' + 10;
      }
      if (chr >= 'a' && chr <= 'f') {
        // convert a-f to value 10-15
        digitCount++;
        b *= 16;
        b += chr - 'a' + 10;
      }
    }
    // An odd final digit is written alone, so "ABC" gives the bytes AB and 0C.
    if (digitCount > 0) {
      out.write(b);
    }
    return out.toByteArray();
  }

  public static String toHex(byte[] buffer) {
    return toHexRange(buffer, 0, buffer.length);
  }

  public static String toHexRange(byte[] buffer, int offset, int end) {
    StringBuilder hex = new StringBuilder((end - offset) * 3);
    appendHexRange(hex, buffer, offset, end);
    return hex.toString();
  }

  public static void appendHex(StringBuilder hex, byte[] buffer) {
    appendHexRange(hex, buffer, 0, buffer.length);
  }

  public static void appendHexRange(StringBuilder hex, byte[] buffer, int offset, int end) {
    for (int i = offset; i < end; i++) {
      // A space goes before each byte whenever the builder is not empty, including text that was
      // there before the call.
      if (hex.length() > 0) {
        hex.append(' ');
      }
      int upper = (buffer[i] & 0xff) / 16;
      if (upper >= 10) {
        upper = 'A' + upper - 10;
      } else {
        upper = '0' + upper;
      }
      hex.append((char) upper);
      int lower = (buffer[i] & 0xff) % 16;
      if (lower >= 10) {
        lower = 'A' + lower - 10;
      } else {
        lower = '0' + lower;
      }
      hex.append((char) lower);
    }
  }
}
