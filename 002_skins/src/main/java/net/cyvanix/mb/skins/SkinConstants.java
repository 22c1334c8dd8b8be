package net.cyvanix.mb.skins;

/**
 * Token kinds of the skin files that the parser reads, as SkinTokenManager numbers them. Kinds 1
 * to 5 are skipped white space; 32 is a longer number, which no skin value takes.
 */
public interface SkinConstants {
	
	int EOF = 0;
	int LBRACE = 6;
	int RBRACE = 7;
	int COLON = 8;
	int SEMICOLON = 9;
	int COMMA = 10;
	int RGB = 11;
	int LPAREN = 12;
	int RPAREN = 13;
	int HASH = 14;
	int NUMBER = 15;
	int HEX = 16;
	int BOLD = 17;
	int NORMAL = 18;
	int ITALICS = 19;
	int BACKGROUND_COLOR = 20;
	int COLOR = 21;
	int FONT_WEIGHT = 22;
	int FONT_SIZE = 23;
	int FONT_FACE = 24;
	int PADDING = 25;
	int MARGINS = 26;
	int MARGIN_TOP = 27;
	int MARGIN_BOTTOM = 28;
	int MARGIN_LEFT = 29;
	int MARGIN_RIGHT = 30;
	int IDENTIFIER = 31;
}
