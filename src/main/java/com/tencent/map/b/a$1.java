/*
 * Checks selected characters of a token against the input string in two stages. First it sums the
 * i.a value of each input char and mixes that sum with the length. It then requires seven token
 * positions to equal chars of i.a, each picked by an index masked to 0–31. Only when all seven
 * match does it run a table-driven checksum over the input, which must match token positions 0 and
 * 1.
 */
package com.tencent.map.b;

class a$1 {
  public boolean a(final String inStr, final String token) {
    boolean valid = false;
    int size = inStr.length();
    int sum = 0;
    int pos = 0;
    while (pos < size) {
      sum += i.a(inStr.charAt(pos));
      pos++;
    }
    // For an input of length 3, c = sum ^ (3 + 384) = sum ^ 387.
    int c = sum ^ (size + (size << 7));
    // Selected token chars are derived from the input's character sum
    if ((token.charAt(0x04) == i.a.charAt((0x24 + ((0x09 * c) + 0x0A) / 0x03) & 0x1F)) && 
      (token.charAt(0x07) == i.a.charAt((((0x05 * c) + 0x0B) / 0x05) & 0x1F)) && 
      (token.charAt(0x0C) == i.a.charAt(((c + 0x0A) / 0x03 << 3) & 0x1F)) && 
      (token.charAt(0x0E) == i.a.charAt((((0x03 * c) + 0x13) / 0x09) & 0x1F)) && 
      (token.charAt(0x13) == i.a.charAt((((0x03 * c) + 0x27) / 0x08) & 0x1F)) && 
      (token.charAt(0x15) == i.a.charAt((((c / 0x17) + 0x43) / 0x07) & 0x1F)) && 
      (token.charAt(0x1A) == i.a.charAt(((((c + 0x17) / 0x06) + 0x03) * 0x07) & 0x1F))) {
      sum = 0;
      pos = 0;
      while (pos < inStr.length()) {
        // Each step keeps bits 8–15 of the running value and XORs in an i.b entry indexed by the
        // low byte of (running value ^ the char's i.a value).
        sum = ((sum >> 8) & 0xFF) ^ i.b[(sum ^ i.a(inStr.charAt(pos))) & 0xFF];
        pos++;
      }
      if ((token.charAt(0x00) == i.a.charAt(sum & 0x1F)) && 
        (token.charAt(0x01) == i.a.charAt((sum >> 5) & 0x1F))) {
        valid = true;
      }
    }
    return valid;
  }
  
  final a this$0;
  
  a$1(a owner) {
    super();
    this$0 = owner;
  }
}
