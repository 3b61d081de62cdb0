package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util;

import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.SimplePointer;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.StringUtils;
import esac.archive.epsa.dl.datasetstructurefilegenerator.parser.util.PDSPointer;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlCatalogTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Fills the catalog directory section of the volume XML. It follows the catalog pointers in
 * VOLDESC.CAT, renames each catalog file element to its catalog tag, stamps release and revision,
 * and logs catalogs that are unknown or absent.
 */
public final class CatalogBuilder {

	private static Log log = LogFactory.getLog(CatalogBuilder.class);

	/**
	 * reference to the Catalog files and directory names.
	 */
	private HashMap<String, CatalogfileDetails> catalogMap = new HashMap<String, CatalogfileDetails>();
	/**
	 * Mapping between the name of the catalog file and the XML catalog type.
	 */
	private HashMap<String, Object> fileMap = new HashMap<String, Object>(1);
	/**
	 * Catalog ingestion flag.
	 */
	private HashMap<XmlCatalogTag, Boolean> ingestionMap = new HashMap<XmlCatalogTag, Boolean>();

	/**
	 * These flags are static, so they are shared by every CatalogBuilder in the process. Only
	 * found() sets them, and nothing shown resets them.
	 */
	private static boolean missionCatalogFound = false;
	private static boolean datasetCatalogFound = false;
	private static boolean instrumentCatalogFound = false;	
	private static boolean instHostCatalogFound = false;
	private static boolean releaseCatalogFound = false;


	/**
	 * Holds details about a Catalog file.
	 */
	class CatalogfileDetails {

		/**
		 * Tag type.
		 */
		private XmlCatalogTag tag;
		/**
		 * Flag to scan data/label or just copy from policy file.
		 */
		private boolean flag;
		/**
		 * Revision of the catalog file.
		 */
		private String revision = "0000";
		/**
		 * Release of the catalog file.
		 */
		private String release = "0001";
		/**
		 * Last access to catalog file. 
		 */
		private long lastAccess = -1;


		/**
		 * Registers itself in catalogMap under every pointer name of its tag. An ingestionMap
		 * entry for the tag overrides the default ingest flag.
		 */
		public CatalogfileDetails(XmlCatalogTag inputTag, boolean ingestByDefault) {
			tag = inputTag;
			flag=ingestByDefault;

			String[] pointers = inputTag.getPointerArray();
			Boolean ibf = null;
			if(null!=(ibf=ingestionMap.get(inputTag))) {
				flag = ibf.booleanValue();
			}

			// If two tags declare the same pointer name, the one constructed later replaces the
			// earlier mapping.
			for(int i=0; i<pointers.length; i++) {
				CatalogBuilder.this.catalogMap.put(pointers[i],this);
			}
		}

		public boolean ingestByDefault() {
			return flag;
		}

		/**
		 * Move catalog file from missing to found.
		 */
		public void found() {
			// Only these five catalogs are tracked as mandatory. found() does nothing for any
			// other tag.
			if(tag.equals(XmlCatalogTag.CATALOG_MISSION_FILE)) {
				missionCatalogFound = true;
			} else if(tag.equals(XmlCatalogTag.CATALOG_DATA_SET_FILE)) {
				datasetCatalogFound = true;
			} else if(tag.equals(XmlCatalogTag.CATALOG_INSTRUMENT_FILE)) {
				instrumentCatalogFound = true;
			} else if(tag.equals(XmlCatalogTag.CATALOG_INSTRUMENT_HOST_FILE)) {
				instHostCatalogFound = true;
			} else if(tag.equals(XmlCatalogTag.CATALOG_RELEASE_FILE)) {
				releaseCatalogFound = true;
			}
		}

		public String getTagName() {
			return tag.getXmlTagText().tagName();
		}

		/**
		 * If policy file ask so, ingest this catalog.
		 * @param ingestFlag
		 */
		public void setIngest(boolean ingestFlag) {
			flag=ingestFlag;
		}

		public String getRevision() {
			return revision;
		}

		public void setRevision(String inputRevision) {
			revision = inputRevision;
		}

		/**
		 * @return the release
		 */
		public String getRelease() {
			return release;
		}

		/**
		 * @param inputRelease the release to set
		 */
		public void setRelease(String inputRelease) {
			release = inputRelease;
		}

		public void setAccess(long access) {
			lastAccess=access;
		}

