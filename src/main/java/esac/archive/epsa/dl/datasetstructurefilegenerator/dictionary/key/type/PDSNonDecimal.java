/*
 * Handles NONDECIMAL keyword values as strings. parse only checks for a decimal point. Values bind
 * as VARCHAR, N/A and UNK are string markers, and compare is lexicographic.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDSNonDecimal extends PDSType {

    private static Log log = LogFactory.getLog(PDSNonDecimal.class);

    private final String DECIMAL_SEPARATOR = ".";

    public PDSNonDecimal() {
        super("NONDECIMAL");
    }

    @Override
    public Object parse(final String value, final ODLMetaObject key) throws Exception {

        /* no decimal point allowed */
        if (value.indexOf(DECIMAL_SEPARATOR) != -1) {
            // A value such as "12.5" is logged as an error but is still returned unchanged, so
            // callers receive it like any other value.
            log.error("Unable to parse [" + value + "] [non-decimal] keyword value");
        }
        return value;
    }

    @Override
    public int getType() {
        return NONDECIMAL;
    }

    @Override
    public int getSQLType() {
        return java.sql.Types.VARCHAR;
    }

    public void setSQLStatement(final PreparedStatement pstmt,
                                final int index, final Object value)
                                throws ClassCastException, SQLException {

        // Null binds as a null string; a non-null value must be a String, or the cast throws.
        if (value == null) {
            pstmt.setString(index, null);
        } else {
            pstmt.setString(index, (String) value);
        }
    }

    @Override
    public Object getNAValue() {
        return "N/A";
    }

    @Override
    public Object getUNKValue() {
        return "UNK";
    }

    @Override
    public int compare(final Object val1, final Object val2) {
        // The comparison is textual, not numeric: "10" sorts before "9" because '1' comes before
        // '9'.
        String s1 = (String) val1;
        String s2 = (String) val2;
        return s1.compareTo(s2);
    }
}
