/*
 * Turns a template string into a TextMessage of text and tag nodes; the text between {% and %}
 * becomes a lower-cased tag key.
 */
package net.cyvanix.mb.message.text;

import net.cyvanix.mb.message.MalformedTagException;
import net.cyvanix.mb.message.Message;
import net.cyvanix.mb.message.MessageParser;

public class TextParser implements MessageParser {
	
	public static final String START = "{%";
	public static final String END = "%}";

	public Message parse(String s) throws MalformedTagException {
		return this.doParse(new TextMessage(), s, 0);
	}
	
	private Message doParse(TextMessage tm, String s, int offset) throws MalformedTagException {
		// Splits the text into plain and tag nodes, one tag per recursion step.
		if (s == null || offset >= s.length()) return tm;
		
		// Example: "ab{%X%}c" gives text "ab" and tag "x" (start 2, end 5), then the call at
		// offset 7 adds text "c".
		int startIdx = s.indexOf(START, offset);
		if (startIdx < 0) {
			TextMessage.Node n = new TextMessage.Node();
			n.text = s.substring(offset);
			tm.add(n);
			return tm;
		}
		// The search for the end starts after the opener, so "{%}" is not a closed tag and throws.
		int endIdx = s.indexOf(END, startIdx + START.length());
		if (endIdx < 0) {
			throw new MalformedTagException("Can't find end of a Tag!");
		}
		if (startIdx > offset) {
			TextMessage.Node n = new TextMessage.Node();
			n.text = s.substring(offset, startIdx);
			tm.add(n);
		}
		TextMessage.Node n = new TextMessage.Node();
		n.isTag = true;
		// Inner text is not trimmed, so "{% x %}" keeps its spaces in the key.
		n.text = s.substring(startIdx + START.length(), endIdx).toLowerCase();
		tm.add(n);
		return this.doParse(tm, s, endIdx + END.length());
	}

}
