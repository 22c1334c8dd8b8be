/*
 * Lists the letters saved in the drafts, sent, error log and outbox folders. It loads every
 * regular file ending in the letter suffix and orders the results by file modification time,
 * newest first.
 */
package net.cyvanix.mb.email;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.cyvanix.mb.util.Globals;

/**
 *	handy access to lists of letters contained in different
 * persistence states.
 */
public class LetterManager implements LetterConstants {
	
	public static List getDrafts() {
		return getLetters(Globals.DRAFTS_PATH); 
	}
	
	public static List getSent() {
		return getLetters(Globals.SENT_PATH); 
	}
	
	public static List getErrors() {
		return getLetters(Globals.LOG_PATH); 
	}
	
	public static List getOutbox() { 
		return getLetters(Globals.OUTBOX_PATH); 
	}

	public static List getLetters(String folder) {
		
		List ret = new ArrayList();
			
		File f = new File(folder);
		// listFiles gives null when the folder is missing or is not a directory, so the caller
		// gets an empty list.
		File[] files = f.listFiles();
		if (files == null) {
			return ret;
		}
		
		// newest first
		Arrays.sort(files, new TimeComparator());
			
		for (int i = 0; i < files.length; i++) {
			
			if (files[i].isFile()
				&& files[i].getName().endsWith(LetterConstants.LETTER_FILE_SUFFIX))
			{
				// A file that fails to load is reported and skipped, so one unreadable letter does
				// not hide the rest.
				try {
				  ret.add(Letter.load(files[i].getAbsolutePath()));
				} catch (Exception e) {
				  e.printStackTrace();
				}
			}
		}
		
		return ret;
	}

	private static class TimeComparator implements Comparator {
		
		TimeComparator() {}

		public int compare(Object arg0, Object arg1) {

			long t0 = ((File) arg0).lastModified();
			long t1 = ((File) arg1).lastModified();
			
			// The comparison is reversed, so the later time sorts first: for times 200 and 100,
			// t1=100 is not greater than t0=200, giving -1.
			return (t1 == t0) ? 0
					     	  : (t1 > t0) ? 1 : -1;
		}

		public boolean equals(Object obj) {

			return obj.getClass().equals(this.getClass());
		}
	}
}
