package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * StringUtils class.
 */
public class StringUtils {
    /** The logger. */
    private static Log log = LogFactory.getLog(StringUtils.class);

    /**
     * Suppress default constructor for non-instantiability.
     * 
     * @throws UnsupportedOperationException
     */
    protected StringUtils() {
        // This constructor should never be invoked.
        throw new UnsupportedOperationException();
    }

    /**
     * Retrieves a padded string.
     * 
     * @param inputValue
     *            the input value to be padded as String.
     * @return the padded string as String.
     */
    public static String pad(final String inputValue) {
        // Lengths 1 to 3 are zero-padded to 4. An empty string or a string of 4 or more characters
        // is returned unchanged. "XXXX" is always overwritten. For example, "7" becomes "0007".
        String padded = "XXXX";
        switch (inputValue.length()) {
        case 1:
            padded = "000" + inputValue;
            break;
        case 2:
            padded = "00" + inputValue;
            break;
        case 3:
            padded = "0" + inputValue;
            break;
        default:
            padded = inputValue;
        }
        return padded;
    }

    /**
     * Retrieves a padded string.
     * 
     * @param inputValue
     *            the input value to be padded as Integer.
     * @return the padded string as String.
     */
    public static String pad(final Integer inputValue) {
        // Pads the decimal text, so a negative number pads in front of its sign: -5 gives "00-5".
        return pad(inputValue.toString());
    }

    /**
     * Retrieves a clean dataset name.
     * 
     * @param datasetName
     *            the dataset name to be cleaned.
     * @return the clean dataset name as String.
     */
    public static String cleanDatasetCharacters(final String datasetName) {
        if (datasetName == null) {
            return null;
        }
        // '/' and '_' are literal in these regular expressions, so "A/B_C" becomes "A-B-C".
        String cleanDatasetName = datasetName.replaceAll("/", "-");
        cleanDatasetName = cleanDatasetName.replaceAll("_", "-");
        return cleanDatasetName;
    }

    /**
     * Returns a String, with end of line spaces removed.
     * 
     * @param inputString
     *            the input string as String.
     * @return the new string as String.
     */
    public static String trimEnd(final String inputString) {

        // Strips only spaces and tabs, one character per pass, always as a prefix of the original
        // string.
        String outputString = inputString;
        while (outputString.endsWith(" ") || outputString.endsWith("\t")) {
            outputString = inputString.substring(0, outputString.length() - 1);
        }
        return outputString;
    }

    /**
     * Switch "{ocg, ros, rsi}" to "ocg" "ros" "rsi" .
     * 
     * @param inputSet
     *            string
     * @return the vector of set elements
     */
    public static Vector<String> parseSet(final String inputSet) {

        Vector<String> v = new Vector<String>();

        if (inputSet != null) {
            // Braces and commas are delimiters, and empty tokens are skipped. Tokens keep their
            // inner spaces: "{ocg, ros}" gives "ocg" and " ros".
            StringTokenizer st = new StringTokenizer(inputSet, "{,}");
            while (st.hasMoreTokens()) {
                v.addElement(st.nextToken());
            }
        }
        return v;
    }

    // =========== Convert encoded characters to normal ones ================ */

