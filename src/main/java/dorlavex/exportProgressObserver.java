/*
 * Asked before each geometry record is written; returning false stops the export.
 */
package dorlavex;

public interface exportProgressObserver
{
boolean addingRecord(long recno);
}
