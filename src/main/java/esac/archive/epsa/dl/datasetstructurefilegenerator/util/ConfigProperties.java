package esac.archive.epsa.dl.datasetstructurefilegenerator.util;

import java.io.InputStream;
import java.util.Properties;

/**
 *  Utility class.
 *  Reads the configuration properties file shipped with the library.
 */
public class ConfigProperties {

    /** Name of the configuration file on the class path */
    private static final String CONFIG_FILE_NAME = "datasetstructurefilegenerator.properties";

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = ConfigProperties.class.getClassLoader().getResourceAsStream(CONFIG_FILE_NAME)) {
            PROPERTIES.load(in);
        } catch (Exception e) {
            throw new ExceptionInInitializerError("Cannot read [" + CONFIG_FILE_NAME + "]: " + e);
        }
    }

    /**
     * Utility class, cannot be created.
     */
    protected ConfigProperties() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the configured value of the given key, or null when it is not set.
     */
    public static String getProperty(String key) {
        return PROPERTIES.getProperty(key);
    }
}