    /**
     * Converts encoded &#92;u005cuxxxx to unicode chars and changes special
     * saved chars to their original forms.
     * 
     * @param inputString
     *            the input string as String.
     * @return the converted string as String.
     */
    public static String convertEncodedChars(final String inputString) {
        int len = inputString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        int x = 0;
        while (x < len) {
            char aChar = inputString.charAt(x++);
            if (aChar == '\\') {
                aChar = inputString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = inputString.charAt(x++);
                        switch (aChar) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value = (value << 4) + aChar - '0';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + aChar - 'a';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + aChar - 'A';
                            break;
                        default:
                            throw new IllegalArgumentException("Malformed \\uxxxx encoding");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't') {
                        aChar = '\t';
                    } else if (aChar == 'r') {
                        aChar = '\r';
                    } else if (aChar == 'n') {
                        aChar = '\n';
                    } else if (aChar == 'f') {
                        aChar = '\f';
                    }
                    outBuffer.append(aChar);
                }
            } else {
                outBuffer.append(aChar);
            }
        }
        return outBuffer.toString();
    }

    /**
     * Scans a value line to remove double quotation marks.
     * 
     * @param inputVal
     *            the value to be stripped.
     * @param inputFile
     *            the name of the file being read
     * @param inputLineNumber
     *            the line number of the file
     * @return the stripped keyword value.
     * @throws Exception
     *             S1S Exception
     */

    public static String cleanCommentsAndQuotes(final String inputVal, final String inputFile, final int inputLineNumber)
            throws Exception {

        String outputString = null;
        String inputString = inputVal.trim();

        // A value that is only a // comment becomes empty and is reported as missing.
        if (inputString.startsWith("//")) {
            inputString = "";
        }
        // Get rid of comments from the current line
        if (inputString.indexOf("/*") >= 0) {
            // A comment with no closing marker runs to the end of the line.
            int commentEnd = inputString.indexOf("*/") < 0 ? inputString.length() : inputString.indexOf("*/") + 2;
            inputString = (inputString.substring(0, inputString.indexOf("/*"))
                    + inputString.substring(commentEnd, inputString.length())).trim();
        }
        if (inputString.length() == 0) {
            log.warn("Keyword value missing in file[" + inputFile + "], line[" + inputLineNumber + "]");
            return "";
        }
        boolean quote = false;
        // A leading quote sets the flag and a quote at the last position toggles it. A value that
        // is still unbalanced is logged, unless what remains is ",". For example, "abc" in quotes
        // gives abc. An earlier quote inside the value keeps the closing one in place.
        if (inputString.indexOf("\"") == 0) {
            quote = true;
            inputString = inputString.substring(1);
        }
        if (inputString.length() <= 0) {
            log.warn("Keyword value missing in file[" + inputFile + "], line[" + inputLineNumber + "]");
            return "";
        }
        int l = inputString.length() - 1;

        if (inputString.indexOf("\"") == l) {
            quote = !quote;
            inputString = inputString.substring(0, l).trim();
        }
        if (quote && !inputString.equals(","))
            log.warn("Quotes not used correctly in file[" + inputFile + "], line[" + inputLineNumber + "]");

        // Return a new String object for the possibly modified value
        outputString = new String(inputString);
        return outputString.trim();
    }

    /**
     * Removes unquoted extra spaces inside a keyword name.
     * 
     * @param inputKey
     *            the unstripped keyword.
     * @return the stripped keyword.
     * @throws Exception
     *             S1S Exception
     */

    public static String trimSpacesInsideKey(final String inputKey) throws Exception {
        // Trims only around the first colon, so " A : B " becomes "A:B". A colon at position 0
        // leaves the key unchanged.
        int idx = inputKey.indexOf(':');
        String outputString = inputKey;
        if (idx > 0) {
            outputString = inputKey.substring(0, idx).trim(); // remove
            // unquoted extra
            // spaces inside
            // keyname
            outputString += (":" + inputKey.substring(idx + 1).trim());
        }
        return outputString;
    }

    /**
     * Retrieves a vector of sub strings delimited by "',". Attension it will be
     * parsed incorrectly because of a natural strings with "', e.g. titles can
     * contain a "'" sign. See strp line vector deletion.
     * 
     * @param inputString
     *            the string to be parsed.
     * @return the vector of sub strings.
     */
    public static Vector<String> parse2Vector(final String inputString) {
        // One of each wrapper ({, leading quote, }, trailing comma, trailing quote) is stripped in
        // that order, then the text is split on "," (quote, comma, quote). The appended ",\"-"
        // sentinel makes the last cut end the loop once only "-" is left. For example, {"a","b"}
        // gives "a" and "b", while "{}" gives a single empty string.
        Vector<String> outputVector = new Vector<String>();
        String inputStringCopy = inputString;
        if (inputStringCopy.length() == 0) {
            return outputVector;
        }
        if (inputStringCopy.startsWith("{")) {
            inputStringCopy = inputStringCopy.substring(1);
        }
        if (inputStringCopy.startsWith("\"")) {
            inputStringCopy = inputStringCopy.substring(1);
        }
        if (inputStringCopy.endsWith("}")) {
            inputStringCopy = inputStringCopy.substring(0, inputStringCopy.length() - 1);
        }
        if (inputStringCopy.endsWith(",")) {
            inputStringCopy = inputStringCopy.substring(0, inputStringCopy.length() - 1);
        }
        if (inputStringCopy.endsWith("\"")) {
            inputStringCopy = inputStringCopy.substring(0, inputStringCopy.length() - 1);
        }

        String test = inputStringCopy + "\",\"-";
        String cut;
        while (test.length() > 1) {
            cut = test.substring(0, test.indexOf("\",\""));
            test = test.substring(test.indexOf("\",\"") + 3);
            outputVector.add(cut);
        }

        return outputVector;
    }
}
