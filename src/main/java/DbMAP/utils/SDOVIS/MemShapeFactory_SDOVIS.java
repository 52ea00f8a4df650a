package DbMAP.utils.SDOVIS;

import DbMAP.utils.MemShape;
import DbMAP.utils.MemShapeFactory;

import java.sql.Array;
import java.sql.Struct;

/**
 * Reads an Oracle SDO_GEOMETRY as a JDBC driver hands it out from getObject: a Struct of
 * SDO_GTYPE, SDO_SRID, SDO_POINT, SDO_ELEM_INFO and SDO_ORDINATES. Points, lines and polygons and
 * their multi forms with straight segments give MemShape Type 1, 2 or 3, one part per element.
 * The x and y of each point are kept.
 */
public class MemShapeFactory_SDOVIS implements MemShapeFactory
{
	public MemShape createShape(Object geometry) throws Exception
	{
		Object[] sdo = ((Struct) geometry).getAttributes();
		int gtype = ((Number) sdo[0]).intValue();
		int dimension = gtype / 1000;
		int type = 0;
		switch (gtype % 100)
		{
			case 1:
			case 5:
				type = 1;
				break;
			case 2:
			case 6:
				type = 2;
				break;
			case 3:
			case 7:
				type = 3;
				break;
		}
		if (type == 0 || dimension < 2)
		{
			throw new Exception("Unsupported SDO_GTYPE " + gtype);
		}
		Object[] elemInfo = numbers(sdo[3]);
		Object[] ordinates = numbers(sdo[4]);
		if (elemInfo.length == 0 && sdo[2] != null)
		{
			// the point is held in SDO_POINT
			Object[] point = ((Struct) sdo[2]).getAttributes();
			ordinates = new Object[] {point[0], point[1]};
			dimension = 2;
			elemInfo = new Object[] {Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1)};
		}

		MemShape shape = new MemShape(type, ordinates.length / dimension);
		shape.NumOfSubParts = elemInfo.length / 3;
		shape.SubPartOffset = new int[shape.NumOfSubParts];
		for (int e = 0; e < shape.NumOfSubParts; e++)
		{
			int offset = ((Number) elemInfo[3 * e]).intValue();
			int etype = ((Number) elemInfo[3 * e + 1]).intValue();
			int interpretation = ((Number) elemInfo[3 * e + 2]).intValue();
			// interpretation 1 is straight segments, or one point; more than 1 is a point cluster
			boolean straight = (etype == 2 || etype == 1003 || etype == 2003) && interpretation == 1;
			if (!straight && !(etype == 1 && interpretation >= 1))
			{
				throw new Exception("Unsupported SDO element: etype " + etype + ", interpretation " + interpretation);
			}
			shape.SubPartOffset[e] = (offset - 1) / dimension;
		}
		for (int i = 0; i < shape.NumOfPoints; i++)
		{
			double x = ((Number) ordinates[i * dimension]).doubleValue();
			double y = ((Number) ordinates[i * dimension + 1]).doubleValue();
			shape.SetX(i, x);
			shape.SetY(i, y);
			if (i == 0 || x < shape.xmin) shape.xmin = x;
			if (i == 0 || y < shape.ymin) shape.ymin = y;
			if (i == 0 || x > shape.xmax) shape.xmax = x;
			if (i == 0 || y > shape.ymax) shape.ymax = y;
		}
		return shape;
	}

	private static Object[] numbers(Object array) throws java.sql.SQLException
	{
		if (array == null)
		{
			return new Object[0];
		}
		return (Object[]) ((Array) array).getArray();
	}
}
