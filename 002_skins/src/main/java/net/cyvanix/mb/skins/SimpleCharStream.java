package net.cyvanix.mb.skins;

import java.io.IOException;
import java.io.Reader;

/**
 * The characters of a skin file for SkinTokenManager, read whole up front. readChar throws an
 * IOException at the end of input without moving on; backup steps back over characters already
 * read.
 */
public class SimpleCharStream {
	
	private StringBuffer _text = new StringBuffer();
	private int _pos = 0;
	private int _tokenBegin = 0;
	
	public SimpleCharStream(Reader in) throws IOException {
		char[] buffer = new char[2048];
		int n = 0;
		while ((n = in.read(buffer)) > 0) {
			this._text.append(buffer, 0, n);
		}
	}
	
	public char BeginToken() throws IOException {
		this._tokenBegin = this._pos;
		return readChar();
	}
	
	public char readChar() throws IOException {
		if (this._pos >= this._text.length()) {
			throw new IOException("End of input");
		}
		return this._text.charAt(this._pos++);
	}
	
	public void backup(int amount) {
		this._pos -= amount;
	}
	
	public String GetImage() {
		return this._text.substring(this._tokenBegin, this._pos);
	}
	
	public int getBeginLine() { return line(this._tokenBegin); }
	
	public int getBeginColumn() { return column(this._tokenBegin); }
	
	public int getEndLine() { return line(this._pos - 1); }
	
	public int getEndColumn() { return column(this._pos - 1); }
	
	// Lines and columns count from 1.
	private int line(int index) {
		int line = 1;
		for (int i = 0; i < index; i++) {
			if (this._text.charAt(i) == '\n') line++;
		}
		return line;
	}
	
	private int column(int index) {
		int column = 1;
		for (int i = index - 1; i >= 0 && this._text.charAt(i) != '\n'; i--) column++;
		return column;
	}
}
