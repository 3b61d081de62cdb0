/*
 * Converts INTEGER keyword values to Integer and binds them as SQL INTEGER. It accepts either
 * plain decimal text or the radix#digits form. Any parse failure is logged and yields null, which
 * setSQLStatement then binds as SQL NULL.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDSInteger extends PDSType {

    private static Log log = LogFactory.getLog(PDSInteger.class);

    private final String BASE_SEPARATOR = "#";

    public PDSInteger() {
        super("INTEGER");
    }

    @Override
    public Object parse(final String value, final ODLMetaObject key) throws Exception {
        Integer intValue = null;
        try {
            // Without a '#', the text is read as base 10, so "-42" gives -42.
            if (value.indexOf(BASE_SEPARATOR) == -1) {
                intValue = (new Integer(value)).intValue();
            } else {
                /* radix#digits */
                StringTokenizer st = new StringTokenizer(value, BASE_SEPARATOR);
                // Splitting on '#' ignores a trailing '#', so "16#FF#" yields the tokens "16" and
                // "FF" and the result is 255; "2#1010" gives 10.
                int radix = (new Integer(st.nextToken())).intValue();
                String digit = st.nextToken();
                intValue = Integer.parseInt(digit, radix);
            }
        } catch (Exception e) {
            // Any failure, such as "3000000000" overflowing int or a radix outside 2..36, is
            // logged and the result is null.
            log.error("Unable to parse [" + value + "] [integer] keyword value", e);
        }

        return intValue;
    }

    @Override
    public int getType() {
        return INTEGER;
    }

    @Override
    public int getSQLType() {
        return java.sql.Types.INTEGER;
    }

    public void setSQLStatement(final PreparedStatement pstmt,
                                final int index, final Object value)
                                throws ClassCastException, SQLException {

        if (value == null) {
            pstmt.setNull(index, getSQLType());
        } else {
            pstmt.setInt(index, ((Integer) value).intValue());
        }
    }

    @Override
    public Object getNAValue() {
        // The N/A and UNK values are ordinary Integers one apart, so compare puts N/A just before
        // UNK.
        return new Integer(65533);
    }

    @Override
    public Object getUNKValue() {
        return new Integer(65534);
    }

    @Override
    public int compare(final Object val1, final Object val2) {
        // Numeric order. Both arguments must be Integer, and a null argument throws
        // NullPointerException.
        Integer i1 = (Integer) val1;
        Integer i2 = (Integer) val2;
        return i1.compareTo(i2);
    }
}
