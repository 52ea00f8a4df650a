package DbMAP.db;

/**
 * The spatial side of a database connection: getSpatialDatabaseType() tells how geometries are
 * stored (0 and 1 Oracle SDO, 2 SpatialObject text, 3 PostGIS).
 */
public interface spatialDbConfiguration
{
	int getSpatialDatabaseType();
}
