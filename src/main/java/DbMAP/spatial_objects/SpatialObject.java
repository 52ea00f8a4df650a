package DbMAP.spatial_objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * A shape in token text: tokens joined by '|', '#' before a double and '&' before an integer. The
 * four bounds, the entity type (1 point, 3 polyline, 5 polygon, 8 multipoint), the dimension, then
 * for 1 the x and the y; for 8 the point count and the pairs; for 3 and 5 the part count, the point
 * count, each part's length and the pairs. Another entity type keeps its bounds and type only.
 */
public class SpatialObject
{
	public double xmin, ymin, xmax, ymax;
	public int entityType, dimension;
	/** the length of each part */
	public int[] partLengths = new int[0];
	public double[] x = new double[0], y = new double[0];

	public static SpatialObject readSpatialObject(String text)
	{
		StringTokenizer st = new StringTokenizer(text.trim(), "|");
		SpatialObject so = new SpatialObject();
		so.xmin = nextDouble(st);
		so.ymin = nextDouble(st);
		so.xmax = nextDouble(st);
		so.ymax = nextDouble(st);
		so.entityType = nextInt(st);
		so.dimension = nextInt(st);
		int numPoints = 0;
		if (so.entityType == 1)
		{
			numPoints = 1;
		}
		else if (so.entityType == 8)
		{
			numPoints = nextInt(st);
		}
		else if (so.entityType == 3 || so.entityType == 5)
		{
			so.partLengths = new int[nextInt(st)];
			numPoints = nextInt(st);
			for (int i = 0; i < so.partLengths.length; i++)
				so.partLengths[i] = nextInt(st);
		}
		so.x = new double[numPoints];
		so.y = new double[numPoints];
		for (int i = 0; i < numPoints; i++)
		{
			so.x[i] = nextDouble(st);
			so.y[i] = nextDouble(st);
		}
		return so;
	}

	/**
	 * Reads the same text from a stream; a null or empty stream gives null.
	 */
	public static SpatialObject readSpatialObject(InputStream in) throws IOException
	{
		if (in == null)
			return null;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			text.write(buffer, 0, n);
		in.close();
		if (text.toString().trim().length() == 0)
			return null;
		return readSpatialObject(text.toString());
	}

	private static double nextDouble(StringTokenizer st)
	{
		return Double.parseDouble(st.nextToken().substring(1));
	}

	private static int nextInt(StringTokenizer st)
	{
		return Integer.parseInt(st.nextToken().substring(1));
	}
}
