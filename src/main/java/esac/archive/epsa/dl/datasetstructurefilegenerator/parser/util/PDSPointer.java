package esac.archive.epsa.dl.datasetstructurefilegenerator.parser.util;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLMetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.SimplePointer;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;

import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains pointer data.
 */
public class PDSPointer extends wODLMetaObject {

	/** The log */
	private static Log log = LogFactory.getLog(PDSPointer.class);

	/** Constant for Description Type */
	public static final int iDESCRIPTION = 1;

	/** Constant for Structure Type */
	public static final int iSTRUCTURE = 2;

	/** Constant for Catalog Type */
	public static final int iCATALOG = 3;

	/** Constant for all other types */
	public static final int iOTHER = 4;

	/** Desc/Fmt/Cat/Other */
	private int pntType = 0;

	/** The Value read from the label */
	private String _value = null;

	/** The File Names */
	private Vector<String> v_fileNames = null;

	/** The Start Record */
	private Integer _records = null;

	/** Pointer in BYTES */
	private String _bytes = null;

	/**
	 * Regular Expressions
	 * E.g. ("TBLGEN16.ASC", 1)
	 * */
	private static String det_regexA = "\\A\\((\"([0-9A-Z\\-_]{1,27}\\.[A-Z]{1,3})\")((,(\\s)?)([0-9]{1,}))((\\s)?<BYTES>)?\\)\\z";

	/**
	 * Regular Expressions
	 * E.g. FILE12.ASC
	 * */
	private static String det_regexB = "\\A([0-9A-Z\\-_]{1,27}\\.[A-Z]{1,3})\\z";

	/**
	 * Regular Expressions
	 * E.g. 255 (BYTES)
	 * */
	private static String att_regex = "\\A([0-9]{1,})((\\s)?<BYTES>)?\\z";
	
	/**
	 * Regular Expressions
	 * E.g. ("AA", "BB", "CC")
	 * */
	private static String multiple_file = "\\A\\(([\\w\\W]{1,})\\)\\z";
	
	/**
	 * Regular Expressions
	 * E.g. "AA" or AA
	 * */
	private static String single_file = "\\A([0-9A-Z\\-_]{1,27}\\.[A-Z]{1,3})\\z";

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The name of the object.
	 * @param sourceFile
	 *            The file to which this object belongs to.
	 * @param line
	 *            The line the object appears in the file.
	 */
	public PDSPointer(String name, String sourceFile, int line) {
		super(ODLType.POINTER);
		String modifiedName = name;
		// A leading "^" is dropped, so "^TABLE" is stored and typed as "TABLE".
		if (modifiedName.startsWith("^")) {
			modifiedName = modifiedName.substring(1);
		}
		super.setObjectName(modifiedName);

		// Set the pointer type
		setPointerType(modifiedName);

		super.setODLSourceFile(sourceFile);
		super.setLineNumber(line);
		// No value is parsed here, so getValue() and getOffset() stay null and hasFiles() is false
		// until setValue() or setFileName() is called.
		v_fileNames = new Vector<String>();
	}

