/*
 * upgrade runs Verifier.createUpgradeConnection on the serial, then download, then install,
 * stopping at the first step that fails. Failures, exceptions included, are printed and reported
 * as false.
 */
package net.cyvanix.mb.upgrade;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.cyvanix.mb.util.MbUtils;
import net.cyvanix.mb.util.Verifier;

/**
 * Downloads the upgrade archive for a serial and key, then copies each file
 * listed in its manifest to the path given there.
 */
public class UpgradeClient {
	
	private static String UPGRADE_PATH = "./upgrades/";
	private static String UPGRADE_FILE = "upgrade.zip";
	private static String UPGRADE_URL = "https://updates.example/upgrade.jsp?serial={0}&key={1}";
	private static String MANIFEST_FILE = "manifest.txt";
	
	public UpgradeClient() {

	}
	
	public boolean upgrade(String serial, String key) {
		try {
			if (!Verifier.createUpgradeConnection(serial)) return false;
			if (this.download(serial, key) && this.install()) return true;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	protected boolean download(String serial, String key) {
		try {
			File f = new File(UPGRADE_PATH + UPGRADE_FILE);
			// Any archive from an earlier run is removed first; a failed delete is ignored.
			f.delete();
			InputStream in = new URL(MessageFormat.format(UPGRADE_URL, new String[] {serial, key})).openStream();
			try {
				return MbUtils.copy(in, new BufferedOutputStream(new FileOutputStream(f)));
			} catch (FileNotFoundException e) {
				// If the output file can't be opened, the download stream is closed here, and the
				// outer handler prints the error and returns false.
				in.close();
				throw e;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected boolean install() {
		ZipFile zip = null;
		try {
			zip = new ZipFile(new File(UPGRADE_PATH + UPGRADE_FILE));
			// A missing manifest or entry surfaces as an exception and ends as false; the archive
			// is closed in finally either way.
			Manifest man = Manifest.parse(zip.getInputStream(zip.getEntry(MANIFEST_FILE)));
			// Each file goes inside the program's folder: a path that leads out of it stops the install.
			String folder = new File(".").getCanonicalPath() + File.separator;
			for (int i=0, N=man.size(); i<N; i++) {
				// Example: with the program in /app, "lib/a.jar" resolves to /app/lib/a.jar and is
				// copied, while "../x" resolves to /x and returns false. Files copied before a
				// failure stay in place.
				if (!new File(man.getPath(i)).getCanonicalPath().startsWith(folder)
						|| !MbUtils.copy(zip.getInputStream(zip.getEntry(man.getName(i))), 
						new BufferedOutputStream(new FileOutputStream(man.getPath(i))))) {
					return false;
				}
			}
			return true;
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (zip != null) zip.close(); } catch (IOException e) {}
		}
		return false;
	}

}
