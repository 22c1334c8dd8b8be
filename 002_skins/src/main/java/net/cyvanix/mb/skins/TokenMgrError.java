/*
 * Carries a lexical error out of SkinTokenManager as an Error, which Skin catches; the longer
 * constructor formats the line, column and offending character, and the reason code is not kept.
 */
package net.cyvanix.mb.skins;

/**
 * Thrown by SkinTokenManager when no token kind matches the input.
 */
public class TokenMgrError extends Error {
	
	private static final long serialVersionUID = 1L;
	
	public TokenMgrError(String message, int reason) {
		super(message);
	}
	
	public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
			String errorAfter, char curChar, int reason) {
		this("Lexical error at line " + errorLine + ", column " + errorColumn
				+ ". Encountered: " + (eofSeen ? "<EOF>" : "\"" + curChar + "\"")
				+ " after \"" + errorAfter + "\"", reason);
	}
}