		public String getAccessAsString() {
			return String.valueOf(lastAccess);
		}
		
	}	// End of CatalogfileDetails.

	/**
	 * Class' constructor.
	 */
	public CatalogBuilder() {
		// getFields() returns only public fields. The declaring-class test drops inherited ones,
		// and get(null) reads the static constant. A field that fails or cannot be cast is logged
		// and skipped. Reflection does not guarantee field order.
		Field[] allTags = XmlCatalogTag.class.getFields();
		for(int i=0; i<allTags.length; i++) {
			try {
				if(allTags[i].getDeclaringClass().equals(XmlCatalogTag.class)) {
					this.new CatalogfileDetails((XmlCatalogTag)allTags[i].get(null),false);
				}
			} catch(Exception ex) {
				log.error("Exception in CatalogBuilder()",ex);
			}
		}
		// add CATINFO.TXT to the file name map.
		fileMap.put("CATINFO.TXT",XmlTagText.INFO_FILE.tagName());
	}

	/**
	 * Returns the CATALOG object nested in VOLUME, or null when the volume element, its text or
	 * the VOLUME object is missing. A missing CATALOG object or file throws. Revision mismatches
	 * here are only logged, never fatal.
	 */
	private PdsFileMetadata parseVolumeFile(
			Element catalogDirElement,
			DataSetReader datasetReader,
			Boolean volumeRevised,
			Boolean partialScan,
			Element volumeFileElement) throws Exception {
		log.debug("Into CatalogBuilder.parseVolumeFile()");

		if(volumeFileElement==null) {
			log.error("Missing VOLDESC.CAT file in root directory");
			return null;
		}

		String volumeFileName = volumeFileElement.getText();
		if(null==volumeFileName) {
			log.error("Missing VOLDESC.CAT file in root directory");
			return null;
		}

		PdsFileMetadata catalogTree = null;

		try {
			catalogTree = datasetReader.getCatalog(volumeFileName);

			String revisionKey = catalogTree.getRevisionString();
			switch(datasetReader.compareRevision(revisionKey)) {
			case 0:
				// do nothing this is the right revision id.
				break;
			case -1:
				// lower revision id than the current scan.
				
				if(partialScan && volumeRevised)
					log.error("Catalog ["+volumeFileName+"] has changed, but REVISION_ID=["+revisionKey+"] lower than current scan");

				break;
			case 1:
				// too high revision id in VOLDESC.CAT file.
				log.error("REVISION_ID=["+revisionKey+"] too high in catalog file ["+volumeFileName+"]");
				break;
			default:
				log.error("Error while identifying revision id of catalog file ["+volumeFileName+"]");
			}

			catalogTree = catalogTree.searchChildObjectByKey("VOLUME");
			if(null==catalogTree) {
				log.error("Missing VOLUME catalog object");
				return null;
			}

			// Release is always "0001" for the volume file. Revision is the padded REVISION_ID.
			volumeFileElement.setAttribute(XmlTagText.RELEASE_ATTRIBUTE.tagName(), "0001");
			volumeFileElement.setAttribute(XmlTagText.REVISION_ATTRIBUTE.tagName(), StringUtils.pad(revisionKey));

			catalogTree = catalogTree.searchChildObjectByKey("CATALOG");
			if(null==catalogTree) {
				throw new Exception("Missing CATALOG object");
			}
		} catch (FileNotFoundException fex) {
			throw new Exception("Missing VOLDESC.CAT file in root directory.",fex);
		}

		return catalogTree;
	}

