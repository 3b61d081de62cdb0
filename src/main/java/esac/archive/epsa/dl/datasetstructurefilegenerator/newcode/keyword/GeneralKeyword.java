package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.keyword;

/**
 * Class that defines filter keywords.
 */
public class GeneralKeyword {
    /**
     * Utility classes should not have a public or default constructor.
     */
    protected GeneralKeyword() {
        // Always throws, so no instance exists. A subclass constructor reaches this call through
        // super() and fails as well; the class serves only to hold constants.
        throw new UnsupportedOperationException();
    }

    /**
     * The keyword which identifies the end of the ODL information.
     */
    public static final String END_OF_ODL = "END";

    /**
     * The string that begins an object description.
     */
    public static final String BEGIN_OBJECT = "OBJECT";

    /**
     * The string that flags the end of an object.
     */
    public static final String END_OBJECT = END_OF_ODL + "_" + BEGIN_OBJECT;

    /** The keyword indicating an unknown value/target value. */
    public static final String UNKNOWN_VALUE = "UNK";

    /** The keyword indicating a null value/target value. */
    public static final String NULL_VALUE = "NULL";

    /**
     * The keyword which identifies the current release version of the label.
     */
    public static final String RELEASE_ID_KEY = "RELEASE_ID";

    /**
     * The keyword which identifies the current revision version of the label.
     */
    public static final String REVISION_ID_KEY = "REVISION_ID";
}
