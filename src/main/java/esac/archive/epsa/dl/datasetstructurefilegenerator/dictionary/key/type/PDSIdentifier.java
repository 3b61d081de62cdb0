/*
 * Treats IDENTIFIER keyword values as plain strings: parse returns the text untouched, values bind
 * as VARCHAR, N/A and UNK are string markers, and compare is lexicographic.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PDSIdentifier extends PDSType {

    public PDSIdentifier() {
        super("IDENTIFIER");
    }

    @Override
    public Object parse(final String value, final ODLMetaObject key) throws Exception {
        return value;
    }

    @Override
    public int getType() {
        return IDENTIFIER;
    }

    @Override
    public int getSQLType() {
        return java.sql.Types.VARCHAR;
    }

    /**
     * A null value goes to setString as null; any other value must be a String, or the cast throws
     * ClassCastException.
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
        // Case-sensitive: "ABC" sorts before "abc" because uppercase letters have lower code
        // units.
        String s1 = (String) val1;
        String s2 = (String) val2;
        return s1.compareTo(s2);
    }
}
