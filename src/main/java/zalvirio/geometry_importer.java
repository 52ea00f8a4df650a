/*
 * Flattens a JTS geometry into one ordered point list split into parts, as the start offsets of
 * each part within that list. The constructor walks the geometry once, recursing through
 * multi-geometries and polygon rings. Each line or ring becomes its own part. Points are collected
 * as a single part instead. After construction, the getters only read the collected state.
 */
package zalvirio;

import java.util.Vector;

public class geometry_importer {

private int numParts = 0;
/**
 * Point count of each part, in the order the parts were added; for points it instead holds one
 * entry, the running total of points.
 */
private Vector partLengths;
/**
 * Points of all parts concatenated, so each part's points are contiguous and begin at the matching
 * getOffsets() entry.
 */
private Vector pointList;

public geometry_importer(com.vividsolutions.jts.geom.Geometry geom){
	partLengths = new Vector();
	pointList = new Vector();
	addGeometry(geom);
}

public com.vividsolutions.jts.geom.Point[] getPoints(){
	com.vividsolutions.jts.geom.Point[] retVal = new com.vividsolutions.jts.geom.Point[pointList.size()];
	for (int i=0; i<pointList.size(); i++){
		retVal[i] = (com.vividsolutions.jts.geom.Point)pointList.elementAt(i);
	}
	return retVal;
}

public int getNumPoints(){
	return pointList.size();
}

public int getNumParts(){
	return numParts;
}

/**
 * Gives the start index of each part in the point list as a running sum of part lengths; lengths 5
 * and 4 give {0, 5}, and no parts give {}.
 */
public int[] getOffsets(){
	int[] retVal = new int[numParts];
	if (numParts>0){
		retVal[0]=0;
	}
	// Only the first numParts-1 lengths are summed; the last part implicitly runs up to
	// getNumPoints().
	for (int i=0; i<numParts-1; i++){
		retVal[i+1] = retVal[i] + ((Integer)partLengths.elementAt(i)).intValue();
	}
	return retVal;
}

private void addGeometry(com.vividsolutions.jts.geom.Geometry geom){

	if (geom instanceof com.vividsolutions.jts.geom.MultiPolygon){
		com.vividsolutions.jts.geom.MultiPolygon mp = (com.vividsolutions.jts.geom.MultiPolygon)geom;	
		for (int i=0; i<mp.getNumGeometries(); i++){
			addGeometry(mp.getGeometryN(i));
		}
	} else if (geom instanceof com.vividsolutions.jts.geom.MultiLineString){
		com.vividsolutions.jts.geom.MultiLineString mp = (com.vividsolutions.jts.geom.MultiLineString)geom;	
		for (int i=0; i<mp.getNumGeometries(); i++){
			addGeometry(mp.getGeometryN(i));
		}
	}else if (geom instanceof com.vividsolutions.jts.geom.Polygon){
		com.vividsolutions.jts.geom.Polygon p = (com.vividsolutions.jts.geom.Polygon)geom;
		// The exterior ring is added before the interior rings, so a polygon's first part is
		// always its outer boundary.
		addGeometry(p.getExteriorRing());
		for (int i=0; i<p.getNumInteriorRing(); i++){
			addGeometry(p.getInteriorRingN(i));
		}
	} else if (geom instanceof com.vividsolutions.jts.geom.LineString){
		com.vividsolutions.jts.geom.LineString ls = (com.vividsolutions.jts.geom.LineString)geom;
		// Rings land here too, since a JTS LinearRing is a LineString, so a polygon with two holes
		// yields three parts.
		numParts++;
		partLengths.addElement(new Integer(ls.getNumPoints()));
		for (int i=0; i<ls.getNumPoints(); i++){
			pointList.addElement(ls.getPointN(i));
		}
	} else if (geom instanceof com.vividsolutions.jts.geom.MultiPoint){
		com.vividsolutions.jts.geom.MultiPoint mp = (com.vividsolutions.jts.geom.MultiPoint)geom;	
		for (int i=0; i<mp.getNumGeometries(); i++){
			addGeometry(mp.getGeometryN(i));
		}
	} else if (geom instanceof com.vividsolutions.jts.geom.Point){
		com.vividsolutions.jts.geom.Point pt = (com.vividsolutions.jts.geom.Point)geom;
		if (numParts==0){
			numParts++;
		}
		// Points never make more than one part: the single length entry is replaced by the running
		// total, so three points give numParts 1 and lengths {3}.
		partLengths.removeAllElements();
		pointList.addElement(pt);
		partLengths.addElement(new Integer(pointList.size()));

	} else {
		// Types not matched above, such as a plain GeometryCollection, add nothing; a null geom
		// also reaches here and throws NullPointerException.
		System.out.println("UNSUPPORTED CLASS:"+geom.getClass().getName());
	}
}
}
