/*
 * Applies every registered cleaner to the same buffer in registration order and returns that array
 * itself; the registry is static and shared across the process.
 */
package net.cyvanix.mb.message.clean;

import java.util.ArrayList;
import java.util.List;

public class CleanerManager
{
	static private List _children = new ArrayList();
	
	public static void add(Cleaner c)
	{
		_children.add(c);
	}
	
	public static byte[] clean(byte[] s)
	{
		for(int i=0;i<_children.size();i++)
		{
			Cleaner c = (Cleaner)_children.get(i);
			c.clean(s);
		}
		
		return s;
	}
}
