package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLMetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type.PDSType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.StringUtils;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents an Object Description Language (ODL) keyword, holding information
 * on the keyword definition (type, required, value type ...) as well as the
 * value to be set if any.
 * 
 */
public class PDSKeyword extends wODLMetaObject {

    /**
     * Log to track down issues
     */
    private static Log log = LogFactory.getLog(PDSKeyword.class);

    /**
     * Meta-information on a keyword: name, type and value, required status, etc.
     */
    private MetaKeyword keyDefinitions = null;

    /**
     * indicates if the keyword is mandatory in the file, true if required
     */
    private boolean required = false;

    /**
     * holds the set value(s) of the keyword
     */
    private Vector value = new Vector(0);

    /**
     * indicates if a keyword has a value, true if set
     */
    private boolean isSet = false;

    /**
     * indicated if the value of the keywords is UNK, N/A, etc.
     */
    private boolean isUnknown = false;

    /**
     * internal counter to handle multiple value
     */
    private int valueCount = 0;
    
    /**
     * the value of the parsed keyword without any normalisation
     */
    private String stringValue = ""; 

    /**
     * static switch to handle the storage of Class descriptions, this is use to
     * reduce the memory usage of the Dictionary.
     */
    public static boolean STORE_DESCRIPTION = false;

    // ////////////////////////////////////////////////////////////// //
    // PATTERNS FOR THE KEYWORD VALUES
    // ////////////////////////////////////////////////////////////// //

    private static final Pattern SIMPLE_PATTERN             = Pattern.compile("\\A([\\w\\W]{1,})\\z");
    private static final Pattern UNIT_PATTERN               = Pattern.compile("\\A(([\\w\\W&&\\S]{0,})(\\s{1,})((<{1}?)([[\\w\\s\\W]&&[^>]]{0,})(>{0,})))\\z");
    private static final Pattern SET_PATTERN_1D             = Pattern.compile("\\A\\(([\\w\\W]{1,})\\)\\z");
    private static final Pattern SET_PATTERN_1D_UNIT        = Pattern.compile("\\A((\\(([\\w\\W]{1,})\\))(\\s{1,})((<{1}?)([[\\w\\s\\W]&&[^>]]{0,})(>{0,})))\\z");
    private static final Pattern SET_PATTERN_2D             = Pattern.compile("\\A\\s*\\(\\s*(\\([\\w\\W]{1,}\\),?){1,}\\)\\z");
    private static final Pattern SET_PATTERN_2D_UNIT        = Pattern.compile("\\A\\s*(\\s*(\\((\\([\\w\\W]{1,}\\),?){1,}\\))(\\s{1,})((<{1}?)([[\\w\\s\\W]&&[^>]]{0,})(>{0,})))\\z");
    /**
     * Group 2 is the first number, and group 1 ends after its unit and trailing spaces. Exponents
     * take no sign, so "1.0E-3 <km>" is left to the later patterns.
     */
    private static final Pattern SET_PATTERN_1D_UNITS       = Pattern.compile("\\A( *([+-]?[0-9]{1,}(\\.[0-9]{1,})?([eE]{1}[0-9]{1,})?) *(<[[\\w\\s\\W]&&[^>]]{0,}> *)){1}(?:, *(?:[+-]?[0-9]{1,}(\\.[0-9]{1,})?([eE]{1}[0-9]{1,})? *(?:<[[\\w\\s\\W]&&[^>]]{0,}>){1} *))*\\z");
    private static final Pattern SET_PATTERN_1D_UNITS_WITH_BRKTS = Pattern.compile("\\A\\((( *[+-]?[0-9]{1,}(\\.[0-9]{1,})?([eE]{1}[0-9]{1,})? *(<[[\\w\\s\\W]&&[^>]]{0,}> *)){1}(?:, *(?:[+-]?[0-9]{1,}(\\.[0-9]{1,})?([eE]{1}[0-9]{1,})? *(?:<[[\\w\\s\\W]&&[^>]]{0,}>){1} *))*)\\)\\z");
    private static final Pattern SET_PATTERN_1D_UNITS_WITH_CURLY_BRKTS = Pattern.compile("\\A\\{(( *[+-]?[0-9]{1,}(\\.[0-9]{1,})?([eE]{1}[0-9]{1,})? *(<[[\\w\\s\\W]&&[^>]]{0,}> *)){1}(?:, *(?:[+-]?[0-9]{1,}(\\.[0-9]{1,})?([eE]{1}[0-9]{1,})? *(?:<[[\\w\\s\\W]&&[^>]]{0,}>){1} *))*)\\}\\z");

