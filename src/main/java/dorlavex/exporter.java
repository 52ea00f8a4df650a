/*
 * Writes the rows of a query to a shapefile set (.shp, .shx, .dbf), or to a DBF file alone. A
 * constructor opens or receives the files, then initialize turns each non-geometry column of the
 * result set metadata into a DBF field and records the source-to-field mapping in fieldMaps.
 * export reads each row's geometry column by one of three routes into a MemShape and hands it to
 * addRecord. addRecord builds a JTS geometry, writes it, updates the running length and bounds,
 * and writes the row's attributes through writeRecord. close must come last, because it rewrites
 * the DBF record count and the shapefile headers with the final values; the DBF-only constructor
 * pairs with exportDbf and closeDbf instead.
 */
package dorlavex;

import DbMAP.db.spatialDbConfiguration;
import DbMAP.db.spatialDbConfigurationLite;
import DbMAP.spatial_objects.SpatialObject;
import DbMAP.utils.MemShape;
import DbMAP.utils.MemShapeFactory;
import DbMAP.utils.MemShapeFromSpatialObjects;
import DbMAP.utils.SDOVIS.MemShapeFactory_SDOVIS;
import DbMAP.utils.spatial.SpatialDatabaseInterface;
import DbMAP.utils.spatial.SpatialDatabaseTypes;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;
import org.geotools.data.shapefile.shp.ShapeHandler;
import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;

