/*
 * Fixed set of ODL object kinds, each a singleton that pairs a display name with an int code, so
 * callers can compare by identity or switch on getType(). Because the constructor is private, the
 * nine constants below are the only instances.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux;

/**
 * ODLObjectType an enumeration of the known ODL object types used as a token
 * for the frequent "if else if" stuff
 * <P>
 **/

public final class ODLType {

	/**
	 * Called only by the static constants. Field initializers run before this body, so the null
	 * and -1 defaults are always replaced.
	 */
	private ODLType(String typeName, int type) {
		this.type = type;
		this.name = typeName;
	}

	private String name = null;
	private int type = -1;
	public static final int iCATALOG = 1;
	public static final ODLType CATALOG = new ODLType("catalog", iCATALOG);
	public static final int iODL = 2;
	public static final ODLType ODL = new ODLType("odl", iODL);
	public static final int iLABEL = 3;
	public static final ODLType LABEL = new ODLType("label", iLABEL);
	public static final int iCOMBINED_LABEL = 4;
	public static final ODLType COMBINED_LABEL = new ODLType("combined-label", iCOMBINED_LABEL);
	public static final int iINDEX = 5;
	public static final ODLType INDEX = new ODLType("index", iINDEX);
	public static final int iTABLE = 6;
	public static final ODLType TABLE = new ODLType("table", iTABLE);
	public static final int iKEY = 7;
	public static final ODLType KEY = new ODLType("keyword", iKEY);
	public static final int iPOINTER = 8;
	public static final ODLType POINTER = new ODLType("pointer", iPOINTER);

	public static final int iSTRUCTURE = 9;
	/**
	 * Named "format" although the constant is STRUCTURE. getTypeName returns this string, so any
	 * matching on names must use it.
	 */
	public static final ODLType STRUCTURE = new ODLType("format", iSTRUCTURE);

	public String getTypeName() {
		return name;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ODLType [name=");
		builder.append(name);
		builder.append(", type=");
		builder.append(type);
		builder.append("]");
		return builder.toString();
	}
}