    private static final Pattern SERIES_PATTERN             = Pattern.compile("\\A\\{([\\w\\W]{1,})\\}\\z");
    private static final Pattern SERIES_UNIT_PATTERN        = Pattern.compile("\\A((\\{([\\w\\W]{1,})\\})(\\s{1,})((<{1}?)([[\\w\\s\\W]&&[^>]]{0,})(>{0,})))\\z");
    private static final Pattern QUOTED_VALUE               = Pattern.compile("\\A\"?([\\w\\W]{1,})\"?\\z");

    /**
     * Creates an instance of pds_keyword with the type of OdlType.KEY
     */
    public PDSKeyword() {
        // keyDefinitions stays null here. setMetaKeyword must be called before any method that
        // reads the definitions, such as setValue, getType or toString.
        super(ODLType.KEY);
    }

    /**
     * Creates an instance of pdsKeyword and sets the initial value
     * definitions to given values. The keyword does not belong to an ODL file.
     * 
     * @param elementName name of the keyword
     * @param isRequired true if the keyword is required in the ODL file
     * @param elementType type of the keyword
     */
    public PDSKeyword(String elementName, boolean isRequired, PDSType elementType) {
        super(ODLType.KEY);
        super.setObjectName(elementName);
        required = isRequired;
        keyDefinitions = new MetaKeyword(elementType);
    }

    /**
     * Creates an instance of pdsKeyword and sets the initial value
     * definitions to given values, sets also the line number and ODL file from which it originates.
     * 
     * @param elementName name of the keyword
     * @param isRequired true if the keyword is required in the ODL file
     * @param elementType type of the keyword
     * @param line line in the ODL file of the keyword
     * @param odlFile ODL file holding the keyword
     */
    public PDSKeyword(String elementName, boolean isRequired, PDSType elementType, int line, String odlFile) {
        super(ODLType.KEY);
        super.setObjectName(elementName);
        super.setLineNumber(line);
        super.setODLSourceFile(odlFile);
        required = isRequired;
        keyDefinitions = new MetaKeyword(elementType);
    }