public class exporter
{

public exporter(PrintStream log, ResultSetMetaData rsmd, String FileName, String geometryColumnName, boolean dateAsDate) throws exporterFieldNotFoundException, java.sql.SQLException, java.io.IOException
	{
	// Must be set before initialize runs, because initialize reads it to make DATE columns 'D'
	// fields rather than 25-character text.
	treatDateAsDate=dateAsDate;
	this.geometryColumnName=geometryColumnName;
	// Opens FileName plus ".shp", ".shx" and ".dbf" read-write and keeps the DBF file, so close
	// can seek back and rewrite its header; the expected record count starts at 0.
	initialize( log, rsmd, 0,
	(            new java.io.RandomAccessFile(FileName+".shp","rw")
	).getChannel(),(
	new java.io.RandomAccessFile(FileName+".shx","rw")
	).getChannel(),(
	dbfFile=new java.io.RandomAccessFile(FileName+".dbf","rw")
	).getChannel()  );
	}

/**
 * Same as above, but treatDateAsDate stays false, so DATE columns are exported as 25-character
 * text.
 */
public exporter(PrintStream log, ResultSetMetaData rsmd, String FileName, String geometryColumnName) throws exporterFieldNotFoundException, java.sql.SQLException, java.io.IOException
	{
	this.geometryColumnName=geometryColumnName;
	initialize( log, rsmd, 0,
	(            new java.io.RandomAccessFile(FileName+".shp","rw")
	).getChannel(),(
	new java.io.RandomAccessFile(FileName+".shx","rw")
	).getChannel(),(
	dbfFile=new java.io.RandomAccessFile(FileName+".dbf","rw")
	).getChannel()  );
	}

/**
 * Writes to files the caller has already opened; the caller still owns them, and close works on
 * their channels.
 */
public exporter(PrintStream log, ResultSetMetaData rsmd, String geometryColumnName, java.io.RandomAccessFile shpFile, java.io.RandomAccessFile shxFile, java.io.RandomAccessFile dbfFile, boolean dateAsDate) throws exporterFieldNotFoundException, java.sql.SQLException, java.io.IOException
	{
	treatDateAsDate=dateAsDate;
	this.dbfFile  = dbfFile;
	this.geometryColumnName=geometryColumnName;
	initialize( log, rsmd, 0, shpFile.getChannel() , shxFile.getChannel(), dbfFile.getChannel() );
	}

public exporter(PrintStream log, ResultSetMetaData rsmd, String geometryColumnName, java.io.RandomAccessFile shpFile, java.io.RandomAccessFile shxFile, java.io.RandomAccessFile dbfFile) throws exporterFieldNotFoundException, java.sql.SQLException, java.io.IOException
	{
	this.dbfFile  = dbfFile;
	this.geometryColumnName=geometryColumnName;
	initialize( log, rsmd, 0, shpFile.getChannel() , shxFile.getChannel(), dbfFile.getChannel() );
	}

/**
 * DBF-only export: no column is treated as geometry and no geometry column is required; pair it
 * with exportDbf and closeDbf.
 */
public exporter(PrintStream log, ResultSetMetaData rsmd, java.io.RandomAccessFile dbfFile) throws exporterFieldNotFoundException, java.sql.SQLException, java.io.IOException
	{
	this.dbfFile  = dbfFile;
	initializeDbfOnly( log, rsmd, 0, dbfFile.getChannel() );
	}

// object members
private Envelope        bounds          = new Envelope(0,0,0,0);	// spatial extent of file
/**
 * Starts at 100 for the header, and each written record adds its handler length plus 8; close
 * passes it to the final header.
 */
private int             fileLength =  100;	// total file length (header and geometries)
private int             recordCount =  0;	// shapes so far

/**
 * The record count put in the DBF header when it is built, always 0 here; close compares it with
 * recordCount to decide whether to rewrite the header.
 */
private int	expectedRecords=0;
private String			geometryColumnName="";

private ShapefileWriter shapefileWriter = null;
private GeometryFactory geometryFactory = new GeometryFactory();
/**
 * Every addRecord sets this, and writtenType keeps the type of the last record written, which the
 * header written in close() uses.
 */
private ShapeType       shapeType       = ShapeType.POLYGON; // default
private ShapeType       writtenType     = ShapeType.POLYGON;

private DbaseFileWriter dbfWriter      = null;
private DbaseFileHeader dbfHeader = null;
/**
 * fieldMap entries in DBF column order; writeRecord builds each row's values in this order, and
 * the name de-duplication checks new names against it.
 */
private Vector				fieldMaps       = new Vector();
private java.io.RandomAccessFile dbfFile = null;
private boolean         treatDateAsDate = false;


/**
 * Fans triangles out from the first point and sums twice their signed areas; a negative total
 * means clockwise. For (0,0),(0,1),(1,1),(1,0),(0,0) the terms are -1, -1 and 0, the sum is -2,
 * and the method returns true. Needs a non-empty array.
 */
private boolean isClockwise(Coordinate[] coords)
	{
	int n = coords.length;
	double sum = 0.0;
	Coordinate p1, p2;
	Coordinate first = coords[0];
	double xstart = first.x;
	double ystart = first.y;
	double x1 = xstart;
	double y1 = ystart;
	double x2, y2;

	for (int i = 1; i < n-1; i++)
		{
		p1 = coords[i];
		p2 = coords[i+1];
		x1 = p1.x;
		y1 = p1.y;
		x2 = p2.x;
		y2 = p2.y;
		sum += (xstart * y1 - ystart * x1) + (x1 * y2 - y1 * x2) + (x2 * ystart - xstart * y2);
		}
	return sum < 0;
	}
/**
 * Builds the DBF header from the result set metadata and creates the shapefile and DBF writers.
 * @param log
 * @param rsmd
 * @param recordsetCount
 * @param shpFileChannel
 * @param shxFileChannel
 * @param dbfFileChannel
 * @throws exporterFieldNotFoundException
 * @throws java.sql.SQLException
 * @throws java.io.IOException
 */
private void initialize(PrintStream log, ResultSetMetaData rsmd, int recordsetCount, FileChannel shpFileChannel, FileChannel shxFileChannel, FileChannel dbfFileChannel ) throws exporterFieldNotFoundException, java.sql.SQLException, java.io.IOException
	{
	String SuggestedColumns = "";
	boolean GeometryColumnFound = false;
	dbfHeader       = new DbaseFileHeader();	
	dbfHeader.setNumRecords(recordsetCount);
	expectedRecords=(recordsetCount);

	// With no geometry column name given, the first column is taken as the geometry.
	if (geometryColumnName==null)
		{
		geometryColumnName=(rsmd.getColumnName(1));
		}
	for (int i = 1; i <= rsmd.getColumnCount(); i++)
		{
		String sourceField= rsmd.getColumnName(i);
		// The geometry column is matched ignoring case and never becomes a DBF field.
		if (!sourceField.equalsIgnoreCase(geometryColumnName))
			{
			// convert source field name in a destination field name
			String destField=sourceField.toUpperCase();
			
			// remove some characters to have a 10 char length field name
			if (destField.length() > 10) 
				{
				// DBF field names hold at most 10 characters.
				destField = destField.substring(0, 10);
				}
			destField = destField.replace(' ', '_');

			// assign progressive number to field in order to avoid identical names
			int progr = 0;
			// Adds a suffix digit until the name is free, stopping after 9. For example, if
			// ABCDEFGHIJ is taken it becomes ABCDEFGHI1; if that is taken too, the 1 is dropped
			// and it becomes ABCDEFGHI2.
			while ((progr < 9) && fieldMap.alreadyDefined(destField, fieldMaps))
				{
				if (progr > 0)
					{
					destField = destField.substring(0, destField.length() - 1);
					}	
				progr++;
				if (destField.length() >= 10)
					{
					destField = destField.substring(0, 9);
						}
				destField = destField + progr;
					} //while
			// A type left at ' ' means the column is skipped.
			char type = ' ';
			int size = 254;
			int decimals = 0;
			String warning = "";
			switch (rsmd.getColumnType(i))
				{
				case java.sql.Types.BIGINT:
				case java.sql.Types.INTEGER:
				case java.sql.Types.SMALLINT:
					type = 'N';
					size = 17;
					break;
				case java.sql.Types.LONGVARBINARY:
				case java.sql.Types.BINARY:
				case java.sql.Types.OTHER:
				case java.sql.Types.JAVA_OBJECT:
				case java.sql.Types.STRUCT:
				case java.sql.Types.BLOB:
				case java.sql.Types.CLOB:
					// Binary and object columns fall through to the default case and are logged as
					// skipped. They are also collected so the not-found exception can suggest them
					// as possible geometry columns.
					SuggestedColumns += ((SuggestedColumns.equals(""))?"":", ")+ sourceField;
				default:
					log.println("Skipping column " + sourceField + ": unsupported datatype:"+rsmd.getColumnTypeName(i));
					break;
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
					type = 'C';
					// A precision of 0 or less, or above 254, is clamped to 254 and a warning is
					// logged.
					size = rsmd.getPrecision(i);
					if ((size > 254) || (size <=0))
						{
						warning = "Field Length " + size + " is longer than 254, not consistent with dbase III. Field truncated!";
						size = 254;
						}
					break;
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.FLOAT:
				case java.sql.Types.REAL:
				case java.sql.Types.DOUBLE:
					type = 'N';
					// Numbers get a fixed width of 17 whatever their precision; floating types get
					// 5 decimals and integer types none.
					size = 17;
					decimals = 5;
					break;
				case java.sql.Types.DATE:
					if (treatDateAsDate)
						{
						type='D';
						size=8;
						}
					else
						{
						type = 'C';
						size = 25;
						}
					break;
				case java.sql.Types.TIME:
				case java.sql.Types.TIMESTAMP:
					type = 'C';
					size = 25;
					break;
				}
			// One tab-separated log line is written for each kept column: source name, field name,
			// type, size, decimals and any warning.
			if (type != ' ')
				{
				log.print(sourceField + "\t" + destField + "\t");
				log.print(type);
				log.print("\t");
				log.print(size);
				log.print("\t");
				log.print(decimals);
				if (!warning.equals(""))
					{
					log.print("\t" + warning);
					}
				log.println("");

				dbfHeader.addColumn(destField, type, size, decimals);
				// The four-argument fieldMap carries the date flag that writeRecord checks first.
				if (!treatDateAsDate)
					{
					fieldMaps.addElement(new fieldMap(sourceField, destField, type == 'N'));
					}
				else
					{
					fieldMaps.addElement(new fieldMap(sourceField, destField, type == 'N', type == 'D'));
					}
				} //if type!=space
			} //if not geometry column
		else
			{
			GeometryColumnFound = true;
			}
		} // for i
	if (!GeometryColumnFound)
		{
		// Thrown only after every column has been scanned; the message lists the binary or object
		// columns found.
		throw new exporterFieldNotFoundException("Field not found: " + geometryColumnName + "\r\n" + "May it be one of the following:\r\n" + SuggestedColumns);
		}
		
	// The DBF writer gets the header with a record count of 0, which close corrects.
	dbfWriter = new DbaseFileWriter(dbfHeader, dbfFileChannel);
	shapefileWriter = new ShapefileWriter(shpFileChannel, shxFileChannel );
	}

/**
 * Builds the DBF header from the result set metadata and creates the DBF writer only.
 * @param log
 * @param rsmd
 * @param recordsetCount
 * @param dbfFileChannel
 * @throws exporterFieldNotFoundException
 * @throws java.sql.SQLException
 * @throws java.io.IOException
 */
private void initializeDbfOnly(PrintStream log, ResultSetMetaData rsmd, int recordsetCount, FileChannel dbfFileChannel) throws exporterFieldNotFoundException, java.sql.SQLException, java.io.IOException
	{
	String SuggestedColumns = "";
	dbfHeader       = new DbaseFileHeader();	
	dbfHeader.setNumRecords(recordsetCount);
	expectedRecords=(recordsetCount);

	// Unlike initialize, every supported column becomes a field, since there is no geometry column
	// to leave out.
	for (int i = 1; i <= rsmd.getColumnCount(); i++)
		{
		String sourceField= rsmd.getColumnName(i);
			{
			// convert source field name in a destination field name
			String destField=sourceField.toUpperCase();
			
			// remove some characters to have a 10 char length field name
			if (destField.length() > 10) 
				{
				destField = destField.substring(0, 10);
				}
			destField = destField.replace(' ', '_');

			// assign progressive number to field in order to avoid identical names
			int progr = 0;
			while ((progr < 9) && fieldMap.alreadyDefined(destField, fieldMaps))
				{
				if (progr > 0)
					{
					destField = destField.substring(0, destField.length() - 1);
					}	
				progr++;
				if (destField.length() >= 10)
					{
					destField = destField.substring(0, 9);
					}
				destField = destField + progr;
				} //while
			char type = ' ';
			int size = 254;
			int decimals = 0;
			String warning = "";
			switch (rsmd.getColumnType(i))
				{
				case java.sql.Types.BIGINT:
				case java.sql.Types.INTEGER:
				case java.sql.Types.SMALLINT:
					type = 'N';
					// Here size and decimals come from the metadata precision and scale, not fixed
					// at 17, and are not clamped.
					size = rsmd.getPrecision(i);
					decimals=rsmd.getScale(i);
					break;
				case java.sql.Types.LONGVARBINARY:
				case java.sql.Types.BINARY:
				case java.sql.Types.OTHER:
				case java.sql.Types.JAVA_OBJECT:
				case java.sql.Types.STRUCT:
				case java.sql.Types.BLOB:
				case java.sql.Types.CLOB:
					SuggestedColumns += ((SuggestedColumns.equals(""))?"":", ")+ sourceField;
				default:
					log.println("Skipping column " + sourceField + ": unsupported datatype:"+rsmd.getColumnTypeName(i));
					break;
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
					type = 'C';
					size = rsmd.getPrecision(i);
					if ((size > 254) || (size <=0))
						{
						warning = "Field Length " + size + " is longer than 254, not consistent with dbase III. Field truncated!";
						size = 254;
						}
					break;
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.FLOAT:
				case java.sql.Types.REAL:
				case java.sql.Types.DOUBLE:
					type = 'N';
					size = rsmd.getPrecision(i);
					decimals=rsmd.getScale(i);
				break;
				case java.sql.Types.DATE:
					// DATE columns are always real 'D' fields here, whatever treatDateAsDate says.
					type = 'D';
					size = 8;
					break;
				case java.sql.Types.TIME:
				case java.sql.Types.TIMESTAMP:
					type = 'C';
					size = 25;
					break;
				}
			if (type != ' ')
				{
				log.print(sourceField + "\t" + destField + "\t");
				log.print(type);
				log.print("\t");
				log.print(size);
				log.print("\t");
				log.print(decimals);
				if (!warning.equals(""))
					{
					log.print("\t" + warning);
					}
				log.println("");

				dbfHeader.addColumn(destField, type, size, decimals);
				fieldMaps.addElement(new fieldMap(sourceField, destField, type == 'N', type=='D'));
				} //if type!=space
			}
		} // for i
		
	dbfWriter = new DbaseFileWriter(dbfHeader, dbfFileChannel);
	}

private void writeRecord(ResultSet rset) throws IOException, java.sql.SQLException
	{
	// One value for each fieldMap, in DBF column order, read from the row by source column name.
	Object[] fields = new Object[fieldMaps.size()];

	for (int i = 0; i < fieldMaps.size(); i++)
		{
		fieldMap fm = (fieldMap) fieldMaps.elementAt(i);
		// The date flag is checked before the numeric flag. A SQL NULL in a numeric column is
		// written as 0.0, because getDouble returns 0 for NULL.
		if (fm.date)
			{
			fields[i] = rset.getDate(fm.source);
			}
		else if (fm.numeric)
			{
			fields[i] = new Double(rset.getDouble(fm.source));
			}
		else
			{
			fields[i] = rset.getString(fm.source);
			}
		}
	dbfWriter.write(fields);
	}

/**
 * Exports database information with relative MemShape GeoInformation in the Shapefile.
 * @param rset
 * @param memShape
 * @throws IOException
 * @throws java.sql.SQLException
 */
public void addRecord(ResultSet rset, MemShape memShape) throws IOException, java.sql.SQLException
	{
	Object geometry = null;
	try
		{
		// Type 3 is built as polygons, 2 as lines and 1 as points.
		if (memShape.Type == 3)
			{
			shapeType = ShapeType.POLYGON;

			Vector parts = new Vector();
			for (int part = 0; part < memShape.NumOfSubParts; part++)
				{
				int pointInThisPart = 0;
				// A part runs to the next part's offset, and the last part runs to NumOfPoints.
				// With offsets {0,5} and 9 points, part 0 has 5 points and part 1 has 4.
				if (part == memShape.NumOfSubParts - 1)
					{
					pointInThisPart = memShape.NumOfPoints - (memShape.SubPartOffset[part]);
					}
				else
					{
					pointInThisPart = (memShape.SubPartOffset[part + 1]) - (memShape.SubPartOffset[part]);
					}

				// A closed ring needs at least four points, so parts of fewer points are dropped
				// without skipping the record.
				if (pointInThisPart > 3)
					{
					Coordinate[] c = new Coordinate[pointInThisPart];
					for (int i = 0; i < pointInThisPart; i++)
						{
						c[i] = new Coordinate(memShape.GetX(i + (memShape.SubPartOffset[part])), memShape.GetY(i + (memShape.SubPartOffset[part])));
						}

					// Counter-clockwise rings are read again in reverse, so every ring is
					// clockwise before holes are looked for.
					if (!isClockwise(c))
						{
						int idest = 0;
						for (int i = pointInThisPart - 1; i >= 0; i--)
							{
							c[idest] = new Coordinate(memShape.GetX(i + (memShape.SubPartOffset[part])), memShape.GetY(i + (memShape.SubPartOffset[part])));
							idest++;
							}
						}
					// An open ring skips the whole record, not just this part, so neither the
					// geometry nor the DBF row is written.
					if (!c[0].equals2D(c[pointInThisPart - 1]))
						{
						System.out.println("ELEMENT SKIPPED: points must form a closed linestring");
						printRecordIdentification(System.out, rset);
						return;
						}

					LinearRing lr = geometryFactory.createLinearRing(c);
					parts.addElement(geometryFactory.createPolygon(lr, null));
					}
				}

			Polygon[] ps = new Polygon[parts.size()];
			for (int i = 0; i < parts.size(); i++)
				{
				ps[i] = (Polygon) parts.elementAt(i);
				}

			//evaluate if there are some holes
			for (int i = 0; i < ps.length; i++)
				{
				int numOfPolyContainingCurrentPoly = 0;
				for (int j = 0; j < ps.length; j++)
					{
					if ((j != i) && (ps[j].contains(ps[i])))
						{
						numOfPolyContainingCurrentPoly++;
						}
					}
				if ((numOfPolyContainingCurrentPoly % 2) == 1)
					{
					Coordinate[] old_coords = ps[i].getCoordinates();
					Coordinate[] new_coords = ps[i].getCoordinates();
					for (int oldIndex = old_coords.length - 1, newIndex = 0; oldIndex >= 0; oldIndex--, newIndex++)
						{
						new_coords[newIndex] = new Coordinate(old_coords[oldIndex]);
						}
					LinearRing lr = geometryFactory.createLinearRing(new_coords);
					ps[i] = geometryFactory.createPolygon(lr, null);
					} //rewind poly
				}

			// Holes stay separate polygons in the multipolygon; only their ring direction marks
			// them as holes.
			geometry = geometryFactory.createMultiPolygon(ps);
			} //type poly
		else if (memShape.Type == 2)
			{
			shapeType = ShapeType.ARC;

			// Every line part is kept, however few points it has.
			LineString[] ls = new LineString[memShape.NumOfSubParts];
			for (int part = 0; part < memShape.NumOfSubParts; part++)
				{
				int pointInThisPart = 0;
				if (part == memShape.NumOfSubParts - 1)
					{
					pointInThisPart = memShape.NumOfPoints - (memShape.SubPartOffset[part]);
					}
				else
					{
					pointInThisPart = (memShape.SubPartOffset[part + 1]) - (memShape.SubPartOffset[part]);
					}

				Coordinate[] c = new Coordinate[pointInThisPart];
				for (int i = 0; i < pointInThisPart; i++)
					{
					c[i] = new Coordinate(memShape.GetX(i + (memShape.SubPartOffset[part])), memShape.GetY(i + (memShape.SubPartOffset[part])));
					}

				ls[part] = geometryFactory.createLineString(c);
				}
			geometry = geometryFactory.createMultiLineString(ls);
			} //type line
		else if (memShape.Type == 1)
			{
			// Once a multi-point record has been written, later single points are also written as
			// multipoints, so the file keeps one type.
			shapeType = (writtenType == ShapeType.MULTIPOINT) ? ShapeType.MULTIPOINT : ShapeType.POINT;
			if (memShape.NumOfPoints > 1)
				{
				shapeType = ShapeType.MULTIPOINT;
				}

			Coordinate[] cs=new Coordinate[memShape.NumOfPoints];
			for (int p=0; p< memShape.NumOfPoints;p++)
				{
				cs[p]=new Coordinate(memShape.GetX(p),memShape.GetY(p));
				}
			// A single point becomes a Point only while the file type is still POINT.
			if (cs.length==1 && shapeType==ShapeType.POINT)
				{
				geometry=geometryFactory.createPoint(cs[0]);
				}
			else
				{
				geometry=geometryFactory.createMultiPoint(cs);
				}
			} //if point
		// The first written record puts a placeholder header in place, with a count of 1 and a
		// length of 0; close overwrites it with the real values.
		if (recordCount == 0)
			{
			fileLength = 100;
			shapefileWriter.writeHeaders(bounds, shapeType, 1, 0);
			}
		shapefileWriter.writeGeometry((Geometry) geometry);
		// Updated only after a successful write, so a skipped record never changes the type close
		// writes.
		writtenType = shapeType;
		}
	catch (java.lang.ClassCastException e)
		{
		// Returning here leaves fileLength, bounds, the DBF and recordCount unchanged.
		System.out.println("ELEMENT SKIPPED: type mismatch");
		printRecordIdentification(System.out, rset);
		return;
		}
	catch (java.lang.IllegalArgumentException e)
		{
		System.out.println("ELEMENT SKIPPED: " + e.getMessage());
		printRecordIdentification(System.out, rset);
		return;
		}
		
	catch (com.vividsolutions.jts.geom.TopologyException e)
		{
		System.out.println("ELEMENT SKIPPED: " + e.getMessage());
		printRecordIdentification(System.out, rset);
		return;
		}
		

	// update file length.
	ShapeHandler handler = shapeType.getShapeHandler();
	// The length is taken from the handler of the type just written.
	fileLength = fileLength + handler.getLength(geometry) + 8;

	// update bounding box of entire shape file
	if (recordCount == 0)
		{
		// The first geometry replaces the initial zero envelope, so the origin is not pulled into
		// the bounds.
		bounds = ((Geometry) geometry).getEnvelopeInternal();
		}
	else
		{
		bounds.expandToInclude(((Geometry) geometry).getEnvelopeInternal());
		}
	// The DBF row is written only after its geometry, so DBF rows match the shapes one to one.
	writeRecord(rset);
	recordCount++;
	}

/**
 * Call this method to close the Shapefile and complete the DBF.
 * @throws IOException
 */
public void close() throws IOException
	{
	// The header is rewritten only when the count differs from the 0 written at start and the DBF
	// file is known. Afterwards the file pointer goes back to the end, before dbfWriter closes.
	if ((expectedRecords!=recordCount)&&(dbfFile!=null))
		{
		dbfHeader.setNumRecords(recordCount);
		dbfFile.seek(0);
		dbfHeader.writeHeader(dbfFile.getChannel());
		dbfFile.seek(dbfFile.length());
		}
	dbfWriter.close();

	// Rewrites the headers with the final bounds, the type of the last record written, the record
	// count and the file length.
	shapefileWriter.writeHeaders(bounds, writtenType, recordCount, fileLength);
	shapefileWriter.close();
	}

/**
 * Call this method to close the DBF.
 * @throws IOException
 */
public void closeDbf() throws IOException
	{
	// Corrects the DBF record count in the same way as close, for DBF-only exports.
	if ((expectedRecords!=recordCount)&&(dbfFile!=null))
		{
		dbfHeader.setNumRecords(recordCount);
		dbfFile.seek(0);
		dbfHeader.writeHeader(dbfFile.getChannel());
		dbfFile.seek(dbfFile.length());
		}
	dbfWriter.close();

	}

/**
 * Prints every column of the current row as a string. A SQLException is printed and not thrown, so
 * callers can carry on after skipping a row.
 */
public void printRecordIdentification(PrintStream out, ResultSet rset)
	{
	try
		{
		out.println("=============RECORD SKIPPED==========");
		ResultSetMetaData rsmd = rset.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++)
			{
			out.println(rsmd.getColumnName(i) + "=" + rset.getString(i));
			}
		out.println("=====================================");
		}
	catch (java.sql.SQLException e)
		{
		e.printStackTrace();
		}
	}

