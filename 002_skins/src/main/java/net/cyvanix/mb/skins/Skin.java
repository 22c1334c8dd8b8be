/*
 * Parses a skin file once, in the constructor, by recursive descent over tokens from
 * SkinTokenManager, with one token of lookahead held in _token, then sets the parsed values on
 * Thinlet components through applySkin. Each rule leaves a list of names and a map from property
 * kind to parsed value at the same index of two parallel lists. Any lexical, syntax or value error
 * clears both lists, so a bad file applies nothing at all.
 */
package net.cyvanix.mb.skins;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import thinlet.Thinlet;

/**
 * A skin file: rules that name components, comma separated, followed by
 * <code>{ property: value; ... }</code>. A value is <code>#</code> and six hex digits,
 * <code>rgb(r, g, b)</code>, a number, bold/normal/italics or a font name. A file that does not
 * parse is reported on the console and leaves the skin empty, so applying it changes nothing.
 */
public class Skin implements SkinConstants {
	
	/**
	 * Index i of both lists is one rule: its component names here, its property map in
	 * _properties.
	 */
	private List _names = new ArrayList();
	private List _properties = new ArrayList();
	
	private SkinTokenManager _lexer;
	private Token _token;
	
	public Skin(InputStream in) {
		try {
			this._lexer = new SkinTokenManager(new SimpleCharStream(new InputStreamReader(in, "UTF-8")));
			next();
			while (this._token.kind != EOF) {
				parseRule();
			}
		} catch (IOException e) {
			report(e.getMessage());
		} catch (TokenMgrError e) {
			report(e.getMessage());
		} catch (IllegalArgumentException e) {
			// Also catches the NumberFormatException of Integer.parseInt and the
			// IllegalArgumentException that Color throws for a component outside 0 to 255.
			report(e.getMessage());
		} finally {
			try { in.close(); } catch (IOException ignore) {}
		}
	}
	
	private void report(String message) {
		System.err.println("Skin not applied: " + message);
		// Rules parsed before the error are dropped too, not only the failing one.
		this._names.clear();
		this._properties.clear();
	}
	
	private void next() {
		this._token = this._lexer.getNextToken();
	}
	
	/**
	 * Consumes the current token only when it is of the given kind and returns it; otherwise the
	 * error names the token's text and where it starts.
	 */
	private Token expect(int kind) {
		Token t = this._token;
		if (t.kind != kind) {
			throw new IllegalArgumentException("unexpected \"" + t.image + "\" at line "
					+ t.beginLine + ", column " + t.beginColumn);
		}
		next();
		return t;
	}
	
	private void parseRule() {
		List names = new ArrayList();
		names.add(expect(IDENTIFIER).image);
		while (this._token.kind == COMMA) {
			next();
			names.add(expect(IDENTIFIER).image);
		}
		expect(LBRACE);
		Map properties = new HashMap();
		while (this._token.kind != RBRACE) {
			// Any token kind is taken as the property here; parseValue rejects kinds it has no
			// case for. A repeated property replaces the earlier value in the map.
			int property = this._token.kind;
			next();
			expect(COLON);
			properties.put(Integer.valueOf(property), parseValue(property));
			expect(SEMICOLON);
		}
		next();
		this._names.add(names);
		this._properties.add(properties);
	}
	
	private Object parseValue(int property) {
		switch (property) {
		case BACKGROUND_COLOR:
		case COLOR:
			if (this._token.kind == RGB) {
				next();
				expect(LPAREN);
				int r = parseNumber();
				expect(COMMA);
				int g = parseNumber();
				expect(COMMA);
				int b = parseNumber();
				expect(RPAREN);
				return new Color(r, g, b);
			}
			expect(HASH);
			// The hex text is read base 16: #336699 gives 0x336699, that is red 0x33, green 0x66,
			// blue 0x99.
			return new Color(Integer.parseInt(expect(HEX).image, 16));
		case FONT_WEIGHT:
			int kind = this._token.kind;
			next();
			if (kind == BOLD) return Integer.valueOf(Font.BOLD);
			if (kind == ITALICS) return Integer.valueOf(Font.ITALIC);
			if (kind == NORMAL) return Integer.valueOf(Font.PLAIN);
			throw new IllegalArgumentException("font-weight takes bold, normal or italics");
		case FONT_FACE:
			return expect(IDENTIFIER).image;
		case FONT_SIZE:
		case PADDING:
		case MARGINS:
		case MARGIN_TOP:
		case MARGIN_BOTTOM:
		case MARGIN_LEFT:
		case MARGIN_RIGHT:
			return Integer.valueOf(parseNumber());
		}
		throw new IllegalArgumentException("unknown property at line " + this._token.beginLine);
	}
	
	private int parseNumber() {
		return Integer.parseInt(expect(NUMBER).image);
	}
	
	/**
	 * Sets colours, font, margins (top/left/bottom/right) and gap on each component that the
	 * thinlet finds under a rule's names; margins and gap apply to panels only.
	 */
	public void applySkin(Thinlet thinlet) {
		// Rules apply in file order, so a later rule naming the same component overrides the
		// earlier rule's properties.
		for (int i = 0; i < this._names.size(); i++) {
			Map p = (Map) this._properties.get(i);
			Iterator names = ((List) this._names.get(i)).iterator();
			while (names.hasNext()) {
				Object component = thinlet.find((String) names.next());
				if (component != null) apply(thinlet, component, p);
			}
		}
	}
	
	private void apply(Thinlet thinlet, Object component, Map p) {
		Color background = (Color) p.get(Integer.valueOf(BACKGROUND_COLOR));
		if (background != null) thinlet.setColor(component, "background", background);
		Color foreground = (Color) p.get(Integer.valueOf(COLOR));
		if (foreground != null) thinlet.setColor(component, "foreground", foreground);
		
		String face = (String) p.get(Integer.valueOf(FONT_FACE));
		Integer size = (Integer) p.get(Integer.valueOf(FONT_SIZE));
		Integer style = (Integer) p.get(Integer.valueOf(FONT_WEIGHT));
		// Unset font parts come from the component's font, or from the thinlet's default when it
		// has none: font-size 14 alone keeps the face and style.
		if (face != null || size != null || style != null) {
			Font font = thinlet.getFont(component, "font");
			if (font == null) font = thinlet.getFont();
			thinlet.setFont(component, "font", new Font(face != null ? face : font.getName(),
					style != null ? style.intValue() : font.getStyle(),
					size != null ? size.intValue() : font.getSize()));
		}
		
		if (!"panel".equals(Thinlet.getClass(component))) return;
		Integer margins = (Integer) p.get(Integer.valueOf(MARGINS));
		String[] sides = { "top", "bottom", "left", "right" };
		for (int i = 0; i < sides.length; i++) {
			// Relies on MARGIN_TOP to MARGIN_RIGHT being 27 to 30 in the same order as sides; a
			// side's own margin wins over margins, so margins 4 with margin-top 8 gives top 8 and
			// 4 on the other sides.
			Integer margin = (Integer) p.get(Integer.valueOf(MARGIN_TOP + i));
			if (margin == null) margin = margins;
			if (margin != null) thinlet.setInteger(component, sides[i], margin.intValue());
		}
		Integer gap = (Integer) p.get(Integer.valueOf(PADDING));
		if (gap != null) thinlet.setInteger(component, "gap", gap.intValue());
	}
}