    /**
     * Evaluate the value part of a key to store its value.<p>
     * The method uses the set of simple regular expressions in order to scan
     * the value in order to store just the actual value without the matrix,
     * vector, unit part. The value part can contain a matrix with points,
     * a list of points or a simple point and each case is treated accordingly. <BR/>
     * If the key value includes units, the method currently only stored the value.
     * The unit are discarded because they are described in the keyword dictionary.
     * An unrecognised format is logged as an error.
     * 
     * @param inputValue value to be treated, generally everything but parameter
     *        names and equal sign. For example => ( (0.0,0.0))
     * @exception Exception in case a value cannot be converted to the keyword type.
     */
    private void stripValues(String inputValue) throws Exception {
        // A null input throws NullPointerException at the first matcher.
        Matcher matcher = null;

        // 1 - detect 2D list of tables
        // ** Pattern1: (() , (), ())
        // ** Pattern2: (() , (), ()) <UNIT>
        matcher = SET_PATTERN_2D.matcher(inputValue);
        // This must run before the 1D check. SET_PATTERN_1D also matches a nested value, which
        // would then be split on commas with the inner parentheses still attached.
        if (matcher.find()) {

            // Each "),(" (spaces allowed around the comma) becomes ");(" so the tokenizer splits
            // the rows. For "((1,2),(3,4))" group 1 is "(1,2),(3,4)", giving rows "(1,2)" and
            // "(3,4)", each stored by stripSet.
            String str = matcher.group(1).replaceAll("\\)(\\s)*,(\\s)*\\(", ");(");
            StringTokenizer tk = new StringTokenizer(str, ";");

            while (tk.hasMoreElements()) {
                str = tk.nextElement().toString();
                stripSet(str);
            }

            return;
        }

        matcher = SET_PATTERN_2D_UNIT.matcher(inputValue);
        if (matcher.find()) {

            // Group 3 holds the rows without the outer parentheses and the unit; rows are split as
            // above.
            String str = matcher.group(3).replaceAll("\\)(\\s)*,(\\s)*\\(", ");(");
            StringTokenizer tk = new StringTokenizer(str, ";");

            while (tk.hasMoreElements()) {
                str = tk.nextElement().toString();
                stripSet(str);
            }

            // The values are kept and the unit is dropped; the error is only logged.
            log.error("[" + keyDefinitions.unit + "] keyword value should not have units");
            return;
        }

        // 1.5  - detect lists of numeric values each with a unit
        // ** Pattern 1: 1.0 <km>, 2.0 <km>, optionally within () or {}

        matcher = SET_PATTERN_1D_UNITS_WITH_CURLY_BRKTS.matcher(inputValue);
        // Curly braces are tried before round ones. Either is stripped only when the whole inner
        // text is a list of numbers with units, so the loop below sees a bare list.
        if (matcher.find()) {

            inputValue = matcher.group(1);
        }
        else {

            matcher = SET_PATTERN_1D_UNITS_WITH_BRKTS.matcher(inputValue);
            if (matcher.find()) {
                inputValue = matcher.group(1);
            }
        }

        int iEnd = 0;
        while (true) {
            // Each pass matches the whole remaining text, which must still be a well-formed list,
            // and keeps only the first number. For "1.0 <km>, 2.0 <km>" the first pass stores 1.0
            // with end(1) at 8, so the remainder is " 2.0 <km>". The second pass stores 2.0 and
            // stops because end(1)+1 reaches the length.
            matcher = SET_PATTERN_1D_UNITS.matcher(inputValue);
            if (matcher.find()) {
                value.add(castValue(matcher.group(2)));
                iEnd = matcher.end(1) + 1; // 1 for ','
                if (iEnd < inputValue.length()) {
                    inputValue = inputValue.substring(iEnd);
                }
                else {
                    break; // reach end of string
                }
            }
            else {
                break;
            }
        }

        // iEnd stays 0 only when no element matched. A numeric value with a unit such as "5 <km>"
        // is therefore stored here and never reaches step 6 or its error log.
        if (iEnd > 0) {
            return;
        }

        // 2 - detect 1D list
        matcher = SET_PATTERN_1D.matcher(inputValue);
        // This is checked after the 2D and numeric-unit cases, which this pattern would also
        // match.
        if (matcher.find()) {
            stripSet(inputValue);
            return;
        }

        // 3 - detect list with units
        matcher = SET_PATTERN_1D_UNIT.matcher(inputValue);
        if (matcher.find()) {
            // Group 2 keeps the parentheses, which stripSet needs in order to match again.
            stripSet(matcher.group(2));
            log.error("Keyword value should not have units [" + keyDefinitions.unit + "]");
            return;
        }

        // 4 - detect series
        matcher = SERIES_PATTERN.matcher(inputValue);
        if (matcher.find()) {
            storeSeries(matcher.group(1));
            return;
        }

        // 5 - detect series with units
        matcher = SERIES_UNIT_PATTERN.matcher(inputValue);
        if (matcher.find()) {
            storeSeries(matcher.group(3));
            log.error("Keyword value should not have units [" + keyDefinitions.unit + "]");
            return;
        }

        // 6 - detect value with unit
        matcher = UNIT_PATTERN.matcher(inputValue);
        if (matcher.find()) {
            // Group 2 is the single token before the whitespace, so "abc <m>" stores "abc" and the
            // unit is dropped.
            value.add(castValue(matcher.group(2)));
            log.error("Keyword value should not have units [" + keyDefinitions.unit + "]");
            return;
        }

        // 7 - other cases, just store the value
        matcher = SIMPLE_PATTERN.matcher(inputValue);
        // SIMPLE_PATTERN accepts any non-empty text, so the error below is reached only for an
        // empty value.
        if (matcher.find()) {
            value.add(castValue(matcher.group(1)));
            return;
        }

        // 8 - there is a problem if you reach this point!
        log.error("Unknown keyword format");
    }

