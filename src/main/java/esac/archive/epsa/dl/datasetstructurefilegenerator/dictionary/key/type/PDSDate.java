/*
 * Parses DATE keyword values into java.sql.Date and binds them as SQL DATE. parse accepts only the
 * strict yyyy-mm-dd and yyyy-doy shapes. parseSimpleDate, which PDSTime falls back to, also
 * accepts yyyy-mm and yyyy. Both methods pick one of the shared PDSType formatters by counting
 * dash-separated tokens and checking the length. Parse failures are logged and become null instead
 * of propagating. The N/A and UNK values are fixed dates on the first two days of year 3000.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDSDate extends PDSType {

    private static Log log = LogFactory.getLog(PDSDate.class);

    private final String DATE_DELIMITER = "-";
    private final String ERROR_MSG = "The time should be in "
                           + "one of these formats: \n"
                           + "\t yyyy-mm-dd \n"
                           + "\t yyyy-doy \n";

    public PDSDate() {
        super("DATE");
    }

    /**
     * Lets PDSTime reuse this date parsing while reporting its own type name.
     */
    protected PDSDate(final String type) {
        super(type);
    }

    @Override
    public Object parse(final String value, final ODLMetaObject key) throws Exception {

        Date dateValue = null;
        DateFormat dateFmt = null;

        try {
            // Counts the pieces split on '-': "2004-015" gives 2 tokens and "2004-01-15" gives 3.
            // Any other shape leaves dateFmt null, so the next step fails inside the try and null
            // is returned, as it is for a null value.
            StringTokenizer st = new StringTokenizer(value, DATE_DELIMITER);
            int numOfTokens = st.countTokens();
            switch (numOfTokens) {
                case 2: /* Year -  Day of Year */
                    if ((8 == value.length()) && value.matches("^\\d{4}-\\d{3}$")) {
                        dateFmt = DATE_FORMAT_D;
                    }
                    break;
                case 3: /* Year - Month - Day */
                    if ((10 == value.length()) && value.matches("^\\d{4}-\\d{2}-\\d{2}$")) {
                        dateFmt = DATE_FORMAT;
                    }
                    break;
                default:
                 break;
            }
            // Non-lenient parsing rejects impossible dates such as 2004-02-30 instead of rolling
            // them into March. The setting is applied to the shared static formatter and stays on
            // it.
            dateFmt.setLenient(false);
            dateValue = new Date(dateFmt.parse(value).getTime());
        } catch (Exception e) {
            log.error("Unable to parse [" + value + "] [date] keyword value", e);
        }

        return dateValue;
    }

    public Object parseSimpleDate(final String value, final ODLMetaObject key) throws Exception {

        Date dateValue = null;
        DateFormat dateFmt = null;

        try {
            StringTokenizer st = new StringTokenizer(value, DATE_DELIMITER);
            int numOfTokens = st.countTokens();
            switch (numOfTokens) {
                case 2: /* Year -  Day of Year/Month  */
                    // The length separates day-of-year from year-month: "2004-015" (8 characters,
                    // also checked against the digit pattern) uses yyyy-DDD, and "2004-03" (7
                    // characters) uses yyyy-MM.
                    if (8 == value.length()) {
                        if (value.matches("^\\d{4}-\\d{3}$")) {
                            dateFmt = DATE_FORMAT_D;
                        }
                        break;
                    }

                    if (7 == value.length()) {
                        dateFmt = DATE_FORMAT_M;
                        break;
                    }
                    break;
                case 3: /* Year - Month - Day */
                    // Unlike parse, this branch checks only the length, not the digit pattern.
                    if (10 == value.length()) {
                        dateFmt = DATE_FORMAT;
                    }
                    break;
                default:
                    // A single token such as "2004" parses as January 1 of that year. An empty
                    // string gives no tokens and has length 0, so it ends as null.
                    if (4 == value.length()) {/* Year */
                        dateFmt = DATE_FORMAT_Y;
                    }
                 break;
            }
            dateFmt.setLenient(false);
            dateValue = new Date(dateFmt.parse(value).getTime());
        } catch (Exception e) {
            log.error("Unable to parseSimpleDate [" + value + "] [date] keyword value", e);
        }

        return dateValue;
    }

    @Override
    public int getType() {
        return DATE;
    }

    @Override
    public int getSQLType() {
        return java.sql.Types.DATE;
    }

    public void setSQLStatement(final PreparedStatement pstmt,
                                final int index, final Object value)
                                throws ClassCastException, SQLException {

        // A null value is bound as SQL NULL of type DATE; any other value must be a java.sql.Date.
        if (value == null) {
            pstmt.setNull(index, getSQLType());
        } else {
            pstmt.setDate(index, (Date) value);
        }
    }

    @Override
    public Object getNAValue() {

        Date NADate = null;

        try {
            // A local formatter is built here instead of the shared one. "3000-001" is day 1 of
            // year 3000, at midnight in the default time zone.
            DateFormat dateFmt = new SimpleDateFormat("yyyy-DDD");
            NADate = new Date(dateFmt.parse("3000-001").getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return NADate;
    }

    @Override
    public Object getUNKValue() {

        Date UNKDate = null;

        try {
            DateFormat dateFmt = new SimpleDateFormat("yyyy-DDD");
            UNKDate = new Date(dateFmt.parse("3000-002").getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return UNKDate;
    }

    @Override
    public int compare(final Object val1, final Object val2) {
        Date d1 = (Date) val1;
        Date d2 = (Date) val2;
        return d1.compareTo(d2);
    }
}
