package DbMAP.utils;

/**
 * Makes a MemShape from a geometry as a database driver hands it out.
 */
public interface MemShapeFactory
{
	MemShape createShape(Object geometry) throws Exception;
}