public void export(Connection conn, ResultSet rset, boolean interpretAsSDO, boolean useSDOVIS, exportProgressObserver observer) throws Exception, IOException, java.sql.SQLException
	{
	// true maps to database type 1, which export reads as SDO, and false maps to type 2, which
	// goes through the spatial interface.
	export(conn,rset,
		new spatialDbConfigurationLite(interpretAsSDO?1:2,useSDOVIS),
		observer
		);
	}

public void export(Connection conn, ResultSet rset, spatialDbConfiguration dbConfig, exportProgressObserver observer) throws Exception, IOException, java.sql.SQLException
	{
	MemShapeFactory sdo = null;
	// database types 0 and 1 are read as SDO geometries
	boolean interpretAsSDO=dbConfig.getSpatialDatabaseType()==1 || dbConfig.getSpatialDatabaseType()==0;
	SpatialDatabaseInterface theSpatialInterface=null;
	if (!interpretAsSDO)
		{
		theSpatialInterface=SpatialDatabaseTypes.getSpatialInterface(dbConfig.getSpatialDatabaseType(), conn);
		}
	else
		{
		sdo=new MemShapeFactory_SDOVIS();	
		}

	boolean again = true;
	// rset.next() is evaluated before again, so after the observer says stop, one more row is read
	// before the loop ends.
	while (rset.next() && again)
		{
		MemShape shape=null;
		if (theSpatialInterface!=null)
			{
			// geometry read through the database specific spatial interface
			shape=theSpatialInterface.getRecordMemShape(rset, geometryColumnName);
			}
		else if (interpretAsSDO)
			{
			Object origSdoGeom = rset.getObject(this.geometryColumnName);
			// Rows with a null geometry, or whose conversion fails, are skipped and get no DBF
			// row.
			if (origSdoGeom != null)
				{
				try
					{
					shape=sdo.createShape(origSdoGeom);
					}
				catch (Exception e)
					{
					System.out.println("");
					System.out.println("ERROR READING GEOMETRY:" + e.getMessage());
					printRecordIdentification(System.out, rset);
					System.out.println("");
					}
				} //origSdoGeom!=null
			}
		else
			{
			// Reached only when getSpatialInterface returned null.
			SpatialObject so = SpatialObject.readSpatialObject(rset.getBinaryStream(this.geometryColumnName));
			if (so!=null)
				{
				shape=MemShapeFromSpatialObjects.fromSpatialObject(so);
				}
			}
		if (shape!=null)
			{
			if (observer != null)
				{
				// The observer gets the 1-based number of the record about to be written; false
				// stops before that record is written.
				again = observer.addingRecord(recordCount + 1);
				}
			if (again)
				{
				try
					{
					addRecord(rset, shape);
					}
				catch (Exception e)
					{
					System.out.println("");
					System.out.println("ERROR WRITING SHAPEFILE:" + e.getMessage());
					printRecordIdentification(System.out, rset);
					System.out.println("");
					// Write errors are rethrown and end the export, unlike read errors, which only
					// skip the row.
					throw e;
					}
				}
			}
		} //while rset.next
	}
/**
 * Writes every row to the DBF and counts them, so closeDbf can correct the header.
 */
public void exportDbf(Connection conn, ResultSet rset) throws Exception, IOException, java.sql.SQLException
	{
	while (rset.next())
		{
		writeRecord(rset);
		recordCount++;
		}
	}

}
