/*
 * Builds a Group from a CSV file. The first line gives the column names, lower-cased and trimmed,
 * and each later line becomes a Contact whose fields are keyed by those names; the group drops any
 * row that repeats an address.
 */
package net.cyvanix.mb.group;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import net.cyvanix.mb.email.Contact;
import net.cyvanix.mb.util.CSVTokenizer;

public class CSVReader implements GroupConstants
{
	private CSVTokenizer tokenizer;

	public CSVReader()
	{
		tokenizer = new CSVTokenizer();
	}

	public Group load(String filename) throws IOException
	{
		File f = new File(filename);
		String name = f.getName();
		int dot = name.lastIndexOf(".");
		// Only a dot after the first character counts, so "clients.csv" gives "clients", "a.b.csv"
		// gives "a.b", and ".csv" stays whole.
		name = (dot > 0) ? name.substring(0, dot) : name;

		return load(name, filename);
	}
	
	public Group load(String name, String filename) throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(filename));
		try
		{
			String aline = br.readLine();
			Group g = new Group(name);
			tokenizer.setLine(aline);
			int N = tokenizer.count();
			String[] header = new String[N];
			for(int i=0;i<N;i++)
			{
				header[i] = tokenizer.nextToken().toLowerCase().trim();
				g.addHeader(header[i]);
			}
		
			while((aline = br.readLine()) != null)
			{
				Contact ent = new Contact();
				tokenizer.setLine(aline);
			
				for(int i=0;i<N;i++)
				{
					// Each row is read as exactly as many fields as the header has, so any extra
					// fields on a row are never read.
					ent.set(header[i], tokenizer.nextToken());	
				}
				g.add(ent);
			}
			return g;
		}
		finally
		{
			br.close();
		}
	}
}
