/*
 * Handles CHARACTER keyword values as plain strings: parse returns the text unchanged, values bind
 * as VARCHAR through setString, the N/A and UNK markers are strings, and compare orders values
 * lexicographically.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PDSCharacter extends PDSType {

    public PDSCharacter() {
        super("CHARACTER");
    }

    @Override
    public Object parse(final String value, final ODLMetaObject key) throws Exception {
        return value;
    }

    @Override
    public int getType() {
        return CHARACTER;
    }

    @Override
    public int getSQLType() {
        return java.sql.Types.VARCHAR;
    }

    /**
     * A null value is bound with setString(index, null) rather than setNull; any other value must
     * be a String, or the cast throws ClassCastException.
     */
    public void setSQLStatement(final PreparedStatement pstmt,
                                final int index, final Object value)
                                throws ClassCastException, SQLException {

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
        // Lexicographic by UTF-16 code unit, so "UNK" sorts after "N/A" because 'U' comes after
        // 'N'.
        String s1 = (String) val1;
        String s2 = (String) val2;
        return s1.compareTo(s2);
    }
}
