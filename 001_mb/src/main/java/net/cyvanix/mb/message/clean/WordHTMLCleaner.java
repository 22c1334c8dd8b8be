package net.cyvanix.mb.message.clean;

/**
 * HTML saved by Word carries Windows-1252 punctuation that is not UTF-8: curly quotes, en and em
 * dashes and the non-breaking space. Each such byte becomes its plain ASCII counterpart, in
 * place. Bytes that belong to a valid UTF-8 sequence are left as they are.
 */
public class WordHTMLCleaner implements Cleaner
{
	public void clean(byte[] buffer)
	{
		int i = 0;
		while(i < buffer.length)
		{
			int n = sequenceLength(buffer, i);
			if(n > 0)
			{
				i += n;
				continue;
			}
			switch(buffer[i] & 0xff)
			{
				case 0x91: case 0x92: buffer[i] = '\''; break;
				case 0x93: case 0x94: buffer[i] = '"'; break;
				case 0x96: case 0x97: buffer[i] = '-'; break;
				case 0xa0: buffer[i] = ' '; break;
			}
			i++;
		}
	}

	/**
	 * The length of the valid UTF-8 sequence starting at i (1 for ASCII), or 0 where none starts.
	 */
	private int sequenceLength(byte[] buffer, int i)
	{
		int b = buffer[i] & 0xff;
		int n = (b < 0x80) ? 1 : (b >= 0xc2 && b <= 0xdf) ? 2 : (b >= 0xe0 && b <= 0xef) ? 3
		        : (b >= 0xf0 && b <= 0xf4) ? 4 : 0;
		if(i + n > buffer.length) return 0;
		for(int j = 1; j < n; j++)
		{
			if((buffer[i + j] & 0xc0) != 0x80) return 0;
		}
		return n;
	}
}
