package DbMAP.db;

/**
 * A configuration holding only the spatial database type and whether SDO geometries are read
 * with the SDOVIS factory.
 */
public class spatialDbConfigurationLite implements spatialDbConfiguration
{
	private int spatialDatabaseType;
	private boolean useSDOVIS;

	public spatialDbConfigurationLite(int spatialDatabaseType, boolean useSDOVIS)
	{
		this.spatialDatabaseType = spatialDatabaseType;
		this.useSDOVIS = useSDOVIS;
	}

	public int getSpatialDatabaseType()
	{
		return spatialDatabaseType;
	}
}
