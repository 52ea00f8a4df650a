/*
 * Checks the exporter end to end. Each test fills an in-memory table, or a CachedRowSet for SDO
 * structs, and exports it to a shapefile in a temporary folder. The result is read back through
 * shapefile2displist or by splitting the display-list text. The exporter's log and System.out
 * share one buffer, so tests can also assert on logged messages. The public exportPlaces is what
 * shapefile2displistTest reuses to build its fixture.
 */
package dorlavex;

import DbMAP.db.spatialDbConfigurationLite;
import DbMAP.utils.MemShape;

import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalvirio.shapefile2displist;

import static org.junit.Assert.*;

public class exporterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Connection conn;
	/** what the exporter logs and prints */
	private ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream systemOut = System.out;

	/**
	 * Two parts of two points each, (0,0)-(5,5) and (10,5)-(10,0), within bounds 0,0 to 10,5.
	 */
	static final String LINE = "#0|#0|#10|#5|&3|&2|&2|&4|&2|&2|#0|#0|#5|#5|#10|#5|#10|#0";
	static final String POINT = "#2|#3|#2|#3|&1|&2|#2|#3";
	/**
	 * Two points, (1,1) and (4,2), with bounds 1,1 to 4,2; POINT is the single point (2,3).
	 */
	static final String MULTIPOINT = "#1|#1|#4|#2|&8|&2|&2|#1|#1|#4|#2";

	@Before
	public void open() throws Exception
	{
		// An unnamed H2 in-memory database is private to its connection, so every test can create
		// its own table T.
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		// The exporter is also given the log stream directly; redirecting System.out here puts its
		// printed output into the same buffer. Autoflush keeps the buffer current for the
		// assertions.
		System.setOut(new PrintStream(log, true));
	}

	@After
	public void close() throws Exception
	{
		System.setOut(systemOut);
		conn.close();
	}

	/** Table T with these columns and rows, selected in the order of its first column. */
	static ResultSet table(Connection conn, String columns, Object[][] rows) throws Exception
	{
		conn.createStatement().execute("CREATE TABLE T (" + columns + ")");
		for (int r = 0; r < rows.length; r++)
		{
			// One placeholder per value, so three values give ?, ?, ?. A row needs at least one
			// value, since repeat rejects a negative count.
			String marks = "?" + ", ?".repeat(rows[r].length - 1);
			PreparedStatement insert = conn.prepareStatement("INSERT INTO T VALUES (" + marks + ")");
			for (int c = 0; c < rows[r].length; c++)
				insert.setObject(c + 1, rows[r][c]);
			insert.executeUpdate();
		}
		return conn.createStatement().executeQuery("SELECT * FROM T ORDER BY 1");
	}

	String exportText(ResultSet rset, String name, exportProgressObserver observer) throws Exception
	{
		return exportText(conn, rset, new File(tmp.getRoot(), name), new PrintStream(log, true), observer);
	}

	/** Exports the rows, GEOM holding stored SpatialObject text, to the shapefile given by its path. */
	static String exportText(Connection conn, ResultSet rset, File file, PrintStream log, exportProgressObserver observer) throws Exception
	{
		exporter ex = new exporter(log, rset.getMetaData(), file.getPath(), "GEOM", true);
		ex.export(conn, rset, false, false, observer);
		ex.close();
		// The path has no extension. shapefile2displist is given this base path, as exportsLoneDbf
		// shows by reading lone.dbf through the name lone.
		return file.getPath();
	}

	/** Exports ID, NAME, RATING and GEOM for each row given as {name, rating, geometry}. */
	public static String exportPlaces(Connection conn, File dir, Object[][] places) throws Exception
	{
		Object[][] rows = new Object[places.length][];
		for (int i = 0; i < places.length; i++)
			rows[i] = new Object[] {Integer.valueOf(i + 1), places[i][0], places[i][1], places[i][2]};
		ResultSet rset = table(conn, "ID INTEGER, NAME VARCHAR(20), RATING DOUBLE, GEOM VARCHAR(500)", rows);
		return exportText(conn, rset, new File(dir, "places"), new PrintStream(new ByteArrayOutputStream()), null);
	}

	static String displist(String source) throws Exception
	{
		// Zero bounds and a null filter return every record. A null stream means the display list
		// comes back as the returned bytes, starting with SIT_RETCODE:0|*|.
		return new String(shapefile2displist.getDisplist(source, null, 0, 0, 0, 0, null));
	}

	@Test
	public void exportsStoredSpatialObjectLinesAndPoints() throws Exception
	{
		String lines = exportText(table(conn, "ID INTEGER, NAME VARCHAR(20), GEOM VARCHAR(500)", new Object[][] {
			{1, "ring road", LINE}, {2, "harbour", "#0|#0|#1|#8|&3|&2|&1|&2|&2|#0|#0|#1|#8"}}), "lines", null);
		assertEquals(2, shapefile2displist.getType(lines));
		// The extent is the union of the two records' bounds: 0,0 to 10,5 and 0,0 to 1,8 give 0,0
		// to 10,8.
		assertEquals("[0.0, 0.0, 10.0, 8.0]", Arrays.toString(shapefile2displist.getExtension(lines)));
		assertEquals("[ID, NAME]", shapefile2displist.getFieldList(lines).toString());
		// getFields lists the record number first, then the columns. GEOM is absent, as the field
		// list shows.
		assertEquals("[2, 2, harbour]", shapefile2displist.getFields(lines, 2).toString());

		conn.createStatement().execute("DROP TABLE T");
		String points = exportText(table(conn, "ID INTEGER, GEOM VARCHAR(500)", new Object[][] {{1, MULTIPOINT}, {2, POINT}}), "points", null);
		assertEquals(1, shapefile2displist.getType(points));
		assertEquals("[1.0, 1.0, 4.0, 3.0]", Arrays.toString(shapefile2displist.getExtension(points)));
		assertEquals("[2, 2]", shapefile2displist.getFields(points, 2).toString());

		// a point first: the multipoint after it is skipped, the point after that is not
		conn.createStatement().execute("DROP TABLE T");
		points = exportText(table(conn, "ID INTEGER, GEOM VARCHAR(500)", new Object[][] {{1, POINT}, {2, MULTIPOINT}, {3, POINT}}), "point first", null);
		// Record 2 holding ID 3 shows that the skipped row left no record. With the multipoint
		// first, above, the point row was kept as record 2.
		assertEquals("[2, 3]", shapefile2displist.getFields(points, 2).toString());
	}

	static ARRAY numbers(double[] values)
	{
		BigDecimal[] elements = new BigDecimal[values.length];
		for (int i = 0; i < values.length; i++)
			elements[i] = BigDecimal.valueOf(values[i]);
		return new ARRAY("MDSYS.SDO_ORDINATE_ARRAY", elements);
	}

	static STRUCT sdo(int gtype, double[] elemInfo, double[] ordinates)
	{
		// Attributes follow SDO_GEOMETRY order, which MemShapeFactory_SDOVIS reads by index 0 to
		// 4. With SDO_POINT null, the shape is built from elem info and ordinates.
		return new STRUCT("MDSYS.SDO_GEOMETRY", new Object[] {BigDecimal.valueOf(gtype), null, null, numbers(elemInfo), numbers(ordinates)});
	}

	/** Exports SDO geometries, one row each, the way an Oracle driver hands them out. */
	String exportSdo(STRUCT[] geometries) throws Exception
	{
		CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(2);
		md.setColumnName(1, "ID");
		md.setColumnType(1, Types.INTEGER);
		md.setColumnName(2, "GEOM");
		md.setColumnType(2, Types.STRUCT);
		crs.setMetaData(md);
		crs.setTypeMap(new HashMap());
		for (int i = geometries.length - 1; i >= 0; i--)
		{
			crs.moveToInsertRow();
			crs.updateInt(1, i + 1);
			crs.updateObject(2, geometries[i]);
			crs.insertRow();
			crs.moveToCurrentRow();
			crs.beforeFirst();
		}
		String source = new File(tmp.getRoot(), "sdo").getPath();
		exporter ex = new exporter(new PrintStream(log, true), crs.getMetaData(), source, "GEOM");
		// The third argument is true here, with STRUCT geometries, whereas the stored-text exports
		// pass false.
		ex.export(conn, crs, true, false, null);
		ex.close();
		return source;
	}

	@Test
	public void exportsSdoPolygonWithHole() throws Exception
	{
		// Oracle's shell runs counterclockwise and its hole clockwise
		String source = exportSdo(new STRUCT[] {sdo(2003, new double[] {1, 1003, 1, 11, 2003, 1},
			new double[] {0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2})});
		// SDO_ELEM_INFO offsets are 1-based ordinate positions, so the hole's 11 becomes point (11
		// - 1) / 2 = 5, the second part's offset below.
		assertEquals(3, shapefile2displist.getType(source));
		// The rings come back reversed: the shell runs clockwise and the hole counterclockwise, as
		// shapefiles expect. The record has 10 points in 2 parts at offsets 0 and 5.
		assertEquals("SIT_RETCODE:0|*|3|10|2|0|5|0.0|0.0|10.0|10.0|"
			+ "0.0|0.0|0.0|10.0|10.0|10.0|10.0|0.0|0.0|0.0|"
			+ "2.0|2.0|4.0|2.0|4.0|4.0|2.0|4.0|2.0|2.0|2||1|*|", displist(source));
	}

	@Test
	public void exportsPostgisHexEwkb() throws Exception
	{
		WKBWriter ewkb = new WKBWriter(2, true);
		WKTReader wkt = new WKTReader();
		com.vividsolutions.jts.geom.Geometry multi = wkt.read("MULTILINESTRING((0 0, 1 1), (2 2, 3 1, 4 4))");
		multi.setSRID(4326);
		ResultSet rset = table(conn, "ID INTEGER, NAME VARCHAR(20), GEOM VARCHAR(500)", new Object[][] {
			{1, "multi", WKBWriter.toHex(ewkb.write(multi))}, {2, "none", null},
			{3, "single", WKBWriter.toHex(ewkb.write(wkt.read("LINESTRING(5 5, 6 7)")))},
			{4, "empty", WKBWriter.toHex(ewkb.write(wkt.read("MULTILINESTRING EMPTY")))}});
		String source = new File(tmp.getRoot(), "postgis").getPath();
		exporter ex = new exporter(new PrintStream(log, true), rset.getMetaData(), source, "GEOM");
		// Spatial database type 3 is the one that SpatialDatabaseTypes maps to the PostGIS reader.
		ex.export(conn, rset, new spatialDbConfigurationLite(3, false), null);
		ex.close();

		// Three records: the multilinestring with 5 points in 2 parts, the single line, and the
		// empty one with no points, one part and zero bounds. The NULL row wrote none, so record
		// numbers run 1 to 3.
		assertEquals("SIT_RETCODE:0|*|2|5|2|0|2|0.0|0.0|4.0|4.0|0.0|0.0|1.0|1.0|2.0|2.0|3.0|1.0|4.0|4.0|2||1|*|"
			+ "2|2|1|0|5.0|5.0|6.0|7.0|5.0|5.0|6.0|7.0|2||2|*|2|0|1|0|0.0|0.0|0.0|0.0|2||3|*|", displist(source));
		assertEquals("[2, 3, single]", shapefile2displist.getFields(source, 2).toString());
	}

	static MemShape square(double x, double y, boolean closed)
	{
		// With closed false, the fifth point is moved half a unit from the first, which leaves the
		// ring open. The bounds are never set.
		double[] xs = {x, x + 1, x + 1, x, closed ? x : x + 0.5};
		double[] ys = {y, y, y + 1, y + 1, y};
		MemShape shape = new MemShape(3, 5);
		for (int i = 0; i < 5; i++)
		{
			shape.SetX(i, xs[i]);
			shape.SetY(i, ys[i]);
		}
		return shape;
	}

	@Test
	public void unclosedRingSkipsItsRecordAndRow() throws Exception
	{
		ResultSet rset = table(conn, "ID INTEGER, GEOM VARCHAR(10)", new Object[][] {{1, null}, {2, null}, {3, null}});
		String source = new File(tmp.getRoot(), "rings").getPath();
		exporter ex = new exporter(new PrintStream(log, true), rset.getMetaData(), source, "GEOM");
		for (int i = 0; rset.next(); i++)
		{
			// each with an empty second part, which is dropped
			MemShape shape = square(10 * i, 0, i != 1);
			shape.NumOfSubParts = 2;
			shape.SubPartOffset = new int[] {0, 5};
			ex.addRecord(rset, shape);
		}
		ex.close();

		assertTrue(log.toString().contains("ELEMENT SKIPPED: points must form a closed linestring"));
		assertEquals("[0.0, 0.0, 21.0, 1.0]", Arrays.toString(shapefile2displist.getExtension(source)));
		// Record 2 holding ID 3 shows that the rejected shape also lost its dbf row.
		assertEquals("[2, 3]", shapefile2displist.getFields(source, 2).toString());
		String[] records = displist(source).split("\\*\\|");
		assertEquals(3, records.length);
		// The second record: Type 3, 5 points, and one part at 0 now that the empty part is
		// dropped. Its bounds of 20,0 to 21,1 are taken from its points, since square set none.
		assertTrue(records[2].startsWith("3|5|1|0|20.0|0.0|21.0|1.0|") && records[2].endsWith("|2||2|"));
	}

	@Test
	public void exportsLoneDbf() throws Exception
	{
		ResultSet rset = table(conn, "ID INTEGER, NAME VARCHAR(20), PRICE DECIMAL(8,2), SURVEYED DATE", new Object[][] {
			{1, "north", new BigDecimal("12.50"), java.sql.Date.valueOf("2024-05-01")}, {2, null, new BigDecimal("3"), null}});
		File dbf = new File(tmp.getRoot(), "lone.dbf");
		RandomAccessFile file = new RandomAccessFile(dbf, "rw");
		// The RandomAccessFile constructor writes a lone dbf without geometry. It is driven by
		// exportDbf and closeDbf instead of export and close.
		exporter ex = new exporter(new PrintStream(log, true), rset.getMetaData(), file);
		ex.exportDbf(conn, rset);
		ex.closeDbf();

		org.geotools.data.shapefile.dbf.DbaseFileReader reader = new org.geotools.data.shapefile.dbf.DbaseFileReader(new java.io.FileInputStream(dbf).getChannel());
		assertEquals(2, reader.getHeader().getNumRecords());
		String source = new File(tmp.getRoot(), "lone").getPath();
		assertEquals("[1, 1, north, 12.5, 2024-05-01]", shapefile2displist.getFields(source, 1).toString());
		// SQL NULLs come back as empty strings, and the decimal 3 comes back as 3.0.
		assertEquals("[2, 2, , 3.0, ]", shapefile2displist.getFields(source, 2).toString());
	}

	@Test
	public void geometryColumnNotFoundNamesTheBinaryColumns() throws Exception
	{
		ResultSet rset = table(conn, "ID INTEGER, SHAPE BLOB, RAW BINARY(8), NAME VARCHAR(5)", new Object[][] {});
		try
		{
			new exporter(new PrintStream(log, true), rset.getMetaData(), new File(tmp.getRoot(), "x").getPath(), "GEOM");
			fail();
		}
		catch (exporterFieldNotFoundException e)
		{
			// The message ends by naming the BLOB and BINARY columns in table order, leaving out
			// ID and NAME.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Field not found: GEOM") && e.getMessage().endsWith("SHAPE, RAW"));
		}
	}

	@Test
	public void observerStopsTheExport() throws Exception
	{
		String source = exportText(table(conn, "ID INTEGER, GEOM VARCHAR(500)", new Object[][] {{1, POINT}, {2, POINT}, {3, POINT}}), "stopped",
			new exportProgressObserver()
				{
				public boolean addingRecord(long recno)
					{
					// Returning false stops the export. Only one record is expected here, so the
					// display list splits into the header and that record.
					return recno < 2;
					}
				});
		assertEquals(2, displist(source).split("\\*\\|").length);
	}

	@Test
	public void dateColumnIsDateOnlyWithDateAsDate() throws Exception
	{
		ResultSet rset = table(conn, "ID INTEGER, SURVEYED DATE, GEOM VARCHAR(500)", new Object[][] {{1, java.sql.Date.valueOf("2024-05-01"), POINT}});
		String source = exportText(rset, "dates", null);
		// With the fifth constructor argument true, SURVEYED is logged as a D field of width 8.
		assertTrue(log.toString().contains("SURVEYED\tSURVEYED\tD\t8\t0"));
		assertEquals("[1, 1, 2024-05-01]", shapefile2displist.getFields(source, 1).toString());

		rset = conn.createStatement().executeQuery("SELECT * FROM T");
		source = new File(tmp.getRoot(), "text").getPath();
		exporter ex = new exporter(new PrintStream(log, true), rset.getMetaData(), source, "GEOM");
		ex.export(conn, rset, false, false, null);
		ex.close();
		// Without that argument the date becomes a C field of width 25, yet getFields reads the
		// same text.
		assertTrue(log.toString().contains("SURVEYED\tSURVEYED\tC\t25\t0"));
		assertEquals("[1, 1, 2024-05-01]", shapefile2displist.getFields(source, 1).toString());
	}

	@Test
	public void clashingColumnNamesAreNumbered() throws Exception
	{
		ResultSet rset = table(conn, "POPULATION_2020 INTEGER, POPULATION_2021 INTEGER, POPULATION_2022 INTEGER, GEOM VARCHAR(500)", new Object[][] {{1, 2, 3, POINT}});
		String source = exportText(rset, "names", null);
		// dBase field names hold at most 10 characters. The first column keeps POPULATION, and the
		// clashing ones replace the last character with a running number.
		assertEquals("[POPULATION, POPULATIO1, POPULATIO2]", shapefile2displist.getFieldList(source).toString());
	}

	@Test
	public void unsupportedSdoElementIsReportedAndTheExportGoesOn() throws Exception
	{
		// an arc string (interpretation 2) between two points
		String source = exportSdo(new STRUCT[] {sdo(2002, new double[] {1, 2, 2}, new double[] {0, 0, 1, 1, 2, 0}),
			sdo(2001, new double[] {1, 1, 1}, new double[] {7, 8})});
		// The factory's message for the arc string is logged, and the export carries on to the
		// next row.
		assertTrue(log.toString().contains("ERROR READING GEOMETRY:Unsupported SDO element: etype 2, interpretation 2"));
		assertEquals("SIT_RETCODE:0|*|1|1|1|0|7.0|8.0|7.0|8.0|7.0|8.0|2||1|*|", displist(source));
		assertEquals("[1, 2]", shapefile2displist.getFields(source, 1).toString());
	}

	@Test
	public void geometryOfAnotherTypeIsSkippedAndTheHeaderKeepsTheWrittenType() throws Exception
	{
		String source = exportText(table(conn, "ID INTEGER, GEOM VARCHAR(500)", new Object[][] {{1, LINE}, {2, POINT}}), "mixed", null);
		// LINE sets the file to polylines. The POINT row after it is logged and left out, so the
		// header keeps type 2 and holds one record.
		assertTrue(log.toString().contains("ELEMENT SKIPPED: type mismatch"));
		assertEquals(2, shapefile2displist.getType(source));
		assertEquals(2, displist(source).split("\\*\\|").length);
	}
}
