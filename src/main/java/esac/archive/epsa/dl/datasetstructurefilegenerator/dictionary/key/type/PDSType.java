/*
 * Base class of the keyword value types. Each subclass turns a keyword's text into a typed Java
 * value, reports an integer type code and a java.sql.Types code, supplies N/A and UNK values, and
 * compares two parsed values. getTypeFromString maps a type name to a new subclass instance. The
 * SimpleDateFormat constants are static and shared by all instances; PDSDate and PDSTime choose
 * among them by input shape and set their leniency in place.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.text.SimpleDateFormat;
import java.util.Vector;

public abstract class PDSType {

    /* keyword types */
    public static final int CHARACTER = 1;
    public static final int CONTEXTDEPENDENT = 2;
    public static final int DATE = 3;
    public static final int IDENTIFIER = 4;
    public static final int INTEGER = 5;
    public static final int NONDECIMAL = 6;
    public static final int REAL = 7;
    public static final int TIME = 8;
    /**
     * The codes run from 1 to 9 and are what getType returns; they are separate from the
     * java.sql.Types codes that getSQLType returns.
     */
    public static final int UNKNOWN = 9;

    /**
     * Pattern letters: yyyy is the year, MM the month, DDD the day of year, dd the day of month,
     * HH the 24-hour clock and SSS milliseconds, while 'T' is a literal T. Every subclass and
     * caller shares these instances.
     */
    protected static final SimpleDateFormat DATE_TIME_FORMAT_MS =
                               new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    protected static final SimpleDateFormat DATE_TIME_FORMAT_DDD =
                               new SimpleDateFormat("yyyy-DDD'T'HH:mm:ss.SSS");

    protected static final SimpleDateFormat DATE_TIME_FORMAT_DDD_A =
                               new SimpleDateFormat("yyyy-DDD'T'HH:mm:ss");

    protected static final SimpleDateFormat DATE_TIME_FORMAT_DDD_B =
                               new SimpleDateFormat("yyyy-DDD'T'HH:mm");

    protected static final SimpleDateFormat DATE_TIME_FORMAT_DDD_C =
                               new SimpleDateFormat("yyyy-DDD'T'HH");

    protected static final SimpleDateFormat DATE_TIME_FORMAT =
                               new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    protected static final SimpleDateFormat DATE_TIME_FORMAT_A =
                               new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

    protected static final SimpleDateFormat DATE_TIME_FORMAT_B =
                               new SimpleDateFormat("yyyy-MM-dd'T'HH");

    protected static final SimpleDateFormat TIME_FORMAT_MS =
                               new SimpleDateFormat("HH:mm:ss.SSS");

    protected static final SimpleDateFormat TIME_FORMAT =
                               new SimpleDateFormat("HH:mm:ss");

    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    protected static final SimpleDateFormat DATE_FORMAT_M = new SimpleDateFormat("yyyy-MM");

    protected static final SimpleDateFormat DATE_FORMAT_D = new SimpleDateFormat("yyyy-DDD");

    protected static final SimpleDateFormat DATE_FORMAT_Y = new SimpleDateFormat("yyyy");


    /**
     * Constraint values recorded through the setters below; until they are set, the lengths are 0
     * and the rest are null.
     */
    private int minLength;
    private int maxLength;
    private String minimum = null;
    private String maximum = null;
    private Vector stValueSet = null;

    /**
     * The name passed by the subclass constructor, such as "DATE" for PDSDate and "TIME" for
     * PDSTime.
     */
    private String typeAsString;

    protected PDSType(final String type) {
        typeAsString = type;
    }

    public String getTypeAsString() {
        return typeAsString;
    }

    /**
     *
     * @param value the string format for keyword value
     * @param key the keyword to parse the value with respect to its type
     * @exception Exception
     */
    public abstract Object parse(String value, ODLMetaObject key) throws Exception;

    /**
     * Returns one of the keyword type codes declared above.
     */
    public abstract int getType();

    /**
     * Returns a java.sql.Types code; PDSDate, PDSInteger, PDSReal and PDSTime pass it to setNull
     * when binding null values.
     */
    public abstract int getSQLType();

    /**
     * The UNK and N/A values use each subclass's value class, such as strings for CHARACTER and
     * Integer for INTEGER.
     */
    public abstract Object getUNKValue();

    public abstract Object getNAValue();

    /**
     * The substring tests run in a fixed order and the first match wins. So "FLOAT" and "REAL"
     * both give PDSReal, a name containing both "DATE" and "TIME" gives PDSDate, and lowercase
     * "time" or a null name gives PDSUnknown. Each call returns a new instance.
     */
    public static PDSType getTypeFromString(final String type) {

         PDSType pdsType;

         if (type == null) {
             pdsType = new PDSUnknown();
         } else if (type.indexOf("CHARACTER") != -1) {
             pdsType = new PDSCharacter();
         } else if (type.indexOf("INTEGER") != -1) {
             pdsType = new PDSInteger();
         } else if (type.indexOf("REAL") != -1) {
             pdsType = new PDSReal();
         } else if (type.indexOf("FLOAT") != -1) {
             pdsType = new PDSReal();
         } else if (type.indexOf("DATE") != -1) {
             pdsType = new PDSDate();
         } else if (type.indexOf("TIME") != -1) {
             pdsType = new PDSTime();
         } else if (type.indexOf("CONTEXTDEPENDENT") != -1) {
             pdsType = new PDSContextDependent();
         } else if (type.indexOf("NONDECIMAL") != -1) {
             pdsType = new PDSNonDecimal();
         } else if (type.indexOf("IDENTIFIER") != -1) {
             pdsType = new PDSIdentifier();
         } else {
             pdsType = new PDSUnknown();
         }
         /* return the required data type */
         return pdsType;
    }

    public void setMaxLength(final int length) {
         maxLength = length;
    }

    public void setMinLength(final int length) {
         minLength = length;
    }

    public void setMaximum(final String value) {
         maximum = value;
    }

    public void setMinimum(final String value) {
         minimum = value;
    }

    public void setStValue(final Vector value) {
         stValueSet = value;
    }

    /**
     * Subclasses cast both arguments to their value class, so passing a different class throws
     * ClassCastException; the sign of the result follows Comparable.
     */
    public abstract int compare(Object val1, Object val2);

}
