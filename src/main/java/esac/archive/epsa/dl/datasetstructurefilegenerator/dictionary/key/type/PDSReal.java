/*
 * Parses REAL keyword values into Float and binds them as SQL REAL; through
 * PDSType.getTypeFromString this also covers FLOAT. Text that cannot be parsed is logged and
 * becomes null, which is then bound as SQL NULL.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDSReal extends PDSType {

    private static Log log = LogFactory.getLog(PDSReal.class);

    private final String UPPER_EXP = "E";
    private final String LOWER_EXP = "e";

    public PDSReal() {
        super("REAL");
    }

    @Override
    public Object parse(final String value, final ODLMetaObject key) throws Exception {
        Float realValue = null;

        try {
            // Exponent forms such as "1.5E3" (1500.0) and "2e-1" are accepted. Text such as "abc"
            // throws, is caught below, and leaves the result null.
            realValue = new Float(value);
        } catch (Exception e) {
            log.error("Unable to parse [" + value + "] [real] keyword value", e);
        }

        return realValue;
    }

    @Override
    public int getType() {
        return REAL;
    }

    @Override
    public int getSQLType() {
        return java.sql.Types.REAL;
    }

    public void setSQLStatement(final PreparedStatement pstmt,
                                final int index, final Object value)
                                throws ClassCastException, SQLException {

        if (value == null) {
            pstmt.setNull(index, getSQLType());
        } else {
            pstmt.setFloat(index, ((Float) value).floatValue());
        }
    }

    @Override
    public Object getNAValue() {
        // The N/A and UNK values have opposite signs, so compare places N/A below and UNK above
        // any value that lies between them.
        return new Float("-1E32");
    }

    @Override
    public Object getUNKValue() {
        return new Float("+1E32");
    }

    @Override
    public int compare(final Object val1, final Object val2) {
        // Float.compareTo gives a total order: NaN sorts above positive infinity, and -0.0 sorts
        // below 0.0.
        Float f1 = (Float) val1;
        Float f2 = (Float) val2;
        return f1.compareTo(f2);
    }
}
