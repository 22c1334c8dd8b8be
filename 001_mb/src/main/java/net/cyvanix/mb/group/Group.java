/*
 * Keeps a named, ordered list of contacts together with a map from address to the same Contact
 * objects, so each address is held at most once and both structures must change together. Adding,
 * removing, updating and sorting go through methods that touch both. A group is stored by Java
 * serialization in a file named after it under the group path, and it can be exported as CSV using
 * its header list as the columns.
 */
package net.cyvanix.mb.group;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cyvanix.mb.email.Contact;
import net.cyvanix.mb.email.EmailConstants;
import net.cyvanix.mb.util.Globals;
import net.cyvanix.mb.util.MbUtils;

public class Group implements GroupConstants, EmailConstants, Serializable
{
	private static final long serialVersionUID = 4796458417473231712L;
	/**
	 * Order of contacts: insertion order until a sort rewrites it.
	 */
	private List _entries;
	private Map _keys;
	private String _name;
	/**
	 * Column names in the order given to addHeader; exportCSV writes one column per entry.
	 */
	private List _headers;

	public Group(String name)
	{
		_entries = new ArrayList();
		_keys = new HashMap();
		_name = name;
		_headers = new ArrayList();
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * A contact whose address is already present is silently skipped, so the first one added is
	 * the one kept.
	 */
	public void add(Contact e)
	{
		if(!_keys.containsKey(e.getAddress()))
		{
			_keys.put(e.getAddress(), e);
			_entries.add(e);
		}
	}

	public void addHeader(String header)
	{
		_headers.add(header);
	}

	public List getHeaders()
	{
		return _headers;
	}
	
	/**
	 * Merges by reference: the same Contact objects become shared by both groups, and addresses
	 * already here are skipped.
	 */
	public void add(Group g)
	{
		for(int i=0; i < g.size(); i++) this.add(g.get(i));
	}

	public boolean containsAddress(String address)
	{
		if(null != _keys.get(address)) return true;

		return false;
	}

	public Contact get(int i)
	{
		return (Contact) _entries.get(i);
	}

	public Contact get(String address)
	{
		return (Contact) _keys.get(address);
	}

	public void remove(int i)
	{
		Contact e = this.get(i);
		_entries.remove(i);
		_keys.remove(e.getAddress());
	}

	public void remove(Contact e)
	{
		_entries.remove(e);
		_keys.remove(e.getAddress());
	}

	public void remove(String address)
	{
		Contact e = (Contact) _keys.get(address);
		if(null != e)
		{
			_entries.remove(e);
			_keys.remove(address);
		}
	}

	/**
	 * An unknown oldAddress changes nothing; otherwise newContact is appended, so it moves to the
	 * end of the order.
	 */
	public void update(String oldAddress, Contact newContact) throws GroupException
	{
		Contact entry = (Contact) _keys.get(oldAddress);
		if(null != entry)
		{
			// Only another contact's address is a clash, so keeping the same address is not one.
			// On a clash the group is left as it was.
			Contact rep = (Contact) _keys.get(newContact.getAddress());
			if(null != rep && rep != entry) throw new GroupException();

			this.remove(entry);
			this.add(newContact);
		}
	}

	/**
	 * The entry is removed before the check, so setting an address to itself finds no clash and
	 * the contact is re-added, now last.
	 */
	public void updateAddress(String oldAddress, String newAddress)
	{
		Contact entry = (Contact) _keys.get(oldAddress);
		if(null != entry)
		{
			this.remove(entry);

			Contact rep = (Contact) _keys.get(newAddress);
			if(null == rep)
			{
				entry.setAddress(newAddress);
				this.add(entry);
			}
		}
	}

	public int size()
	{
		return _entries.size();
	}

	public void sortByName()
	{
		sort(new NameComparator());
	}

	public void sortByAddress()
	{
		sort(new AddressComparator());
	}

	/**
	 * Sorting only reorders _entries, while the map holds the same objects and stays valid.
	 * Arrays.sort on objects is stable, so contacts that compare equal, ignoring case, keep their
	 * relative order.
	 */
	private void sort(Comparator c)
	{
		Object[] entries = _entries.toArray();
		Arrays.sort(entries, c);

		_entries.clear();
		for(int i=0; i < entries.length; i++)
			_entries.add(entries[i]);
	}

	private static class NameComparator implements Comparator
	{
		NameComparator()
		{}

		public int compare(Object first, Object second)
		{
			Contact e0 = (Contact) first;
			Contact e1 = (Contact) second;

			return e0.getName().compareToIgnoreCase(e1.getName());
		}

		public boolean equals(Object obj)
		{
			return obj.getClass().equals(this.getClass());
		}
	}

	private static class AddressComparator implements Comparator
	{
		AddressComparator()
		{}

		public int compare(Object first, Object second)
		{
			Contact e0 = (Contact) first;
			Contact e1 = (Contact) second;

			return e0.getAddress().compareToIgnoreCase(e1.getAddress());
		}

		public boolean equals(Object obj)
		{
			return obj.getClass().equals(this.getClass());
		}
	}

	/**
	 * The whole object, with its entries, map and headers, is serialized, and load reads it back
	 * from the same path.
	 */
	public void save() throws IOException
	{
		MbUtils.serialize(Globals.GROUP_PATH + _name + GROUP_FILE_SUFFIX, this);
	}

	public static Group load(String name) throws IOException
	{
		try
		{
			Object o = MbUtils.deserialize(Globals.GROUP_PATH + name + GROUP_FILE_SUFFIX);
			return (Group)o;
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new RuntimeException("Problem deserializing " + name);
		}
	}

	public static boolean exists(String name)
	{
		return new File(Globals.GROUP_PATH + name + GROUP_FILE_SUFFIX).exists();
	}

	/**
	 * Each present value is quoted, fields are comma-separated and each row ends in CRLF. A
	 * missing value leaves an empty field so the columns stay aligned: with headers name,email and
	 * no name, the row is ,"a@x".
	 */
	public void exportCSV(String directory, String name) throws IOException
	{
		PrintWriter pr = new PrintWriter(new BufferedOutputStream(
			new FileOutputStream(new File(new File(directory), name + ".csv")))); 

		Object[] header = _headers.toArray();
		
		for(int i=0; i < header.length; i++)
		{
			pr.write(QUOTE);
			pr.write((String)header[i]);
			pr.write(QUOTE);
			
			if(i < header.length-1) pr.write(SEP);
		}
		pr.write(EOL);
		
		Iterator iter = _entries.iterator();
		while(iter.hasNext())
		{
			Contact ent = (Contact)iter.next();
			
			for(int i=0; i < header.length; i++)
			{
				String v = ent.get(header[i]);
				if(v != null)
				{
					pr.write(QUOTE);
					pr.write(v);
					pr.write(QUOTE);
				}

				if(i < header.length-1) pr.write(SEP);
			}
			pr.write(EOL);
		}
	
		pr.close();
	}
	
	/**
	 * The saved file is moved first; if that fails an IOException is thrown and the name in memory
	 * stays unchanged, so the group must already be saved under its old name.
	 */
	public void rename(String name) throws IOException
	{
		File f = new File(Globals.GROUP_PATH + _name + GROUP_FILE_SUFFIX);
		if(!f.renameTo(new File(Globals.GROUP_PATH + name + GROUP_FILE_SUFFIX)))
			throw new IOException();
			
		_name = name; 
		this.save();
	}
}
