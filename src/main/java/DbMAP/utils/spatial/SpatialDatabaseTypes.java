package DbMAP.utils.spatial;

import java.sql.Connection;

/**
 * The spatial database types: 0 and 1 Oracle SDO, 2 SpatialObject text, 3 PostGIS.
 */
public class SpatialDatabaseTypes
{
	/**
	 * Type 3 gives the PostGIS reader. Every other type gives null: 0 and 1 are read as SDO and 2
	 * as stored SpatialObject text, by the caller itself.
	 */
	public static SpatialDatabaseInterface getSpatialInterface(int spatialDatabaseType, Connection conn)
	{
		if (spatialDatabaseType == 3)
			return new SpatialDatabase_POSTGIS();
		return null;
	}
}
