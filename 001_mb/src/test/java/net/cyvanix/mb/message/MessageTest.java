/*
 * Checks that TextParser splits text from {%tag%} markers and lower-cases tag names, and that
 * customize fills the tags from a MessageContext. It also checks how a context looks up a name:
 * first in its own bindings, then in the contexts added to it, in the order they were added.
 */
package net.cyvanix.mb.message;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.cyvanix.mb.message.text.TextParser;

class MessageTest {

	@Test
	void parserSplitsTextAndLowerCasedTagsThatCustomizeFillsIn() throws Exception {
		MessageContext ctx = new MessageContext();
		ctx.put("name", "Ann");
		ctx.put("city", "Paris");
		Message m = new TextParser().parse("{%Name%} lives in {%CITY%}.");
		assertEquals("Ann lives in Paris.", m.customize(ctx));
		// Empty input parses to a message that customizes to an empty string.
		assertEquals("", new TextParser().parse("").customize(ctx));
	}

	@Test
	void unclosedTagAndUnboundTagAreErrors() throws Exception {
		assertThrows(MalformedTagException.class, () -> new TextParser().parse("Hi {%name"));
		assertThrows(TagNotFoundException.class,
		             () -> new TextParser().parse("Hi {%name%}").customize(new MessageContext()));
	}

	@Test
	void ownBindingsWinThenChildrenInOrderAndNullFallsThrough() {
		MessageContext first = new MessageContext();
		first.put("a", "first");
		first.put("b", "first");
		MessageContext second = new MessageContext();
		second.put("b", "second");
		second.put("c", "second");
		MessageContext ctx = new MessageContext();
		ctx.addContext(first);
		ctx.addContext(second);
		ctx.put("a", "own");
		// An own value of null does not hide a child's binding. Here b falls through to first, the
		// child added earlier, even though second binds b too.
		ctx.put("b", null);
		assertEquals("own", ctx.get("a"));
		assertEquals("first", ctx.get("b"));
		assertEquals("second", ctx.get("c"));
		// A name bound nowhere gives null.
		assertNull(ctx.get("d"));
	}
}
