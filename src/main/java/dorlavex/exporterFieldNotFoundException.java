package dorlavex;

/**
 * Exception Class for fields not found in the result set
 */
public class exporterFieldNotFoundException extends Exception
	{
	/**
	 * Package-private, so only classes in dorlavex can create it.
	 */
	exporterFieldNotFoundException(String aMessage)
		{
		super(aMessage);	
		}
	}
