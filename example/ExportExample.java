/*
 * Loads five places into an in-memory H2 table, with each geometry stored as SpatialObject token
 * text. It then exports three id ranges, so that each shapefile under target/ holds one kind of
 * shape. Each export runs in the same order: select the rows, build an exporter from the result
 * set's metadata, export, close, and only then read the written files back through
 * shapefile2displist.
 */
import dorlavex.exporter;
import zalvirio.shapefile2displist;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * Exports a small H2 table with stored SpatialObject geometries to shapefiles under target/, one
 * file for the lines, one for the points and one for the polygon, and reads them back.
 */
public class ExportExample
{
	public static void main(String[] args) throws Exception
	{
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:example");
		conn.createStatement().execute("CREATE TABLE places (id INTEGER, name VARCHAR(40), length_km DOUBLE, surveyed DATE, geom VARCHAR(1000))");
		// Each row is name, length and geometry text. Harbour road, for instance, has bounds 0,0
		// to 10,5, entity 3 and dimension 2, with one part of three points: (0,0), (5,5) and
		// (10,5).
		Object[][] rows = {
			{"Harbour road", 1.5, "#0|#0|#10|#5|&3|&2|&1|&3|&3|#0|#0|#5|#5|#10|#5"},
			{"Ring road", 4.0, "#0|#0|#8|#8|&3|&2|&2|&4|&2|&2|#0|#0|#8|#0|#8|#0|#8|#8"},
			{"Buoys", 0.0, "#1|#1|#4|#2|&8|&2|&2|#1|#1|#4|#2"},
			{"Lighthouse", 0.0, "#2|#3|#2|#3|&1|&2|#2|#3"},
			{"Park", 0.3, "#0|#0|#4|#4|&5|&2|&1|&5|&5|#0|#0|#0|#4|#4|#4|#4|#0|#0|#0"}};
		PreparedStatement insert = conn.prepareStatement("INSERT INTO places VALUES (?, ?, ?, ?, ?)");
		for (int i = 0; i < rows.length; i++)
		{
			insert.setInt(1, i + 1);
			insert.setString(2, (String) rows[i][0]);
			insert.setDouble(3, ((Double) rows[i][1]).doubleValue());
			insert.setDate(4, java.sql.Date.valueOf("2024-05-0" + (i + 1)));
			insert.setString(5, (String) rows[i][2]);
			insert.executeUpdate();
		}

		String[] files = {"lines", "points", "polygons"};
		// Pairs with files. Rows 1-2 are polylines. Rows 3-4 are a multipoint and a point, both
		// MemShape Type 1. Since BETWEEN is inclusive, {5, 5} selects the polygon alone.
		int[][] ids = {{1, 2}, {3, 4}, {5, 5}};
		new java.io.File("target").mkdirs();
		for (int f = 0; f < files.length; f++)
		{
			String source = "target/" + files[f];
			PreparedStatement select = conn.prepareStatement("SELECT * FROM places WHERE id BETWEEN ? AND ? ORDER BY id");
			select.setInt(1, ids[f][0]);
			select.setInt(2, ids[f][1]);
			ResultSet rset = select.executeQuery();
			exporter ex = new exporter(System.out, rset.getMetaData(), source, "GEOM", true);
			ex.export(conn, rset, false, false, null);
			ex.close();

			System.out.println(source + ": type " + shapefile2displist.getType(source) + ", extent " + Arrays.toString(shapefile2displist.getExtension(source)));
			System.out.println("  fields " + shapefile2displist.getFieldList(source));
			System.out.println("  record 1 " + shapefile2displist.getFields(source, 1));
		}
		System.out.println(shapefile2displist.getInfo("target/lines", 2));
		// The filter matches names that start with ring, regardless of case, so only Ring road is
		// listed. Zero bounds put no window on the records.
		System.out.println(new String(shapefile2displist.getDisplist("target/lines", null, 0, 0, 0, 0, "NAME|STARTS|ring")));
		conn.close();
	}
}
