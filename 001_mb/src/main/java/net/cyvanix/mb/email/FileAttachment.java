/*
 * An attachment backed by a file path. The display name is the path's last component, taken once
 * at construction, and the MIME type is whatever the caller passes.
 */
package net.cyvanix.mb.email;

import java.io.File;
import java.io.Serializable;

public class FileAttachment implements Attachment, Serializable {

	private static final long serialVersionUID = 5967584731050782929L;
	private String _name;
	private String _mimeType;
	private String _path;
	
	public FileAttachment(String path, String mimeType) {
		
		_path = path;
		File f = new File(path);
		_name = f.getName();
		_mimeType = mimeType;
	}

	public String getName() { return _name; }

	public String getMimeType() { return _mimeType; }

	public String getPath() { return _path; }
}
