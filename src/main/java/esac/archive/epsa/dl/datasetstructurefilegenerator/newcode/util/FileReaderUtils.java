package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util;

import java.io.LineNumberReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FileReaderUtils class.
 */
public class FileReaderUtils {
    /** The logger. */
    private static Log log;

    /**
     * A string of the keyword value separators.
     */
    private static final String KEY_VALUE_SEPARATORS = "= \t\r\n\f";

    /**
     * Only keyword/value separation of "="
     */
    private static final String STRICT_KEY_VALUE_SEPARATORS = "=";

    /**
     * A string of the whitespaces that can appear in the keyword value.
     */
    private static final String WHITESPACE_CHARS = " \t\r\n\f";

    /**
     * The string starting a multi-line comment.
     */
    private static final String START_COMMENT_STRING = "/*";

    /**
     * A string of the special chars that can delimit a keyword value.
     */
    private static final String SPECIAL_CHARS_STRING = "{(\")}";

    static {
        // Set in the static initializer, so the logger exists before any static method runs; every
        // method logs through it.
        log = LogFactory.getLog(FileReaderUtils.class);
    }

    /**
     * Suppress default constructor for non-instantiability.
     * 
     * @throws UnsupportedOperationException
     */
    protected FileReaderUtils() {
        // This constructor should never be invoked.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the type of continuation if the next line of the Line Number
     * Reader is a continuation of the current object value, and null otherwise.
     * 
     * @param inputFile
     *            the name of the file being read
     * @param inputLineNumber
     *            the line number of the file
     * @param inputLine
     *            the current line read from the file
     * @param inputIndex
     *            the index
     * @return the type of continuation
     * @throws Exception
     *             S1S Exception
     */
    private static synchronized String continueLine(final String inputFile, final int inputLineNumber,
            final String inputLine, final int inputIndex) throws Exception {
        String returnCode = null;
        String cleanedLine = inputLine;
        // Get rid of comments from the current line by detecting when comments
        // or slashes are following a quote character (" / '" )
        int commentIdx = cleanedLine.indexOf("//");
        // A "//" after the value start is cut when the character before it is one of (\")} or a
        // space.
        if ((commentIdx > inputIndex) && (new String("{(\")} ").indexOf(cleanedLine.charAt(commentIdx - 1)) > 0)) {
            cleanedLine = cleanedLine.substring(0, cleanedLine.indexOf("//"));
        } else if (commentIdx > inputIndex && cleanedLine.charAt(inputIndex) != '\"') {
            cleanedLine = cleanedLine.substring(0, cleanedLine.indexOf("//"));
        }
        // Get rid of "/*" and "*/" from the current line
        if (cleanedLine.indexOf("/*") > inputIndex && cleanedLine.indexOf("*/") < cleanedLine.length()) {
            cleanedLine = cleanedLine.substring(0, cleanedLine.indexOf("/*"))
                    + cleanedLine.substring(cleanedLine.indexOf("*/") + 2, cleanedLine.length());
        }

        // Get rid < and > from the current line
        if (cleanedLine.indexOf("<") > inputIndex) {
            if (cleanedLine.indexOf(">") > cleanedLine.indexOf("<")) {
                cleanedLine = cleanedLine.substring(0, cleanedLine.indexOf("<"))
                        + cleanedLine.substring(cleanedLine.indexOf(">") + 1, cleanedLine.length());
            } else {
                log.debug("Unit unclosed in file [" + inputFile + "], line [" + inputLineNumber + "]");
            }
        }
        // Index of the last character that is not a space or tab; -1 for an empty or blank line.
        int lastIndex = StringUtils.trimEnd(cleanedLine).length() - 1;
        // Code of the value's first character in SPECIAL_CHARS_STRING: { 0, ( 1, " 2, ) 3, } 4.
        // The code is -1 when the character is none of these or the index is out of range.
        int condition = findIndexOfCharacterInSpecialCharsString(inputIndex, cleanedLine);
        if (condition < 0 && cleanedLine.length() > inputIndex + 1 && cleanedLine.charAt(inputIndex) == '/'
            && cleanedLine.charAt(inputIndex + 1) == '*') {
            condition = 3;
        }
        switch (condition) {
        case 0: {
            // To detect variables containing '{' e.g. type = "{" etc.
            if (lastIndex != inputIndex && findIndexOfCharacterInSpecialCharsString(lastIndex, cleanedLine) == 4) {
            } else {
                returnCode = "{";
            }
            break;
        }
        case 1: {
            // A line ending in ) is normally closed. With a nested opening "((" it stays open
            // unless the line ends in "))". For example, "((1,2)" continues, while "((1,2),(3,4))"
            // is complete.
            if (lastIndex != inputIndex && findIndexOfCharacterInSpecialCharsString(lastIndex, cleanedLine) == 3) {
                if (findIndexOfCharacterInSpecialCharsString(lastIndex, cleanedLine) == 3
                        && findIndexOfCharacterInSpecialCharsString(inputIndex + 1, cleanedLine) == 1
                        && findIndexOfCharacterInSpecialCharsString(lastIndex - 1, cleanedLine) != 3) {
                    returnCode = "(";
                }
            } else {
                return "(";
            }
            break;
        }
        case 2: {
            // Closed only when a quote other than the opening one ends the line. A lone "
            // continues.
            if (lastIndex != inputIndex && findIndexOfCharacterInSpecialCharsString(lastIndex, cleanedLine) == 2) {
            } else {
                return "\"";
            }
            break;
        }
        case 3: {
            if (lastIndex != inputIndex && cleanedLine.charAt(lastIndex - 1) == '*'
                && cleanedLine.charAt(lastIndex) == '/') {
            } else {
                return "/*";
            }
            break;
        }
        default:
            break;
        }
        return returnCode;
    }

    /**
     * Retrieves the index of the special characters if finds it in the
     * <code>SPECIAL_CHARS_STRING</code> String.
     * 
     * @param inputIndex
     *            index of the input
     * @param inputString
     *            string
     * @return the index in <code>SPECIAL_CHARS_STRING</code>, or -1
     * @throws Exception
     *             S1S Exception
     */
    private static synchronized int findIndexOfCharacterInSpecialCharsString(final int inputIndex,
            final String inputString) throws Exception {
        // An out-of-range index, including -1, yields -1 instead of an exception. Callers can
        // therefore probe lastIndex - 1 or inputIndex + 1 without bounds checks.
        int indexOfCharacterInSpecialCharsString;
        try {
            char character = inputString.charAt(inputIndex);
            indexOfCharacterInSpecialCharsString = SPECIAL_CHARS_STRING.indexOf(character);
        } catch (StringIndexOutOfBoundsException e) {
            log.debug("StringIndexOutOfBoundsException in FileReaderUtils.findIndexOfCharacterInString(); index["
                      + inputIndex + "] -> String [" + inputString + "]");
            indexOfCharacterInSpecialCharsString = -1;
        }
        return indexOfCharacterInSpecialCharsString;
    }

    /**
     * Gets the next Keyword / Value pair from the buffer.
     * 
     * @param inputLineNumberReader
     *            the input file reader.
     * @param isCatalogStream
     *            define if the reader refers to a catalog
     * @param inputKey
     *            the input key.
     * @param val
     *            the output resulting value.
     * @param inputStreamName
     *            the input stream name
     * @return true if the method terminated successfully.
     * @throws Exception
     *             S1S Exception
     */

    public static synchronized boolean stripLine(LineNumberReader inputLineNumberReader, final boolean isCatalogStream,
            StringBuffer inputKey, StringBuffer val, final String inputStreamName) throws Exception {
        // Reads lines until one key/value pair is complete. A value left open by a quote,
        // parenthesis, brace or comment is joined with the following lines, one space apart. On
        // true, inputKey and val are overwritten. On false (end of stream, a bare END in a catalog
        // stream, or a value never closed) they are left as they were. The method is static
        // synchronized, so all calls share the class lock.
        log.trace("Into FileReaderUtils.stripLine(" + isCatalogStream + "," + inputKey + ",{line contents},"
                  + inputStreamName + ")");
        // Flag to detec if /* has been called.
        boolean bIsComment = false;

        // Line where the current comment or continued value began; used only in log messages.
        int startLineNumber = 0;
        // -------Parse for one Line first---------------------------------------
        // retrieve the line contents
        while (true) {
            // Each crossing loop we read a new line except when a "(" or "{" has
            // to be
            // closed. In this case, the crossing loop is executed several times
            // within
            // a loop.
            String line = inputLineNumberReader.readLine();

            if (line == null) {
                if (bIsComment)
                    log.debug("ODL comment not used correctly in file[" + inputStreamName + "], line[" + startLineNumber
                              + "]");
                else if (inputStreamName.endsWith(".CAT")) {
                    log.debug("ODL end missing in file[" + inputStreamName + "], line[" + startLineNumber + "]");
                }
                return false;
            }

            // A tab inside the line is reported but does not stop parsing.
            String[] tabSplit = line.split("\t");
            if (tabSplit.length > 1) {
                log.debug("Line tab not valid in file[" + inputStreamName + "], line["
                          + inputLineNumberReader.getLineNumber() + "]");
            }
            line = line.trim();
            // Detect if a /* has been called if return true then continue to
            // the
            // next line unil */ is called. This technique excludes
            // multiline comments
            // in a keyword value between double quotes since we want them to be
            // parsed.
            if (line.trim().startsWith(START_COMMENT_STRING)) {
                bIsComment = true;
                startLineNumber = inputLineNumberReader.getLineNumber();
            }
            if (bIsComment) {
                if (line.trim().endsWith("*/")) {
                    bIsComment = false;
                }
                continue;
            } else if (isCatalogStream && line.trim().equals("END")) {
                return false;
            }

            if (line.length() <= 0 || line.startsWith(START_COMMENT_STRING)) {
                // Continue to the next line if the line has only whitespace.
                // new Line.
            } else {
                int len = line.length();
                int keyStart = 0;
                for (keyStart = 0; keyStart < len; keyStart++) {
                    if (WHITESPACE_CHARS.indexOf(line.charAt(keyStart)) == -1) {
                        break;
                    }

                }
                // if only whitespace following, read the next line
                if (keyStart == len) {
                    continue;
                }
                // else if a ':' has been detected as a separator then that
                // should be our separation character.
                // in the case that a ' ' or a '=' are being used.
                // ---First locate the separator between the key and the
                // following characters---//
                int separatorIndex = 0;
                // When a colon precedes '=' and both precede any quote, '=' is the separator, so
                // the colon stays in the key. For example, "A:B = 1" gives colonIdx 1, equalIdx 4,
                // separatorIndex 4 and key "A:B".
                int colonIdx = line.indexOf(':');

                // double quote indicated that there'll be whitespaces or some
                // special characters
                // to follow. example if there is any space or slash in the
                // keyword value like "/data/data1/volume.cat".
                int quoteIdx = line.indexOf('\"');
                // With no quote, quoteIdx is set to the line length, so the "before any quote"
                // tests pass.
                if (quoteIdx < 0)
                    quoteIdx = line.length(); // quoteIdx is undefined.
                int equalIdx = line.indexOf('=');
                // Detect if the PDS separator ':' only is used.
                if (colonIdx > 0 && quoteIdx > colonIdx && quoteIdx > equalIdx && equalIdx > colonIdx) {
                    separatorIndex = equalIdx;
                }
                // else we need to locate the separator between the keys and
                // the
                // following character.
                else {
                    // if we get out due to an encounter of a separator char
                    // then
                    // the separator variable holds its char index in the line.
                    // Else
                    // it will have a value LENGTH + 1 which can be used to
                    // detect
                    // that there is no separator char following the keu name.
                    for (separatorIndex = keyStart; separatorIndex < len; separatorIndex++) {
                        char currentChar = line.charAt(separatorIndex);
                        if (currentChar == '\\') {
                            separatorIndex++;
                        } else if (KEY_VALUE_SEPARATORS.indexOf(currentChar) != -1) {
                            break;
                        }
                    }
                }
                // Skip all whitespace after the first separator char
                int valueIndex = 0;
                // Skips whitespace, at most one '=' and whitespace again. For "KEY   =   V" this
                // gives separatorIndex 3, then '=' at 6, then valueIndex 10.
                for (valueIndex = separatorIndex; valueIndex < len; valueIndex++) {
                    if (WHITESPACE_CHARS.indexOf(line.charAt(valueIndex)) == -1) {
                        break;
                    }
                }
                // if the first separator is not "=" and not ":" then consider
                // it an
                // error and continue.

                if (valueIndex < len && STRICT_KEY_VALUE_SEPARATORS.indexOf(line.charAt(valueIndex)) != -1) {
                    valueIndex++;
                }
                // Skip all whitespace after separators as well
                for (; valueIndex < len; valueIndex++) {
                    if (WHITESPACE_CHARS.indexOf(line.charAt(valueIndex)) == -1) {
                        break;
                    }
                }
                // Now, the remaing string starting at valueIndex is taken
                // ##### To be added to line detection conditions ######
                // if there is no more data in line or a simple character gets
                // out at valueIndex then
                // put the second line of it at validndex i

                // The next String object will be created in the for loop below
                // if
                // valueIndex == len.
                String sp = null;
                // The value is empty on this line, so the next characters are peeked to see
                // whether the value starts on the following line.
                if (valueIndex == len) {
                    // Spaces and tabs that start the next line are passed first, so a value
                    // indented by more characters than this line holds is still seen.
                    int next;
                    do {
                        inputLineNumberReader.mark(1);
                        next = inputLineNumberReader.read();
                    } while (next == ' ' || next == '\t');
                    inputLineNumberReader.reset();
                    // The mark limit len + 1 exceeds the len characters read, so reset() stays
                    // valid. Unfilled buffer slots hold '\0', which trim() removes.
                    inputLineNumberReader.mark(len + 1);
                    char[] chBuf = new char[len];
                    inputLineNumberReader.read(chBuf);
                    String nl = String.valueOf(chBuf);
                    String nlt = nl.trim();
                    int spi = 0;
                    if (null == nlt || nlt.length() == 0) {
                        spi = -1;
                    } else {
                        spi = SPECIAL_CHARS_STRING.indexOf(nlt.substring(0, 1));
                    }
                    inputLineNumberReader.reset();
                    // With no delimiter, or with '{' (code 0), on the next line, the key is
                    // returned with an empty value. reset() leaves that line unread for the next
                    // call.
                    if (spi <= 0) {
                        String dumKey = line.substring(keyStart, separatorIndex);
                        inputKey.replace(0, inputKey.length(), StringUtils.convertEncodedChars(dumKey).trim());
                        val.replace(0, val.length(), "");
                        return true;
                    } else {
                        // The opening delimiter is appended so that continueLine sees the value
                        // start at valueIndex. The peeked text up to and including that delimiter
                        // is consumed; readLine() then returns the rest of that line.
                        sp = String.valueOf(SPECIAL_CHARS_STRING.charAt(spi));
                        line = line + sp; // Add a special character at the end
                                          // of the line
                        chBuf = new char[nl.indexOf(sp) + 1];
                        inputLineNumberReader.read(chBuf);
                    }
                }
                // ------------- End-- Parse for one Line
                // first--------------------------------------------------
                // ----------From now on we have a key followed by special
                // characters in the variable line--------
                // ---------The table to detect the corresponding special
                // characters--------------
                // --------- "{" =0 "(" =1 "\"" =2 ")" or "/*" =3 "}" =4---------------

                // Check if the quote, parathensis or brackets arent closed
                // within
                // the current value line.
                // continue for each line until they all are closed or until
                // a new "KeyWord:" is detected.
                int startIndex = 0;
                int idxDum = 0;
                startLineNumber = inputLineNumberReader.getLineNumber();
                // Appends following lines while continueLine reports an open value. The positions
                // of the first line stay valid because the line only grows at its end.
                while ((sp = continueLine(inputStreamName, inputLineNumberReader.getLineNumber(), line, valueIndex)) != null) {

                    String nextLine = inputLineNumberReader.readLine();
                    // End of stream with the value still open returns false without touching key
                    // or val.
                    if (nextLine == null) {
                        log.debug("ODL line malformed: value started with \" , { , or ( but not closed in file["
                                  + inputStreamName + "], line[" + inputLineNumberReader.getLineNumber() + "]");
                        return false;
                    }
                    tabSplit = nextLine.split("\t");
                    if (tabSplit.length > 1) {
                        log.debug("ODL line tab not valid in file[" + inputStreamName + "], line["
                                  + inputLineNumberReader.getLineNumber() + "]");
                    }
                    // idxDum is not null if the first character of the next
                    // line
                    // is a quote or a parathesis and the next line contains a
                    // keyword
                    // used to detect that the quote or parathesis is not closed
                    idxDum = nextLine.indexOf('=');
                    // A following line shaped like "KEY =" or "NS:KEY =" only triggers a warning;
                    // it is still appended to the value.
                    if (idxDum > 0) {
                        String lineStart = nextLine.substring(0, idxDum).trim();
                        if ((lineStart.matches("\\^?[A-Z_\\-]{2,} ?: ?[A-Z_\\-]{2,}"))
                            || (lineStart.matches("\\^?[A-Z_\\-]{2,}"))) {
                            log.debug("ODL line malformed? Value started with '\"','{',or'(' but not closed in file["
                                      + inputStreamName + "], line[" + inputLineNumberReader.getLineNumber() + "]");
                        }
                    }

                    // Skip all whitespace at the beginning of next line
                    startIndex = 0;
                    for (; startIndex < nextLine.length(); startIndex++) {
                        if (WHITESPACE_CHARS.indexOf(nextLine.charAt(startIndex)) == -1) {
                            break;
                        }
                    }
                    // Leading whitespace is dropped, so each joined line is separated by exactly
                    // one space.
                    nextLine = nextLine.substring(startIndex, nextLine.length());
                    // Append the beginning of the next line into the old line
                    line = line + " " + (nextLine.trim());

                    // If a quote was opened (") and was not closed, in the
                    // same
                    // line then function continueLine will detect that. And
                    // thsi
                    // is done as big error detection of an oldISIS
                    // disseminated
                    // Aux and Qube files. Then continueLine will proceed to
                    // the next line so that the version message appear in the
                    // log.
                    // Alternatively, if a quote "(" is used is a
                    // fields and the same line contains another quote. Then
                    // continueLine will probably use the two first quotes as
                    // a string opener and closer. This causes that next lines
                    // will be appended to one another and wouldn't be
                    // discriminated. This might cause a wrong detecion of
                    // keyname. Here an extra verification is used.
                    // So it is desirable to find pds labels rules for quote
                    // usage.
                    // Fortunetaly, it is rare to find a quote or a paranthesis
                    // open and not closed in the same line. so we proceed to
                    // the next line as described before and right the above
                    // code. A warning is issued in the log.

                    if (sp.equals(("\""))) {
                        // Warns when another quote appears before the last character of the
                        // appended line.
                        idxDum = nextLine.indexOf("\"");
                        if (idxDum > -1 && idxDum < nextLine.trim().length() - 1) {
                            log.debug("Quote opened twice in character value in file[" + inputStreamName + "], line["
                                      + inputLineNumberReader.getLineNumber() + "]");
                        }
                    }
                }
                // ----------------------------------------------------------
                String dumKey = line.substring(keyStart, separatorIndex);
                String value;
                // A key with no separator gets an empty value.
                if (separatorIndex < len) {
                    value = line.substring(valueIndex, line.length());
                } else {
                    value = "";
                }

                // Get rid of trailing comments
                if (value.indexOf("//") > value.lastIndexOf('\"')) {
                    value = value.substring(0, value.indexOf("//"));
                } else if (value.indexOf("/*") > value.lastIndexOf('\"')) {
                    if (value.indexOf("*/") < 0) {
                        log.debug("Comment opened but not closed in file[" + inputStreamName + "], line["
                                  + inputLineNumberReader.getLineNumber() + "]");
                    }
                    value = value.substring(0, value.indexOf("/*"));
                }

                // remove whitespaces from te keyword name.
                if (dumKey.indexOf(' ') > 0) {
                    String keyClean = "";
                    for (int i = 0; i < dumKey.length(); i++) {
                        if (dumKey.charAt(i) != ' ')
                            keyClean += String.valueOf(dumKey.charAt(i));
                    }
                    dumKey = keyClean;
                }

                inputKey.replace(0, inputKey.length(), StringUtils.convertEncodedChars(dumKey).trim());
                val.replace(0, val.length(), StringUtils.convertEncodedChars(value).trim());

                return true;
            }
        }
    }

}
