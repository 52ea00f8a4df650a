/*
 * Copies a SpatialObject's bounds and points into a new MemShape and turns its part lengths into
 * part start offsets. Entity types other than 1, 3, 5 and 8 throw unsupportedEntityTypeException.
 */
package DbMAP.utils;

import DbMAP.spatial_objects.SpatialObject;
import DbMAP.spatial_objects.exception.unsupportedEntityTypeException;

/**
 * Turns a SpatialObject into its MemShape: entity types 1 and 8 give Type 1, 3 gives Type 2 and 5
 * gives Type 3.
 */
public class MemShapeFromSpatialObjects
{
	public static MemShape fromSpatialObject(SpatialObject so) throws unsupportedEntityTypeException
	{
		int type;
		if (so.entityType == 1 || so.entityType == 8)
			type = 1;
		else if (so.entityType == 3)
			type = 2;
		else if (so.entityType == 5)
			type = 3;
		else
			throw new unsupportedEntityTypeException("Unsupported entity type: " + so.entityType);

		MemShape shape = new MemShape(type, so.x.length);
		shape.xmin = so.xmin;
		shape.ymin = so.ymin;
		shape.xmax = so.xmax;
		shape.ymax = so.ymax;
		for (int i = 0; i < so.x.length; i++)
		{
			shape.SetX(i, so.x[i]);
			shape.SetY(i, so.y[i]);
		}
		if (so.partLengths.length > 0)
		{
			shape.NumOfSubParts = so.partLengths.length;
			shape.SubPartOffset = new int[so.partLengths.length];
			// Offsets are running sums of the part lengths, with slot 0 left at its default of 0;
			// lengths 2 and 2 give offsets 0 and 2. Points and multipoints have no lengths, so
			// they keep the constructor's single part at 0.
			for (int i = 1; i < so.partLengths.length; i++)
				shape.SubPartOffset[i] = shape.SubPartOffset[i - 1] + so.partLengths[i - 1];
		}
		return shape;
	}
}
