/*
 * Treats each .css file in the Globals.SKINS_PATH folder as a skin: getSkinNames lists them
 * without the suffix, and getSkin opens one by that name.
 */
package net.cyvanix.mb.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.cyvanix.mb.skins.Skin;
import net.cyvanix.mb.util.Globals;

public class SkinManager {
	
	private static final String SKIN_FILE_SUFFIX = ".css";
	
	public static List getSkinNames() {
		List ret = new ArrayList();
		File f = new File(Globals.SKINS_PATH);
		String [] fileNames = f.list();
		// File.list gives null when the path is missing or not a folder, so the result is then
		// empty.
		if (fileNames == null) return ret;
		for (int i=0; i<fileNames.length; i++) {
			String s = fileNames[i];
			if (s.endsWith(SKIN_FILE_SUFFIX)) {
				ret.add(fileNames[i].substring(0, fileNames[i].length() - SKIN_FILE_SUFFIX.length()));
			}
		}
		return ret;
	}
	
	public static Skin getSkin(String name) {
		try {
			// A missing skin file yields null.
			return new Skin(new FileInputStream(Globals.SKINS_PATH + name + SKIN_FILE_SUFFIX));
		} catch (FileNotFoundException e) {
			return null;
		}
	}
	

}
