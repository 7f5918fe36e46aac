// Stand-in for the Decoder.BASE64Encoder jar (the old sun.misc encoder): Base64 text in lines of 76 characters, over java.util.Base64.
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return new String(Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(data), StandardCharsets.US_ASCII);
	}
}
