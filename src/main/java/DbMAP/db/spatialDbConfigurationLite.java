package DbMAP.db;

/**
 * A configuration holding only the spatial database type and the useSDOVIS flag that its callers
 * give.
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
