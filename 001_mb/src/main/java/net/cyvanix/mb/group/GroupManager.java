/*
 * Finds saved groups by listing the group directory and keeping the file names that end in the
 * group suffix, with the suffix stripped. A group is deleted by removing its file.
 */
package net.cyvanix.mb.group;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyvanix.mb.util.Globals;

public class GroupManager implements GroupConstants
{
	public static List getGroupNames()
	{
		List ret = new ArrayList();

		File f = new File(Globals.GROUP_PATH);
		String[] fileNames = f.list();
		for(int i=0;i<fileNames.length;i++)
		{
			String s = fileNames[i];
			if(s.endsWith(GROUP_FILE_SUFFIX))
			{
				// For example, "clients.group" gives "clients".
				ret.add( fileNames[i].substring(0,fileNames[i].length()-GROUP_FILE_SUFFIX.length()) );
			}	
		}
		
		return ret;
	}

	public static Map getGroupHeaders()
	{
		Map ret = new HashMap();

		File f = new File(Globals.GROUP_PATH);
		String[] fileNames = f.list();
		for(int i=0;i<fileNames.length;i++)
		{
			String s = fileNames[i];
			if(s.endsWith(GROUP_FILE_SUFFIX))
			{
				try {
					String name = fileNames[i].substring(0,fileNames[i].length()-GROUP_FILE_SUFFIX.length());
					// Each group is fully deserialized just to read its headers; one that fails
					// with IOException is printed and left out of the map.
					Group g = Group.load(name);
					ret.put(name, g.getHeaders() );
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public static void expunge(String groupName)
	{
		File f = new File(Globals.GROUP_PATH + groupName + GROUP_FILE_SUFFIX);
		// The result of delete is ignored, so a missing file causes no error.
		f.delete();
	}
	
	public static void expunge(Group group)
	{
		expunge(group.getName());
	}
}
