/*
 * Checks that a parsed skin sets colours, font, margins and gap on a small thinlet of a panel
 * named main holding a label named title, and that a file with an error anywhere changes nothing.
 */
package net.cyvanix.mb.skins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import thinlet.Thinlet;

class SkinTest {
	
	private static Thinlet thinlet() throws Exception {
		Thinlet t = new Thinlet();
		t.add(t.parse(new ByteArrayInputStream(
				"<panel name=\"main\"><label name=\"title\" text=\"t\"/></panel>".getBytes())));
		return t;
	}
	
	private static Skin skin(String text) {
		return new Skin(new ByteArrayInputStream(text.getBytes()));
	}
	
	@Test
	void appliesColoursFontAndMarginsToNamedComponents() throws Exception {
		Thinlet t = thinlet();
		// Both components take the first rule; main then also takes the second, which mixes
		// margins with margin-top.
		skin("title, main { background-color: #336699; color: rgb(10, 20, 30);\n"
				+ "  font-face: Serif; font-size: 14; font-weight: bold; }\n"
				+ "main { margins: 4; margin-top: 8; padding: 3; }\n").applySkin(t);
		Object title = t.find("title");
		Object main = t.find("main");
		assertEquals(new Color(0x336699), t.getColor(title, "background"));
		assertEquals(new Color(10, 20, 30), t.getColor(main, "foreground"));
		Font font = t.getFont(title, "font");
		assertEquals("Serif", font.getName());
		assertEquals(14, font.getSize());
		assertEquals(Font.BOLD, font.getStyle());
		assertEquals(8, t.getInteger(main, "top"));
		assertEquals(4, t.getInteger(main, "left"));
		assertEquals(4, t.getInteger(main, "right"));
		assertEquals(3, t.getInteger(main, "gap"));
	}
	
	@Test
	void malformedFilesChangeNothing() throws Exception {
		// Each file starts with a valid rule for main, so top staying 0 shows that the error
		// discards rules already parsed.
		String[] files = {
			"main { margins: 9; }\ntitle { color: #12; }",     // parse error
			"main { margins: 9; }\ntitle { color: @ }",        // no such token
			"main { margins: 9; }\ntitle { color: 12; }",      // wrong kind of value
		};
		for (int i = 0; i < files.length; i++) {
			Thinlet t = thinlet();
			// Read before applying, so the check holds whatever the default foreground is.
			Color before = t.getColor(t.find("title"), "foreground");
			skin(files[i]).applySkin(t);
			assertEquals(0, t.getInteger(t.find("main"), "top"), files[i]);
			assertEquals(before, t.getColor(t.find("title"), "foreground"), files[i]);
		}
	}
}