	/**
	 * Wrapper for constructor. Invokes the main constructor.
	 * 
	 * @param simplePointer
	 *            The simple pointer to get details from.
	 * @param sourceFile
	 *            The file to which this object belongs to.
	 * @throws Exception
	 *             Thrown if unknown object class.
	 *  
	 */
	public PDSPointer(SimplePointer simplePointer, String sourceFile)
			throws Exception {

		// The key becomes the name and the value goes through as an Object, so it must be a String
		// or a Vector.
		this(simplePointer.getKey(), simplePointer.getValue(), sourceFile,
				simplePointer.getLine());
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            The name of the object
	 * @param value
	 *            The value of the pointer.
	 * @param sourceFile
	 *            The file to which this object belongs to.
	 * @param line
	 *            The line the object appears in the file.
	 * @throws Exception
	 *             Thrown if unknown class passed in for VALUE param.
	 */
	public PDSPointer(String name, Object value, String sourceFile, int line)
			throws Exception {
		super(ODLType.POINTER);
		super.setODLSourceFile(sourceFile);
		super.setLineNumber(line);

		String modifiedName = name;
		if (modifiedName.startsWith("^")) {
			modifiedName = modifiedName.substring(1);
		}

		super.setObjectName(modifiedName);

		// Set the pointer type
		setPointerType(modifiedName);

		// Empty initialisation
		v_fileNames = new Vector<String>();

		// Set value
		if (value instanceof String) {
			// setValue() appends parsed names to v_fileNames, so the list must already exist when
			// this runs.
			setValue(value.toString());
		} else if (value instanceof Vector) {
			// Assume contains FileNames
			v_fileNames = (Vector) value;
		} else {
			// Only String and Vector values are accepted; any other class ends construction here.
			throw new Exception("Unknown class type of value passed to "
					+ "pointer constructor, [" + value.getClass().getName()
					+ "]");
		}

	}

	/**
	 * Returns whether this pointer requires an object in the ODL.
	 * 
	 * @return True if an object required.
	 */
	public final boolean requiresODLObject() {
		// Only description and structure pointers need no ODL object; catalog and every other type
		// return true.
		switch (pntType) {
		case iDESCRIPTION:
			return false;

		case iSTRUCTURE:
			return false;

		default:
			return true;
		}
	}

	/**
	 * Returns the type.
	 * 
	 * @return The type as an integer.
	 */
	public final int getType() {
		return pntType;
	}

	/**
	 * Returns the default Directory of the pointer.
	 * 
	 * @return The default Directory, or null if not known.
	 */
	public final XmlDirectoryTag getDefaultDirectory() {
		// Pointers of the other type have no default directory, so callers must handle null.
		switch (pntType) {
		case iDESCRIPTION:
			return XmlDirectoryTag.DOCUMENT_DIRECTORY;

		case iSTRUCTURE:
			return XmlDirectoryTag.LABEL_DIRECTORY;

		case iCATALOG:
			return XmlDirectoryTag.CATALOG_DIRECTORY;

		default:
			return null;
		}
	}

	/**
	 * Gives the pointer a type.
	 * 
	 * @param name
	 *            The name of the pointer.
	 */
	private void setPointerType(String name) {
		// The match is on a case-sensitive suffix. "DESCRIPTION" does not end with "DESC", so both
		// checks are needed; "TABLE_DESC" is a description pointer, "TABLE_desc" falls to other.
		if (name.endsWith("DESC")) {
			pntType = iDESCRIPTION;
		} else if (name.endsWith("DESCRIPTION")) {
			pntType = iDESCRIPTION;
		} else if (name.endsWith("TEXT")) {
			pntType = iDESCRIPTION;
		} else if (name.endsWith("STRUCTURE")) {
			pntType = iSTRUCTURE;
		} else if (name.endsWith("CATALOG")) {
			pntType = iCATALOG;
		} else {
			pntType = iOTHER;
		}
	}

	/**
	 * Returns the pointer name.
	 * 
	 * @return The pointer name.
	 */
	public final String getName() {
		return super.getObjectName();
	}

	/**
	 * Returns the value.
	 * 
	 * @return The pointer value.
	 */
	public final String getValue() {
		return _value;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name of the pointer
	 */
	public final void setName(String name) {
		super.setObjectName(name);
	}

	/**
	 * Set the value of the attribute The value string is taken from label file
	 * and decomposed in filename, offset and eventually in bytes
	 * 
	 * @param value
	 *            The pointer value.
	 * @throws Exception
	 *             Thrown if incorrect pointer setting found.
	 */
	public final void setValue(String value) throws Exception {

		// Declare regular expression variables
		Pattern pattern = null;
		Matcher matcher = null;

		// Indicates that the regular expressions has found a match
		boolean matchFound = false;

		// Check if contains filename and optional offset and <BYTES>
		// In this case the offset is assumed to be in RECORDS

		pattern = Pattern.compile(det_regexA);
		// Every pattern is anchored with \A and \z, so find() only succeeds on a whole-value
		// match. They are tried in order and the first match wins. Names must be upper case, with
		// a 1 to 27 character stem and a 1 to 3 character extension.
		matcher = pattern.matcher(value);
		if (matcher.find()) {

			setFileName(matcher.group(2));
			try {
				// Group 6 is all digits, so only a value above Integer.MAX_VALUE fails here. The
				// match still counts, and the offset stays null.
				_records = Integer.valueOf(matcher.group(6));
			} catch (NumberFormatException nex) {
				log.error("Pointer offset not a number in file [" + value + "]");
			}
			// For ("A.TXT", 4 <BYTES>) this keeps the " <BYTES>" text, not a count. Without the
			// suffix it stays null, and the offset 4 counts as records.
			_bytes = matcher.group(7);
			matchFound = true;
		}

		// if not, check only a filename
		if (!matchFound) {

			pattern = Pattern.compile(det_regexB);
			matcher = pattern.matcher(value);
			if (matcher.find()) {

				setFileName(matcher.group(1));
				matchFound = true;
			}
		}

		// Check if the value can specify only bytes
		if (!matchFound) {

			pattern = Pattern.compile(att_regex);
			matcher = pattern.matcher(value);
			if (matcher.find()) {
				// Here _bytes holds the number itself, for "255" or "255 <BYTES>" alike, so
				// isOffsetBytes() is true in both cases and getOffset() stays null.
				_bytes = matcher.group(1);
				matchFound = true;
			}
		}

		// If not, check if more than one filename
		if (!matchFound) {

			pattern = Pattern.compile(multiple_file);
			matcher = pattern.matcher(value);
			if (matcher.find()) {

				matchFound = true;
				// Only quoted entries parse. (AA.TXT, BB.TXT) yields the one segment "AA.TXT,
				// BB.TXT", which fails the single-name pattern.
				String vals = matcher.group(1);

				// Detach first "
				if (vals.startsWith("\"")) {
					vals = vals.substring(1);
				}

				// Add last "
				if (!vals.endsWith("\"")) {
					vals = vals + "\"";
				}

				// add comma and first "
				vals = vals + ",\"";

				// Worked case: ("AA.TXT", "BB.TXT") becomes AA.TXT", "BB.TXT"," once the quotes
				// are adjusted, and the loop then reads AA.TXT and BB.TXT.
				pattern = Pattern.compile(single_file);

				while (vals.length() > 1) {

					// The appended trailing quote guarantees indexOf finds one, so the substring
					// end is never -1.
					String file = vals.substring(0, vals.indexOf("\""));

					matcher = pattern.matcher(file);
					if (!matcher.find()) {
						matchFound = false;
						break;
					}

					// Names accepted before a failing entry remain in the list even when the whole
					// value is rejected.
					setFileName(file);

					// The search starts one past the closing quote and skips to the next opening
					// quote. With AA.TXT", "BB.TXT"," it resumes at index 10, the start of BB.TXT.
					vals = vals.substring(vals.indexOf("\"", file.length() + 1) + 1);
				}				
			}
		}

		if (!matchFound) {
			log.error("Wrong pointer format");
		} else {
			String[] ext = null;
			// The extension check covers every name in the list, including any added before this
			// call. A mismatch is only logged.
			if (pntType == iDESCRIPTION) {
				ext = new String[] { "TXT", "ASC", "CFG" };
			} else if (pntType == iSTRUCTURE) {
				ext = new String[] { "FMT" };
			}

			if (null != ext) {
				// Every referenced file must have one of the expected extensions
				boolean bIsCorrectExt = false;
				for (int i = 0; i < v_fileNames.size(); i++) {

					bIsCorrectExt = false;
					for (int j = 0; j < ext.length; j++) {
						if (v_fileNames.get(i).toString().endsWith(ext[j])) {
							bIsCorrectExt = true;
						}
					}

					if (!bIsCorrectExt) {
						log.error("Error in PDSPointer.setValue()");
					}
				}
			}

		}

		// The raw text is kept even when no pattern matched.
		_value = value;
	}

	/**
	 * Sets the filename of the object that the pointer points to.
	 * 
	 * @param fileName
	 *            The (first) filename
	 */
	public final void setFileName(String fileName) {
		// This appends rather than replaces, so repeated calls accumulate names.
		v_fileNames.add(fileName);
	}

	/**
	 * Returns the filenames of the object that the point point to.
	 * 
	 * @return An iterator of filenames.
	 */
	public final Iterator<String> getFileNames() {
		return v_fileNames.iterator();
	}

	/**
	 * Returns an indicator as to whether the pointer references from the start
	 * byte or record.
	 * 
	 * @return <code>true</code> if the pointer points from the byte, not the
	 *         record.
	 */
	public final boolean isOffsetBytes() {
		if (null != _bytes) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the starting offset record.
	 * 
	 * @return The offset record as an Integer.
	 */
	public final Integer getOffset() {
		return _records;
	}

	/**
	 * Tests equality.
	 * 
	 * @param objPointer
	 *            The other PDSPointer to compare with.
	 * @return <code>true</code> if equal, <code>false</code> otherwise.
	 */
	@Override
	public final boolean equals(Object objPointer) {
		// Only the file list, the byte flag and the offset are compared. The name, type, raw value
		// and byte count are not. Every difference is logged, not just the first.
		boolean isEqual = true;
		PDSPointer comparePntr = null;
		if (objPointer instanceof PDSPointer) {
			comparePntr = (PDSPointer) objPointer;

			if (!v_fileNames.equals(comparePntr.v_fileNames)) {
				isEqual = false;
				log.warn("Pointer [" + getName() + "] file(s) differ < ["
						+ v_fileNames.toString() + "], > "
						+ comparePntr.v_fileNames.toString() + "]");
			}

			if (isOffsetBytes() != comparePntr.isOffsetBytes()) {
				isEqual = false;
				log.warn("Pointer [" + getName() + "] has BYTE offset < ["
						+ isOffsetBytes() + "], > ["
						+ comparePntr.isOffsetBytes() + "]");
			}

			if (!Objects.equals(getOffset(), comparePntr.getOffset())) {
				isEqual = false;
				log.warn("Pointer [" + getName() + "] offset differ < ["
						+ getOffset() + "], > " + comparePntr.getOffset() + "]");
			}

			return isEqual;
		}

		log.warn("CastException: < PDSPointer, > ["
				+ (null == objPointer ? "null" : objPointer.getClass().getName()) + "]");

		return false;
	}

	/**
	 * Returns if pointer has any files or not.
	 * 
	 * @return <code>true</code> if had files, <code>false</code> otherwise.
	 */
	public final boolean hasFiles() {
		return !v_fileNames.isEmpty();
	}

	/**
	 * Returns a String of type.
	 * 
	 * @return A string that contains the type of pointer.
	 */
	@Override
	public final String toString() {
		switch (pntType) {
		case iDESCRIPTION:
			return super.toString() + "\n Type= DOC";

		case iCATALOG:
			return super.toString() + "\n Type= CAT";

		case iSTRUCTURE:
			return super.toString() + "\n Type= STR";

		default:
			return super.toString() + "\n Type= OTH";
		}
	}
}
