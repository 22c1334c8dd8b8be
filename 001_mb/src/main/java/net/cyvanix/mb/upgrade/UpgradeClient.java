package net.cyvanix.mb.upgrade;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
	private static String UPGRADE_URL = "http://updates.example/upgrade.jsp?serial={0}&key={1}";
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
			f.delete();
			return MbUtils.copy(new URL(MessageFormat.format(UPGRADE_URL, new String[] {serial, key})).openStream(), new BufferedOutputStream(new FileOutputStream(f)));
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
		try {
			ZipFile zip = new ZipFile(new File(UPGRADE_PATH + UPGRADE_FILE));
			Manifest man = Manifest.parse(zip.getInputStream(zip.getEntry(MANIFEST_FILE)));
			for (int i=0, N=man.size(); i<N; i++) {
				if (!MbUtils.copy(zip.getInputStream(zip.getEntry(man.getName(i))), 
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
		}
		return false;
	}

}
