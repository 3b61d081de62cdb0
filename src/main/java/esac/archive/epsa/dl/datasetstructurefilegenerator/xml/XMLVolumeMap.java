/*
 * Keeps an in-memory JDOM image of a dataset's directory structure and writes it back to disk. The
 * image is an XML document whose root holds per-directory elements with label file sets and index
 * entries, plus a release/revision status tree. The constructor finds the dataset root from the
 * structure file's parent and checks the release and revision numbers. It then loads or parses an
 * existing file through PDSDirParser, or starts a document holding only a root element.
 * initParameters caches the data directory's label sets and the root's dataset, instrument and
 * mission attributes, and the query methods read those or walk the document by tag.
 * updateProductStatus and recordIndex edit elements in place, then call serialiseImage, which
 * reorders the index directory and pretty-prints the document to rootFullPath plus the generator's
 * file name, or deletes the structure file if loading had failed.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.StringUtils;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser.PDSDirParser;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlCatalogTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlRootFileTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util.PointerComparator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class XMLVolumeMap {
	
	private static Log log = LogFactory.getLog(XMLVolumeMap.class);
	
	/**
	 * Document every query reads; it stays null when ignore is set, or when init runs with both
	 * verify and load off, or when a failed load returns quietly.
	 */
	private Document xmlVolumeMapRootDocument;	
	private String dataSetId;
	private String instrumentId;
	private String missionName;
	private String missionId;
	/**
	 * True only after init has parsed or loaded the file; the constructor resets it to false
	 * before anything else.
	 */
	private Boolean xmlImageLoaded;
	/**
	 * The defaults 1 and 0 survive only when ignore is set; otherwise the constructor inputs
	 * replace them, and getLabels filters against them.
	 */
	private Integer releaseNumber = 1;
	private Integer revisionNumber = 0;
	private Boolean newRelease = false;
	private Boolean newRevision = false;
	/**
	 * Set when loading fails in init; from then on serialiseImage deletes the structure file
	 * instead of writing the image.
	 */
	private Boolean fileDeleted = false;
		
	/**
	 * True when the constructor had to create the file, in which case init is skipped and a bare
	 * root document is built.
	 */
	private Boolean isNewlyCreated = false;	
	/**
	 * Directory holding the structure file, always ending in a separator; setFileAccess resolves
	 * file paths against it and serialiseImage writes into it.
	 */
	private String rootFullPath;
	/**
	 * Unfiltered data directory label sets, filled on the first initParameters call; once set,
	 * getLabels returns it as is for DATA_DIRECTORY without filtering.
	 */
	private LabelSet[] dataLblSets;		
	private File xmlDirectoryStructureFile;	
	/**
	 * Shared by getDictionaryDate for parsing and getCurrentDateTime for formatting, so both use
	 * the same pattern and zone.
	 */
	private SimpleDateFormat datesForm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	/**
	 * The order of steps matters: ignore returns before the disk is touched, an empty file is
	 * deleted and recreated so it counts as new, and the number checks run only after the file may
	 * already exist.
	 */
	public XMLVolumeMap(File inputXmlDirectoryStructureFile, Boolean load,
			Boolean verify, Boolean ignore, Integer inputRelease,
			Integer inputRevision) throws Exception {
		log.debug("Into XMLVolumeMap(" + inputXmlDirectoryStructureFile + "," +  load + ","+ verify + "," + ignore + ","+ inputRelease + ","+ inputRevision + ")");
		// The times carry the Z of UTC, so they are written and read in UTC.
		datesForm.setTimeZone(TimeZone.getTimeZone("GMT+00"));
		
		xmlImageLoaded = false;
		xmlDirectoryStructureFile = inputXmlDirectoryStructureFile;
		
		// With ignore set, the document, rootFullPath and label cache all stay null.
		if(ignore) return;
		
		boolean fileExists = inputXmlDirectoryStructureFile.exists();
		
		// if file exists, but is empty
		if(fileExists && inputXmlDirectoryStructureFile.length() == 0) {
			log.info("Size of [" + inputXmlDirectoryStructureFile + "] is [" + inputXmlDirectoryStructureFile.length() + "], remove it and create a new one");
			inputXmlDirectoryStructureFile.delete();
			fileExists = false;
		}
				
		// createNewFile leaves an empty file, so a later run that finds it still empty treats it
		// as new again.
		if(!fileExists) {
			log.debug("File [" + inputXmlDirectoryStructureFile + "] does not exist or is invalid, creating it...");
			inputXmlDirectoryStructureFile.createNewFile();
			isNewlyCreated = true;
		}
		
		// For example, "/data/DS1_V1/struct.xml" gives "/data/DS1_V1/"; a bare file name has a
		// null parent, which becomes ".".
		rootFullPath = (null == inputXmlDirectoryStructureFile.getParent() ? "."
				: inputXmlDirectoryStructureFile.getParent()) + File.separatorChar;
		
		// A file given as "./name" or a bare name has parent ".", so the working directory is used
		// in its place.
		if (rootFullPath.equals("./"))
			rootFullPath = System.getProperty("user.dir") + File.separatorChar;
				
		releaseNumber = inputRelease;
		revisionNumber = inputRevision;

		// A negative release may only come with a negative revision: release -1 with revision 0
		// throws, while -1 with -1 passes.
		if (inputRelease < 0 && inputRevision > -1) 
			throw new Exception("Specified a revisionNumber [" + inputRevision+ "] on a releaseNumber [" +inputRelease + "]");
				
		// Only the upper bound is checked here, so 9999 is accepted and 10000 throws for either
		// number.
		if (inputRelease > 9999 || inputRevision > 9999)
			throw new Exception("Release and Revision ids can only be 4 digits long");
		
		// init XmlVolumeMap
		if (!isNewlyCreated)
			init(inputXmlDirectoryStructureFile, verify, load);
		else
			xmlVolumeMapRootDocument = new Document(new Element(XmlTagText.ROOT.tagName()));		
	}
	
	/**
	 * There are three paths. With verify on, parseXML is used and its exceptions propagate. With
	 * verify and load both off, the method returns without a document or parameters. Otherwise
	 * loadXmlDocument is used, and if that fails the file is deleted and fileDeleted is set.
	 */
	protected final void init(File inputFile, boolean verifyXmlAgainstXsdSchema, boolean loadXmlFile) throws Exception {
		log.debug("Into XMLVolumeMap.init(" + inputFile + "," + verifyXmlAgainstXsdSchema +"," + loadXmlFile + ")");
		if(verifyXmlAgainstXsdSchema) {
			xmlVolumeMapRootDocument = PDSDirParser.parseXML(inputFile);
			xmlImageLoaded = true;	
		} else {
			if(!loadXmlFile) return;
			log.warn("[" + xmlDirectoryStructureFile + "] not verified against xsdSchema");
		    try {
				xmlVolumeMapRootDocument = PDSDirParser.loadXmlDocument(inputFile);			
				xmlImageLoaded = true;	
			}
		    catch(Exception ex) {
		    	xmlDirectoryStructureFile.delete();
		    	fileDeleted = true;
		    	log.warn("[" + xmlDirectoryStructureFile + "] not loaded properly", ex);
		    	// A failed load is tolerated only for the first release and revision: release 1
		    	// with revision 0 returns with no document and skips initParameters, while release
		    	// 2 with revision 0 throws.
		    	if (releaseNumber <= 1 && revisionNumber <=0) return;
				throw new Exception("Unable to scan this releaseNumber/revisionNumber, no prior releaseNumber/revisionNumber exists.");		    	
		    }
		}		
		initParameters();
	}
	
	/**
	 * Needs xmlVolumeMapRootDocument to be set; any failure, including the dataset path mismatch
	 * from setDataSetID, is rethrown as one exception that keeps the cause.
	 */
	protected final void initParameters() throws Exception {
		log.debug("Into XMLVolumeMap.initParameters()");
		try {
			// Builds the cache from the document only while dataLblSets is null; on later calls
			// getLabels hands back the earlier sets.
			dataLblSets = getLabels(XmlDirectoryTag.DATA_DIRECTORY, false);
			// get some general parameters
			Element vol = xmlVolumeMapRootDocument.getRootElement();
			setDataSetID(vol.getAttributeValue(XmlTagText.DATASET_ID.tagName()));
			instrumentId = vol.getAttributeValue(XmlTagText.INSTRUMENT_ID.tagName());
			missionName = vol.getAttributeValue(XmlTagText.MISSION_NAME.tagName());
			missionId = vol.getAttributeValue(XmlTagText.MISSION_ID.tagName());
		}
		catch (Exception ex) {
			throw new Exception("[" + xmlDirectoryStructureFile + "] not loaded properly, could not extract dataset info!", ex);
		}		
	}
	
	/**
	 * Takes the last directory name of rootFullPath and requires it to start with the cleaned
	 * dataset id. For example, "/data/DS1_V1/" gives "/data/DS1_V1" and then "DS1_V1", which
	 * passes for id "DS1".
	 */
	protected final void setDataSetID(String inputDatasetId) throws Exception {
		String cleanedDatasetId = StringUtils.cleanDatasetCharacters(inputDatasetId);			
		int ix = cleanedDatasetId.length();		
		// Get the package path
		String path = rootFullPath;
		path = path.substring(0, path.lastIndexOf(System.getProperty("file.separator")));
		// Handles a root such as "/data/DS1/./": the first cut gives "/data/DS1/.", and this
		// second cut gives "/data/DS1", so the name checked is "DS1".
		if (path.endsWith("."))
			path = path.substring(0, path.lastIndexOf(System.getProperty("file.separator")));
		ix = path.lastIndexOf(System.getProperty("file.separator"))+1;
		path = path.substring(ix,path.length());
		
		// Stored before the check, so the field holds the cleaned id even when the exception below
		// is thrown.
		dataSetId = cleanedDatasetId;
		
		// This is a prefix test, so a folder "DS10" also passes for id "DS1".
		if (!path.startsWith(cleanedDatasetId)) 
			throw new Exception("Path [" + path + "] should start with dataset ID [" +cleanedDatasetId + "]");		
	}
	
	public final String getDataSetId() {
		return dataSetId;
	}
	
	public final void setXmlDocument(Document xmlDocument) throws Exception {
		xmlVolumeMapRootDocument = xmlDocument;
		initParameters();
	}
	
	public final String getInstrumentId() throws Exception {
		if (null == instrumentId)
			throw new Exception("[" + xmlDirectoryStructureFile
					+ "] was not parsed correctly, cannot obtain instrument id");
		return instrumentId;
	}
	
	/**
	 * Counts comma-separated ids: "A,B" gives 2 tokens and so true, while "A" or "," give false.
	 */
	public final boolean hasMultipleInstruments() throws Exception{
		String volumeInstrumentId = getInstrumentId();		
		StringTokenizer st = new StringTokenizer(volumeInstrumentId, ",");		
		return st.countTokens() > 1;
	}
	
	public final String getFirstInstrumentId() throws Exception {
		String volumeInstrumentId = getInstrumentId();
		StringTokenizer st = new StringTokenizer(volumeInstrumentId, ",");		
		// If the value holds no token, such as "" or ",", the raw string comes back unchanged;
		// otherwise "A,B" returns "A".
		if (st.countTokens() == 0) return volumeInstrumentId;
		return st.nextToken();
	}
	
	public final String getMissionName() throws Exception {
		if(null == missionName)
			throw new Exception("[" + xmlDirectoryStructureFile + "] was not parsed correctly, cannot obtain mission name");		
		return missionName;
	}
	
	public final String getMissionId() throws Exception {
		if(null == missionId)
			throw new Exception("[" + xmlDirectoryStructureFile + "] was not parsed correctly, cannot obtain mission Id");		
		return missionId;
	}	
		
	/**
	 * The volume catalog file is a direct child of the root; every other catalog file sits inside
	 * its directory element. The result is null when that directory or child is missing.
	 */
	public final String getCatalogFileName(XmlCatalogTag catalogTag) {
		log.debug("Into XmlVolumeMap.getCatalogFileName(" + catalogTag + ")");
		// Check if this is the VOLUME file
		if (catalogTag.getXmlTagText().equals(XmlCatalogTag.CATALOG_VOLUME_FILE.getXmlTagText()))
			return xmlVolumeMapRootDocument.getRootElement()
			.getChildText(catalogTag.getXmlTagText().tagName());
				
		Element elm = xmlVolumeMapRootDocument.getRootElement()
				.getChild(catalogTag.getDirectoryTag().getXmlTagText().tagName());
		if (null == elm) return null;
		String file = elm.getChildText(catalogTag.getXmlTagText().tagName());		
		return file;
	}
	
	public final String getRootFileName(XmlTag inputXmlTag) {
		return xmlVolumeMapRootDocument.getRootElement().getChildText(inputXmlTag.getXmlTagText().tagName());
	}
	
	/**
	 * Looks up the element named by the tag, then the child of the same name inside it, so the
	 * file name is read from a structure like <X><X>name</X></X>.
	 */
	public final String getInfoFileName(XmlTag inputXmlTag) {
		Element elm = xmlVolumeMapRootDocument.getRootElement()
				.getChild(inputXmlTag.getXmlTagText().tagName());
		if (null == elm) return null;
		String file = elm.getChildText(inputXmlTag.getXmlTagText().tagName());		
		return file;
	}
	
	/**
	 * Reads the root attribute as text, independent of the releaseNumber field; it is null when
	 * the attribute is absent.
	 */
	public final String getReleaseID() {
		 return xmlVolumeMapRootDocument.getRootElement().getAttributeValue(
				 XmlTagText.RELEASE_ID.tagName());
	}
	
	public final String getRevisionID() {
		 return xmlVolumeMapRootDocument.getRootElement().getAttributeValue(
				 XmlTagText.REVISION_ID.tagName());
	}
	
	public final Boolean doesTagExist(XmlTag inputXmlTag) {
		return getTag(inputXmlTag) != null;
	}
		
	/**
	 * Errata and readme files are searched from the root, and every other tag from its directory
	 * element. When a tag's text equals its directory's text, it names the directory itself, and
	 * that element is returned without descending.
	 */
	public final Element getTag(XmlTag inputTag) {
		Element elm = null;
		if (inputTag.equals(XmlRootFileTag.ROOT_ERRATA_FILE)
				|| inputTag.equals(XmlRootFileTag.ROOT_README_FILE))
			elm = xmlVolumeMapRootDocument.getRootElement();
		else
		elm = xmlVolumeMapRootDocument.getRootElement()
			.getChild(inputTag.getDirectoryTag().getXmlTagText().tagName());
		if (null == elm) return null;
		if (!inputTag.getXmlTagText().equals(inputTag.getDirectoryTag().getXmlTagText())) {
			elm = elm.getChild(inputTag.getXmlTagText().tagName());
			if (null == elm) return null;
		}		
		return elm;
	}
	
	/**
	 * Requires the index directory element to exist. Each PI label set is built with that
	 * directory's name attribute, and the result is an empty array when there is no PI index
	 * child.
	 */
	public final LabelSet[] getPIIndex() {
		LabelSet[] lbls = null;
		Element dirElm = xmlVolumeMapRootDocument.getRootElement()
				.getChild(XmlTagText.INDEX_DIR.tagName());
		String dirName = dirElm.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName());		
		if (dirElm.getChild(XmlTagText.PI_INDEX.tagName()) != null) {
			List<Element> sets = dirElm.getChild(XmlTagText.PI_INDEX.tagName())
							.getChildren(XmlTagText.LABEL_FILE_SET.tagName());
			lbls = new LabelSet[sets.size()];
			Iterator<Element> iSets = sets.iterator();
			int i = 0;
			while (iSets.hasNext()) {
				lbls[i++] = new LabelSet(iSets.next(), dirName);
			}
		} else
			lbls = new LabelSet[0];

		return lbls;
	}
		
	/**
	 * Returns the directory's name attribute. It returns "." for files on the root or when no
	 * document is loaded, and null when the directory element is missing.
	 */
	public final String getFilePath(XmlTag name) {
		// Following tags are all on the root
		if (name.equals(XmlCatalogTag.CATALOG_VOLUME_FILE) ||
				name.equals(XmlRootFileTag.ROOT_ERRATA_FILE) ||
				name.equals(XmlRootFileTag.ROOT_README_FILE))
			return ".";	
		
		if(xmlVolumeMapRootDocument == null) return ".";
		
		Element elm = xmlVolumeMapRootDocument.getRootElement()
				.getChild(name.getDirectoryTag().getXmlTagText().tagName());
		if (null == elm) return null;
		String file = elm.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName());
		
		return file;
	}
	
	/**
	 * Method that will retreive the label ids and file names from dataset image.
	 * 
	 * @param dir
	 *            Indicates in which folder the label files descriptors will be
	 *            searched.
	 * @param filterRelease
	 *            If set to true, only labels with matching idicated release and
	 *            revision will be returned.
	 * @return An array of LabelSets that store LabelIDs and filenames.
	 */
	public final LabelSet[] getLabels(XmlTag dir, boolean filterRelease) {
		log.debug("Into XMLVolumeMap.getLabels(" + dir.getXmlTagText() + "," + filterRelease + ")");
		log.debug("Is equal [" + dir + " to [" + XmlDirectoryTag.DATA_DIRECTORY + "]??)" );
		// Only the unfiltered data directory request uses the cache; a filtered request always
		// rebuilds its sets from the document.
		if (dir.equals(XmlDirectoryTag.DATA_DIRECTORY) && !filterRelease
				&& null != dataLblSets)
			return dataLblSets;
		// Goes through getDirectoryTag, so any tag belonging to a directory resolves to that
		// directory's element.
		Element dirElm = xmlVolumeMapRootDocument.getRootElement()
				.getChild(dir.getDirectoryTag().getXmlTagText().tagName());
		if (dirElm == null)
			return new LabelSet[0];

		String dirName = dirElm.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName());
		List<Element> sets = dirElm.getChildren(XmlTagText.LABEL_FILE_SET.tagName());
		Iterator<Element> iSets = sets.iterator();
		LabelSet lset;
		Vector<LabelSet> vSet = new Vector<LabelSet>();

		while (iSets.hasNext()) {
			lset = new LabelSet(iSets.next(), dirName);
			// For example, with releaseNumber 2 and revisionNumber 1, only sets whose release is 2
			// and revision is 1 are kept, in document order.
			if (filterRelease
					&& (releaseNumber.intValue() != lset.getRelease() || revisionNumber.intValue() != lset
							.getRevision()))
				continue;
			vSet.add(lset);
		}

		LabelSet[] lbls = new LabelSet[vSet.size()];
		return vSet.toArray(lbls);
	}
	
	/**
	 * Method that will retrieve the label ids and file names from dataset image and
	 * store it into a Map structure.
	 * 
	 * @param dir
	 *            Indicates in which folder the label files descriptors will be
	 *            searched.
	 * @param filterRelease
	 *            If set to true, only labels with matching idicated release and
	 *            revision will be returned.
	 * @return A map of LabelSets keyed by their LabelIDs.
	 */
	public final Map<String, LabelSet> getLabel2IdMap(XmlTag dir, boolean filterRelease) {
		log.debug("Into XMLVolumeMap.getLable2IdMap(" +dir.getXmlTagText() + "," + filterRelease + ")");
		// Built from getLabels; if two sets share a label id, the later one replaces the earlier.
		Map<String, LabelSet> map = new java.util.WeakHashMap<String, LabelSet>();
		LabelSet[] lbls = getLabels(dir, filterRelease);

		for (int i = 0; i < lbls.length; i++) {
			log.debug("Adding labels [" +   lbls[i].getLblID() + "]");						
			map.put( lbls[i].getLblID(), lbls[i]);
		}

		return map;
	}

	/**
	 * Method that will retreive the label ids and file names from dataset image and
	 * store it into a Map structure.
	 * 
	 * @param dir
	 *            Indicates in which folder the label files descriptors will be
	 *            searched.
	 * @param filterRelease
	 *            If set to true, only labels with matching idicated release and
	 *            revision will be returned.
	 * @return A map of LabelSets keyed by their label file names.
	 */
	public final Map<String, LabelSet> getLabel2FileMap(XmlTag dir, boolean filterRelease) {
		// Keyed by label file name; if a name repeats, the later set in document order wins.
		Map<String, LabelSet> map = new java.util.HashMap<String, LabelSet>();
		LabelSet[] lbls = getLabels(dir, filterRelease);

		for (int i = 0; i < lbls.length; i++)
			map.put( lbls[i].getLblFile(), lbls[i]);

		return map;
	}
	
	/**
	 * For index types that don't have identifiers in label files, this can be used
	 * to count the number of entries on this directory.
	 * 
	 * @param tag
	 *            Directory whose entries are counted.
	 * @param inputRelease
	 *            Release the entries must belong to.
	 * @param inputRevision
	 *            Revision the entries must belong to.
	 * @return The number of matching entries.
	 */
	public final int numberOfProducts(XmlTag tag, int inputRelease,
			int inputRevision) {
		// Uses releaseProducts, so for the data directory it counts from the cached sets rather
		// than the live document.
		int val = releaseProducts(tag, inputRelease, inputRevision).length;
		return val;
	}
	
	/**
	 * Counts every label file set element in the live document, whatever its release.
	 */
	public final int numberOfProducts(XmlTag tag) {
		return productSets(tag).size();
	}

	/**
	 * Requires the directory element to exist; returns JDOM's live child list, so changes made to
	 * its elements change the document.
	 */
	public final List<Element> productSets(XmlTag tag) {
		return xmlVolumeMapRootDocument
				.getRootElement()
				.getChild(tag.getDirectoryTag().getXmlTagText().tagName())
				.getChildren(XmlTagText.LABEL_FILE_SET.tagName());
	}

	/**
	 * Filters on the given numbers rather than on the releaseNumber and revisionNumber fields.
	 */
	public final LabelSet[] releaseProducts(XmlTag tag, int inputRelease, int inputRevision) {
		LabelSet[] lbls = getLabels(tag, false);

		Vector<LabelSet> vlbl = new Vector<LabelSet>();

		for (int i = 0; i < lbls.length; i++) {
			if (lbls[i].getRelease() == inputRelease
					&& lbls[i].getRevision() == inputRevision) {				
				vlbl.add(lbls[i]);
			}
		}

		LabelSet[] ret = new LabelSet[vlbl.size()];
		return  vlbl.toArray(ret);
	}

	/**
	 * getIndexElement returns the first index element of that name, and getIndexElements below
	 * returns all of them.
	 */
	protected final Element getIndexElement(XmlIndexTag idxTag) {
		Element elm = xmlVolumeMapRootDocument
				.getRootElement()
				.getChild(idxTag.getDirectoryTag().getXmlTagText().tagName());
		if (null == elm) return null;
		return elm.getChild(idxTag.getXmlTagText().tagName());
	}

	protected final List<Element> getIndexElements(XmlIndexTag idxTag) {
		Element elm = xmlVolumeMapRootDocument
				.getRootElement()
				.getChild(idxTag.getDirectoryTag().getXmlTagText().tagName());
		if (null == elm) return null;
		return elm.getChildren(idxTag.getXmlTagText().tagName());
	}

	public final String getIndexInfoFileName(XmlIndexTag idxTag) {
		Element elm = getIndexElement(idxTag);
		if (null == elm) return null;
		String file = elm.getText();
		return file;
	}

	/**
	 * A PI index keeps its file names inside its first label file set, while other indexes hold
	 * INDEX_LABEL_FILE directly, which is how recordIndex writes them.
	 */
	public final String getIndexLabelFileName(XmlIndexTag idxTag) {
		log.debug("Into XMLVolumeMap.getIndexLabelFileName(" + idxTag + ")");
		Element elm = getIndexElement(idxTag);
		if (null == elm) return null;
		String file = null;
		if (idxTag.equals(XmlIndexTag.PI_INDEX)) {
			elm = elm.getChild(XmlTagText.LABEL_FILE_SET.tagName());
			file = elm.getChildText(XmlTagText.LABEL_FILE.tagName());
		} else {
			file = elm.getChildText(XmlTagText.INDEX_LABEL_FILE.tagName());
		}
		return file;
	}

	public final String[] getIndexLabelFileNames(XmlIndexTag idxTag) {
		log.debug("Into XMLVolumeMap.getIndexLabelFileName(" + idxTag + ")");
		List<Element> elms = getIndexElements(idxTag);

		// Returns null, not an empty array, when there are no entries or no index directory.
		if(null == elms || elms.size() == 0) return null;
		
		// One entry per index element, in document order.
		String[] files = new String[elms.size()];
		Iterator<Element> it  = elms.iterator();
		
		Element elm = null;
		int counter = 0;
		
		while(it.hasNext()) {
			elm = it.next();
			if (idxTag.equals(XmlIndexTag.PI_INDEX)) {
				elm = elm.getChild(XmlTagText.LABEL_FILE_SET.tagName());
				files[counter] = elm.getChildText(XmlTagText.LABEL_FILE.tagName());
			} else {
				files[counter] = elm.getChildText(XmlTagText.INDEX_LABEL_FILE.tagName());
			}
			counter++;
		}
		
		return files;
	}

	/**
	 * Same layout as the label file lookup, but a PI index reads POINTER_FILE and other indexes
	 * read INDEX_TABLE_FILE.
	 */
	public final String getIndexTableFileName(XmlIndexTag idxTag) {
		Element elm = getIndexElement(idxTag);
		if (null == elm) return null;
		String file = null;
		if (idxTag.equals(XmlIndexTag.PI_INDEX)) {
			elm = elm.getChild(XmlTagText.LABEL_FILE_SET.tagName());
			file = elm.getChildText(XmlTagText.POINTER_FILE.tagName());
		} else {
			file = elm.getChildText(XmlTagText.INDEX_TABLE_FILE.tagName());
		}
		return file;
	}

	public final String[] getIndexTableFileNames(XmlIndexTag idxTag) {		
		List<Element> elms = getIndexElements(idxTag);

		// Requires the index's directory element; returns null when it has no entries of this
		// index.
		if(elms.size() == 0) return null;
		
		String[] files = new String[elms.size()];
		Iterator<Element> it  = elms.iterator();
				
		Element elm = null;
		int counter = 0;
		
		while(it.hasNext()) {
			elm = it.next();						
			if (idxTag.equals(XmlIndexTag.PI_INDEX)) {
				elm = elm.getChild(XmlTagText.LABEL_FILE_SET.tagName());
				files[counter] = elm.getChildText(XmlTagText.POINTER_FILE.tagName());
			} else {
				files[counter] = elm.getChildText(XmlTagText.INDEX_TABLE_FILE.tagName());
			}
			counter++;			
		}
		
		return files;
	}
								
	/**
	 * Marks every label file set whose product id attribute is contained in productIDs, comparing
	 * with equals, so the ids must be matching Strings. It then writes the whole image to disk
	 * straight away.
	 */
	public final void updateProductStatus(Vector productIDs, XmlTag productDir, String flag) throws Exception {
		List<Element> idElems = productSets(productDir);
		Iterator<Element> ids = idElems.iterator();
		Element set;
		String id;
		while (ids.hasNext()) {
			set = ids.next();
			id = set.getAttributeValue(XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName());
			if (productIDs.contains(id)) {
				set.setAttribute(XmlTagText.STATUS_ATTRIBUTE.tagName(), flag);
			}
		}
		serialiseImage();
	}

	/**
	 * Falls back to the current time when the attribute is missing or cannot be parsed; a parse
	 * failure is only logged as a warning.
	 */
	public final Date getDictionaryDate() throws Exception {
	    String date = xmlVolumeMapRootDocument.getRootElement()
				.getAttributeValue(XmlTagText.DICTIONARY_DATE_ATTRIBUTE.tagName());
		if (null == date) return new Date();
	    try {
	    return datesForm.parse(date);
	    }
	    catch(Exception ex) {
	    	log.warn("Dictionary date [" + date + "] in scanned dataset image is invalid ");
	    }
	    	    	    
	    return new Date();
	}
	
	/**
	 * Fills a missing dictionary date with the date of status release "0001" revision "0000".
	 * getStatus creates that entry stamped with the current time if absent, and nothing is written
	 * to disk here.
	 */
	public final void fixDictionaryDate() {
		if (null != xmlVolumeMapRootDocument.getRootElement()
				.getAttributeValue(XmlTagText.DICTIONARY_DATE_ATTRIBUTE.tagName()))
			return;

		Element status = getStatus("0001","0000");
		String date = status.getAttributeValue(XmlTagText.RR_DATE_ATTRIBUTE.tagName());
		xmlVolumeMapRootDocument.getRootElement().setAttribute(XmlTagText.DICTIONARY_DATE_ATTRIBUTE.tagName(),date);
	}

	protected final void serialiseImage() throws Exception {
		log.debug("Into XMLVolumeMap.serialiseImage()");
		try {			
			// Runs even when the file is to be deleted, so the in-memory order is updated in both
			// cases.
			orderXMLimage();
			if(fileDeleted) {
				xmlDirectoryStructureFile.delete();
				return;
			}			
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(org.jdom.output.Format.getPrettyFormat());
			// The target name comes from the generator constant, not from
			// xmlDirectoryStructureFile, and only the directory is shared with it.
			java.io.FileOutputStream xfs = new java.io.FileOutputStream(rootFullPath
					+ DatasetStructureFileGenerator.XML_FILE_NAME);
			try {
				xmlOutputter.output(xmlVolumeMapRootDocument,xfs);
						
				xfs.flush();
			} finally {
				// Closing in finally releases the stream even when output or flush throws.
				xfs.close();
			}
		}
		catch(Exception ex) {
			// The thrown exception does not carry the original cause.
			throw new Exception("Could not write dataset image (" +
					DatasetStructureFileGenerator.XML_FILE_NAME + ") to disk.");
		}
	}

	/**
	 * Finds or creates the status tree (PVV_STATUS, then the release, then the revision) and
	 * attaches any new element to the document, so every call can change it. Ids are compared as
	 * strings, so "0001" does not match "1".
	 */
	protected final Element getStatus(String inputRelease, String inputRevision) {
		Element status = xmlVolumeMapRootDocument.getRootElement()
				.getChild(XmlTagText.PVV_STATUS.tagName());
		if (null == status) {
			status = new Element(XmlTagText.PVV_STATUS.tagName());
			xmlVolumeMapRootDocument.getRootElement().addContent(status);
		}
		Iterator<Element> elms = status
				.getChildren(XmlTagText.RELEASE_ELEMENT.tagName()).iterator();
		Element res = null, releaseElement = null, revisionElement = null;

		while (elms.hasNext()) {
			res = elms.next();
			if (res.getAttributeValue(XmlTagText.RR_ID_ATTRIBUTE.tagName()).equals(inputRelease)) {
				releaseElement = res;
				break;
			}
		}

		if (null == releaseElement) {
			releaseElement = new Element(XmlTagText.RELEASE_ELEMENT.tagName());
			releaseElement.setAttribute(XmlTagText.RR_ID_ATTRIBUTE.tagName(), inputRelease);
			status.addContent(releaseElement);
		}

		elms = releaseElement.getChildren(XmlTagText.REVISION_ELEMENT.tagName()).iterator();

		while (elms.hasNext()) {
			res = elms.next();
			if (res.getAttributeValue(XmlTagText.RR_ID_ATTRIBUTE.tagName()).equals(inputRevision)) {
				revisionElement = res;
				break;
			}
		}

		if (null == revisionElement) {
			String id = dataSetId;
			if (null == id) id = "";
			revisionElement = new Element(XmlTagText.REVISION_ELEMENT.tagName());
			revisionElement.setAttribute(XmlTagText.RR_ID_ATTRIBUTE.tagName(), inputRevision);
			// A new revision element is stamped with the current UTC time and a fixed status
			// string.
			revisionElement.setAttribute(XmlTagText.RR_DATE_ATTRIBUTE.tagName(), getCurrentDateTime());
			revisionElement.setAttribute(XmlTagText.RR_STATUS_ATTRIBUTE.tagName(),
					"PVVStatus.STATUS_SCANED");
			releaseElement.addContent(revisionElement);
		}

		return revisionElement;
	}	
	
	protected final String getCurrentDateTime() {
		GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT+00"));
	    return datesForm.format(now.getTime());
	}
			
	/**
	 * Looks up the directory element by the tag's own text and stamps the files it lists with
	 * their modification times. Label file sets resolve against directory name plus their
	 * FILE_PATH; for example, "DATA" with "ORB01" gives "DATA/ORB01". Nothing is written to disk
	 * here.
	 */
	public final void setLastAccess(XmlTag dir) throws Exception {
		log.debug("Into XMLVolumeMap.setLastAccess(" + dir + ")");
		Element eDir = xmlVolumeMapRootDocument.getRootElement().getChild(dir.getXmlTagText().tagName());
		String dirPath = eDir.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName());
		Iterator<Element> childs = eDir.getChildren().iterator();
		String path;
		Element child;
		while (childs.hasNext()) {
			child = childs.next();
				
			if (child.getName().equals(XmlTagText.LABEL_FILE_SET.tagName())) {
				path = dirPath
						+ File.separatorChar
						+ child.getAttributeValue(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
				// Only the label file and the pointer, format and map pointer children of a set
				// are stamped.
				setFileAccess(path, child.getChild(XmlTagText.LABEL_FILE.tagName()));
				setFileAccess(path, child.getChildren(XmlTagText.POINTER_FILE.tagName()));
				setFileAccess(path, child.getChildren(XmlTagText.FORMAT_POINTER.tagName()));
				setFileAccess(path, child.getChildren(XmlTagText.MAP_POINTER.tagName()));
			} else if(child.getName().equals(XmlTagText.PI_INDEX.tagName())) {
				Iterator<Element> isub = child
							.getChildren(XmlTagText.LABEL_FILE_SET.tagName()).iterator();
				Element subChild;
				while (isub.hasNext()) {
					subChild = isub.next();
					path = dirPath
							+ File.separatorChar
							+ subChild
									.getAttributeValue(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
					setFileAccess(path, subChild.getChildren());
				}
			} else if (child.getName().endsWith("Index")) {
				setFileAccess(dirPath, child.getChildren());
			} else if (child.getName().equals(XmlTagText.INFO_FILE.tagName())) {
				// do nothing
			} else {
				setFileAccess(dirPath, child);
			}
		}
	}

	/**
	 * Builds the path as rootFullPath, then dirPath, then the optional FILE_PATH prefix joined to
	 * the text with no separator. For example, "/data/DS1/" with "DATA/ORB01" and "IMG.LBL" gives
	 * /data/DS1/DATA/ORB01/IMG.LBL. File.lastModified gives 0 for a missing file.
	 */
	protected final void setFileAccess(String dirPath, Element el)
			throws Exception {
		if (null == el)
			return;
		String filePath = el.getText();
		if (null == filePath)
			return;
		String path = el
				.getAttributeValue(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
		if (null != path)
			filePath = path + filePath;
		long acc = new File(rootFullPath, dirPath + File.separatorChar + filePath)
				.lastModified();
		el	.setAttribute(XmlTagText.LAST_ACCESS_ATTRIBUTE.tagName(), String.valueOf(acc));		
	}

	protected final void setFileAccess(String dirPath, List<Element> els)
			throws Exception {
		Iterator<Element> itel = els.iterator();
		while (itel.hasNext()) {
			setFileAccess(dirPath, itel.next());
		}
	}
	
	/**
	 * Requires the files to exist beside the structure file. The main index needs INDEX/INDEX.LBL,
	 * INDEX.TAB and INDXINFO.TXT; the browse index needs INDEX/<dataDirName>_INDEX.LBL and .TAB,
	 * so "DATA" gives INDEX/DATA_INDEX.LBL.
	 */
	public final void recordIndex(XmlIndexTag index, String dataDirName)
			throws Exception {
		log.debug("Into XMLVolumeMap.recordIndex("+ index + "," + dataDirName + ")");
		File label, table;
		Element indElm, lblElm, tblElm, indDir;
		String elIndex;
		boolean addInfoFile = false;
		if (index.equals(XmlIndexTag.MAIN_INDEX)) {
			label = new File(xmlDirectoryStructureFile.getParentFile(), "INDEX/INDEX.LBL");
			table = new File(xmlDirectoryStructureFile.getParentFile(), "INDEX/INDEX.TAB");
			File info = new File(xmlDirectoryStructureFile.getParentFile(), "INDEX/INDXINFO.TXT");
			elIndex = XmlTagText.MAIN_INDEX.tagName();
			addInfoFile = true;
			if (!label.exists() || !table.exists() || !info.exists())
				throw new Exception("Could not update volume image with index ["
						+ index.getDictionaryName()
						+ "], label or table file does not exists!");
		}
		
		else if (index.equals(XmlIndexTag.BROWSE_INDEX)) {
			label = new File(xmlDirectoryStructureFile.getParentFile(), "INDEX/" + dataDirName
					+ "_INDEX.LBL");
			table = new File(xmlDirectoryStructureFile.getParentFile(), "INDEX/" + dataDirName
					+ "_INDEX.TAB");
			elIndex = XmlTagText.BROWSE_INDEX.tagName();
			if (!label.exists() || !table.exists())
				throw new Exception("Could not update volume image with index ["
						+ index.getDictionaryName()
						+ "], label or table file does not exists!");
		} else {
			throw new Exception("Input Index ["
					+ index + "] not identified in XMLVolumeMap.recordIndex()");
		}

		indElm = new Element(elIndex);

		lblElm = new Element(XmlTagText.INDEX_LABEL_FILE.tagName());
		tblElm = new Element(XmlTagText.INDEX_TABLE_FILE.tagName());

		lblElm.setText(label.getName());
		tblElm.setText(table.getName());

		// Only the label file gets a last-access stamp; the table element carries just its name.
		lblElm.setAttribute(XmlTagText.LAST_ACCESS_ATTRIBUTE.tagName(), String.valueOf(label
				.lastModified()));

		indElm.addContent(lblElm);
		indElm.addContent(tblElm);
		
		// Requires the index directory element. removeChild drops the first existing element of
		// the same name, so recording an index again replaces its entry.
		indDir = getXmlVolumeMapRootDocument().getRootElement()
					.getChild(XmlTagText.INDEX_DIR.tagName());
		indDir.removeChild(elIndex);
		indDir.addContent(indElm);		

		if (addInfoFile) {
			// Only the main index refreshes the info file entry.
			indDir.removeChild(XmlTagText.INFO_FILE.tagName());
			indDir.addContent(new Element(XmlTagText.INFO_FILE.tagName()).setText("INDXINFO.TXT"));			
		}
				
		serialiseImage();
	}

	/**
	 * Detaches the index directory, sorts its children with the index ordering of
	 * PointerComparator, and reinserts it at content position 2 of the root. That position counts
	 * every content node, so the root needs at least two of them.
	 */
	public final void orderXMLimage() {
		log.debug("Into XMLVolumeMap.orderXMLImage()");
		Element indexDirectoryElement = xmlVolumeMapRootDocument
				.getRootElement().getChild(XmlTagText.INDEX_DIR.tagName());
		log.debug("Retrieved Index Element from Root ["
				+ indexDirectoryElement + "]");

		if (indexDirectoryElement == null) {
			log
					.warn("Root Index Element is null!! - No xmlDocument in the memory image?");
		} else {
			xmlVolumeMapRootDocument.getRootElement().removeChild(
					XmlTagText.INDEX_DIR.tagName());
			// The children are copied first because getChildren is a live list that removeContent
			// would empty.
			Vector<Element> vElements = new Vector<Element>(indexDirectoryElement
					.getChildren());
			indexDirectoryElement.removeContent();
			java.util.Collections.sort(vElements, new PointerComparator(PointerComparator.iINDEXES));
			indexDirectoryElement.addContent(vElements);
			xmlVolumeMapRootDocument.getRootElement().addContent(2,
					indexDirectoryElement);
		}
		log.debug("End of XMLVolumeMap.orderXMLImage()");
	}	
	
	public final Boolean getXmlImageLoaded() {
		return xmlImageLoaded;
	}
	
	public final void setXmlImageLoaded(Boolean inputXmlImageLoaded) {
		xmlImageLoaded = inputXmlImageLoaded;		
	}
	
	public final Boolean getNewRelease() {
		return newRelease;
	}
	
	public final void setNewRelease(Boolean inputNewRelease) {
		newRelease = inputNewRelease;		
	}
	
	public final Boolean getNewRevision() {
		return newRevision;
	}
		
	public final void setNewRevision(Boolean inputNewRevision) {
		newRevision = inputNewRevision;		
	}
	
	public final Integer getReleaseNumber() {
		return releaseNumber;
	}

	/**
	 * Changes the release that a filtered getLabels keeps.
	 */
	public final void setReleaseNumber(Integer inputRelease) {
		releaseNumber = inputRelease;
	}
	
	public final Integer getRevisionNumber() {
		return revisionNumber;
	}

	public final void setRevisionNumber(Integer inputRevision) {
		revisionNumber = inputRevision;
	}
	
	public final Document getXmlVolumeMapRootDocument() {
		return xmlVolumeMapRootDocument;
	}
	
	/**
	 * Replaces the document without running initParameters, so the cached ids and label sets still
	 * describe the earlier one; setXmlDocument runs it.
	 */
	public final void setXmlVolumeMapRootDocument(Document inputXmlRoot) {
		xmlVolumeMapRootDocument = inputXmlRoot;
	}
	
	public final Boolean getFileDeleted() {
		return fileDeleted;
	}
	
	/**
	 * Setting true makes the next serialiseImage delete the structure file instead of writing it.
	 */
	public final void setFileDeleted(Boolean inputFileDeleted) {
		fileDeleted = inputFileDeleted;		
	}
	
}
