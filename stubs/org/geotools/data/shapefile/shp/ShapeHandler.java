// Stand-in for GeoTools' ShapeHandler: writes and reads the content of one shapefile record of its
// type, following the published ESRI shapefile format.
package org.geotools.data.shapefile.shp;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * One class serves every shape type here, while GeoTools declares ShapeHandler as an interface
 * with a handler class per type, such as PointHandler and PolygonHandler.
 */
public class ShapeHandler
{
	private ShapeType type;

	ShapeHandler(ShapeType type)
	{
		this.type = type;
	}

	/**
	 * The record's content length in bytes. A geometry of another kind than the type's throws
	 * ClassCastException.
	 */
	public int getLength(Object geometry)
	{
		if (type.isPointType())
		{
			Point p = (Point) geometry;
			return 20;
		}
		if (type.isMultiPointType())
		{
			return 40 + 16 * ((MultiPoint) geometry).getNumPoints();
		}
		return 44 + 4 * parts(geometry).size() + 16 * ((Geometry) geometry).getNumPoints();
	}

	/** The lines of a polyline, or the rings of a polygon, each shell before its holes. */
	private Vector parts(Object geometry)
	{
		Vector parts = new Vector();
		if (type.isLineType())
		{
			MultiLineString ml = (MultiLineString) geometry;
			for (int i = 0; i < ml.getNumGeometries(); i++)
				parts.addElement(ml.getGeometryN(i));
		}
		else
		{
			MultiPolygon mp = (MultiPolygon) geometry;
			for (int i = 0; i < mp.getNumGeometries(); i++)
			{
				Polygon p = (Polygon) mp.getGeometryN(i);
				parts.addElement(p.getExteriorRing());
				for (int h = 0; h < p.getNumInteriorRing(); h++)
					parts.addElement(p.getInteriorRingN(h));
			}
		}
		return parts;
	}

	/** Puts the shape type and the content into a little-endian buffer. */
	void write(ByteBuffer b, Object geometry)
	{
		Geometry g = (Geometry) geometry;
		b.putInt(type.id);
		if (type.isPointType())
		{
			b.putDouble(((Point) g).getX());
			b.putDouble(((Point) g).getY());
			return;
		}
		b.putDouble(g.getEnvelopeInternal().getMinX());
		b.putDouble(g.getEnvelopeInternal().getMinY());
		b.putDouble(g.getEnvelopeInternal().getMaxX());
		b.putDouble(g.getEnvelopeInternal().getMaxY());
		if (!type.isMultiPointType())
		{
			Vector parts = parts(g);
			b.putInt(parts.size());
			b.putInt(g.getNumPoints());
			int offset = 0;
			for (int i = 0; i < parts.size(); i++)
			{
				b.putInt(offset);
				offset += ((LineString) parts.elementAt(i)).getNumPoints();
			}
		}
		else
		{
			b.putInt(g.getNumPoints());
		}
		Coordinate[] c = g.getCoordinates();
		for (int i = 0; i < c.length; i++)
		{
			b.putDouble(c[i].x);
			b.putDouble(c[i].y);
		}
	}

	/**
	 * Reads the content that follows the shape type. Polygon rings that run clockwise are shells,
	 * and each counterclockwise ring is a hole of the smallest shell that contains it.
	 */
	Geometry read(ByteBuffer b, GeometryFactory f) throws IOException
	{
		if (type.isPointType())
			return f.createPoint(new Coordinate(b.getDouble(), b.getDouble()));
		// Z and M types, such as 11, 13, 15 and 18, are refused here, while GeoTools reads them
		// with handlers of their own.
		if (!type.isMultiPointType() && !type.isLineType() && !type.isPolygonType())
			throw new IOException("unsupported shape type " + type.id);
		b.position(b.position() + 32);
		int numParts = type.isMultiPointType() ? 1 : b.getInt();
		int numPoints = b.getInt();
		int[] offsets = new int[numParts + 1];
		for (int i = 0; i < numParts && !type.isMultiPointType(); i++)
			offsets[i] = b.getInt();
		offsets[numParts] = numPoints;
		Coordinate[] all = new Coordinate[numPoints];
		for (int i = 0; i < numPoints; i++)
			all[i] = new Coordinate(b.getDouble(), b.getDouble());
		if (type.isMultiPointType())
			return f.createMultiPoint(all);

		Vector geometries = new Vector();
		Vector shells = new Vector();
		Vector holes = new Vector();
		for (int i = 0; i < numParts; i++)
		{
			Coordinate[] c = new Coordinate[offsets[i + 1] - offsets[i]];
			System.arraycopy(all, offsets[i], c, 0, c.length);
			if (type.isLineType())
				geometries.addElement(f.createLineString(c));
			else if (CGAlgorithms.isCCW(c))
				holes.addElement(f.createLinearRing(c));
			else
				shells.addElement(f.createLinearRing(c));
		}
		if (type.isLineType())
			return f.createMultiLineString((LineString[]) geometries.toArray(new LineString[0]));

		Vector[] holesOfShell = new Vector[shells.size()];
		Polygon[] shellAreas = new Polygon[shells.size()];
		for (int s = 0; s < shells.size(); s++)
		{
			holesOfShell[s] = new Vector();
			shellAreas[s] = f.createPolygon((LinearRing) shells.elementAt(s), null);
		}
		for (int h = 0; h < holes.size(); h++)
		{
			LinearRing hole = (LinearRing) holes.elementAt(h);
			int best = -1;
			double bestArea = 0;
			for (int s = 0; s < shells.size(); s++)
			{
				if (shellAreas[s].contains(hole) && (best < 0 || shellAreas[s].getArea() < bestArea))
				{
					best = s;
					bestArea = shellAreas[s].getArea();
				}
			}
			if (best >= 0)
				holesOfShell[best].addElement(hole);
			else
				geometries.addElement(f.createPolygon(hole, null)); // a hole outside every shell stands alone
		}
		for (int s = 0; s < shells.size(); s++)
			geometries.addElement(f.createPolygon((LinearRing) shells.elementAt(s), (LinearRing[]) holesOfShell[s].toArray(new LinearRing[0])));
		return f.createMultiPolygon((Polygon[]) geometries.toArray(new Polygon[0]));
	}
}
