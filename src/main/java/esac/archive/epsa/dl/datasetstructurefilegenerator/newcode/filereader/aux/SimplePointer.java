package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one pointer keyword (a key starting with "^" when built by PdsFileMetadata), its value and
 * the label line it came from. There is no toString, so it prints in Object's default form.
 */
public class SimplePointer {
    
    private static Log log = LogFactory.getLog(SimplePointer.class);

    private String key;
    private String value;
    private int line;
    
    /**
     * 
     * @param inputKey
     * @param inputValue
     * @param inputLine
     */
    public SimplePointer(final String inputKey, final String inputValue, final int inputLine) {
        this.setKey(inputKey);
        this.setValue(inputValue);
        this.setLine(inputLine);
    }

    /**
     * @param inputKey the key to set
     */
    public final void setKey(final String inputKey) {
        this.key = inputKey;
    }

    /**
     * @return the key
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * @param inputValue the value to set
     */
    public final void setValue(final String inputValue) {
        this.value = inputValue;
    }

    /**
     * @return the value
     */
    public final String getValue() {
        return this.value;
    }

    /**
     * @param inputLine the line to set
     */
    public final void setLine(final int inputLine) {
        this.line = inputLine;
    }

    /**
     * @return the line
     */
    public final int getLine() {
        return this.line;
    }
}
