package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util;

import esac.archive.epsa.dl.datasetstructurefilegenerator.XMLVolumeCreator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.SimplePointer;
import esac.archive.epsa.dl.datasetstructurefilegenerator.parser.util.PDSPointer;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlLabelTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds the LABEL_FILE_SET elements for one directory element of the output document. Every file
 * path it accounts for is recorded in deletedFiles.
 */
public class ScanUtilities {
	
	// logging utilities
	private static Log log = LogFactory.getLog(ScanUtilities.class);
	
	// Directory name
	private String directoryName = null;

	// XML document tree
	private Document xmlDocument;

	// Label reader
	private DataSetReader datasetReader;

	// Data directory object
	private Element elementData;

	// Map of files in current directory
	private HashMap filesMap = new HashMap();

	// Vector of pointer files known from previous static xml file
	private Vector<String> knownPointerFiles = new Vector<String>();

	// Vector of link files known from previous static xml file
	private Vector<String> knownPointerLinks = new Vector<String>();
	
	// Vector of deleted files in current directory scan
	private Vector<String> deletedFiles = new Vector<String>();

	// Partial scan flag
	private boolean partialScan;

	// Comparator used to sort the pointers' vector
	private static final PointerComparator SCAN_UTILITIES_SORTER = new PointerComparator();

