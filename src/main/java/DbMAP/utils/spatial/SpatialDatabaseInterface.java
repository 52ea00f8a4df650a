package DbMAP.utils.spatial;

import DbMAP.utils.MemShape;

import java.sql.ResultSet;

/**
 * Reads the geometry of the current row in the form one kind of spatial database stores it.
 */
public interface SpatialDatabaseInterface
{
	/**
	 * The row's geometry, or null where the column is SQL NULL.
	 */
	MemShape getRecordMemShape(ResultSet rset, String geometryColumnName) throws Exception;
}
