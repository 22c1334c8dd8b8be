package net.cyvanix.mb.email;

/**
 * constants shared by the letter classes
 */
public interface LetterConstants {

	/**
	 * Only files with this ending are listed as letters. save and load build file names as uid +
	 * this suffix.
	 */
	public static final String LETTER_FILE_SUFFIX = ".letter";
}
