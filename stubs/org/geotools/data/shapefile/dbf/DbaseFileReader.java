// Stand-in for GeoTools' DbaseFileReader: reads the rows of a dBase III (.dbf) file.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DbaseFileReader
{
	private DbaseFileHeader header = new DbaseFileHeader();
	private FileChannel channel;
	private int rowsRead = 0;

	/** Reads the header from a channel at the start of the file. */
	public DbaseFileReader(FileChannel channel) throws IOException
	{
		this.channel = channel;
		header.readHeader(channel);
	}

	public DbaseFileHeader getHeader()
	{
		return header;
	}

	public boolean hasNext()
	{
		return rowsRead < header.getNumRecords();
	}

	public void skip() throws IOException
	{
		readRow();
	}

	/** The next row; past the last one it throws IOException. */
	public Row readRow() throws IOException
	{
		if (!hasNext())
			throw new IOException("no row after row " + rowsRead);
		rowsRead++;
		return new Row(DbaseFileHeader.read(channel, header.getRecordLength()));
	}

	public void close() throws IOException
	{
		channel.close();
	}

	public class Row
	{
		private ByteBuffer data;

		Row(ByteBuffer data)
		{
			this.data = data;
		}

		/**
		 * Field i: 'C' as a String without its padding, 'N' as a Number, 'D' as a java.sql.Date,
		 * a blank value as null.
		 */
		public Object read(int i) throws IOException
		{
			int start = 1;
			for (int f = 0; f < i; f++)
				start += header.getFieldLength(f);
			String text = new String(data.array(), start, header.getFieldLength(i), "ISO-8859-1").trim();
			if (text.length() == 0)
				return null;
			switch (header.getFieldType(i))
			{
				case 'N':
					if (text.indexOf('.') < 0)
						return Long.valueOf(text);
					return Double.valueOf(text);
				case 'D':
					return java.sql.Date.valueOf(text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6, 8));
				default:
					return text;
			}
		}
	}
}
