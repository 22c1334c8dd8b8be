/*
 * Shared suffix for saved group files, plus CSV quote, separator and line-ending characters.
 */
package net.cyvanix.mb.group;

public interface GroupConstants
{
	static final String GROUP_FILE_SUFFIX = ".group";

	static final char QUOTE = '\"';
	static final char SEP = ',';
	static final String EOL = "\r\n";
}
