/*
 * Decodes the row's hex EWKB text into a JTS Geometry and picks the MemShape type from its class.
 * It then fills the shape with points, part count and offsets from geometry_importer, and takes
 * the bounds from the geometry's envelope. A SQL NULL returns null before any decoding. A decoded
 * geometry that is not a point, line or polygon kind also returns null.
 */
package DbMAP.utils.spatial;

import DbMAP.utils.MemShape;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKBReader;

import java.sql.ResultSet;

import zalvirio.geometry_importer;

/**
 * Reads a PostGIS geometry column, which PostgreSQL's JDBC driver returns from getString as hex
 * EWKB.
 */
public class SpatialDatabase_POSTGIS implements SpatialDatabaseInterface
{
	/**
	 * Polygons give Type 3, lines Type 2 and points Type 1, with their multi forms; another kind
	 * gives null.
	 */
	public MemShape getRecordMemShape(ResultSet rset, String geometryColumnName) throws Exception
	{
		String hex = rset.getString(geometryColumnName);
		if (hex == null)
			return null;
		// JTS WKBReader accepts the extended form, including the embedded SRID that the tests
		// write, so no separate PostGIS parser is needed.
		Geometry g = new WKBReader().read(WKBReader.hexToBytes(hex));
		int type;
		if (g instanceof Polygon || g instanceof MultiPolygon)
			type = 3;
		else if (g instanceof LineString || g instanceof MultiLineString)
			type = 2;
		else if (g instanceof Point || g instanceof MultiPoint)
			type = 1;
		else
			return null;

		geometry_importer gi = new geometry_importer(g);
		Point[] points = gi.getPoints();
		MemShape shape = new MemShape(type, points.length);
		for (int i = 0; i < points.length; i++)
		{
			shape.SetX(i, points[i].getX());
			shape.SetY(i, points[i].getY());
		}
		// For the test's two-part MULTILINESTRING, this yields five points in two parts at offsets
		// 0 and 2.
		shape.NumOfSubParts = gi.getNumParts();
		shape.SubPartOffset = gi.getOffsets();
		Envelope e = g.getEnvelopeInternal();
		shape.xmin = e.getMinX();
		shape.ymin = e.getMinY();
		shape.xmax = e.getMaxX();
		shape.ymax = e.getMaxY();
		return shape;
	}
}
