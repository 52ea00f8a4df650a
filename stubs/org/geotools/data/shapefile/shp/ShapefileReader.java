// Stand-in for GeoTools' ShapefileReader: reads the records of a .shp file of the published ESRI
// shapefile format.
package org.geotools.data.shapefile.shp;

import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class ShapefileReader
{
	private FileChannel channel;
	private ShapefileHeader header;

	/** Reads the header from a channel at the start of the file. */
	public ShapefileReader(FileChannel channel) throws IOException
	{
		this.channel = channel;
		header = new ShapefileHeader(read(100));
	}

	private ByteBuffer read(int length) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(length);
		while (b.hasRemaining())
		{
			if (channel.read(b) < 0)
				throw new EOFException("shapefile ends inside a record");
		}
		b.flip();
		return b;
	}

	public ShapefileHeader getHeader()
	{
		return header;
	}

	/** The next record, or null past the last one that the header's file length holds. */
	public Record nextRecord() throws IOException
	{
		if (channel.position() + 8 > header.fileLength)
			return null;
		int length = read(8).getInt(4) * 2;
		ByteBuffer content = read(length);
		content.order(ByteOrder.LITTLE_ENDIAN);
		return new Record(content);
	}

	public static class Record
	{
		public double minX, minY, maxX, maxY;
		private ByteBuffer content;

		Record(ByteBuffer content)
		{
			this.content = content;
			if (content.getInt(0) == 1)
			{
				minX = maxX = content.getDouble(4);
				minY = maxY = content.getDouble(12);
			}
			else if (content.limit() >= 36)
			{
				minX = content.getDouble(4);
				minY = content.getDouble(12);
				maxX = content.getDouble(20);
				maxY = content.getDouble(28);
			}
		}

		/** The record as a JTS geometry: Point, MultiPoint, MultiLineString or MultiPolygon. */
		public Object shape() throws IOException
		{
			content.position(4);
			return ShapeType.forID(content.getInt(0)).getShapeHandler().read(content, new GeometryFactory());
		}
	}
}
