// Stand-in for GeoTools' ShapefileHeader: the 100-byte header of a .shp file.
package org.geotools.data.shapefile.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShapefileHeader
{
	/** the file length in bytes */
	int fileLength;
	private ShapeType shapeType;
	private double minX, minY, maxX, maxY;

	ShapefileHeader(ByteBuffer b)
	{
		fileLength = b.getInt(24) * 2;
		b.order(ByteOrder.LITTLE_ENDIAN);
		shapeType = ShapeType.forID(b.getInt(32));
		minX = b.getDouble(36);
		minY = b.getDouble(44);
		maxX = b.getDouble(52);
		maxY = b.getDouble(60);
	}

	public double minX()
	{
		return minX;
	}

	public double minY()
	{
		return minY;
	}

	public double maxX()
	{
		return maxX;
	}

	public double maxY()
	{
		return maxY;
	}

	public ShapeType getShapeType()
	{
		return shapeType;
	}
}
