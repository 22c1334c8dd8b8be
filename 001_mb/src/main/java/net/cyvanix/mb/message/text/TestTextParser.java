/*
 * Prints the debug form of a template parsed by TextParser, then the same template filled from a
 * MessageContext that holds both tag values.
 */
package net.cyvanix.mb.message.text;

import net.cyvanix.mb.message.MalformedTagException;
import net.cyvanix.mb.message.MessageContext;
import net.cyvanix.mb.message.TagNotFoundException;

public class TestTextParser {

	public static void main(String[] args) throws MalformedTagException, TagNotFoundException {
		TextParser p = new TextParser();
		System.out.print(p.parse("Hello  World{%hh%} {%r%}"));
		
		MessageContext ctx = new MessageContext();
		ctx.put("hh", "etch");
		ctx.put("r", "yo!");
		System.out.print(p.parse("Hello  World{%hh%} {%r%}").customize(ctx));

	}

}
