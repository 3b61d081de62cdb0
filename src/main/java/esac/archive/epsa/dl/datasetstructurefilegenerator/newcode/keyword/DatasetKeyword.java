package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.keyword;

/**
 * Class that defines filter keywords.
 */
public class DatasetKeyword {
   
    /**
     * Utility classes should not have a public or default constructor.
     */
    protected DatasetKeyword() {
        // Always throws, even when reached through a subclass constructor calling super(), so no
        // instance ever exists and the class serves only as a holder of keyword name constants.
        // The protected access permits subclassing, but a subclass still cannot be instantiated.
        // The constants are plain strings compared against label text, so any change to a value
        // changes what the parser matches.
        throw new UnsupportedOperationException();
    }

    /**
     * Strings that define the beginning of the </code>LABEL_RECORD</code>
     * Information.
     */
    public static final String[] LABEL_FIRST_CHARS = { "CCSD", "NJPL", "ESA" };

    /**
     * The component name of the object that holds information about the
     * volume/dataset.
     */
    public static final String VOLUME_OBJECT = "VOLUME";

    /**
     * The component name of the object that holds information about catalog
     * files.
     */
    public static final String CATALOG_OBJECT = "CATALOG";

    /**
     * The name of the object (or group) that describes the dataset collections.
     */
    public static final String DATA_SET = "DATA_SET";

    /**
     * The name of the object (or group) that describes the mission
     */
    public static final String MISSION = "MISSION";

    /**
     * The keyword which identifies the name of the dataset.
     */
    public static final String DATA_SET_ID_KEY = "DATA_SET_ID";

    /**
     * The keyword which identifies the name of the mission.
     */
    public static final String MISSION_NAME_KEY = "MISSION_NAME";

    /**
     * The keyword that is the counter for label records.
     * <code>LABEL_RECORDS</code>.
     */
    public static final String LABEL_RECORDS_KEY = "LABEL_RECORDS";

    /**
     * The name of the object (or group) that describes the instrument
     */
    public static final String INSTRUMENT = "INSTRUMENT";

    /**
     * The name of the keyword which identifies the instrument ID
     */
    public static final String INSTRUMENT_ID_KEY = "INSTRUMENT_ID";

    /**
     * The name of the keyword which identifies the instrument host ID
     */
    public static final String INSTRUMENT_HOST_ID_KEY = "INSTRUMENT_HOST_ID";

    /**
     * The name of the object (or group) that describes the instrument host
     */
    public static final String INSTRUMENT_HOST = "INSTRUMENT_HOST";
}