	/**
	 * Retrieves the details of the catalog files.
	 * @param xml XML document.
	 * @param datasetReader dataset reader object.
	 * @param staticXml if not null it means that a partial scan was requested.
	 * @throws Exception 
	 */
	public void parse(Document xml, DataSetReader datasetReader, Document staticXml) throws Exception {
		log.debug("Into CatalogBuilder.parse()");

		// A non-null static document is what marks a partial scan.
		Boolean partialScan = Boolean.FALSE;
		if(null!=staticXml) partialScan = Boolean.TRUE;

		Element catalogDirElement = xml.getRootElement().getChild(XmlTagText.CATALOG_DIR.tagName());

		// If catalog directory tag does not exist, return.
		if(null==catalogDirElement) return;

		Element volumeFileElement = xml.getRootElement().getChild(XmlTagText.VOLUME_CATALOG.tagName());

		// No volume file and an empty catalog directory: drop the directory tag.
		if(null == volumeFileElement && catalogDirElement.getContentSize()==0) {
			xml.getRootElement().removeChild(XmlTagText.CATALOG_DIR.tagName());
			return;
		}

		// Check for any missing VOLDESC.CAT file name.
		boolean volumeRevised = true;
		// The previous scan's volume element is reused. Cloning detaches it, so attributes set
		// later do not alter staticXml. If the static document also lacks it, getChild returns
		// null and clone() throws NullPointerException.
		if(null == volumeFileElement && partialScan) {
			volumeRevised = false;	// no catalog file found and a partial scan requested.
			volumeFileElement = (Element)staticXml.getRootElement().getChild(XmlTagText.VOLUME_CATALOG.tagName()).clone();
		}


		PdsFileMetadata catalogTree = this.parseVolumeFile(catalogDirElement,datasetReader,volumeRevised,partialScan,volumeFileElement);
		if(catalogTree==null) return;

		Vector catPointers = catalogTree.getAllPointers();
		if(catPointers == null || catPointers.size()==0) {
			throw new Exception("Missing catalog pointers in CATALOG catalog object");
		}

		PDSPointer pointer = null;
		int i;
		Iterator<String> iFiles;
		String pName;

		for(i=0; i<catPointers.size(); i++) {
			try {
				// Pointers resolve relative to the volume file name. A pointer that cannot be
				// built is logged and skipped, not fatal.
				String volumeFileName = volumeFileElement.getText();
				pointer = new PDSPointer((SimplePointer)catPointers.get(i),volumeFileName);
			} catch (Exception pex) {
				log.error("Unable to create catalog pointer",pex);
				continue;
			}

			pName = pointer.getName();
			iFiles = pointer.getFileNames();
			while(iFiles.hasNext()) {
				this.insertCatalogFileDetailsIntoFileMap(iFiles.next(),pName,catalogDirElement,datasetReader,partialScan);
			}
			// Removed once all its files are in, so a second pointer with the same name is reported as
			// unknown.
			catalogMap.remove(pName);

		}
		// get all the elements in the directory.
		this.addFoundDataToXmlDocument(catalogDirElement);

		// try to identify the missing catalog files. 
		this.reviewFoundCatalogs(partialScan,staticXml);

		// search for missing catalog files.
		this.raiseErrorMessagesFromNotFoundCatalogs(datasetReader.getRevisionNumber());

		log.debug("End of CatalogBuilder.parse()");
	}

