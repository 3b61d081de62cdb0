package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.keyword;

/**
 * Class that defines filter keywords.
 */
public class ProductKeyword {

    /**
     * Utility classes should not have a public or default constructor.
     */
    protected ProductKeyword() {
        // Always throws, so the class only holds constants; a subclass constructor that calls
        // super() fails as well.
        throw new UnsupportedOperationException();
    }

    /**
     * The keyword which identifies the PDS user's version of the product
     * identifier.
     */
    public static final String PRODUCT_ID_KEY = "PRODUCT_ID";

    /**
     * The keyword which identifies the PDS user's version of the original
     * product identifier.
     */
    public static final String SOURCE_PRODUCT_ID_KEY = "SOURCE_PRODUCT_ID";

}
