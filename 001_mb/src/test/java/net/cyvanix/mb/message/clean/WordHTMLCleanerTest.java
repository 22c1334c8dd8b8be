/*
 * Feeds WordHTMLCleaner Windows-1252 Word punctuation followed by real UTF-8 text, and expects
 * only the former to become ASCII.
 */
package net.cyvanix.mb.message.clean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class WordHTMLCleanerTest {

	@Test
	void turnsWordPunctuationToAsciiAndKeepsUtf8() throws Exception {
		byte[] word = "<p>\u201cQuoted\u201d \u2018it\u2019s\u2019 a\u2013b\u2014c\u00a0d</p>".getBytes("windows-1252");
		String utf8 = "caf\u00e9 \u00e0 \u2019ok\u2019 \u2014 \u00a0\u4e2d";
		byte[] mixed = new byte[word.length + utf8.getBytes(StandardCharsets.UTF_8).length];
		System.arraycopy(word, 0, mixed, 0, word.length);
		// The UTF-8 part encodes ’, — and the non-breaking space as multibyte sequences that
		// contain bytes such as 0x94 and 0xA0. The cleaner must leave those bytes untouched.
		System.arraycopy(utf8.getBytes(StandardCharsets.UTF_8), 0, mixed, word.length, mixed.length - word.length);

		new WordHTMLCleaner().clean(mixed);

		assertEquals("<p>\"Quoted\" 'it's' a-b-c d</p>" + utf8, new String(mixed, StandardCharsets.UTF_8));
	}
}
