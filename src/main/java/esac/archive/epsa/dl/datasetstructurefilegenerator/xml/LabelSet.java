package esac.archive.epsa.dl.datasetstructurefilegenerator.xml;

import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/** This class defines a set of PDS labels. Either a single label or aggregate labels can be used.
 *
 */
public class LabelSet {
	private static Log log = LogFactory
	.getLog(LabelSet.class);

	/** Pointer files **/  
	private Vector pointerFiles = new Vector();
	
	/** Link files **/  
	private Vector linkFiles = new Vector();

	/** Label's file name, top directory and sub directory **/  
	private String lblFile, lblDir, lblSubDir;

	/** Label's id **/  
	private String lblID;

	/** Labels type **/  
	private int type;

	/** File pointer location in array of pointerFiles **/  
	private int pointerCount = -1;

	/** File location in array of linkFiles **/  
	private int linkCount = -1;

	/** Status of the label **/
	private String status = "unset";
	/** Release number **/
	private Integer rel = 1;
	/** Revision number **/
	private Integer rev = 0;

	/** Constructor
	 * @param pdsFileSet Set a labels
	 * @param dir The top directory of the label
	 */
	public LabelSet(Element pdsFileSet, String dir) {
		/** Label id**/  
		lblID = pdsFileSet.getAttributeValue(XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName());
		lblDir = dir;
		
		lblSubDir = pdsFileSet.getAttributeValue(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());

		// Get the name of the label file
		Element lbl = pdsFileSet.getChild(XmlTagText.LABEL_FILE.tagName());
		// The set must have a label-file child; otherwise getChild returns null and this line
		// throws.
		lblFile = lbl.getText();

		// Check attached label type
		String stype = lbl.getAttributeValue(XmlTagText.LABEL_FILE_TYPE_ATTRIBUTE.tagName());

		// Type codes: 0 non-attached, 1 variable, 2 fixed, 3 delimited. getType() returns these
		// numbers, so their mapping must not change.
		if (null == stype) {
			type = 0; // non-attached
		} else if (stype.equals(XmlTagText.LABEL_FILE_ATTACHED_FIXED.tagName())) {
			type = 2; // fixed
		} else if (stype.equals(XmlTagText.LABEL_FILE_ATTACHED_VARIABLE.tagName())) {
			type = 1; // variable
		} else if (stype.equals(XmlTagText.LABEL_FILE_ATTACHED_DELIMITED.tagName())) {
			type = 3; // delimited
		} else {
			// Any unrecognised type value counts as non-attached, so its pointer files are still
			// collected below.
			type = 0;
		}

		// Get all links
		List pList = null;

		// Format link file(s)
		pList = pdsFileSet.getChildren(XmlTagText.FORMAT_LINK.tagName());
		if (pList != null) {
			// Links are added in a fixed order: format, then map, then description. Link indexes
			// follow that order.
			linkFiles.addAll(pList);
		}

		// Map link file(s)
		pList = pdsFileSet.getChildren(XmlTagText.MAP_LINK.tagName());
		if (pList != null) {
			linkFiles.addAll(pList);
		}

		// Description link file(s)
		pList = pdsFileSet.getChildren(XmlTagText.DESC_LINK.tagName());
		if (pList != null) {
			linkFiles.addAll(pList);
		}

		// Get all Pointer files
		if (type == 0) {
			pList = pdsFileSet.getChildren(XmlTagText.POINTER_FILE.tagName());
			if (pList != null) {
				pointerFiles.addAll(pList);
			}

			// Pointer format file(s)
			pList = pdsFileSet.getChildren(XmlTagText.FORMAT_POINTER.tagName());
			if (pList != null) {
				pointerFiles.addAll(pList);
			}

			// Pointer map file(s)
			pList = pdsFileSet.getChildren(XmlTagText.MAP_POINTER.tagName());
			if (pList != null) {
				pointerFiles.addAll(pList);
			}

			// Pointer description file(s)
			pList = pdsFileSet.getChildren(XmlTagText.DESC_POINTER.tagName());
			if (pList != null) {
				pointerFiles.addAll(pList);
			}
		}
		// Get revision status
		status = pdsFileSet.getAttributeValue(XmlTagText.STATUS_ATTRIBUTE.tagName());
		// Get release and revision numbers
		String num = pdsFileSet.getAttributeValue(XmlTagText.RELEASE_ATTRIBUTE.tagName());
		// The revision is read only when a release is given. If the release does not parse, rel
		// stays 1 and rev stays 0. If only the revision fails, the new release is kept.
		if (num != null) {
			try {
				rel = Integer.parseInt(num);
				num = pdsFileSet.getAttributeValue(XmlTagText.REVISION_ATTRIBUTE.tagName());
				if (num != null) {
					rev = Integer.parseInt(num);
				}
			} catch(NumberFormatException nex) {
				log.warn("NumberFormatException in LabelSet()", nex);
			}
		}

	}

