package net.cyvanix.mb.skins;

/**
 * One token read by SkinTokenManager: its kind (see SkinConstants), its text and where it stands.
 */
public class Token {
	
	public int kind;
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;
	public String image;
	
	public static Token newToken(int kind) {
		return new Token();
	}
	
	public String toString() {
		return this.image;
	}
}
