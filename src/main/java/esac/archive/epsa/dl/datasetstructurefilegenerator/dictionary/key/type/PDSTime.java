/*
 * Parses TIME keyword values, which may be a full date-time, a time of day or a bare date. parse
 * removes a UTC marker, then chooses a shared PDSType formatter from the presence of 'T', '.' and
 * ':' and from the string length. A value with neither 'T' nor ':' falls back to
 * PDSDate.parseSimpleDate. The result is a Timestamp, a Time or a java.sql.Date, and
 * setSQLStatement binds it according to that runtime class. Failures are logged and return null.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDSTime extends PDSDate {

    private static Log log = LogFactory.getLog(PDSTime.class);

    private final String UTC_TIME = "Z";
    private final String MILISECONDS_SEPARATOR = ".";
    private final String DATE_TIME_SEPARATOR = "T";
    private final String TIME_SEPARATOR = ":";
    private final String ERROR_MSG = "The time should be in "
                                   + "one of these formats: \n"
                                   + "\t yyyy-MM-dd'T'HH:mm:ss.SSS \n"
                                   + "\t yyyy-DDD'T'HH:mm:ss.SSS \n"
                                   + "\t yyyy-MM-dd'T'HH:mm:ss \n"
                                   + "\t HH:mm:ss.SSS \n"
                                   + "\t HH:mm:ss \n";

    public PDSTime() {
        super("TIME");
    }

    @Override
    public Object parse(String value, final ODLMetaObject key)
                        throws Exception {

        DateFormat dateFmt = null;

        try {
            /* remove UTC format */
            if (value.indexOf(UTC_TIME) != -1) {
                // The last character is dropped whenever a 'Z' appears, so "2004-01-15T10:20:30Z"
                // becomes "2004-01-15T10:20:30".
                value = value.substring(0, value.length() - 1);
            }
            /* check if contains date */
            if (value.indexOf(DATE_TIME_SEPARATOR) != -1) {
                /* check if contains miliseconds */
                if (value.indexOf(MILISECONDS_SEPARATOR) != -1) {
                    // The position of 'T' tells a calendar date from a day-of-year date: it is at
                    // index 10 in "2004-01-15T10:20:30.5" and at index 8 in "2004-015T10:20:30.5".
                    if (value.indexOf("T") > 9) {
                        dateFmt = DATE_TIME_FORMAT_MS;
                    } else {
                        dateFmt = DATE_TIME_FORMAT_DDD;
                    }
                } else {
                    // Without milliseconds, the length picks the format. Lengths 19, 16 and 13 are
                    // yyyy-MM-dd with seconds, with minutes or with hours only; 17, 14 and 11 are
                    // the yyyy-DDD forms, so "2004-015T10:20" has 14 characters. Any other length
                    // leaves dateFmt null, parsing fails and null is returned.
                    if (19 == value.length()) {
                        /* with seconds */
                        dateFmt = DATE_TIME_FORMAT;
                    } else if (16 == value.length()) {
                        /* without seconds */
                        dateFmt = DATE_TIME_FORMAT_A;
                    } else if (13 == value.length()) {
                        /* Only Hours */
                        dateFmt = DATE_TIME_FORMAT_B;
                    } else if (17 == value.length()) {
                        dateFmt = DATE_TIME_FORMAT_DDD_A;
                    } else if (14 == value.length()) {
                        dateFmt = DATE_TIME_FORMAT_DDD_B;
                    } else if (11 == value.length()) {
                        dateFmt = DATE_TIME_FORMAT_DDD_C;
                    }
                }
                dateFmt.setLenient(false);
                return new Timestamp(dateFmt.parse(value).getTime());
            }

            // No 'T' but a ':' means a time of day such as "10:20:30.250", which is returned as
            // java.sql.Time.
            if (value.indexOf(TIME_SEPARATOR) != -1) {
                if (value.indexOf(MILISECONDS_SEPARATOR) != -1) {
                    dateFmt = TIME_FORMAT_MS;
                } else {
                    dateFmt = TIME_FORMAT;
                }
                return new Time(dateFmt.parse(value).getTime());
            }
            // With neither separator the value is treated as a date (yyyy-DDD, yyyy-MM, yyyy-MM-dd
            // or yyyy) and returned as java.sql.Date.
            return super.parseSimpleDate(value, key);
         } catch (Exception e) {
             log.error("Unable to parse [" + value + "] [time] keyword value", e);
        }
        return null;
    }

    @Override
    public int getType() {
        return TIME;
    }

    @Override
    public int getSQLType() {
        return java.sql.Types.TIME;
    }

    @Override
    public void setSQLStatement(final PreparedStatement pstmt, final int index,
                           final Object value) throws ClassCastException,
                                                      SQLException {

          // Null binds as SQL NULL of the TIME type, whatever form the value would have had.
          if (value == null) {
              pstmt.setNull(index, getSQLType());
          } else {
              if (value instanceof Timestamp) {
                  pstmt.setTimestamp(index, (Timestamp) value);
              } else if (value instanceof Time) {
                  pstmt.setTime(index, (Time) value);
              } else if (value instanceof Date) {
                  pstmt.setDate(index, (Date) value);
              }
          }
    }

    @Override
    public Object getNAValue() {
        // N/A and UNK are distinct fixed Time values 1000 ms apart.
        return new Time(-3600000);
    }

    @Override
    public Object getUNKValue() {
        return new Time(-3599000);
    }
}
