// Stand-in for GeoTools' ShapefileWriter: writes the .shp and .shx files of the published ESRI
// shapefile format.
package org.geotools.data.shapefile.shp;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class ShapefileWriter
{
	private FileChannel shp, shx;
	private ShapeHandler handler;
	private int recordNumber = 0;

	public ShapefileWriter(FileChannel shp, FileChannel shx)
	{
		this.shp = shp;
		this.shx = shx;
	}

	/**
	 * Writes the 100-byte headers of both files at offset 0, leaving the records after them as they
	 * are; fileLength is the .shp length in bytes. Later geometries are written with the handler of
	 * this type.
	 */
	public void writeHeaders(Envelope bounds, ShapeType type, int numberOfGeometries, int fileLength) throws IOException
	{
		handler = type.getShapeHandler();
		writeHeader(shp, bounds, type, fileLength);
		writeHeader(shx, bounds, type, 100 + 8 * numberOfGeometries);
	}

	static void writeHeader(FileChannel channel, Envelope bounds, ShapeType type, int fileLength) throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(100);
		b.putInt(9994);
		b.putInt(24, fileLength / 2);
		b.position(28);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1000);
		b.putInt(type.id);
		b.putDouble(bounds.getMinX());
		b.putDouble(bounds.getMinY());
		b.putDouble(bounds.getMaxX());
		b.putDouble(bounds.getMaxY());
		b.rewind();
		while (b.hasRemaining())
			channel.write(b, b.position());
		if (channel.position() < 100)
			channel.position(100);
	}

	/** Appends one record to the .shp file and its offset and length to the .shx file. */
	public void writeGeometry(Geometry g) throws IOException
	{
		int length = handler.getLength(g);
		ByteBuffer b = ByteBuffer.allocate(8 + length);
		b.putInt(++recordNumber);
		b.putInt(length / 2);
		b.order(ByteOrder.LITTLE_ENDIAN);
		handler.write(b, g);
		b.flip();
		long offset = shp.position();
		while (b.hasRemaining())
			shp.write(b);

		ByteBuffer index = ByteBuffer.allocate(8);
		index.putInt((int) (offset / 2));
		index.putInt(length / 2);
		index.flip();
		while (index.hasRemaining())
			shx.write(index);
	}

	public void close() throws IOException
	{
		shp.close();
		shx.close();
	}
}
