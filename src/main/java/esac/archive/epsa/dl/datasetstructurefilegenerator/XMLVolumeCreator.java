/*
 * Builds the JDOM image of a dataset folder in two calls: the constructor picks a full scan or a
 * partial scan, and buildXMLDocumentFromDatasetFolder fills the document. In a full scan the old
 * image file is recreated and every directory entry is scanned; in a partial scan the previous
 * image from checkVolume is read, and the files it already records are collected by
 * identifyKnownFiles and handed to scanDirContent. buildXMLDocumentFromDatasetFolder runs scan,
 * creates one DirectoryBuilder per extra directory tag, runs convert (root files, then the
 * catalog, data and index builders), parses the extra directories and finally sets the volume
 * attributes on the root element. The steps share state through inherited fields: dirMap,
 * otherDirMap, the existence flags, partialScan and the mission, dataset and instrument values.
 * The data and index builders receive this instance, so they can reach setPSADir and
 * crossCheckFile while they parse.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator;

import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.XMLVolumeFactory;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlCatalogTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util.CatalogBuilder;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util.DataBuilder;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util.DirectoryBuilder;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util.IndexBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

public class XMLVolumeCreator extends XMLVolumeFactory {

	/** Logger */
	private static Log log = 
		LogFactory.getLog(XMLVolumeCreator.class);
	
	
	/** XML File */
	private File xmlFile;
 
	
	/**
	 * Constructor
	 * 
	 * @param inputDatasetReader
	 * @param check
	 * @throws Exception
	 */
	public XMLVolumeCreator(
			DataSetReader inputDatasetReader,
			boolean check) throws Exception	{
 
		super();
		
		log.debug("Into XMLVolumeCreator()");

		// Create image file
		xmlFile = new File(inputDatasetReader.getRoot(), DatasetStructureFileGenerator.XML_FILE_NAME);
	
		datasetReader = inputDatasetReader;
	
		// Both maps start empty for each creator; setPSADir fills dirMap with directory name to
		// tag, and otherDirMap is keyed by tag, with its values replaced by DirectoryBuilders once
		// scan has run.
		dirMap = new HashMap();
		otherDirMap = new HashMap();

		try	{
			// A full rescan happens only when check is set and isRevision rejects the default
			// release 0001 and revision 0000; in every other case the previous image is reused as
			// a partial scan.
			if (check && !datasetReader.isRevision(
					DatasetStructureFileGenerator.DEFAULT_RELEASE_STRING, 
					DatasetStructureFileGenerator.DEFAULT_REVISION_STRING)) {
				if (datasetReader.getNewRelease() || 
					datasetReader.getNewRevision()) {
					// A pending new release or revision stops construction; the catch below
					// rewraps this message.
					throw new Exception("Please transfer previous release before scanning a new release or revision");
				} // if new release or new revision... 
				// The old image file is deleted and recreated empty; the return values of delete
				// and createNewFile are not checked.
				if (xmlFile.exists())
					xmlFile.delete();
				xmlFile.createNewFile();
				this.setXmlVolumeFactoryRootDocument(new Document());			  
				// An empty known-files map means that no entry is treated as already recorded.
				this.setDirectoryFilesMap(datasetReader.scanDirContent(inputDatasetReader.getRoot(), new HashMap()));
			} else {
				this.setXmlVolumeFactoryRootDocument(datasetReader.checkVolume());			  
				// identifyKnownFiles starts at the old image's root with an empty path and no
				// inherited release or revision, so only elements with their own release
				// attribute, or those under a directory element, count as versioned.
				this.setDirectoryFilesMap(inputDatasetReader.scanDirContent(inputDatasetReader.getRoot(), identifyKnownFiles(this.getXmlVolumeFactoryRootDocument().getRootElement(),"", null, null)));
				// At this point we know that documents exist
				// so we reset the rootDocument
				this.setXmlVolumeFactoryRootDocument(new Document());
				// Setting every existence flag stops scan from logging missing VOLDESC.CAT, DATA,
				// INDEX or CATALOG entries, and partialScan switches convert and the builders to
				// use the reference image.
				voldescExist = indexExist = catalogExist = dataExist = partialScan = true;
			}
		} catch(Exception iex) {
			// Any failure in either branch, the release check included, reaches the caller under
			// this message with the original as cause.
			throw new Exception("Could not write scan'ed image (xmlDocument file) to disk", iex);
		}
	} // XMLVolumeCreator(...)
	

	
	/**
	 * Private scan function
	 * 
	 * @throws Exception
	 */
	private void scan() throws Exception {
		log.debug("Into XMLVolumeCreator.scan()");
		// The PATH entry is dropped before iterating so that it never becomes an element.
		getDirectoryFilesMap().remove("PATH");

		Object obj;
		// Keys are either file names or, for directories, HashMaps that describe the subdirectory;
		// the values are type strings.
		Iterator files = getDirectoryFilesMap().keySet().iterator();
		Element xmlroot = createRootElement();
		Element subElement = null;

		while (files.hasNext())	{
			subElement = null;
			obj			= files.next();
			String type	= getDirectoryFilesMap().get(obj);

			// A DIRECTORY entry's key is itself the subdirectory map, hence the cast.
			if (type.equals("DIRECTORY"))
				subElement = createNewDirElement((HashMap)obj);
			else {
				// Lower-case names get no element and do not set any existence flag.
				if (type.equals("LOWER")) {
					// File/directory name in lower case [obj]
					log.error("PDS standard requires "+
								"all file/directory names to be in upper-case ["+obj+"]: "+
								"Ignoring file/directory");
					continue;
				}
				
				if (obj.equals("VOLDESC.CAT")) {
					voldescExist = true;
				}
				// The image file that sits in the root folder is left out so the image does not
				// list itself.
				if (obj.equals(DatasetStructureFileGenerator.XML_FILE_NAME)) {
					continue;
				}
				// Root files are created with "." as their relative path.
				subElement = createFileElement(type, null, obj.toString(), ".");	
			} // if type is not LOWER...

			// A directory of a kind already seen returns the attached element, which is not added
			// again.
			if (null != subElement && null == subElement.getParent()) {
				xmlroot.addContent(subElement);
			}
		} // while more files are found...

		// The root is set only after the loop, replacing whatever root the document held before.
		getXmlVolumeFactoryRootDocument().setRootElement(xmlroot);

		// Missing required files/directories
		if (!voldescExist) {
			// Missing VOLDESC.CAT catalog file {0} in ROOT directory
			log.error("VOLDESC.CAT catalog file missing in ROOT directory");
		}
		// Missing parts are only logged; the build goes on and the caller still gets a document.
		if (!dataExist) {
			// Missing required {0}/ directory
			log.error("Required DATA/ directory missing");
		}
		if (!indexExist) {
			// Missing required {0}/ directory
			log.error("Required INDEX/ directory missing");
		}
		if (!catalogExist) {
			// Missing required {0}/ directory
			log.error("Required CATALOG/ directory missing");
		}
	} // scan()
	

	
	/**
	 * Private helper to parse document
	 * 
	 * @throws Exception
	 */
	private void convert() throws Exception	{
		log.debug("Into XMLVolumeCreator.convert()");
		
		// Root files are converted first; this throws when AAREADME.TXT is absent from a full
		// scan, so no builder runs.
		convertRootFiles(getXmlVolumeFactoryRootDocument());
		Document refXml = null;
		// A reference image exists only in a partial scan; in a full scan the builders get null.
		if (partialScan) {
			refXml = datasetReader.getXmlVolumeMapRootDocument();
		}

		// The catalog is converted before data and index, and buildXMLDocumentFromDatasetFolder
		// relies on that to find the mission, dataset and instrument catalog elements afterwards.
		CatalogBuilder catalogBuilder = 
			new CatalogBuilder();
		catalogBuilder.parse(
				getXmlVolumeFactoryRootDocument(), 
				this.datasetReader, 
				refXml);
		
		DataBuilder dataBuilder = 
			new DataBuilder(
					this.datasetReader, 
					getXmlVolumeFactoryRootDocument(), 
					refXml, 
					partialScan);
		dataBuilder.parse(this);

		IndexBuilder indexBuilder = new IndexBuilder();
		indexBuilder.parse(getXmlVolumeFactoryRootDocument(), this.datasetReader, this, partialScan);

		log.debug("End of XMLVolumeCreator.convert()");
	} // convert()
	

	/** 
	 * Get Mission Name from mission catalog info 
	 * 
	 * @param catElm
	 * 
	 * @param dirPath
	 * 
	 * @return extracted MISSION_NAME value 
	 */
	private String extractMissionNameValue(Element catElm, String dirPath) throws Exception {
		try {
			// With no catalog element the current field value is returned unchanged.
			if (catElm == null) return missionName;

			// The catalog path is dirPath, a separator and the element text, e.g. "CATALOG" and
			// "MISSION.CAT" give "CATALOG/MISSION.CAT" on a "/" separator.
			PdsFileMetadata pdsTree = this.datasetReader.getCatalog(dirPath + File.separatorChar +catElm.getText());
			pdsTree = pdsTree.searchChildObjectByKey("MISSION");
		
			String returnValue = (String)pdsTree.searchValue("MISSION_NAME");
			if (null == returnValue) throw new Exception ("Mission Name cannot have null value");
		
			return returnValue;
		} catch (Exception ex) {
			// Every failure, a null name included, is rewrapped with its cause.
			throw new Exception("Unable to get MISSION_NAME from MISSION catalog", ex);
		}
	} // extractMissionNameValue(...)
	

	
	/** 
	 * Get Dataset Id from dataset catalog info  
	 * 
	 * @param catElm
	 * 
	 * @param dirPath
	 * 
	 * @return extracted DATASET_ID value
	 */
	private String extractDatasetIdValue(Element catElm, String dirPath) throws Exception {
		try {
			if (catElm == null) return dataSetID;
		
			PdsFileMetadata pdsTree = this.datasetReader.getCatalog(dirPath + File.separatorChar +catElm.getText());
			pdsTree = pdsTree.searchChildObjectByKey("DATA_SET");
		
			String returnValue = (String)pdsTree.searchValue("DATA_SET_ID");
			if (null == returnValue) throw new Exception ("Dataset Id cannt have Null value");
			// Any comma after the first character means several dataset ids, e.g. "DS1,DS2" has
			// its comma at index 3 and is rejected.
			if (returnValue.indexOf(',') > 0) {
				throw new Exception("More than one dataset referenced in VOLDESC.CAT (It would appear that you have a ',' in your VOLUME:DATA_SET:DATA_SET_ID keyword value");
			}
		
			return returnValue;
		} catch (Exception ex) {
			throw new Exception("Unable to get DATASET_ID from DATA_SET catalog", ex);
		}
	} // extractDatasetIdValue(...)
	

	
	/** 
	 * Get Instrument Id from instrument catalog info
	 * 
	 * @param catElm
	 * 
	 * @param dirPath
	 * 
	 * @return extracted INSTRUMENT_ID value 
	 */
	private String extractInstrumentIdValue(Element catElm, String dirPath) throws Exception {
		try {
			if (catElm == null) return instrumentID;
		
			PdsFileMetadata pdsTree = this.datasetReader.getCatalog(dirPath + File.separatorChar +catElm.getText());
			Vector instObjs = pdsTree.searchAllChildObjectsByKey("INSTRUMENT");
		
			// Values are joined with a comma after each, e.g. instruments "A" and "B" give "A,B,"
			// and the trailing comma is trimmed to "A,B".
			StringBuffer returnValue = new StringBuffer();
			for (int i = 0; i < instObjs.size(); i++) {
				pdsTree = (PdsFileMetadata)instObjs.elementAt(i);
				returnValue.append((String)pdsTree.searchValue("INSTRUMENT_ID"));
				returnValue.append(",");
			}
			// Check whether there is one more "," at the end
			if (returnValue.substring(returnValue.length()-1).equals(",")) {
				returnValue = new StringBuffer(returnValue.substring(0, returnValue.length()-1));
			}
			// With no INSTRUMENT objects the buffer is empty, so the substring(-1) call above
			// already throws and the catch below reports it.
			if (returnValue.length() == 0) throw new Exception("Instrument Id cannot have Null value");
		
			return returnValue.toString();
		} catch (Exception ex) {
			// Every failure ends here under one message, without the original exception attached.
			throw new Exception("Unable to get INSTRUMENT_ID from INSTRUMENT catalog");
		}
		
	} // extractInstrumentIdValue(...)
 	

	/** 
	 * Build new XML File image from dataset folder
	 *
	 * @param dataReaderType
	 * 
	 * @return a document containing the root element
	 * 
	 * @throws Exception
	 */
	public final Document buildXMLDocumentFromDatasetFolder(int dataReaderType) throws Exception {

		log.debug("Into XMLVolumeCreator.buildXMLDocumentFromDatasetFolder(" + dataReaderType + ")");
		// The reader type is stored in the inherited field before any builder runs.
		dataFileType = dataReaderType;

		// scan must run first: it sets the root element that every later step reads.
		scan();
  
		Iterator otherDir = otherDirMap.keySet().iterator();
		Document xmlRootDocument = null;
		if(partialScan){
			xmlRootDocument = this.datasetReader.getXmlVolumeMapRootDocument();
		}
		// Putting a builder under a key that already exists only replaces a value, so it does not
		// disturb the keySet iterator.
		while(otherDir.hasNext()) {
			String tag = (String)otherDir.next();
			// Create the extra directory builders
			DirectoryBuilder dBuild = new DirectoryBuilder(this.datasetReader,this.getXmlVolumeFactoryRootDocument(), xmlRootDocument, partialScan, tag);
			log.debug("Addint tag ["+tag+"] to other dir map...");
			otherDirMap.put(tag, dBuild);
		}
		// The directory builders exist before convert, so crossCheckFile calls made while
		// converting can register file checks with them.
		convert();

		// The map's values are now DirectoryBuilders, parsed only after data, catalog and index
		// are done.
		otherDir = otherDirMap.values().iterator();
		
     	DatasetStructureFileGenerator.printXmlRootDetails(this.getXmlVolumeFactoryRootDocument());
		while (otherDir.hasNext()) {
			DirectoryBuilder dBuild = (DirectoryBuilder)otherDir.next();
			dBuild.parse(this);
		}
     	DatasetStructureFileGenerator.printXmlRootDetails(this.getXmlVolumeFactoryRootDocument());


		// Retrieve mission name, instrument id and dataset id from
		//  VOLDESC.CAT. This can be done only after having
		//  converted CATALOG (catalogBuilder.parse(...))
		Element catalogDirectoryElement = getXmlVolumeFactoryRootDocument().getRootElement().getChild(XmlTagText.CATALOG_DIR.tagName());
		log.debug("Retrieved CatalogDirectory element ["+catalogDirectoryElement+"]");
		// Without a CATALOG directory element the mission, dataset and instrument fields keep
		// their earlier values.
		if (null != catalogDirectoryElement) {
			String dirPath = catalogDirectoryElement.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName());
			log.debug("Directory Path [" + dirPath + "]");
			
			log.debug("Retrieving Mission Catalog elements...");
			// Retrieve Mission Name
			Element catElm = catalogDirectoryElement.getChild(XmlTagText.MISSION_CATALOG.tagName());
			missionName = extractMissionNameValue(catElm, dirPath);
		
			log.debug("Retrieving Dataset Catalog elements...");
			// Retrieve Dataset Id
			catElm = catalogDirectoryElement.getChild(XmlTagText.DATASET_CATALOG.tagName());
			dataSetID = extractDatasetIdValue(catElm, dirPath);
			
			log.debug("Retrieving Instrument Catalog elements...");
			// Retrieve Instrument Id
			catElm = catalogDirectoryElement.getChild(XmlTagText.INSTRUMENT_CATALOG.tagName());
			instrumentID = extractInstrumentIdValue(catElm, dirPath);		
		}
			
		log.debug("Retrieving volume info...");
		Element volInfo = getXmlVolumeFactoryRootDocument().getRootElement();
		log.debug("Setting [" + XmlTagText.MISSION_NAME.tagName() + "] -> ["+ missionName +"]");
		volInfo.setAttribute(XmlTagText.MISSION_NAME.tagName(), missionName);
		// The mission id replaces spaces with "s" and the file separator with "f", e.g. "MARS
		// EXPRESS" becomes "MARSsEXPRESS"; missionName must not be null here.
		volInfo.setAttribute(XmlTagText.MISSION_ID.tagName(), missionName.replaceAll(" ","s").
                                             replace(Character.toString(File.separatorChar), "f"));
		log.debug("Setting [" + XmlTagText.MISSION_ID.tagName() + "] -> ["+ missionName.replaceAll(" ","s").
                                             replace(Character.toString(File.separatorChar), "f")+"]");
		volInfo.setAttribute(XmlTagText.DATASET_ID.tagName(), dataSetID);
		log.debug("Setting [" + XmlTagText.DATASET_ID.tagName() + "] -> ["+ dataSetID +"]");
		volInfo.setAttribute(XmlTagText.INSTRUMENT_ID.tagName(), instrumentID);
		log.debug("Setting [" + XmlTagText.INSTRUMENT_ID.tagName() + "] -> ["+ instrumentID +"]");
		volInfo.setAttribute(XmlTagText.RELEASE_ID.tagName(), this.datasetReader.getRelease());
		log.debug("Setting [" + XmlTagText.RELEASE_ID.tagName() + "] -> ["+ this.datasetReader.getRelease() +"]");
		volInfo.setAttribute(XmlTagText.REVISION_ID.tagName(), this.datasetReader.getRevision());
		log.debug("Setting [" + XmlTagText.REVISION_ID.tagName() + "] -> ["+ this.datasetReader.getRevision() +"]");	
		// The size is given in whole megabytes by integer division, e.g. 2,500,000 bytes gives "2"
		// and anything under 1,000,000 bytes gives "0"; the log line below walks the tree a second
		// time.
		volInfo.setAttribute(XmlTagText.DATASET_SIZE.tagName(), String.valueOf(size(this.datasetReader.getRoot()) / 1000000));
		log.debug("Setting [" + XmlTagText.DATASET_SIZE.tagName() + "] -> ["+ String.valueOf(size(this.datasetReader.getRoot()) / 1000000) +"]");
	
		log.debug("End of XMLVolumeCreator.buildXMLDocumentFromDatasetFolder()");
		return getXmlVolumeFactoryRootDocument();
	} // buildXMLDocumentFromDatasetFolder(...)

	
		
	/** 
	 * Method to set up new directory element
	 * 
	 * @param tag
	 * 
	 * @param directory
	 */ 
	public final void setPSADir(String tag, String directory) throws Exception {
		// Mixed-case names are logged but still recorded under their tag.
		if (!directory.equals(directory.toUpperCase())) log.error("File name in lower or mixed case ["+directory+"]");
		dirMap.put(directory, tag);
	} // setPSADir(...)
	 
	

	/** 
	 * Helper for convert 
	 *
	 * @param xmlDocument
	 */
	private void convertRootFiles(Document xmlDocument) throws Exception {
		log.debug("Into XMLVolumeCreator.convertRootFiles()");

		// Of the catalog files in the root, only VOLDESC.CAT is renamed to the volume catalog tag;
		// in a full scan the others are logged as unknown and left as they are.
		Iterator children = xmlDocument.getRootElement().getChildren(XmlTagText.CATALOG_FILE.tagName()).iterator();
		while (children.hasNext()) {
			Element childElm = (Element)children.next();

			if (childElm.getText().equals("VOLDESC.CAT")) {
				childElm.setName(XmlCatalogTag.CATALOG_VOLUME_FILE.getXmlTagText().tagName());
			} else if (!partialScan) {
				// Unknown file [{0}] in root directory
                                log.error("Unknown file ["+childElm.getText()+"] in root directory");
			}
		}

		children = xmlDocument.getRootElement().getChildren(XmlTagText.TEXT_FILE.tagName()).iterator();
		boolean readmeExist = false;
		// A partial scan assumes the readme is already in the image, so the check at the end
		// cannot fail then.
		if (partialScan) readmeExist = true;
		while (children.hasNext()) {
			Element childElm = (Element)children.next();

			if (childElm.getText().equals("AAREADME.TXT")) {
				readmeExist = true;
				childElm.setName(XmlTagText.ROOT_README_FILE.tagName());
			} else if(childElm.getText().equals("ERRATA.TXT")) {
				childElm.setName(XmlTagText.ROOT_ERRATA_FILE.tagName());
                	} else if (!partialScan){
				// Unknown file [{0}] in root directory
                                log.error("Unknown file ["+childElm.getText()+"] in root directory");
			}
		}
		// Only a full scan with no AAREADME.TXT text element in the root reaches this throw.
		if (!readmeExist) throw new Exception("Missing AAREDAME.TXT file in root directory");
	} // convertRootFiles(...)
	
	

	/**
	 * Recursively compute size of given directory file
	 * 
	 * @param file
	 * @return size
	 */
    private long size(File file) {
        // A plain file returns its length in bytes; for a directory the sizes of its entries are
        // added up recursively.
        if (file.isFile()) {
            return file.length();
        }
        File[] files = file.listFiles();
        long size = 0;
        // listFiles gives null when the folder can't be listed, and that folder then adds zero.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                size += size(files[i]);
            }
        }
        return size;
    } // size(...)

    

    /** 
     * Method to add files to be cross checked when they are
     * parsed
     *
     * @param fileName
     * 
     * @param refFileName
     * 
     * @param dirTag
     */
    public final void crossCheckFile(String fileName, String refFileName, XmlDirectoryTag dirTag) throws Exception {
    	log.debug("Into XMLVolumeCreator.crossCheckFile(" + fileName + "," + refFileName + "," + dirTag.getXmlTagText() + ")");
    	
    	// Builders are looked up by tag name; with no builder for the tag the check is logged and
    	// dropped.
    	DirectoryBuilder builder = (DirectoryBuilder)otherDirMap.get(dirTag.getXmlTagText().tagName());
    	if (null == builder)
    		// Cross referenced file missing [{0}],[{1}],[{2}]"
            log.error("Cross referenced file missing [" + refFileName + "],[" + fileName + "],[" + dirTag.getXmlTagText() + "]");
    	else {
    		log.debug("Adding file check [" + refFileName + "], tag [" + dirTag + "]...");
    		builder.addFileCheck(fileName, refFileName);
    	}
    } // crossCheckFile(...)
    


    /** 
     * Scan directory and identify already known files in the list
     */
    @SuppressWarnings("unchecked")
	private HashMap identifyKnownFiles(Element parentElm, String path, String pRel, String pRev) {
    	// Returns a map from absolute file path to the element of the previous image that records
    	// that file.
    	Iterator elms = parentElm.getChildren().iterator();
    	HashMap fileMap = new HashMap();

    	while (elms.hasNext()) {
    		Element elm = (Element)elms.next();
			// Missing release info is inherited from the parent element
			String release = elm.getAttributeValue(XmlTagText.RELEASE_ATTRIBUTE.tagName());
			// PVV_STATUS elements are never entered into the map.
			if (elm.getName().equals(XmlTagText.PVV_STATUS.tagName())) {
				continue;
			} else if ((null != release) || (null != pRel)) {
				String revision = elm.getAttributeValue(XmlTagText.REVISION_ATTRIBUTE.tagName());
				if (null == release)
					release = pRel;
				if (null == revision)
					revision = pRev;
				
    			String filePath = elm.getAttributeValue(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
				// A missing path or "./" both mean the current directory.
				if ((null == filePath) || (filePath.equals("./")))
					filePath = "";

				// Each child of a label file set is keyed separately, e.g. root "/d/DS", path
				// "DATA/", filePath "SUB/" and child "A.LBL" give "/d/DS/DATA/SUB/A.LBL".
				if (elm.getName().equals(XmlTagText.LABEL_FILE_SET.tagName())) {
					filePath = this.datasetReader.getRoot().getAbsolutePath() +
										 File.separator + path + filePath;
					Iterator setElms = elm.getChildren().iterator();
					while (setElms.hasNext()) {
						Element child = (Element)setElms.next();
						if (null != child.getText()) {
							fileMap.put(filePath + child.getText(), elm);
						}
					}
				} else if (elm.getName().equals(XmlTagText.PI_INDEX.tagName())) {
					// PI index children are collected with the same path and the parent's
					// inherited release and revision, not this element's own values.
					fileMap.putAll(identifyKnownFiles(elm, path, pRel, pRev)); 

				} else if (elm.getName().endsWith("Index")) {
					filePath = this.datasetReader.getRoot().getAbsolutePath() + 
												 File.separator + path + filePath;
					// Index elements add two keys, one for the label file and one for the table
					// file, and both map to the same element.
					fileMap.put(filePath + elm.getChild(XmlTagText.INDEX_LABEL_FILE.tagName()).getText(), elm);
					fileMap.put(filePath + elm.getChild(XmlTagText.INDEX_TABLE_FILE.tagName()).getText(), elm);

				} else {
					fileMap.put(this.datasetReader.getRoot().getAbsolutePath() +
											 File.separator + path + filePath + elm.getText(), elm);
				}

			} else { // Build the file map
				if (null == elm.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName())) {
					String filePath = elm.getAttributeValue(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
					if (null == filePath)
						filePath = "";
					// Unversioned files are keyed by root, separator, path and element text only.
					filePath = this.datasetReader.getRoot().getAbsolutePath() +
					File.separator + path;
					if (null != elm.getText()) {
						fileMap.put(filePath + elm.getText(), elm);
					}
					
				} else {
					// A directory element starts a fresh path (its name and a separator, not
					// appended to the current path) and passes the default release and revision
					// down, so everything below it counts as versioned.
					fileMap.putAll(identifyKnownFiles(elm, 
							elm.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName()) + File.separator,
							DatasetStructureFileGenerator.DEFAULT_RELEASE_STRING, 
							DatasetStructureFileGenerator.DEFAULT_REVISION_STRING));
				}
			}
    	}
    	return fileMap;
	} // identifyKnownFiles(...)
	
} // XMLVolumeCreator
