package esac.archive.epsa.dl.datasetstructurefilegenerator;

import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.util.ConfigProperties;
import esac.archive.epsa.dl.datasetstructurefilegenerator.util.FileUtils;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.dump.XmlDumper;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds the dataset structure XML file for one dataset root folder, or reuses the one already
 * there. The XML file always sits directly in the root folder under the configured name. The XSD
 * location comes from configuration.
 */
public class DatasetStructureFileGenerator {

	/** Logger */
	private static Log log = 
		LogFactory.getLog(DatasetStructureFileGenerator.class);
	
	/** Dataset Root Folder */
	private File datasetRootFolder;	
	
	/** Dataset Structure XML File */
	private File datasetStructureXmlFile;
	
	/** Dataset Structure XSD File */
	private File datasetStructureXsdFile;
	
	/** XSD file name */
	public static final String XSD_FILE_NAME = 
		ConfigProperties.getProperty(
				"epsa.dl.datasetstructurefilegenerator.xsdfilename");

	/** XML file name */
	public static final String XML_FILE_NAME = 
		ConfigProperties.getProperty(
				"epsa.dl.datasetstructurefilegenerator.xmlfilename");
	
	public static final String OLD_XML_FILE_NAME = 
		ConfigProperties.getProperty(
				"epsa.dl.datasetstructurefilegenerator.oldxmlfilename");
		
	/** XSD file folder */
	public static final String XSD_FILE_FOLDER = 
		ConfigProperties.getProperty(
				"epsa.dl.datasetstructurefilegenerator.xsdfilefolder");
	
	
	/** Default release string */
	public static final String DEFAULT_RELEASE_STRING = "0001";
	
	/** Default revision string */
	public static final String DEFAULT_REVISION_STRING = "0000";
  
	

	
	/**
	 * Constructor
	 */
	public DatasetStructureFileGenerator(
			final File inputDatasetRootFolder) {
		log.info("Into DatasetStructureFileGenerator(" + inputDatasetRootFolder + ")");
		// The XSD path joins folder and file name as plain strings, so the configured folder must
		// end with a separator. The XML path is resolved against the root folder instead.
		this.datasetRootFolder = inputDatasetRootFolder;
		
		// Initialize XSD File
		this.datasetStructureXsdFile = 
			new File(
					XSD_FILE_FOLDER + 
					XSD_FILE_NAME);
		
		// Initialize XML File
		// XML File will be located under (top level) data set folder
		this.datasetStructureXmlFile = 
			new File(this.datasetRootFolder, XML_FILE_NAME);
	} // DatasetStructureFileGenerator(...)
	
	
	
