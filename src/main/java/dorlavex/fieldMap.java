/*
 * Pairs a source column name with a destination field name and numeric and date flags, and a
 * static scan over a Vector of such pairs reports whether a destination name is already taken.
 */
package dorlavex;

import java.util.Vector;

/**
 * For mapping a column in the database to a field in the shapefile
 */
class fieldMap{
    
    protected String source, dest;
    protected boolean numeric, date;
    
    protected fieldMap(String sourceField, String destField, boolean isNumeric){
        source = sourceField;
        dest = destField;
        numeric = isNumeric;
        date = false;
    }
    
    protected fieldMap(String sourceField, String destField, boolean isNumeric, boolean isDate){
        source = sourceField;
        dest = destField;
        numeric = isNumeric;
        date = isDate;
    }
    
    protected static boolean alreadyDefined(String destField, Vector map){
        for(int i=0; i<map.size(); i++){
            fieldMap fm = (fieldMap)map.elementAt(i);
            // Matches on dest alone and case-sensitively; every element must be a fieldMap or the
            // cast fails.
            if(fm.dest.equals(destField)) return true;
        }
        return false;
    }

}
