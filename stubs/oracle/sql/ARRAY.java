// Stand-in for the java.sql.Array that Oracle's JDBC driver hands out for a VARRAY of NUMBER, such
// as MDSYS.SDO_ELEM_INFO_ARRAY or MDSYS.SDO_ORDINATE_ARRAY: its elements as BigDecimal.
package oracle.sql;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;

public class ARRAY implements java.sql.Array
{
	private String typeName;
	private BigDecimal[] elements;

	public ARRAY(String typeName, BigDecimal[] elements)
	{
		this.typeName = typeName;
		this.elements = elements;
	}

	public String getBaseTypeName()
	{
		return "NUMBER";
	}

	public int getBaseType()
	{
		return java.sql.Types.NUMERIC;
	}

	public Object getArray()
	{
		return elements.clone();
	}

	public Object getArray(Map map)
	{
		return getArray();
	}

	/** count elements from the 1-based index */
	public Object getArray(long index, int count)
	{
		BigDecimal[] part = new BigDecimal[count];
		System.arraycopy(elements, (int) index - 1, part, 0, count);
		return part;
	}

	public Object getArray(long index, int count, Map map)
	{
		return getArray(index, count);
	}

	public ResultSet getResultSet() throws SQLException
	{
		// Every overload throws here, unlike a driver's Array, whose result set holds one row per
		// element with the index and the value.
		throw new SQLFeatureNotSupportedException("no result set view of " + typeName);
	}

	public ResultSet getResultSet(Map map) throws SQLException
	{
		return getResultSet();
	}

	public ResultSet getResultSet(long index, int count) throws SQLException
	{
		return getResultSet();
	}

	public ResultSet getResultSet(long index, int count, Map map) throws SQLException
	{
		return getResultSet();
	}

	public void free()
	{
		elements = new BigDecimal[0];
	}
}