	/** 
	 * Create Dataset Structure XML File with current data set folder.
	 * 
	 * @param regenerateFile Regenerate the XML data set structure file even 
	 *                       if it already exists. If the file exists, it will 
	 *                       be renamed by adding current timestamp at the end.
	 * 
	 * @return created Dataset Structure File
	 */
	public final File retrieveDatasetStructureXmlFile(
			final Boolean regenerateFile) throws Exception {
		log.info("Into DatasetStructureFileGenerator.retrieveDatasetStructureXmlFile(" + regenerateFile + ")");
		// Checked first so that a missing root fails before any file is renamed or written.
		if (!this.datasetRootFolder.exists()) {
			throw new Exception(
					"Root Dataset Folder [" + 
					this.datasetRootFolder + 
					"] does not exist.");
		} // if non existent root data set folder
		if (this.datasetStructureXmlFile.exists()) {
			log.debug("[" + this.datasetStructureXmlFile + "] file already exists...");
			// regenerateFile is unboxed here, so it must not be null when the XML file already
			// exists.
			if (regenerateFile) {
				log.debug("Regenerating file...");
				// If XML file exists, rename it with current timestamp
				String newFileName = 
					FileUtils.buildFileNameWithTimestamp(
							this.datasetStructureXmlFile.getName());
				// The old file is moved aside in the same folder under a timestamped name, so the
				// configured name is free for the new file.
				File renamedXmlFile = new File(
						this.datasetStructureXmlFile.getParent(), 
						newFileName);
				// Rename dataset structure XML file; the old file is not overwritten when this fails
				if (!this.datasetStructureXmlFile.renameTo(renamedXmlFile)) {
					throw new Exception("Cannot move [" + this.datasetStructureXmlFile + "] aside to [" + renamedXmlFile + "]");
				}
				// Reinitialize dataset structure XML file
				this.datasetStructureXmlFile = 
					new File(this.datasetRootFolder, XML_FILE_NAME);
				// The field is pointed back at the configured name, so the new file is written
				// where the old one was.
				return generateDatasetStructureXmlFile();
			} else {
				log.debug("Re-using old file...");
				// The existing file is returned as is, without rescanning the folder, so it may
				// not match the current folder contents.
				return this.datasetStructureXmlFile;
			} // if regenerate file...
		} else {
			log.debug("[" + this.datasetStructureXmlFile + "] file does not exist, generating it...");
			return generateDatasetStructureXmlFile();
		} // if file exists
	} // retrieveDatasetStructureXmlFile(...)
	
	
	/**
	 * Generate dataset structure XML file from dataset root folder. 
	 * 
	 * @return Generated XML File
	 */
	private File generateDatasetStructureXmlFile() throws Exception {
		log.info("Into DatasetStructureFileGenerator.generateDatasetStructureXmlFile()");
		
		// Scan dataset root folder
        DataSetReader datasetReader = new DataSetReader(
        		this.datasetRootFolder, 
                true, 
                true, 
                1, 
                0);
        
        // Build XMl tree document from dataset folder
        XMLVolumeCreator xmlVolumeCreator = new XMLVolumeCreator(datasetReader, Boolean.TRUE);
        // Passed to buildXMLDocumentFromDatasetFolder, which stores it in dataFileType before
        // scanning.
        int dataReaderType = DataReader.ATT_DELIMITED;
        Document xmlFile = xmlVolumeCreator.buildXMLDocumentFromDatasetFolder(dataReaderType);
        printXmlRootDetails(xmlFile);
        
        // Dump XML tree to file
        Boolean overwriteExistingFile = Boolean.TRUE;
        // Overwrite must be on. In full-scan mode the XMLVolumeCreator constructor has already
        // created an empty file at this path.
        XmlDumper xmlDumper = new XmlDumper(xmlFile, this.datasetStructureXmlFile, overwriteExistingFile);
        // Ordering is applied to the in-memory document, so it must run before the dump to reach
        // the file.
        xmlDumper.orderXMLimage();
        File outputFile = xmlDumper.dumpXmlDocumentToFilesystemFile();
        log.info("End of Into DatasetStructureFileGenerator.generateDatasetStructureXmlFile()");
        return outputFile;
	} // generateDatasetStructureXmlFile(...)
	
	
	
 	/** 
  	 * Print XML elements included in root element
  	 * 
  	 * @param root
  	 * 
  	 * @throws Exception
  	 */ 	
 	public static void printXmlRootDetails(Document root) throws Exception {
 		// The whole walk runs only at debug level. It lists the root's direct children and their
 		// child counts, without recursing further.
 		if (log.isDebugEnabled()) {
 			log.debug("Into DatasetStructureFileGenerator.printXmlRootDetails()");
 			log.debug("XML root element at this point: ");
 			List<Element> rootChildren = root.getRootElement().getChildren();
 			Iterator<Element> rootIterator = rootChildren.iterator();
 			while (rootIterator.hasNext()) {
 				Element rootChild = rootIterator.next();
 				log.debug("Child object [" + rootChild.getName() + "][" + rootChild.getText() + "]");
 				List<Element> rootChildChildren = rootChild.getChildren();
 				log.debug("-> Child [" + rootChild.getName() + "] has [" + rootChildChildren.size() + "] children! ");
 			} // while
 		} // if log is debug enabled 		
 	} // printXmlRootDetails()

 	

 	/** 
  	 * Print given XML element and the elements included in it
  	 * 
  	 * @param element XML element
  	 * 
  	 * @throws Exception
  	 */ 	
 	public static void printXmlElementDetails(Element element) throws Exception {
 		// Same one-level listing as printXmlRootDetails. The element must not be null when debug
 		// logging is on.
 		if (log.isDebugEnabled()) {
 			log.debug("Into DatasetStructureFileGenerator.printXmlElementDetails()");
 			log.debug("Xml Element [" + element.getName() + "][" + element.getText() + "]");
 			List<Element> rootChildren = element.getChildren();
 			Iterator<Element> rootIterator = rootChildren.iterator();
 			while (rootIterator.hasNext()) {
 				Element rootChild = rootIterator.next();
 				log.debug("Child object [" + rootChild.getName() + "][" + rootChild.getText() + "]");
 				List<Element> rootChildChildren = rootChild.getChildren();
 				log.debug("-> Child [" + rootChild.getName() + "] has [" + rootChildChildren.size() + "] children! ");
 			} // while
 		} // if log is debug enabled
 	} // printXmlElementDetails()

} // class DatasetStructureFileGenerator
