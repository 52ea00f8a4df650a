/*
 * Reads a shapefile's geometry (.shp) and attribute table (.dbf), both located from one base path
 * without extension. Small static helpers read header bounds, the geometry category, field names,
 * or one record's attributes as a list or an HTML table. Each helper opens and closes its own
 * readers. getDisplist walks every shape record with a bounding-box filter and an optional
 * attribute condition. It turns each kept shape into MemShape bytes, written to a byte buffer or a
 * piped stream. Record numbers are 1-based and follow .shp/.dbf row order.
 */
package zalvirio;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PipedOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class shapefile2displist{

	public shapefile2displist()
	{
	}

	/**
	 * Reads the bounds from the .shp header only, without scanning records, and returns them as
	 * {minX, minY, maxX, maxY}.
	 */
	public static double[] getExtension(String source) throws java.io.IOException
	{
		double retval[] = new double[4];

		FileInputStream fis = new FileInputStream(source+".shp");

		org.geotools.data.shapefile.shp.ShapefileReader shape=new org.geotools.data.shapefile.shp.ShapefileReader(fis.getChannel());
		org.geotools.data.shapefile.shp.ShapefileHeader shapehead =  shape.getHeader();

		retval[0]=shapehead.minX();
		retval[1]=shapehead.minY();
		retval[2]=shapehead.maxX();
		retval[3]=shapehead.maxY();

		fis.close();

		return retval;
	}


	/**
	 * Maps the header shape type to 1 for points or multipoints, 2 for lines, 3 for polygons, and
	 * -1 for anything else.
	 */
	public static int getType(String source) throws java.io.IOException
	{

		FileInputStream fis = new FileInputStream(source+".shp");

		org.geotools.data.shapefile.shp.ShapefileReader shape=new org.geotools.data.shapefile.shp.ShapefileReader(fis.getChannel());
		org.geotools.data.shapefile.shp.ShapefileHeader shapehead =  shape.getHeader();

		int retVal = -1;

		org.geotools.data.shapefile.shp.ShapeType st = shapehead.getShapeType();
		if (st.isPointType() || st.isMultiPointType())
		{
			retVal = 1;
		}
		else if (st.isLineType())
		{
			retVal = 2;
		}
		else if (st.isPolygonType())
		{
			retVal = 3;
		}

		fis.close();
		return retVal;

	}


	public static Vector getFieldList(String source) throws java.io.IOException
	{
		Vector retVal = new Vector();

		org.geotools.data.shapefile.dbf.DbaseFileReader dbf = new org.geotools.data.shapefile.dbf.DbaseFileReader(new FileInputStream(source+".dbf").getChannel());

		for (int i=0; i<dbf.getHeader().getNumFields(); i++)
		{
			retVal.addElement(dbf.getHeader().getFieldName(i));
		}
		dbf.close();

		return retVal;
	}


	/**
	 * Same names as getFieldList but prefixed with "<recno>", so entry i lines up with entry i of
	 * getFields(source, recno).
	 */
	public static Vector getFields(String source) throws java.io.IOException
	{
		org.geotools.data.shapefile.dbf.DbaseFileReader dbf = new org.geotools.data.shapefile.dbf.DbaseFileReader(new FileInputStream(source+".dbf").getChannel());

		Vector retVal = new Vector();
		retVal.addElement("<recno>");

		for (int i=0; i<dbf.getHeader().getNumFields(); i++)
		{
			retVal.addElement(dbf.getHeader().getFieldName(i));
		}
		dbf.close();


		return retVal;
	}

	/**
	 * Skips recno-1 rows before reading, so recno 3 skips two rows and reads the third; 0 and 1
	 * both read the first row. The first element is the record number, matching the "<recno>"
	 * header.
	 */
	public static Vector getFields(String source, int recno) throws java.io.IOException
	{
		org.geotools.data.shapefile.dbf.DbaseFileReader dbf = new org.geotools.data.shapefile.dbf.DbaseFileReader(new FileInputStream(source+".dbf").getChannel());

		Vector retVal = new Vector();
		retVal.addElement(String.valueOf(recno));

		for (int k=recno; k>1 && dbf.hasNext(); k--)
		{
			dbf.skip();
		}
		org.geotools.data.shapefile.dbf.DbaseFileReader.Row record = dbf.readRow();
		for (int i=0; i<dbf.getHeader().getNumFields(); i++)
		{
			String valore = "";
			try
			{
				// A value that cannot be read, or reads as null, is left as an empty string
				// instead of failing the whole row.
				valore = record.read(i).toString();
			}
			catch (Exception e)
			{
			}
			retVal.addElement(valore);
		}
		dbf.close();

		return retVal;
	}

	/**
	 * Positions on the record just like getFields(source, recno), then emits one two-column table
	 * row per field: name and value.
	 */
	public static String getInfo(String source, int recno) throws java.io.IOException
	{
		org.geotools.data.shapefile.dbf.DbaseFileReader dbf = new org.geotools.data.shapefile.dbf.DbaseFileReader(new FileInputStream(source+".dbf").getChannel());

		for (int k=recno; k>1 && dbf.hasNext(); k--)
		{
			dbf.skip();
		}

		org.geotools.data.shapefile.dbf.DbaseFileReader.Row record = dbf.readRow();

		String retVal = "<html>" +
				"<body>";

		retVal+="<table id=\"griglia\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">";
		for (int i=0; i<dbf.getHeader().getNumFields(); i++)
		{
			String valore = "";
			try
			{
				valore = record.read(i).toString();
			}
			catch (Exception e)
			{
			}
			retVal+="<tr>";
				retVal+="<td>";
					retVal+=dbf.getHeader().getFieldName(i);
				retVal+="</td>";
				retVal+="<td>";
					retVal+=valore;
				retVal+="</td>";
			retVal+="</tr>";
		}
		retVal+="</table>";
		dbf.close();

		retVal+="</body>" +
				"</html>";

		return retVal;
	}
	 
	public static byte[] getDisplist(String source, PipedOutputStream pos, double xmin, double ymin, double xmax, double ymax, String whereCond) throws java.io.IOException
	{
		String searchField = null;
		String searchOperator = null;
		String searchValue = null;
		
		double searchValueDbl = 0;
		boolean isNumber = false;
		
		int searchFieldIndex = -1;

		org.geotools.data.shapefile.dbf.DbaseFileReader dbf = null;

		// whereCond is "field|operator|value", e.g. "NAME|STARTS|ro"; if any of the three tokens
		// is missing, the attribute filter is disabled entirely.
		if (whereCond != null)
		{
			StringTokenizer st = new StringTokenizer(whereCond, "|");
			searchField = st.hasMoreTokens() ? st.nextToken() : null;
			searchOperator = st.hasMoreTokens() ? st.nextToken() : null;
			searchValue = st.hasMoreTokens() ? st.nextToken() : null;
			if (searchField == null || searchOperator == null || searchValue == null)
			{
				searchField = null;
				searchOperator = null;
				searchValue = null;
			}
			
			if (searchField != null)
			{
				// This reader stays open and is read one row per shape record, keeping attributes
				// in step with the geometry.
				dbf = new org.geotools.data.shapefile.dbf.DbaseFileReader(new FileInputStream(source+".dbf").getChannel());

				// Field names match case-insensitively, and the loop stops at the first match;
				// with no match, searchFieldIndex stays -1.
				for (int i=0; i<dbf.getHeader().getNumFields() && searchFieldIndex < 0; i++)
				{
					if (dbf.getHeader().getFieldName(i).equalsIgnoreCase(searchField))
					{
						char type = dbf.getHeader().getFieldType(i);						
						// For numeric ('N') fields the value is trimmed and parsed once; a
						// non-numeric value makes Double.valueOf throw NumberFormatException out
						// of this method.
						if (type=='N')
						{
							isNumber = true;
							searchValue = searchValue.trim();
							searchValueDbl = Double.valueOf(searchValue).doubleValue();
						}
						
						searchFieldIndex = i;
					}
				}
				
				// Uppercased once so STARTS and CONTAINS can compare it against uppercased field
				// values.
				searchValue = searchValue.toUpperCase();
			}
		}

		

		ByteArrayOutputStream Displist = null;
		// When a pipe is given, output goes only to the pipe and the method returns an empty
		// array; otherwise the bytes are buffered and returned.
		boolean displistOnlyInStream = pos != null;
		if (!displistOnlyInStream)
		{
			Displist = new ByteArrayOutputStream();
		}

		// Written before any shape bytes, so consumers always receive this header, even when no
		// record passes the filters.
		String ok = "SIT_RETCODE:0|*|";

		if (Displist != null)
		{
			Displist.write(ok.getBytes());
		}

		if (pos != null)
		{
			pos.write(ok.getBytes());
		}

		boolean applySpatialWhere = false;
		// All four bounds equal to zero means no spatial filter, so a box of exactly 0,0,0,0
		// cannot be requested.
		if (xmin!=0 || ymin!=0 || xmax!=0 || ymax!=0)
			applySpatialWhere = true;



		int Recno = 0;

		// The record count comes from the .dbf header; the filter's reader is reused when one is
		// open, and only its header is read here.
		org.geotools.data.shapefile.dbf.DbaseFileReader dbfForReccount = dbf;
		if (dbfForReccount == null)
			dbfForReccount = new org.geotools.data.shapefile.dbf.DbaseFileReader(new FileInputStream(source+".dbf").getChannel());
		int numOfRecords = dbfForReccount.getHeader().getNumRecords();

		FileInputStream fis = new FileInputStream(source+".shp");

		org.geotools.data.shapefile.shp.ShapefileReader shape=new org.geotools.data.shapefile.shp.ShapefileReader(fis.getChannel());
		org.geotools.data.shapefile.shp.ShapefileReader.Record shapeRecord = shape.nextRecord();
		while (shapeRecord!=null)
		{
			// Counts every shape record, including ones filtered out below, so Recno stays aligned
			// with .dbf row numbers used by getFields and getInfo.
			Recno++;
			String nttStr = "";
			DbMAP.spatial_objects.SpatialObject nttOut = null;
			DbMAP.utils.MemShape MemEntity = null;
			
			// normalizza i bound invertiti
			if (shapeRecord.maxX < shapeRecord.minX)
				shapeRecord.maxX = shapeRecord.minX;
			if (shapeRecord.maxY < shapeRecord.minY)
				shapeRecord.maxY = shapeRecord.minY;
			
			com.vividsolutions.jts.geom.Geometry nttg;

			// A record is dropped only when its box lies wholly outside the query box; touching
			// edges still overlap. For example, record minX 10 with xmax 9 is dropped.
			if (applySpatialWhere &&
				(
					shapeRecord.minX > xmax || 
					shapeRecord.minY > ymax ||
					shapeRecord.maxX < xmin || 
					shapeRecord.maxY < ymin 
				))
			{
				nttg = null;
			}
			else 
			{
				
				try
				{
					// A shape that fails to parse is reported and dropped, but still counted in
					// Recno.
					nttg = (com.vividsolutions.jts.geom.Geometry)shapeRecord.shape();				
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
					nttg = null;
				}
				
			}
			
			if (dbf != null)
			{
				// A row is read even when the shape was already filtered out spatially; skipping
				// it would misalign later rows with their shapes.
				org.geotools.data.shapefile.dbf.DbaseFileReader.Row record = dbf.readRow();

				String fieldValue = "";
				try
				{
					fieldValue = record.read(searchFieldIndex).toString();
				}
				catch (Exception e)
				{
				}
			
				// Operator names are case-sensitive; any operator other than EQUAL, STARTS or
				// CONTAINS drops every record.
				if (searchOperator.equals("EQUAL"))
				{
					if (isNumber)
					{
						// Numeric EQUAL compares doubles, so "5" and "5.0" match. A blank or unreadable
						// value reads as NaN and matches nothing.
						double valFound = fieldValue.equals("") ? Double.NaN : Double.valueOf(fieldValue).doubleValue();
						if (valFound != searchValueDbl)
							nttg = null;	
					}
					else
					{
						// Only the field value is trimmed here; the search value keeps any
						// surrounding spaces.
						fieldValue = fieldValue.trim();						
						if(!fieldValue.equalsIgnoreCase(searchValue))
							nttg = null;	
					}
				}
				else if (searchOperator.equals("STARTS"))
				{
					// On numeric fields STARTS is a text test on the trimmed value: a stored "
					// 120" starts with "12".
					if (isNumber)
						fieldValue = fieldValue.trim();
					if (!fieldValue.toUpperCase().startsWith(searchValue))
						nttg = null;
				}
				else if (searchOperator.equals("CONTAINS"))
				{
					// CONTAINS works on the untrimmed value, so padding inside the stored text
					// counts.
					if (fieldValue.toUpperCase().indexOf(searchValue) < 0)
						nttg = null;
				}
				else
				{
					nttg = null;
				}
			}
			
			if (nttg != null)
			{				
				// Polygons are copied straight into a type-3 MemShape. JTS getCoordinates lists
				// shell then holes, in the same order geometry_importer collects them, so its
				// offsets index into c.
				if (nttg instanceof com.vividsolutions.jts.geom.Polygon || nttg instanceof com.vividsolutions.jts.geom.MultiPolygon)
				{
					int numpoints = nttg.getNumPoints();
					MemEntity = new DbMAP.utils.MemShape(3, numpoints);
					MemEntity.xmin = shapeRecord.minX;
					MemEntity.ymin = shapeRecord.minY;
					MemEntity.xmax = shapeRecord.maxX;
					MemEntity.ymax = shapeRecord.maxY;

					com.vividsolutions.jts.geom.Coordinate c[] = nttg.getCoordinates();
					geometry_importer gi = new geometry_importer(nttg);
					int[] offsets = gi.getOffsets();						

					for (int i=0; i<numpoints; i++)
					{
						MemEntity.SetX(i, c[i].x);
						MemEntity.SetY(i, c[i].y);
					}
					// With no collected rings the offsets are empty, and the MemShape keeps
					// whatever subpart layout its constructor set.
					if (offsets.length>0)
					{						
						MemEntity.NumOfSubParts = offsets.length;
						MemEntity.SubPartOffset = offsets;
					}		
				}
				else if (nttg instanceof com.vividsolutions.jts.geom.LineString || nttg instanceof com.vividsolutions.jts.geom.MultiLineString)
				{	
					geometry_importer gi = new geometry_importer(nttg);
					// Non-polygon shapes go through a text record. Values are separated by "|",
					// with "#" marking doubles and "&" marking integers. It holds the box, two
					// fixed codes, the part and point counts, each part's length, then x/y pairs,
					// all parsed by readSpatialObject.
					nttStr = "#"+shapeRecord.minX+"|#"+shapeRecord.minY+"|#"+shapeRecord.maxX+"|#"+shapeRecord.maxY;
					nttStr+="|&3";
					nttStr+="|&2";
					nttStr+="|&"+gi.getNumParts();
					nttStr+="|&"+gi.getNumPoints();
					int[] offsets = gi.getOffsets();
					
					for (int iparts=0; iparts<offsets.length; iparts++)
					{
						int nextStart;
						// The last part's length is the total minus its offset: offsets {0, 5}
						// with 9 points give lengths 5 and 4.
						if (iparts == offsets.length-1)
							nextStart = gi.getNumPoints();
						else
							nextStart = offsets[iparts+1];
						nttStr+="|&"+(nextStart-offsets[iparts]);
					}
					com.vividsolutions.jts.geom.Point[] allPoint = gi.getPoints();
					for (int ipoints=0; ipoints<allPoint.length; ipoints++)
					{
						nttStr += "|#"+allPoint[ipoints].getX();
						nttStr += "|#"+allPoint[ipoints].getY();
					}										
				}
				else if (nttg instanceof com.vividsolutions.jts.geom.Point)
				{
					geometry_importer gi = new geometry_importer(nttg);
					nttStr = "#"+shapeRecord.minX+"|#"+shapeRecord.minY+"|#"+shapeRecord.maxX+"|#"+shapeRecord.maxY;
					nttStr+="|&1";
					nttStr+="|&2";
					com.vividsolutions.jts.geom.Point[] points = gi.getPoints();
					// Only the first point is emitted for a single Point.
					nttStr+="|#"+points[0].getX();
					nttStr+="|#"+points[0].getY();
				}				
				else if (nttg instanceof com.vividsolutions.jts.geom.MultiPoint)
				{					
					geometry_importer gi = new geometry_importer(nttg);
					nttStr = "#"+shapeRecord.minX+"|#"+shapeRecord.minY+"|#"+shapeRecord.maxX+"|#"+shapeRecord.maxY;
					nttStr+="|&8";
					nttStr+="|&2";
					nttStr+="|&"+gi.getNumPoints();
					com.vividsolutions.jts.geom.Point[] allPoint = gi.getPoints();
					for (int ipoints=0; ipoints<allPoint.length; ipoints++)
					{
						nttStr += "|#"+allPoint[ipoints].getX();
						nttStr += "|#"+allPoint[ipoints].getY();
					}		
				}
				else
				{
					System.out.println("Ignoring shape of type:  "+nttg.getClass().getName());
				}				
			}
			
			// Empty here means the record was dropped, or was a polygon already built directly
			// into MemEntity.
			if (!nttStr.equals(""))
			{
				try
				{
					nttOut = DbMAP.spatial_objects.SpatialObject.readSpatialObject(nttStr);
				}
				catch (Exception e)
				{
					System.out.println("Ignoring shape that caused an error:  ");
					System.out.println(e.getMessage());
				}
			}
			
			if (nttOut != null)
			{
				try
				{
					MemEntity = DbMAP.utils.MemShapeFromSpatialObjects.fromSpatialObject(nttOut);
				}
				catch (DbMAP.spatial_objects.exception.unsupportedEntityTypeException e)
				{
					System.out.println("Ignoring shape that caused an error:  ");
					System.out.println(e.getMessage());
				}
			}

			if (MemEntity!= null)
			{
				// Each emitted shape carries two field values: an empty string, then its record
				// number.
				MemEntity.AddFieldValue("");
				MemEntity.AddFieldValue(String.valueOf(Recno));

				if (Displist != null)
					Displist.write(MemEntity.GetData(0,0,0));

				if (pos != null)
					pos.write(MemEntity.GetData(0,0,0));
			}

			// Reading stops once Recno reaches the .dbf record count, so extra .shp records are
			// never read. The first record is still processed even when that count is zero.
			if (Recno< numOfRecords)
			{
				shapeRecord = shape.nextRecord();
			}
			else
				shapeRecord = null;
		}
		// dbfForReccount is the filter reader when one was opened, so this also closes it.
		fis.close();
		dbfForReccount.close();

		if (Displist != null)
			return Displist.toByteArray();
		else
			return new byte[0];
	}


}
