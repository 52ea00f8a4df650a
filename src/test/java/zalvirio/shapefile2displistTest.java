/*
 * Exports three point places through exporterTest.exportPlaces before each test, then checks how
 * shapefile2displist reads them back. It covers getInfo as an HTML table and getDisplist with
 * bounding windows, field filters and an output stream. Display lists are reduced to their record
 * numbers by recnos.
 */
package zalvirio;

import dorlavex.exporterTest;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class shapefile2displistTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Connection conn;
	private String source;

	/**
	 * Token text for a single point: point(1, 1) gives bounds 1,1 to 1,1, entity 1, dimension 2
	 * and the point (1,1).
	 */
	static String point(int x, int y)
	{
		return "#" + x + "|#" + y + "|#" + x + "|#" + y + "|&1|&2|#" + x + "|#" + y;
	}

	@Before
	public void export() throws Exception
	{
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		source = exporterTest.exportPlaces(conn, tmp.getRoot(), new Object[][] {
			{"North", 5.0, point(1, 1)}, {"Northeast", 7.5, point(10, 10)}, {"South", 5.0, point(20, 20)}});
	}

	@After
	public void close() throws Exception
	{
		conn.close();
	}

	@Test
	public void getInfoIsAnHtmlTableOfTheRecord() throws Exception
	{
		assertEquals("<html><body><table id=\"griglia\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">"
			+ "<tr><td>ID</td><td>2</td></tr><tr><td>NAME</td><td>Northeast</td></tr><tr><td>RATING</td><td>7.5</td></tr>"
			+ "</table></body></html>", shapefile2displist.getInfo(source, 2));
	}

	/** the record numbers of the display list's records, the last value of each */
	static String recnos(byte[] displist)
	{
		String[] records = new String(displist).split("\\*\\|");
		assertEquals("SIT_RETCODE:0|", records[0]);
		String recnos = "";
		for (int i = 1; i < records.length; i++)
		{
			String[] values = records[i].split("\\|");
			recnos += (i > 1 ? "," : "") + values[values.length - 1];
		}
		return recnos;
	}

	String filter(String whereCond) throws Exception
	{
		return recnos(shapefile2displist.getDisplist(source, null, 0, 0, 0, 0, whereCond));
	}

	@Test
	public void getDisplistFilters() throws Exception
	{
		assertEquals("SIT_RETCODE:0|*|1|1|1|0|1.0|1.0|1.0|1.0|1.0|1.0|2||1|*|",
			new String(shapefile2displist.getDisplist(source, null, 0, 0, 5, 5, null)));
		// The window includes points on its edge, so (10,10) and (20,20) are listed and (1,1) is
		// not.
		assertEquals("2,3", recnos(shapefile2displist.getDisplist(source, null, 10, 10, 30, 30, null)));
		// EQUAL compares RATING as a number, so 5 matches 5.0. Field names and text values match
		// regardless of case, and LIKE yields nothing here.
		assertEquals("1,3", filter("RATING|EQUAL|5"));
		assertEquals("1", filter("name|EQUAL|north"));
		assertEquals("1,2", filter("NAME|STARTS|nor"));
		assertEquals("2", filter("NAME|CONTAINS|EAST"));
		assertEquals("", filter("NAME|LIKE|North"));

		// The pipe's buffer is large enough for the whole display list, since this one thread
		// writes all of it before reading.
		PipedInputStream in = new PipedInputStream(65536);
		PipedOutputStream pos = new PipedOutputStream(in);
		// With a stream, the display list goes to that stream and the returned array is empty.
		assertEquals(0, shapefile2displist.getDisplist(source, pos, 0, 0, 0, 0, "RATING|STARTS|7").length);
		pos.close();
		ByteArrayOutputStream piped = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read())
			piped.write(b);
		assertEquals("2", recnos(piped.toByteArray()));

		// a blank number, which the exporter itself never writes, matches no numeric EQUAL
		DbaseFileHeader header = new DbaseFileHeader();
		// The dbf is rewritten with RATING alone and the middle record's value null, while the
		// shapes stay as exported.
		header.addColumn("RATING", 'N', 17, 5);
		header.setNumRecords(3);
		DbaseFileWriter dbf = new DbaseFileWriter(header, new FileOutputStream(source + ".dbf").getChannel());
		dbf.write(new Object[] {5.0});
		dbf.write(new Object[] {null});
		dbf.write(new Object[] {5.0});
		dbf.close();
		assertEquals("1,3", filter("RATING|EQUAL|5"));
	}
}
