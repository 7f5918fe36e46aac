/*
 * Singleton validator that accepts a token for an input only when i.a and i.b pass, the a$1 checks
 * pass, and a checksum over the token's first 27 chars matches its last two.
 */
package com.tencent.map.b;

public final class a {
  /**
   * The method is synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized a a() {
    if (a.a_4 == null) {
      a.a_4 = new a();
    }
    return a.a_4;
  }
  
  private a() {
    super();
  }
  
  public final boolean a(final String inStr, final String token) {
    boolean isvalid = false;
    final int tokenLen = 29;
    boolean firstVerifyRet = false;
    if ((i.a(inStr)) && 
      (i.b(token)) && 
      (new a$1(this).a(inStr, token))) {
      firstVerifyRet = true;
    }
    if (firstVerifyRet) {
      // CRC over the first 27 token chars must match the last two chars
      int pos = 0;
      int crc = 0;
      while (pos < tokenLen - 2) {
        crc = ((crc >> 8) & 0xFF) ^ i.b[(crc ^ i.a(token.charAt(pos))) & 0xFF];
        pos++;
      }
      final boolean dword1 = token.charAt(tokenLen - 2) == i.a.charAt(crc & 0x1F);
      boolean dword2 = true;
      // Both trailing chars must match; dword2 is always true, so isvalid becomes true exactly in
      // that case.
      if (!(token.charAt(tokenLen - 1) != i.a.charAt((crc >> 5) & 0x1F)) && (dword1 == dword2)) {
        isvalid = dword2;
      }
    }
    return isvalid;
  }
  
  private static a a_4;
  
}
