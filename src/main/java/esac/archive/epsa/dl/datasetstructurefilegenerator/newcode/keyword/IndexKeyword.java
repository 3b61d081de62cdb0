/*
 * Holds the fixed keyword, object and pointer names of a main or browse index label: the header
 * keys, the table object and its keys, and the column object and its keys. The class exists only
 * to hold these constants.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.keyword;

/**
 * Class that defines index keywords.
 */
public class IndexKeyword {

    /**
     * Utility classes should not have a public or default constructor.
     */
    protected IndexKeyword() {
        // Throwing here means no instance can be made, and so can no subclass instance, since its
        // constructor must call this one.
        throw new UnsupportedOperationException();
    }

    /**
     * The name of the Main index that identifies the contents.
     */
    public static final String MAIN_INDEX = "PSA_INDEX";

    public static final String MAIN_INDEX_PDS_VERSION_ID_KEY = "PDS_VERSION_ID";

    public static final String MAIN_INDEX_RECORD_TYPE_KEY = "RECORD_TYPE";
    public static final String MAIN_INDEX_RECORD_BYTES_KEY = "RECORD_BYTES";
    public static final String MAIN_INDEX_FILE_RECORDS_KEY = "FILE_RECORDS";
    /**
     * Concatenating two literals still gives a compile-time constant, "^INDEX_TABLE", which is the
     * table object name with a leading caret.
     */
    public static final String MAIN_INDEX_INDEX_TABLE_POINTER = "^" + "INDEX_TABLE";
    public static final String BROWSE_INDEX_TABLE_POINTER = "^" + "BROWSE_INDEX_TABLE";
    public static final String MAIN_INDEX_DATA_SET_ID_KEY = "DATA_SET_ID";
    public static final String MAIN_INDEX_VOLUME_ID_KEY = "VOLUME_ID";

    public static final String MAIN_INDEX_TABLE_OBJ = "INDEX_TABLE";
    public static final String BROWSE_INDEX_TABLE_OBJ = "BROWSE_INDEX_TABLE";
    public static final String MAIN_INDEX_COLUMN_OBJ = "COLUMN";

    public static final String INDEX_TABLE_COLUMNS_KEY = "COLUMNS";
    public static final String INDEX_TABLE_ROW_NUMBER_KEY = "ROWS";
    public static final String INDEX_TABLE_INTERCHANGE_FORMAT_KEY = "INTERCHANGE_FORMAT";
    public static final String INDEX_TABLE_ROW_BYTES_KEY = "ROW_BYTES";
    public static final String INDEX_TABLE_INDEX_TYPE_KEY = "INDEX_TYPE";
    public static final String INDEX_TABLE_INDEXED_FILE_NAME_KEY = "INDEXED_FILE_NAME";
    /**
     * The same text as COLUMN_DESCRIPTION_KEY; only the enclosing object tells a table description
     * from a column description.
     */
    public static final String INDEX_TABLE_DESCRIPTION_KEY = "DESCRIPTION";

    public static final String COLUMN_NAME_KEY = "NAME";
    /**
     * A value for the NAME key, not a key itself.
     */
    public static final String COLUMN_NAME_VAL_FILE_NAME = "FILE_SPECIFICATION_NAME";

    public static final String COLUMN_START_BYTE_KEY = "START_BYTE";
    public static final String COLUMN_BYTES_KEY = "BYTES";
    public static final String COLUMN_DATA_TYPE_KEY = "DATA_TYPE";
    public static final String COLUMN_DESCRIPTION_KEY = "DESCRIPTION";

    public static final String PRODUCT_TIME = "PRODUCT_CREATION_TIME";
}
