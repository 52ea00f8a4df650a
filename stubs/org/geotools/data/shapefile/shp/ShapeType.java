// Stand-in for GeoTools' ShapeType: the ESRI shapefile shape type codes used by this library.
package org.geotools.data.shapefile.shp;

public class ShapeType
{
	public static final ShapeType POINT = new ShapeType(1);
	public static final ShapeType ARC = new ShapeType(3);
	public static final ShapeType POLYGON = new ShapeType(5);
	public static final ShapeType MULTIPOINT = new ShapeType(8);

	/** the shapefile code */
	final int id;

	private ShapeType(int id)
	{
		this.id = id;
	}

	/** The constant of that code, or a type of its own for a code this library doesn't write. */
	static ShapeType forID(int id)
	{
		ShapeType[] known = {POINT, ARC, POLYGON, MULTIPOINT};
		for (int i = 0; i < known.length; i++)
		{
			if (known[i].id == id)
				return known[i];
		}
		return new ShapeType(id);
	}

	public boolean isPointType()
	{
		return id == 1;
	}

	public boolean isMultiPointType()
	{
		return id == 8;
	}

	public boolean isLineType()
	{
		return id == 3;
	}

	public boolean isPolygonType()
	{
		return id == 5;
	}

	public ShapeHandler getShapeHandler()
	{
		return new ShapeHandler(this);
	}
}
