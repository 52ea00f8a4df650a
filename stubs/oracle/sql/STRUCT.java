// Stand-in for the java.sql.Struct that Oracle's JDBC driver hands out for an object type such as
// MDSYS.SDO_GEOMETRY or MDSYS.SDO_POINT_TYPE: a type name and its attribute values in order.
package oracle.sql;

import java.util.Map;

public class STRUCT implements java.sql.Struct
{
	private String typeName;
	private Object[] attributes;

	public STRUCT(String typeName, Object[] attributes)
	{
		this.typeName = typeName;
		this.attributes = attributes;
	}

	public String getSQLTypeName()
	{
		return typeName;
	}

	public Object[] getAttributes()
	{
		return attributes;
	}

	public Object[] getAttributes(Map map)
	{
		return attributes;
	}
}