    /**
     * Scans a set and stores its values. Strips one parenthesis pair and
     * stores the enclosed elements as a series.
     * 
     * @param set string representing the set,
     *        for example => (0.0,0.0)
     * @return true if the string was a set and its values were stored
     * @exception Exception in case a value cannot be converted to the keyword type.
     */
    private boolean stripSet(String set) throws Exception {

        Matcher matcher = null;
        matcher = SET_PATTERN_1D.matcher(set);
        if (matcher.find()) {
            storeSeries(matcher.group(1));
            return true;
        }
        else {
            return false;
        }
    }

    
    /**
     * Stores the value of a series in the keyword. The values are stored in a Vector.
     * 
     * @param serie the series to store
     * @exception Exception in case a value cannot be converted to the keyword type.
     */
    private void storeSeries(String serie) throws Exception {
        
        // StringTokenizer drops empty tokens, so "a,,b" stores two values.
        StringTokenizer tk = new StringTokenizer(serie, ",");
        while (tk.hasMoreElements()) {

            // 1. get the next element
            String val = tk.nextElement().toString().trim();

            // 2. if the value begins with " and does not end with ", then we are
            // inside a string containing ','.
            // we keep on reading until we reached the end of the series element
            while (val.startsWith("\"") && !val.endsWith("\"")) {
                if (tk.hasMoreElements()) {
                    // The next token is appended untrimmed so spaces inside the quotes survive:
                    // "\"a" and " b\"" rejoin as "\"a, b\"".
                    val += "," + tk.nextElement().toString();
                    val = val.trim();
                }
                else {
                    log.error("Too many ',' with unquoted values, please check series value");
                    // Values already stored stay in the vector, and the range check below is
                    // skipped.
                    return;
                }
                
            }

            // 3. store the value
            value.add(castValue(val));
        }

        // final validation
        if (keyDefinitions.bAllowsRange == false && value.size() > 1) {
            log.error("Keyword value cannot be an enumeration");
        }

    }

    /**
     * Casts the String val to a typed value depending of the PDSType assigned to the keyword.
     * Handle also unquoted strings.
     * 
     * @param val String that will be cast into a typed value. Can be surrounded with double quotes
     * @return an object of the type corresponding to the PDSType of the keyword
     * @throws Exception in case type conversion fails
     */
    private Object castValue(String val) throws Exception {
        Object value_typed = null;
        
        // Only these exact texts mark the keyword unknown. figConstConversion maps only UNK (also
        // quoted) and N/A, so "NULL" stores a null element. A quoted "\"N/A\"" is not listed and
        // goes to the type parser.
        if(val.equals("UNK") || val.equals("N/A") || val.equals("NULL") || val.equals("\"UNK\"")) {
            // UNK or N/A case
            value_typed = figConstConversion(val, keyDefinitions.type);
            // isUnknown is never reset, so a single unknown element makes checkValue skip the
            // valid-value checks for every value.
            isUnknown = true;
        }
        else {
            // REGULAR CASE
                
            // catch values in between quotes (double quote), including values
            // that themselves contain escaped quotes or commas.
            Matcher match = QUOTED_VALUE.matcher(val);
                
            // variable holding the 'cleaned' value for conversion.
            String finalValue= val;
                
            if(match.find()) {
                // The greedy group also takes a closing quote, because the optional trailing quote
                // may match nothing. Only the leading quote is removed here: "\"abc\"" gives
                // "abc\"", and the next step strips the rest.
                finalValue = match.group(1);
            }
                
            if (finalValue.endsWith("\"")) {
                // just in case there is inconsistency with the double quotes.
                finalValue = finalValue.substring(0, finalValue.length()-1); 
            }
                
            value_typed = keyDefinitions.type.parse(finalValue, this);  
        }
        
        return value_typed;
    }
    
    /**
     * Retrieves the aliases of the keyword as a vector.
     * The aliases are in string format.
     *
     * @return vector containing the aliases of the keyword.
     */
    public final Vector getAliases() {
        return keyDefinitions.aliases;
    }   

    /**
     * Retrieves the name of the keyword.
     * 
     * @return a string with the name of the keyword.
     */
    public final String getName() {
        return super.getObjectName();
    }
    
    /**
     * Retrieves the <i>PDSType</i> of the keyword.
     * 
     * @return the value type of the keyword.
     */
    public final PDSType getType() {
        return keyDefinitions.type;
    }
    
    /**
     * Retrieves the values of the keyword in a collection transformed into a vector.
     * 
     * @return a vector containing the value of the keyword.
     */
    public final Vector getValue() {
        // This returns the internal vector itself, so changes made by the caller alter the
        // keyword's values.
        return value; 
    }       

    /**
     * Retrieves the value of the keyword exactly as it was parsed in the ODL file.
     * The value is identical to the entry in the ODL file and is not normalise.
     * 
     * @return the value of the keyword as a string
     */
    public final String getValueAsString() {
        return stringValue;
    }
    
    /**
     * Retrieves the first typed value of the keyword.
     * 
     * @return the first typed value of the keyword.
     */
    public final Object getFirstValue() {
        // An empty keyword throws ArrayIndexOutOfBoundsException.
        return value.get(0);
    }
    
