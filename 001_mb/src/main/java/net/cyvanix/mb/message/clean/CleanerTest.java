/*
 * Runs the Word HTML cleaner over one sample page from a fixed folder and writes the cleaned bytes
 * to out.html in the same folder.
 */
package net.cyvanix.mb.message.clean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class CleanerTest
{
	public static void main(String[] args) throws IOException
	{
		// Without this registration, clean would return the buffer unchanged.
		CleanerManager.add(new WordHTMLCleaner());

		String root = "C:\\Documents and Settings\\user\\Desktop\\mailbuddy3\\samples\\";
		File f = new File(root + "Test_Msg_for_Emerging_Markets_Funds.htm");
		byte[] buffer = new byte[(int)f.length()];
		InputStream inp = new FileInputStream(f);
		inp.read(buffer);
		
		PrintStream pw = new PrintStream(new FileOutputStream(root + "out.html"));
		pw.write(CleanerManager.clean(buffer));
		pw.close();
	}
}
