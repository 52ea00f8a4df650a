// Stand-in for GeoTools' DbaseFileHeader: the header of a dBase III (.dbf) file.
package org.geotools.data.shapefile.dbf;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Vector;

public class DbaseFileHeader
{
	private int numRecords = 0;
	private Vector names = new Vector();
	private Vector types = new Vector();
	private Vector lengths = new Vector();
	private Vector decimals = new Vector();

	public DbaseFileHeader()
	{
	}

	/**
	 * The column is kept as given with no checks, unlike GeoTools, whose addColumn checks the type
	 * and length and can throw DbaseFileException.
	 */
	public void addColumn(String name, char type, int length, int decimalCount)
	{
		names.addElement(name);
		types.addElement(Character.valueOf(type));
		lengths.addElement(Integer.valueOf(length));
		decimals.addElement(Integer.valueOf(decimalCount));
	}

	public void setNumRecords(int numRecords)
	{
		this.numRecords = numRecords;
	}

	public int getNumRecords()
	{
		return numRecords;
	}

	public int getNumFields()
	{
		return names.size();
	}

	public String getFieldName(int i)
	{
		return (String) names.elementAt(i);
	}

	public char getFieldType(int i)
	{
		return ((Character) types.elementAt(i)).charValue();
	}

	int getFieldLength(int i)
	{
		return ((Integer) lengths.elementAt(i)).intValue();
	}

	int getFieldDecimals(int i)
	{
		return ((Integer) decimals.elementAt(i)).intValue();
	}

	/** the bytes of one row: the deletion flag and every field */
	int getRecordLength()
	{
		int length = 1;
		for (int i = 0; i < getNumFields(); i++)
			length += getFieldLength(i);
		return length;
	}

	/** Writes the header at the channel's position. */
	public void writeHeader(FileChannel channel) throws IOException
	{
		int headerLength = 32 + 32 * getNumFields() + 1;
		ByteBuffer b = ByteBuffer.allocate(headerLength);
		b.order(ByteOrder.LITTLE_ENDIAN);
		Calendar now = Calendar.getInstance();
		b.put((byte) 3);
		b.put((byte) (now.get(Calendar.YEAR) - 1900));
		b.put((byte) (now.get(Calendar.MONTH) + 1));
		b.put((byte) now.get(Calendar.DAY_OF_MONTH));
		b.putInt(numRecords);
		b.putShort((short) headerLength);
		b.putShort((short) getRecordLength());
		for (int i = 0; i < getNumFields(); i++)
		{
			b.position(32 + 32 * i);
			byte[] name = getFieldName(i).getBytes("ISO-8859-1");
			b.put(name, 0, Math.min(name.length, 10));
			b.position(32 + 32 * i + 11);
			b.put((byte) getFieldType(i));
			b.position(b.position() + 4);
			b.put((byte) getFieldLength(i));
			b.put((byte) getFieldDecimals(i));
		}
		b.put(headerLength - 1, (byte) 0x0D);
		b.rewind();
		while (b.hasRemaining())
			channel.write(b);
	}

	/** Reads the header from the channel's position and leaves the channel at the first row. */
	void readHeader(FileChannel channel) throws IOException
	{
		ByteBuffer b = read(channel, 32);
		numRecords = b.getInt(4);
		int headerLength = b.getShort(8) & 0xFFFF;
		b = read(channel, headerLength - 32);
		for (int i = 0; i + 32 < b.limit() && b.get(i) != 0x0D; i += 32)
		{
			int nameLength = 0;
			while (nameLength < 11 && b.get(i + nameLength) != 0)
				nameLength++;
			addColumn(new String(b.array(), i, nameLength, "ISO-8859-1"), (char) b.get(i + 11), b.get(i + 16) & 0xFF, b.get(i + 17));
		}
	}

	static ByteBuffer read(FileChannel channel, int length) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(length);
		while (b.hasRemaining())
		{
			if (channel.read(b) < 0)
				throw new EOFException("dbf file ends early");
		}
		b.flip();
		b.order(ByteOrder.LITTLE_ENDIAN);
		return b;
	}
}
