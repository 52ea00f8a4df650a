// Stand-in for GeoTools' DbaseFileWriter: writes the rows of a dBase III (.dbf) file.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;

public class DbaseFileWriter
{
	private DbaseFileHeader header;
	private FileChannel channel;

	/** Writes the header at once. */
	public DbaseFileWriter(DbaseFileHeader header, FileChannel channel) throws IOException
	{
		this.header = header;
		this.channel = channel;
		header.writeHeader(channel);
	}

	/**
	 * Writes one row straight to the channel: Double for 'N', String for 'C', java.sql.Date for
	 * 'D'; null is written as blanks.
	 */
	public void write(Object[] values) throws IOException
	{
		StringBuffer row = new StringBuffer(" ");
		for (int i = 0; i < header.getNumFields(); i++)
		{
			int length = header.getFieldLength(i);
			String text = "";
			boolean alignRight = false;
			if (values[i] == null)
			{
				// written as blanks
			}
			else if (header.getFieldType(i) == 'N')
			{
				text = BigDecimal.valueOf(((Number) values[i]).doubleValue()).setScale(header.getFieldDecimals(i), RoundingMode.HALF_UP).toPlainString();
				alignRight = true;
			}
			else if (header.getFieldType(i) == 'D')
			{
				text = new SimpleDateFormat("yyyyMMdd").format((java.util.Date) values[i]);
			}
			else
			{
				text = values[i].toString();
			}
			if (text.length() > length)
				text = text.substring(0, length);
			for (int pad = text.length(); pad < length; pad++)
				text = alignRight ? " " + text : text + " ";
			row.append(text);
		}
		ByteBuffer b = ByteBuffer.wrap(row.toString().getBytes("ISO-8859-1"));
		while (b.hasRemaining())
			channel.write(b);
	}

	/** Adds the end-of-file mark and closes the channel. */
	public void close() throws IOException
	{
		channel.write(ByteBuffer.wrap(new byte[] {0x1A}));
		channel.close();
	}
}
