/*
 * Checks that StringDecoder.decode turns bytes into a String in the named charset, returns null
 * for null input and throws IllegalStateException for an unknown charset name.
 */
package com.app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StringDecoderTest {

	@Test
	public void decodesBytesInTheNamedEncoding() {
		// ISO-8859-1 maps each byte to one char, so three bytes give three chars.
		assertEquals("\u00e9t\u00e9", StringDecoder.decode(new byte[] { (byte) 0xe9, 't', (byte) 0xe9 }, "ISO-8859-1"));
		assertEquals("\u00e9t\u00e9", StringDecoder.decode("\u00e9t\u00e9".getBytes(java.nio.charset.StandardCharsets.UTF_8), "UTF-8"));
	}

	@Test
	public void nullGivesNullAndAnUnknownEncodingThrows() {
		assertNull(StringDecoder.decode(null, "UTF-8"));
		assertThrows(IllegalStateException.class, () -> StringDecoder.decode(new byte[] { 'a' }, "no-such-encoding"));
	}
}