	/**
	 * Default constructor
	 * 
	 * @param inputDatasetReader
	 * @param inputXmlDocument
	 * @param inputStaticXml
	 * @param inputPartialScan
	 * @param inputElement
	 */
	protected ScanUtilities(DataSetReader inputDatasetReader,
			Document inputXmlDocument, Document inputStaticXml,
			boolean inputPartialScan, Element inputElement) {

		// Sets values within class
		setXmlDocument(inputXmlDocument);
		setPartialScan(inputPartialScan);
		setElementData(inputElement);
		setDatasetReader(inputDatasetReader);

		// Inits class internals
		if (null != getElementData()) {

			setDirectoryName(inputElement
					.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName()));

			List lProducts = getElementData().getChildren();

			for (int i = 0; i < lProducts.size(); i++) {
				// Keys have the same form as the paths built in buildLabelSet (directory,
				// separator, optional path attribute, file text), so pointer targets can be looked
				// up here.
				getFilesMap().put(
						getFilePath(getDirectoryName(),
								(Element) lProducts.get(i)), lProducts.get(i));
			}

			// Sets the known update arrays

			if (inputPartialScan) {

				// On a partial scan inputStaticXml must be non-null. The directory is matched by
				// the data element's tag name, and a directory absent from it leaves both known
				// lists empty.
				Element dirElm = inputStaticXml.getRootElement().getChild(
						getElementData().getName());
				
				if (dirElm!=null){

					List lblSetList = dirElm.getChildren(XmlTagText.LABEL_FILE_SET.tagName());
					if (lblSetList != null) {
	
						Iterator iKnownElms = lblSetList.iterator();
						while (iKnownElms.hasNext()) {
							Element eLabelSet = (Element) iKnownElms.next();
	
							Iterator iProducts = eLabelSet.getChildren().iterator();
							while (iProducts.hasNext()) {
								Element ePointer = (Element) iProducts.next();
	
								// Label and pointer file entries are skipped. A child whose first
								// "Link" is not at the start of its name is a known link; every
								// other child is a known pointer file.
								if (!ePointer.getName().equals(
										XmlTagText.LABEL_FILE.tagName())
										&& !ePointer.getName().equals(
												XmlTagText.POINTER_FILE.tagName())) {
									if (ePointer.getName().indexOf("Link") > 0) {
										getKnownPointerLinks().add(ePointer.getText());
									} else {
										getKnownPointerFiles().add(ePointer.getText());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Compares an RELEASE_ID or REVISION_ID keyword in label files
	 * with what is indicated in volume.txt
	 * 
	 * @param read
	 *            Label reader
	 * @param release
	 *            RELEASE_ID keyword in volume.txt file
	 * @param revision
	 *            REVISION_ID keyword in volume.txt file
	 * @param file
	 *            String File path for errors messages
	 * 
	 * @throws Exception
	 * @return boolean true IF release and revision are correct, false
	 *         otherwise
	 * 
	 */

	public static boolean validReleaseAndRevision(DataSetReader read,
			String release, String revision, String file) throws Exception {

		String key = null;

		boolean isValid = false;

		// A new release checks only the release. A new revision first needs an exact release
		// match, which fails without any log. Otherwise both are checked, and the revision is
		// compared and logged only if the release passed.
		if (read.getNewRelease()) {

			/* Just check the release for a new release */
			key = "RELEASE_ID=" + release;

			isValid = compare(read.compareRelease(release), key, file);

		} else {

			if (read.getNewRevision()) {

				/* Just check the revision for a new revision */
				key = "REVISION_ID=" + revision;
				
				/*First check the release matches*/
				
				isValid = (0 == read.compareRelease(release));
				
				if (isValid){
					
					/* Second check the revision matches */
					isValid = compare(read.compareRevision(revision),key, file);
				}

			} else {

				/* Check for both release and revision */

				key = "RELEASE_ID=" + release;

				isValid = compare(read.compareRelease(release), key, file);

				key = "REVISION_ID=" + revision;

				isValid = (isValid)
						&& compare(read.compareRevision(revision), key,
								file);

			}
		}

		return isValid;
	}

	/**
	 * Maps a -1/0/1 comparison to validity and logs too low or too high. Any other result is
	 * logged but still counts as valid.
	 */
	private static boolean compare(int compareResult, String releaseOrRevision,
			String inputFile) throws Exception {

		boolean isValid = false;
		switch (compareResult) {

		case -1:
			log.error("[" + releaseOrRevision + "] too low in label file ["
					+ inputFile + "]");
			isValid = false;
			break;

		case 0:
			isValid = true;
			break;

		case 1:
			log.error("[" + releaseOrRevision + "] too high in label file ["
					+ inputFile + "]");
			isValid = false;
			break;

		default:
			log.error("Error while identifying [" + releaseOrRevision
					+ "] of label file [" + inputFile + "]");
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Reads the label file with the label reader and generates the lables'
	 * vector
	 * 
	 * @param xmlScanner
	 *            Original XMLScanner object
	 * @param inputLabelFileElement
	 *            Original file object with label path
	 * @param sourceLabelType
	 *            Label reader type (DataSetReader or VolumeReader
	 * 
	 * @return Vector of JDOM Elements
	 * 
	 * @exception java.lang.Exception
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected final Vector<Element> buildLabelSet(
			XMLVolumeCreator xmlScanner,
			Element inputLabelFileElement, int sourceLabelType)
			throws Exception {
		if (inputLabelFileElement == null) {
			log.debug("Into ScanUtilities.buildLabelSet(null,"
					+ sourceLabelType + ")");
		} else {
			log.debug("Into ScanUtilities.buildLabelSet(<"
					+ inputLabelFileElement.getName() + ">"
					+ inputLabelFileElement.getValue() + "</>,"
					+ sourceLabelType + ")");
		}
		// Works on a clone so the caller's element is neither renamed nor stripped of its path
		// attribute.
		Element labelFileElementClone = (Element) inputLabelFileElement.clone();
		String path = "";
		Attribute pathAtt = labelFileElementClone
				.getAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
		// Path is directory, separator, path attribute and element text: "DATA", "SUB/" and
		// "A.LBL" give "DATA/SUB/A.LBL" with '/' as separator. The attribute is joined as is, so
		// it must end in a separator.
		path = getDirectoryName() + File.separatorChar;

		// The path attribute moves from the label element to each label set; without one the set
		// gets "./".
		if (null != pathAtt) {
			path = path + pathAtt.getValue();
			pathAtt = (Attribute) pathAtt.clone();
			labelFileElementClone
					.removeAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
		} else {
			pathAtt = new Attribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName(),
					"./");
		}
		path += labelFileElementClone.getText();
		String deleteKey = path;

		// Names element correctly
		labelFileElementClone.setName(XmlTagText.LABEL_FILE.tagName());

		PdsFileMetadata labelTree = getDatasetReader().getProductLabel(path,
				sourceLabelType);

		// An unreadable label returns null before the label path is added to deletedFiles.
		if (null == labelTree) {
			return null;
		}

		// Collects the product ids and pointers of the FILE objects; header
		// pointers are shared by all of them

		Enumeration subObjects = labelTree.children();
		String productId = (String) labelTree.searchValue("PRODUCT_ID");
		String release = labelTree.getReleaseString();
		String revision = labelTree.getRevisionString();
		String foPID = null;
		Vector<String> foPIDs = new Vector<String>();
		Vector<Vector> foPTs = new Vector<Vector>();

		// Each FILE object contributes its PRODUCT_ID and pointers. Setting "UNSET" when both
		// header and FILE lack an id logs the error once and still lets pointers be collected.
		while (subObjects.hasMoreElements()) {
			PdsFileMetadata subTree = (PdsFileMetadata) subObjects.nextElement();

			if (subTree.getPdsMetadataName().equals("FILE")) {
				foPID = (String) subTree.searchValue("PRODUCT_ID");
				if (null != foPID) {
					foPIDs.add(foPID);
				} else if (null == productId) {
					log
							.error("PRODUCT_ID keyword missing in file header and FILE object ["
									+ path + "]");
					productId = "UNSET";
				}
				if (null != productId || null != foPID) {
					Vector pointers = new Vector();
					pointers.addAll(subTree.getAllPointers());
					foPTs.add(pointers);
				}
			}
		}
		// Ids in both header and FILE objects are only logged; the FILE ids are used.
		if (null != productId && false == foPIDs.isEmpty()) {
			log
					.error("PRODUCT_ID keyword repeated in file header and FILE object ["
							+ path + "]");
		}
		Vector pointers = labelTree.getAllPointers();
		Iterator<Vector> ilist = foPTs.iterator();
		// Without FILE-level ids, a single set uses the header id and holds the header and all
		// FILE pointers. Otherwise the header pointers are appended to each FILE object's list. If
		// the header id is null too, the loop below returns null.
		if (foPIDs.isEmpty()) {
			foPIDs.add(productId);
			while (ilist.hasNext()) {
				Vector ilistVector = ilist.next();
				pointers.addAll(ilistVector);
			}
			foPTs.removeAllElements();
			foPTs.add(pointers);
		} else {
			while (ilist.hasNext()) {
				ilist.next().addAll(pointers);
			}
		}

		Vector<Element> vLabelSets = new Vector<Element>();

		int i = 0;

		PDSPointer pointer;

		String fileElement, pointerElement;

		Iterator ptFiles = null;

		// One LABEL_FILE_SET per product id, each with its own clones, because a JDOM element or
		// attribute can have only one parent.
		for (int h = 0; h < foPIDs.size(); h++) {

			Vector<Element> vElements = new Vector<Element>();

			Element elementClone = (Element) labelFileElementClone.clone();

			Element eLabelSet = new Element(
					XmlTagText.LABEL_FILE_SET.tagName());

			vElements.add(elementClone);

			eLabelSet.setAttribute((Attribute) pathAtt.clone());

			eLabelSet.setAttribute(XmlTagText.RELEASE_ATTRIBUTE.tagName(),
					release);
			eLabelSet.setAttribute(XmlTagText.REVISION_ATTRIBUTE.tagName(),
					revision);

			// A null id returns null for the whole label. Sets already built are dropped, and the
			// label file is not marked deleted.
			productId = foPIDs.get(h);
			if (null == productId) {
				log
						.warn("PRODUCT_ID keyword in label file ["
								+ path
								+ "] missing -> Exiting ScanUtilities.buildLabelSet("
								+ inputLabelFileElement + "," + sourceLabelType
								+ ")");
				return null;
			} else {
				eLabelSet.setAttribute(
						XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName(), productId);
			}

			// Gets SOURCE_PRODUCT_ID keyword if present
			if (getElementData().getName().equals(
					XmlTagText.QUICKLOOK_DIR.tagName())) {
				// In the quicklook directory every set gets the same SOURCE_PRODUCT_ID, looked up
				// on the whole label tree.
				productId = (String) labelTree
						.searchValue("SOURCE_PRODUCT_ID");
				if (null == productId) {
					log
							.error("SOURCE_PRODUCT_ID keyword in label file ["
									+ path + "] missing");
				} else {
					eLabelSet
							.setAttribute(
									XmlTagText.SOURCE_PRODUCT_ID_ATTRIBUTE
											.tagName(), productId);
				}
			}

			Object test = foPTs.get(h);

			if ((test != null) && (test instanceof Vector)) {
				pointers = (Vector) test;
			} else {
				pointers = new Vector();
			}

			for (i = 0; i < pointers.size(); i++) {

				pointer = new PDSPointer((SimplePointer) pointers.get(i), path);

				Integer offset = pointer.getOffset();

				// Chooses the apropriate xml pointers

				switch (pointer.getType()) {

				// Description, structure and catalog pointers choose descriptor, format and map tags.
				// Any other type uses the products pointer tag for both names, so the later rename
				// changes nothing.
				case PDSPointer.iDESCRIPTION:
					fileElement = XmlTagText.DESC_POINTER.tagName();
					pointerElement = XmlTagText.DESC_LINK.tagName();
					break;

				case PDSPointer.iSTRUCTURE:
					fileElement = XmlTagText.FORMAT_POINTER.tagName();
					pointerElement = XmlTagText.FORMAT_LINK.tagName();
					break;

				case PDSPointer.iCATALOG:
					fileElement = XmlTagText.MAP_POINTER.tagName();
					pointerElement = XmlTagText.MAP_LINK.tagName();
					break;

				default:
					fileElement = XmlLabelTag.PRODUCTS_POINTER_FILE
							.getXmlTagText().tagName();
					pointerElement = fileElement;

				}

				ptFiles = pointer.getFileNames();
				boolean pointerMissing = false;

				while (ptFiles.hasNext()) {

					String pointerFile;

					// A file name that cannot be read is skipped, and the pointer's other names
					// are still processed.
					try {
						pointerFile = (String) ptFiles.next();
					} catch (Exception ex) {
						continue;
					}
					Element ePointer = new Element(fileElement);

					ePointer.setAttribute(
							XmlTagText.POINTER_TYPE_ATTRIBUTE.tagName(),
							pointer.getName());

					// The offset is written as, e.g., "2048 BYTES" when given in bytes, otherwise
					// as the bare number.
					if (null != offset) {
						String attOffset = offset.toString();

						if (pointer.isOffsetBytes()) {
							attOffset += " BYTES";
						}

						ePointer
								.setAttribute(
										XmlTagText.POINTER_OFFSET_ATTRIBUTE
												.tagName(), attOffset);
					}
					// Pointer files resolve against the label's own directory: label
					// "DATA/SUB/A.LBL" and pointer "A.TAB" give "DATA/SUB/A.TAB", the same form as
					// the filesMap keys.
					if (log.isDebugEnabled()) {
						log.debug("Eliminate pointer file from data dir...");
						log.debug("if key("
								+ (path.substring(0, path
										.lastIndexOf(File.separatorChar) + 1) + pointerFile)
								+ ") inside files map or knownpointerfiles contain ("
								+ pointerFile + ")...");
						log
								.debug("Inside filesmap? ["
										+ getFilesMap()
												.containsKey(
														(path
																.substring(
																		0,
																		path
																				.lastIndexOf(File.separatorChar) + 1) + pointerFile)) + "]");
						log.debug("Inside knownPointerFiles? ["
								+ getKnownPointerFiles()
										.contains(pointerFile) + "]");

						log
								.debug("Pointer default directory ["
										+ pointer.getDefaultDirectory() + "]");
					}
					// Neither a file of this directory nor a known pointer file
					if (!(getFilesMap().containsKey(
							(path.substring(0, path
									.lastIndexOf(File.separatorChar) + 1) + pointerFile)) || getKnownPointerFiles()
							.contains(pointerFile))) {
						// The file lies elsewhere. It is cross-checked unless it is already a
						// known link or lies in the catalog directory. The element takes the link
						// tag. Its name attribute points into the default directory's DIR_NAME, or
						// to "CATALOG/" when no catalog element exists yet.
						if (null != pointer.getDefaultDirectory()) {
							if (log.isDebugEnabled()) {
								log.debug("is default directory ["
										+ pointer.getDefaultDirectory()
												.getXmlTagText().tagName()
										+ "] like ["
										+ XmlDirectoryTag.CATALOG_DIRECTORY
												.getXmlTagText().tagName()
										+ "]?");
							}

							if (!(getKnownPointerLinks().contains(pointerFile) || pointer
									.getDefaultDirectory().getXmlTagText()
									.tagName().equals(
											XmlDirectoryTag.CATALOG_DIRECTORY
													.getXmlTagText().tagName()))) {
								xmlScanner.crossCheckFile(pointerFile, path, pointer
										.getDefaultDirectory());
							}

							ePointer.setName(pointerElement);

							if (null == getXmlDocument().getRootElement()
									.getChild(
											pointer.getDefaultDirectory()
													.getXmlTagText().tagName())) {
								if (pointer
										.getDefaultDirectory()
										.equals(
												XmlDirectoryTag.CATALOG_DIRECTORY)) {
									ePointer
											.setAttribute(
													XmlTagText.POINTER_NAME_ATTRIBUTE
															.tagName(),
													"CATALOG" + "/"
															+ pointerFile);
								} else {
									pointerMissing = true;
								}
							} else {
								String newPath = getXmlDocument()
										.getRootElement().getChild(
												pointer.getDefaultDirectory()
														.getXmlTagText()
														.tagName())
										.getAttributeValue(
												XmlTagText.DIR_NAME_ATTRIBUTE
														.tagName());
								ePointer.setAttribute(
										XmlTagText.POINTER_NAME_ATTRIBUTE
												.tagName(), newPath
												+ File.separatorChar
												+ pointerFile);
							}
						} else {
							pointerMissing = true;
							log.error("Label file points to non existant file ["
									+ path + "] [" + pointerFile + "]");
						}
					} else {
						/*
						 * It is a known file. If it is the case, writes it
						 * down...But also put it to the deleted files list.
						 */
						getDeletedFiles().add(
								(path.substring(0, path
										.lastIndexOf(File.separatorChar) + 1) + pointerFile));
						// Local or known files keep the plain name as text; elements for other
						// files carry only the name attribute.
						ePointer.setText(pointerFile);
					}

					vElements.add(ePointer);
				}

			}

			// Orders vector in last moment

			Collections.sort(vElements, SCAN_UTILITIES_SORTER);
			// Finally adds sorted elements to label_file_set element
			for (i = 0; i < vElements.size(); i++) {
				// The sort above puts the LABEL_FILE element, whose name is not in the
				// comparator's list, ahead of all pointers. Because the sort is stable, pointers
				// with the same tag stay in label order.
				eLabelSet.addContent(vElements.get(i));
			}

			vLabelSets.add(eLabelSet);

		}

		// The label file is marked consumed only once every set is built; each early return leaves
		// it off.
		getDeletedFiles().add(deleteKey);
		return vLabelSets;
	}

	/**
	 * Generates the full path of the logical label file
	 * 
	 * @param inputDirectoryName
	 *            Parent directory name
	 * @param inputElement
	 *            Logical label file object
	 * 
	 * @return String path
	 * 
	 */
	protected final String getFilePath(String inputDirectoryName,
			Element inputElement) {

		String path = "";

		// Same form as the label path in buildLabelSet, so the filesMap keys match; a null path
		// attribute is left out.
		path = inputDirectoryName + File.separatorChar;

		String pathAtt = inputElement
				.getAttributeValue(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());

		if (null != pathAtt) {
			path += pathAtt;
		}
		path += inputElement.getText();

		return path;
	}

	/**
	 * <code>setDirectoryName</code> method.
	 * 
	 * @param directoryName
	 *            The directoryName to set.
	 */
	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	/**
	 * <code>getDirectoryName</code> method.
	 * 
	 * @return Returns the directoryName.
	 */
	public String getDirectoryName() {
		return directoryName;
	}

	/**
	 * <code>setXmlDocument</code> method.
	 * 
	 * @param xmlDocument
	 *            The xmlDocument to set.
	 */
	public void setXmlDocument(Document xmlDocument) {
		this.xmlDocument = xmlDocument;
	}

	/**
	 * <code>getXmlDocument</code> method.
	 * 
	 * @return Returns the xmlDocument.
	 */
	public Document getXmlDocument() {
		return xmlDocument;
	}

	/**
	 * <code>setDatasetReader</code> method.
	 * 
	 * @param datasetReader
	 *            The datasetReader to set.
	 */
	public void setDatasetReader(DataSetReader datasetReader) {
		this.datasetReader = datasetReader;
	}

	/**
	 * <code>getDatasetReader</code> method.
	 * 
	 * @return Returns the datasetReader.
	 */
	public DataSetReader getDatasetReader() {
		return datasetReader;
	}

	/**
	 * <code>setElementData</code> method.
	 * 
	 * @param elementData
	 *            The elementData to set.
	 */
	public void setElementData(Element elementData) {
		this.elementData = elementData;
	}

	/**
	 * <code>getElementData</code> method.
	 * 
	 * @return Returns the elementData.
	 */
	public Element getElementData() {
		return elementData;
	}

	/**
	 * <code>setFilesMap</code> method.
	 * 
	 * @param filesMap
	 *            The filesMap to set.
	 */
	public void setFilesMap(HashMap filesMap) {
		this.filesMap = filesMap;
	}

	/**
	 * <code>getFilesMap</code> method.
	 * 
	 * @return Returns the filesMap.
	 */
	public HashMap getFilesMap() {
		return filesMap;
	}

	/**
	 * <code>setKnownPointerFiles</code> method.
	 * 
	 * @param knownPointerFiles
	 *            The knownPointerFiles to set.
	 */
	public void setKnownPointerFiles(Vector<String> knownPointerFiles) {
		this.knownPointerFiles = knownPointerFiles;
	}

	/**
	 * <code>getKnownPointerFiles</code> method.
	 * 
	 * @return Returns the knownPointerFiles.
	 */
	public Vector<String> getKnownPointerFiles() {
		return knownPointerFiles;
	}

	/**
	 * <code>setKnownPointerLinks</code> method.
	 * 
	 * @param knownPointerLinks
	 *            The knownPointerLinks to set.
	 */
	public void setKnownPointerLinks(Vector<String> knownPointerLinks) {
		this.knownPointerLinks = knownPointerLinks;
	}

	/**
	 * <code>getKnownPointerLinks</code> method.
	 * 
	 * @return Returns the knownPointerLinks.
	 */
	public Vector<String> getKnownPointerLinks() {
		return knownPointerLinks;
	}

	/**
	 * <code>setDeletedFiles</code> method.
	 * 
	 * @param deletedFiles
	 *            The deletedFiles to set.
	 */
	public void setDeletedFiles(Vector<String> deletedFiles) {
		this.deletedFiles = deletedFiles;
	}

	/**
	 * <code>getDeletedFiles</code> method.
	 * 
	 * @return Returns the deletedFiles.
	 */
	public Vector<String> getDeletedFiles() {
		return deletedFiles;
	}

	/**
	 * <code>setPartialScan</code> method.
	 * 
	 * @param partialScan
	 *            The partialScan to set.
	 */
	public void setPartialScan(boolean partialScan) {
		this.partialScan = partialScan;
	}

	/**
	 * <code>isPartialScan</code> method.
	 * 
	 * @return Returns the partialScan.
	 */
	public boolean isPartialScan() {
		return partialScan;
	}
}
