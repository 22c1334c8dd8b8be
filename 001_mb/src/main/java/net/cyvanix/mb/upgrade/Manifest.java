/*
 * Reads an upgrade manifest into name and path pairs, held in two parallel lists that add and
 * remove keep index-aligned. Only parse creates instances: the stream form reads all bytes as
 * UTF-8 for the string form, and the File form opens a stream for it.
 */
package net.cyvanix.mb.upgrade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Manifest {
	private List _names = new ArrayList();
	private List _paths = new ArrayList();
	
	private Manifest() {}
	
	public int size() { return this._names.size(); }
	
	/**
	 * Trimming drops spaces around the comma and a trailing carriage return.
	 */
	public void add(String name, String path) {
		this._names.add(name.trim());
		this._paths.add(path.trim());
	}
	
	public String getName(int i) {
		return (String)this._names.get(i);
	}
	
	public String getPath(int i) {
		return (String)this._paths.get(i);
	}
	
	public void remove(int i) {
		this._names.remove(i);
		this._paths.remove(i);
	}
	
	/**
	 * The manifest has one "name,path" entry per line.
	 */
	public static Manifest parse(String manifest) {
		Manifest ret = new Manifest();
		int lineEnd = 0;
		int pathStart = 0;
		int lineStart = 0;
		int commaIdx = 0;
		// Example: "a,x\nb,y" gives (a, x) with lineEnd 3, then (b, y) with lineEnd set to the
		// length 7; the next search finds no comma and returns. Only the first comma splits a
		// line, so a path may hold commas.
		while (true) {
			commaIdx = manifest.indexOf(",", lineStart);
			if (commaIdx < 0) return ret;
			
			pathStart = commaIdx+1;
			lineEnd = manifest.indexOf("\n", pathStart);
			if (lineEnd < 0) lineEnd = manifest.length();
			
			ret.add(manifest.substring(lineStart,commaIdx), manifest.substring(pathStart,lineEnd));
			lineStart = lineEnd+1;
		}
	}
	
	public static Manifest parse(File manifest) {
		try {
			return Manifest.parse(new FileInputStream(manifest));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The stream is closed in every case; a read error is printed and gives null, as does a
	 * missing file in the File form.
	 */
	public static Manifest parse(InputStream manifest) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte [] buffer = new byte[2048];
			int n = 0;
			while ((n = manifest.read(buffer)) > 0) {
				baos.write(buffer, 0, n);
			}
			return Manifest.parse(baos.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try { manifest.close(); } catch (Exception e) {}
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		for (int i=0,N=this.size(); i<N; i++) {
			sb.append(this.getName(i)).append(",").append(this.getPath(i)).append("\n");
		}
		
		return sb.toString();
	}
	
}