	private void insertCatalogFileDetailsIntoFileMap(String catalogFileName,String pName,Element catalogDirectoryElement,
			DataSetReader datasetReader, Boolean partialScan) throws Exception {
		log.debug("Into CatalogBuilder.insertCatalogFileDetailsIntoFileMap("+catalogFileName+","+pName+")");
		CatalogfileDetails catalogFileDetails = catalogMap.get(pName);
		if(null==catalogFileDetails)	{
			log.error("Unknown catalog pointer ["+pName+"] in VOLDESC.CAT");
		} else {
			catalogFileDetails.found();
			try {
				// An absent name attribute makes the prefix "null" plus the separator.
				String directoryName = catalogDirectoryElement.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName())+File.separatorChar;
				PdsFileMetadata	catalogTree = datasetReader.getCatalog(directoryName+catalogFileName);
				if(null!=catalogTree) {
					String revisionKey = catalogTree.getRevisionString();
					String releaseKey = catalogTree.getReleaseString();
					switch(datasetReader.compareRevision(revisionKey)) {
					case 0:
						// do nothing.
						break;
					// Unlike the volume file, a lower revision in a partial scan aborts the whole
					// parse.
					case -1:
						// when partial scan and catalog files has been modified, but not the
						// REVISION_ID a fatal error message appears. 
						if(partialScan) {
							throw new Exception("Catalog "+catalogFileName+" has changed, but REVISION_ID="
									+revisionKey+" lower than current scan.");
						}
						break;
					case 1:
						log.error("REVISION_ID=["+revisionKey+"] too high in catalog file ["+catalogFileName+"]");
						break;
					default:
						throw new Exception("Error while identifying revision id of catalog file ["+catalogFileName+"]");
					}
					// Revision, release and access time are stored even after a too-high revision
					// was logged.
					catalogFileDetails.setRevision(revisionKey);
					catalogFileDetails.setRelease(releaseKey);
					catalogFileDetails.setAccess(catalogTree.getSourceLastAccess());
				}
			} catch (FileNotFoundException ex) {
				throw new Exception("Unable to load catalog file ["+catalogFileName+"]",ex);
			}
			// Stored even when getCatalog returned null, keeping the defaults "0001" and "0000".
			// addFoundDataToXmlDocument must run after all insertions, and reviewFoundCatalogs
			// after it, because each reads what the previous step left in fileMap.
			fileMap.put(catalogFileName,catalogFileDetails);
		}
	}

	/**
	 * Renames each file element in the catalog directory according to fileMap and removes matched
	 * names. Whatever stays in fileMap is treated as referenced but absent.
	 */
	private void addFoundDataToXmlDocument(Element catalogDirectoryElement) throws Exception {
		log.debug("Into CatalogBuilder.addFoundDataToXmlDocument()");
		CatalogfileDetails catalogFileDetails;
		Iterator<Element> catalogIterator = catalogDirectoryElement.getChildren().iterator();
		Element element;
		Object id;
		while(catalogIterator.hasNext()) {
			element = catalogIterator.next();
			// The value is CatalogfileDetails for pointed catalogs, a tag-name String for
			// CATINFO.TXT, or null for files nothing refers to.
			id = fileMap.remove(element.getText()); 
			if(id instanceof CatalogfileDetails) {
				catalogFileDetails = (CatalogfileDetails)id;
				element.setName(catalogFileDetails.getTagName());
				element.setAttribute(XmlTagText.RELEASE_ATTRIBUTE.tagName(),catalogFileDetails.getRelease());
				element.setAttribute(XmlTagText.REVISION_ATTRIBUTE.tagName(),catalogFileDetails.getRevision());
			} else if(null != id) {
				element.setName(id.toString());
			} else {
				log.error("Unknown catalog file ["+element.getText()+"] in directory CATALOG/");
			}
		}
	}

	/**
	 * Reports fileMap entries that matched no file in the directory. In a partial scan, names
	 * listed in the static document's catalog directory are not reported, and that directory
	 * element must exist.
	 */
	private void reviewFoundCatalogs(Boolean partialScan, Document staticXml) throws Exception {
		log.debug("Into CatalogBuilder.reviewFoundCatalogs()");
		Vector<String> vKnownCatFiles = new Vector<String>();
		Iterator<Element> knownCats;

		if(partialScan) {
			knownCats = staticXml.getRootElement().getChild(XmlTagText.CATALOG_DIR.tagName()).getChildren().iterator();
			while(knownCats.hasNext()) {
				vKnownCatFiles.add(knownCats.next().getText());
			}
		}

		Iterator<String> iFiles = fileMap.keySet().iterator();
		Object id;
		String catalogName;
		while(iFiles.hasNext()) {
			catalogName = iFiles.next();
			id = fileMap.get(catalogName);
			if(vKnownCatFiles.contains(catalogName)) {
				continue;	// this catalog was already existing.
			} else if(id instanceof String) {
				log.error("Missing file ["+catalogName+"]");
			} else {
				log.error("Missing catalog pointer file ["+catalogName+"]");
			}
		}

	}


	/**
	 * Search for missing catalog files and prints error messages.
	 * @param revisionNumber
	 */
	private void raiseErrorMessagesFromNotFoundCatalogs(Integer revisionNumber) {
		log.debug("Into CatalogBuilder.raiseErrorMessagesFromNotFoundCatalogs()");
		if(!datasetCatalogFound) {
			log.error("Missing file [DATA_SET.CAT]");
		}
		if(!instHostCatalogFound) {
			log.error("Missing file [INSTRUMENT_HOST.CAT]");
		}
		if(!instrumentCatalogFound) {
			log.error("Missing file [INSTRUMENT.CAT]");
		}
		if(!missionCatalogFound) {
			log.error("Missing file [MISSION.CAT]");
		}
		// RELEASE.CAT is required only when the revision number is non-zero. A null revisionNumber
		// throws NullPointerException.
		if(!releaseCatalogFound && revisionNumber.intValue()!=0) {
			log.error("Missing file [RELEASE.CAT]");
		}
	}

}
