package DbMAP.utils;

import java.util.Vector;

/**
 * An in-memory shape: Type 1 points, 2 lines, 3 polygons; the points of all parts in one list, each
 * part starting at its SubPartOffset; the bounds; and the field values that go with it.
 */
public class MemShape
{
	public int Type;
	public int NumOfPoints;
	public int NumOfSubParts;
	public int[] SubPartOffset;
	public double xmin, ymin, xmax, ymax;

	private double[] X, Y;
	private Vector FieldValues = new Vector();

	/**
	 * Room for numOfPoints points, in one part at offset 0 until a caller sets others.
	 */
	public MemShape(int type, int numOfPoints)
	{
		Type = type;
		NumOfPoints = numOfPoints;
		X = new double[numOfPoints];
		Y = new double[numOfPoints];
		NumOfSubParts = 1;
		SubPartOffset = new int[] {0};
	}

	public void SetX(int i, double x)
	{
		X[i] = x;
	}

	public void SetY(int i, double y)
	{
		Y[i] = y;
	}

	public double GetX(int i)
	{
		return X[i];
	}

	public double GetY(int i)
	{
		return Y[i];
	}

	public void AddFieldValue(String value)
	{
		FieldValues.addElement(value);
	}

	/**
	 * One display-list record, each value followed by '|' and the record closed by "*|":
	 * Type|NumOfPoints|NumOfSubParts|each offset|xmin|ymin|xmax|ymax|x|y of each point|the number of
	 * field values|each value|*|. Coordinates are written less xOffset or yOffset, and rounded to
	 * decimals places when decimals is above 0.
	 */
	public byte[] GetData(int xOffset, int yOffset, int decimals)
	{
		StringBuffer data = new StringBuffer();
		data.append(Type).append('|').append(NumOfPoints).append('|').append(NumOfSubParts).append('|');
		for (int i = 0; i < NumOfSubParts; i++)
			data.append(SubPartOffset[i]).append('|');
		data.append(coordinate(xmin, xOffset, decimals)).append(coordinate(ymin, yOffset, decimals));
		data.append(coordinate(xmax, xOffset, decimals)).append(coordinate(ymax, yOffset, decimals));
		for (int i = 0; i < NumOfPoints; i++)
			data.append(coordinate(X[i], xOffset, decimals)).append(coordinate(Y[i], yOffset, decimals));
		data.append(FieldValues.size()).append('|');
		for (int i = 0; i < FieldValues.size(); i++)
			data.append(FieldValues.elementAt(i)).append('|');
		data.append("*|");
		return data.toString().getBytes();
	}

	private static String coordinate(double value, int offset, int decimals)
	{
		value -= offset;
		if (decimals > 0)
		{
			double scale = Math.pow(10, decimals);
			value = Math.round(value * scale) / scale;
		}
		return value + "|";
	}
}