    /**
     * Method for iterating over the values of the keyword.
     * This method is provided in combination with resetValueCount()
     * and getNextValue().
     * 
     * @return true if there are further values to retrieve
     */
    public final boolean hasMoreValues() {
        if (valueCount < value.size()) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Resets the value counter.
     * 
     * @see PDSKeyword#getNextValue
     */
    public final void resetValueCount() {
        valueCount = 0;
    }
    
    /**
     * Gets the next value of the keyword.
     * 
     * @return an object containing the next value.
     * @see PDSKeyword#getValue
     */
    public final Object getNextValue() {
        // There is no bounds check, so call hasMoreValues first. The cursor belongs to the
        // instance, so only one iteration can run at a time.
        return value.get(valueCount++);
    }
    
    /**
     * Gets the value of the keyword at the given index.
     * 
     * @param idx the index of the value to retrieve
     * @return an object containing the value at the given index.
     */
    public final Object getValueAt(int idx) {
        return value.get(idx);
    }

    /**
     * Indicates whether or not the keyword is a required keyword of the 
     * catalogued object.
     * 
     * @return the required status of the keyword.
     */
    public final boolean isRequired() {
        return required;
    }

    /**
     * Sets the aliases of the keyword.
     * 
     * @param aliases the aliases as a vector containing strings    
     */
    public final void setAliases(Vector aliases) {
        keyDefinitions.aliases = aliases;
    }

    /**
     * Sets the name of the keyword.
     * 
     * @param name the keyword name.
     */
    public final void setName(String name) {
        super.setObjectName(name);
    }

    /**
     * Sets the maximum value of the field defining the keyword.
     * Method stores the value in the PDSType of the keyword and takes the input
     * object as a string one in order to cast it depending of the PDS Type.
     * 
     * @param max maximum value of the keyword as a string
     */
    public final void setMaximum(String max) {
        if (null != max) {
            keyDefinitions.type.setMaximum(max);
        }
    }

    /**
     * Sets the mimimum value of the field defining the keyword.
     * Method stores the value in the PDSType of the keyword and takes the input
     * object as a string one, in oder to cast it depending of PDS Type.
     * 
     * @param min minimum value of the keyword as a string.
     */
    public final void setMinimum(String min) {
        if (null != min) {
            keyDefinitions.type.setMinimum(min);
        }
    }

    /**
     * Sets the maximum length of the field defining the keyword.
     * 
     * @param maxLength maximum length of the keyword as a string.
     */
    public final void setMaximumLength(String maxLength) {
        try {
            // A null or non-numeric text throws NumberFormatException, which is swallowed, and the
            // type is not changed.
            int val = Integer.parseInt(maxLength);
            keyDefinitions.type.setMaxLength(val);
        }
        catch (Exception ex) {
            // invalid length is ignored
        }
    }

    /**
     * Sets the minimum length of the field defining the keyword.
     * 
     * @param minLength minimum length of the keyword as a string.
     */
    public final void setMinimumLength(String minLength) {
        try {
            // A null or non-numeric text throws NumberFormatException, which is swallowed, and the
            // type is not changed.
            int val = Integer.parseInt(minLength);
            keyDefinitions.type.setMinLength(val);
        }
        catch (Exception ex) {
            // invalid length is ignored
        }
    }

    /**
     * Sets the required status of the keyword, the default is false.
     * 
     * @param isReq true if the keyword is required.
     */
    public final void setRequired(boolean isReq) {
        required = isReq;
    }
    
    /**
     * Sets the PDSType object.
     * Used internally by the dictionary parser once
     * the keyword is fully defined. 
     * 
     * @param type the PDSType that defines the nature of the keyword.
     */
    public final void setType(PDSType type) {
        keyDefinitions.type = type;
    }

    /**
     * Sets the standard type of the keyword.
     * 
     * @param type standard type of the keyword as a string.
     *        The valid entries are: STATIC | DYNAMIC | SUGGESTED | NONE
     */
    public final void setStdType(String type) {
        if (null == type) {
            // An empty string is stored instead of null so the equals calls in checkValue can run
            // on it.
            keyDefinitions.stdType = "";
        }
        else {
            keyDefinitions.stdType = type;
        }
    }
    
    /**
     * Sets the generic value type of the keyword.
     * 
     * @param type generic value type as a string
     *        The valid entries are: INTEGER | TOKEN | DATE_TIME | DATA | REAL | CHARACTER | IDENTIFIER | NONE
     */
    public final void setGenDataType(String type) {
        if (null == type) {
            // An empty string is stored instead of null so the equals calls in checkValue can run
            // on it.
            keyDefinitions.genType = "";
        }
        else {
            keyDefinitions.genType = type;
        }
    }   

    /**
     * Sets the valid values for the keyword.
     * 
     * @param values valid values of the keyword as a string, the separator of values is '|'
     *        ex.: LINE|POINT|MATRIX
     */
    public final void setValidValues(String values) {
        keyDefinitions.validValues = StringUtils.parse2Vector(values);
    }

    /**
     * Sets the value type of the keyword,
     * The value type can be: SCALAR | LIST | SERIES
     * 
     * @param type the type of the keyword as a string.
     */
    public final void setValueType(String type) {
        keyDefinitions.setValueType(type);
    }

    /**
     * Sets the description of the keyword and the description status.
     * The description status should be one of: OPTIONAL | REQUIRED | REQUIRED_IF {condition}
     * 
     * @param desc the description to set
     * @param status the description status
     */
    public final void setDescription(String desc, String status) {

        // Description and status are both kept only while the switch is on. It is read on each
        // call, so turning it on later does not recover text already dropped.
        if (STORE_DESCRIPTION) {

            keyDefinitions.description = desc;
            keyDefinitions.status = status;
        }
    }

    /**
     * Sets the unit of the keyword.
     * A keyword can have only one unit and
     * this unit should always be the same,
     * This method should be called by a keyword metadata.
     * 
     * @param unit valid unit of the keyword as a string
     */
    public final void setUnit(String unit) {
        keyDefinitions.unit = unit;
    }

    /**
     * Sets the value of the keyword.
     * 
     * This method is called by the ODL parser. The keyword
     * information is already set (alias, required, name and type).
     * 
     * @param value value of the keyword as a string
     */
    public final void setValue(String value) throws Exception {
        this.log.debug("Into PDSKeyword.setValue(" + value + ")");

        // WARNING: the value must be scanned before checking it
        this.stringValue = value;
		// stringValue is set first because checkValue compares the raw text. stripValues runs
		// before checkValue because the check reads the typed values and the isUnknown flag it
		// produces. If either throws, isSet stays false but values already stored remain. Nothing
		// clears the vector, so a second call appends to the earlier values.
		this.stripValues(value);
		this.checkValue();
        isSet = true;
    }
    
    /**
     * Sets the value of the keyword.
     * 
     * This method is called by a 'broker' for updating the value
     * of the keyword. The keyword is already set with its 
     * type and keyword information.
     * 
     * @param values values of the keyword as a vector
     */
    public final void setValue(Vector values) throws Exception {
        
        this.log.debug("Into PDSKeyword.setValue("+values+")");

        // Values are appended, not replaced, and isUnknown is not recomputed. stringValue becomes
        // only the first element's text and is left unchanged for an empty vector.
        value.addAll(values);
        
        if(values.size()>0) {
            stringValue = values.get(0).toString();
        }
        
        this.checkValue();
        isSet = true;
    }
    
    /**
     * Checks if the value of the keyword fulfills the conditions defined
     * in the dictionary (valid values). It is done according to an invalidation
     * process, an error is logged only if a value is proved to be incorrect.
     * If a value fulfils none of the rules, nothing is reported since the
     * validation process was unable to prove if the value was correct or not.
     *
     * @throws Exception declared for callers, invalid values are only logged
     */
    public final void checkValue() throws Exception {
        
        this.log.debug("Into PDSKeyword.checkValue("+this.keyDefinitions.valueType+","+this.isUnknown+")");

        // =========================================== //
        // 0. Basic checks
        // =========================================== //
        
        // Check if there is a series de facto
        if (this.keyDefinitions.valueType.equals("SCALAR")) {
            // This runs before the unknown check, so a scalar with several values is reported even
            // when one of them is UNK or N/A.
            if (this.value.size() > 1) {
                log.error("Keyword cannot take multiple values ");
            }
        }
        
        // Check if the keyword has an UNK or N/A value (in this case do not perform more checks)
        if (this.isUnknown) {
            return;
        }
        
        
        
        // =========================================== //
        // 1. Check CHARACTER and IDENTIFIER VALUES            
        // =========================================== //
        
        boolean isIdentifier = this.keyDefinitions.genType.equals("IDENTIFIER");
        
        if ( (this.keyDefinitions.genType.equals("CHARACTER") || isIdentifier) && 
             (this.keyDefinitions.stdType.equals("STATIC") ||
              this.keyDefinitions.stdType.equals("DYNAMIC") ||
              this.keyDefinitions.stdType.equals("SUGGESTED"))) {

            // Check if valid values exists, 
            if (this.keyDefinitions.validValues==null || this.keyDefinitions.validValues.size()<1) {
                return;
            }
            
            // An exact, case-sensitive match of the raw text, quotes included, accepts the whole
            // value at once.
            if (this.keyDefinitions.validValues.contains(this.stringValue)) {
                return;
            }

            // Loop over all possible valid values
            boolean isValid = false;
            for (int i = 0; i < this.value.size(); i++) {

                // The cast requires every stored element to be a String; any other type from the
                // parser throws ClassCastException.
                String val = (String) this.value.get(i);
                // The match ignores case and treats spaces as underscores on either side alone:
                // "LINE POINT" matches "line_point", and "Line_Point" matches "LINE POINT".
                String pVal = val.replaceAll(" ", "_");
                isValid = false;

                for (int j = 0; j < this.keyDefinitions.validValues.size(); j++) {

                    String valid = (String) this.keyDefinitions.validValues.get(j);
                    String pValid = valid.replaceAll(" ", "_");

                    log.debug("Checking value [" + pVal + "] against [" + pValid + "]");

                    // Compare with '_' and ' ' separated valid values

                    if (val.equalsIgnoreCase(valid) || val.equalsIgnoreCase(pValid) || pVal.equalsIgnoreCase(valid)) {
                        isValid = true;
                        break;
                    }
                }

                if (!isValid) {
                    log.error("Illegal value for keyword [" + val + "]");
                }
            }
        }

    }
    
    /**
     * Indicates whether or not the keyword has been set.     
     * 
     * @return the set status of the keyword.
     */
    public final boolean isSet() {
        return isSet;   
    }
    
    /**
     * Indicates whether or not the keyword holds an 'unknown' value
     * such as UNK, NULL, N/A, etc.
     *   
     * @return the unknown status of the keyword.
     */
    public final boolean isUnknown() {
        return isUnknown;
    }

    /**
     * Converts a String representing a Figurative Constant (UNK, N/A etc.)
     * to an object of a specific Data Type.
     * 
     * @param figConst String containing a figurative special value
     * @param type PDSType object
     * @return an object of the specified type, null if the constant is not UNK or N/A
     */
    private Object figConstConversion(String figConst, PDSType type) {

        Object obj = null;
        if (figConst.equals("UNK") || figConst.equals("\"UNK\"")) {
            obj = type.getUNKValue();
        }
        else if (figConst.equals("N/A")) {
            obj = type.getNAValue();
        }

        return obj;
    }

    /**
     * Compares the value of two PDSKeyword.
     * The equality fails if the content of both keywords is different.
     *
     * @return true is the value of both keywords is identical
     */
    @Override
    public final boolean equals(Object keyObject) {
        
        boolean isEqual = true;
        PDSKeyword compareKey = null;
           
        // Only the value vectors are compared, element by element and in order; names and types
        // are ignored.
        if( keyObject instanceof PDSKeyword) {
            compareKey =  (PDSKeyword) keyObject;              
            Object obj = this.getValue();
            Object objCompare = compareKey.getValue();
            
            if( !obj.getClass().equals(objCompare.getClass())) {
                log.warn("Keyword " + this.getName() + 
                         " value exceptions < PDSKeyword value of type " + obj.getClass() + 
                         ", > PDSKeyword value of type" + objCompare.getClass().getName());
            }
            else {
                if( !obj.equals(objCompare) ) {
                    isEqual = false;
                    log.warn("Keyword " + this.getName() + " value differ < " + obj.toString() + 
                             ", > " + objCompare.toString());
                }
            }
        }
        else {                 
            log.warn("Keyword " + this.getName() + " CastException: < PDSKeyword, > " + 
                     keyObject.getClass().getName());
            return false;
        }
        
        return isEqual;
    }
    
    /**
    * Checks whether the values of this PDSKeyword contain all
    * the values of another PDSKeyword.
    *
    * @return true if all values of the given keyword are contained in this keyword
    */
   public final boolean contains(Object keyObject) {
       
       boolean contains = true;
       PDSKeyword compareKey = null;
          
       if( keyObject instanceof PDSKeyword) {
           compareKey =  (PDSKeyword) keyObject;              
           Object obj = this.getValue();
           Object objCompare = compareKey.getValue();
           
           if( !obj.getClass().equals(objCompare.getClass())) {
               log.warn("Keyword " + this.getName() + 
                        " value exceptions < PDSKeyword value of type " + obj.getClass() + 
                        ", > PDSKeyword value of type" + objCompare.getClass().getName());
           }
           else {
               // Order and duplicates are ignored, so values [1,2,3] contain [3,1].
               if (!(obj instanceof Vector) ||               
                   !((Vector) obj).containsAll((Vector) objCompare) ) {
                   
                   contains = false;
                   log.warn("Keyword " + this.getName() + " value differ < " + obj.toString() + 
                            ", > " + objCompare.toString());
               }
           }
       }
       else {                 
           log.warn("Keyword " + this.getName() + " CastException: < PDSKeyword, > " + 
                    keyObject.getClass().getName());
           return false;
       }
       
       return contains;
   }

    /**
     * Provide a textual representation of the PDSKeyword object.
     * Includes value, type, etc. It is in human readable form and 
     * should not be use for other purposes.
     * 
     * @return dump of the keyword
     */
    @Override
    public final String toString() {

        String disp = "";

        // Display INFO common to all types of keywords
        disp += "ODL keyword name: " + this.getName() + "\n";
        disp += "    General type: " + this.getType().getTypeAsString() + "\n";

        // Display its aliases if any
        if (this.getAliases() != null && !this.getAliases().isEmpty()) {
            disp += "         aliases: " + (this.getAliases()).toString() + "\n";
        }

        // Source file and line number are shown only for a keyword that has been set.
        if (this.isSet()) {
            disp += "           Value: " + this.getValueAsString() + "\n";
            disp += "     Source file: " + this.getODLSourceFile() + "\n";
            disp += "     Line number: " + this.getLineNumber() + "\n";
        }
        else {
            disp += "           Value: this keyword has not been set \n";
        }

        return disp;
    }

    /**
     * Compares the first value of two PDSKeyword.
     *
     * @return 0 if the first value of both keywords is identical
     */
    public final int compareTo(Object o) {
        PDSKeyword key2 = (PDSKeyword) o;
        // The argument must be a PDSKeyword and both keywords must hold at least one value. Only
        // the first values are compared, using this keyword's type.
        return keyDefinitions.type.compare(getFirstValue(), key2.getFirstValue());
    }

    /**
     * creates a textual description of the key
     * 
     * @return an array of strings containing the fields and their values describing the key
     */
    public final String[] getText() {

        if (this.keyDefinitions.validValues.isEmpty()) {
            return new String[] { "Name:                " + this.getName(),
                "ODL Type:            KEYWORD",
                "Status:              " + this.keyDefinitions.status,
                "PSA value type:      " + this.keyDefinitions.valueType,
                "Generic value type:  " + this.keyDefinitions.genType,
                "Standard value type: " + this.keyDefinitions.stdType,
                "Description: " + this.keyDefinitions.description,};
        }

        return new String[] { "Name:                " + this.getName(),
            "ODL Type:            KEYWORD",
            "Status:              " + this.keyDefinitions.status,
            "PSA value type:      " + this.keyDefinitions.valueType,
            "Generic value type:  " + this.keyDefinitions.genType,
            "Standard value type: " + this.keyDefinitions.stdType,
            "Description: " + this.keyDefinitions.description,
            "Allowed values: " + this.keyDefinitions.validValues.toString()};
    }

    /**
     * Retrieves the pds_value_type of the keyword.
     * The value can be: SCALAR | LIST | SERIES
     * 
     * @return the value type of the keyword as a String.
     */
    public final String getValueType() {
        return keyDefinitions.valueType;
    }
    
    public final void setMetaKeyword(MetaKeyword info) {
        keyDefinitions = info;
    }
    
    public final MetaKeyword getMetaKeyword() {
        return keyDefinitions;
    }
    
    /**
     * Searches for the PDSKeyword with the given name in the vector
     * provided
     * 
     * @param inputVector : the Vector in which to search
     * @param inputName   : the name of the keyword to search for
     * @return            : the keyword with the given name, null if not found
     */
    public static PDSKeyword getNamedKeyword(Vector<PDSKeyword> inputVector, String inputName) {
        
        for (int i = 0; i < inputVector.size(); i++) {
            
            PDSKeyword pdsKeywordElement = inputVector.elementAt(i);
            
            // The name must match exactly, including case. Aliases are not searched, and the first
            // match wins.
            if(pdsKeywordElement.getName().equals(inputName)) {
                return pdsKeywordElement;
            }
        }
        
        // Couldn't find the requested keyword
        return null;
    }
}
