package DbMAP.spatial_objects.exception;

/**
 * Thrown for a SpatialObject entity type that has no MemShape form.
 */
public class unsupportedEntityTypeException extends Exception
	{
	public unsupportedEntityTypeException(String aMessage)
		{
		super(aMessage);
		}
	}