	/** Has the label more pointer files
	 */
	public final boolean hasMorePointerFiles() {
		// The cursor starts at -1, so nextPointer() must be called before the first
		// getPointerFile(). With two files: -1 gives true, index 0 gives true, index 1 gives
		// false.
		if (pointerCount + 1 < pointerFiles.size()) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Has the label more link files
	 */
	public final boolean hasMoreLinkFiles() {
		if (linkCount + 1 < linkFiles.size()) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Moves to the next pointer file
	 */
	public final int nextPointer() {
		// Returns the advanced index, which is then passed to the getters.
		return ++pointerCount;
	}

	/** Moves to the next link file
	 */
	public final int nextLink() {
		return ++linkCount;
	}

	/** Gets specific pointer file
	 * @param i The index of the pointer file
	 * @return The pointer file
	 */
	public final String getPointerFile(int i) {
		return ((Element) (pointerFiles.get(i))).getText();
	}

	/** Gets specific link file
	 * @param i The index of the link file
	 * @return The link file
	 */
	public final String getLinkFile(int i) {
		// A link's name comes from its pointer-name attribute, not from its text as for pointer
		// files.
		return ((Element) (linkFiles.get(i))).getAttributeValue(XmlTagText.POINTER_NAME_ATTRIBUTE.tagName());
	}

	/** Gets offset of the pointer file
	 * @param i The index of the pointer file
	 * @return The offset
	 */
	public final String getPointerOffSet(int i) {
		return ((Element) (pointerFiles.get(i))).getAttributeValue(XmlTagText.POINTER_OFFSET_ATTRIBUTE.tagName());
	}

	/** Gets the type of the pointer file
	 * @param i The index of the pointer file
	 * @return The type of the pointer file
	 */
	public final String getPointerType(int i) {
		return ((Element) (pointerFiles.get(i))).getAttributeValue(XmlTagText.POINTER_TYPE_ATTRIBUTE.tagName());
	}

	/** Gets the name of the label
	 */
	public final String getLblFile() {
		return lblFile;
	}

	/** Gets the full path of the label
	 */
	public final String getLblFullPath() {
		return (lblDir + File.separator + lblSubDir);
	}

	/** Gets the path-directory of the label
	 */
	public final String getLblPath() {
		// Only the exact "./" is collapsed. For example, "/data" with "./" gives "/data" plus a
		// separator, while getLblFullPath() keeps the "./".
		if (lblSubDir.equals("./")) {
			return (lblDir + File.separator);
		} else {
			return (lblDir + File.separator + lblSubDir);
		}
	}

	/** Gets the id of the label
	 */
	public final String getLblID() {
		return lblID;
	}

	/** Gets the type of the label
	 */
	public final int getType() {
		return type;
	}

	/** Gets the status of the label
	 *  @return status of the label
	 */
	public final String getStatus() {
		return status;
	}

	/** Gets the release number of the label
	 *  @return release number of the label
	 */
	public final int getRelease() {
		return rel;
	}

	/** Gets the revision number of the label
	 *  @return revision number of the label
	 */
	public final int getRevision() {
		return rev;
	}

}
