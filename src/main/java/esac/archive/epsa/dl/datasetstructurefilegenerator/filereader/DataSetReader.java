package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index.wPDSIndexTable;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.aux.DirectoryMapPopulator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter.DirectoryFilter;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter.LowercaseFilesFilter;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter.PDSFilesFilter;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter.UppercaseFilesFilter;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.StringUtils;
import esac.archive.epsa.dl.datasetstructurefilegenerator.parser.util.PDSPointer;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.LabelSet;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.XMLVolumeMap;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser.PDSDirParser;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlCatalogTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlInfoTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class contains methods for reading different files of the PDS dataset like index files or data files and also some useful generics file operations.
 */
@SuppressWarnings("unchecked")
public class DataSetReader extends XMLVolumeMap {

	private static Log log = LogFactory.getLog(DataSetReader.class);

	private File rootDatasetDirectory;

	private File pointerPath;

	private boolean isSimpleReader = false;

	private CatalogReader catalogReader;
	private DataReader dataReader;
	private IndexReader indexReader;

	/**
	 * Class constructor. When a stored image is loaded, flags whether this is a new release or a new revision.
	 */
	public DataSetReader(File rootPath, boolean loadXML, boolean checkXML, Integer release, Integer revision)
			throws Exception {

		// The XML volume map is read from a fixed file name directly in the dataset root.
		super(new File(rootPath, DatasetStructureFileGenerator.XML_FILE_NAME), loadXML, checkXML, false, release,
				revision);

		log.debug("Into DatasetReader(" + rootPath + "," + loadXML + "," + checkXML + "," + release + "," + revision
				+ ")");

		this.rootDatasetDirectory = rootPath;

		catalogReader = new CatalogReader(this);

		dataReader = new DataReader(this);

		indexReader = new IndexReader(this);

		// The release and revision flags are only changed when a stored image was loaded. Both are
		// reset first.
		if (getXmlImageLoaded()) {

			setNewRelease(Boolean.FALSE);

			setNewRevision(Boolean.FALSE);

			// If the stored image already holds a status for the current release and revision,
			// both flags stay false.
			if (isRevision(getRelease(), getRevision())) {

				setNewRelease(Boolean.FALSE);

				setNewRevision(Boolean.FALSE);

			} else {

				// Release 1 with revision 0 leaves both flags false. Otherwise a revision above 0
				// marks a new revision and revision 0 marks a new release. For example, 2/0 gives
				// a new release and 1/3 gives a new revision.
				if (getReleaseNumber().intValue() != 1 || getRevisionNumber().intValue() != 0) {
					if (getRevisionNumber().intValue() > 0) {

						setNewRevision(Boolean.TRUE);

					} else {

						setNewRelease(Boolean.TRUE);

					}
				}
			}
		}
	}


	/**
	 * Checks and returns the XML file of the dataset.
	 * 
	 * @return XML file.
	 */
	public final Document checkVolume() throws Exception {
		setXmlVolumeMapRootDocument(PDSDirParser.parseXML(new File(rootDatasetDirectory,
				DatasetStructureFileGenerator.XML_FILE_NAME)));

		return getXmlVolumeMapRootDocument();
	}

	/**
	 * Returns a lineNumberReader for the specified file
	 */
	public final LineNumberReader getReader(XmlCatalogTag name) throws FileNotFoundException {

		String filename = getCatalogFileName(name);

		File fDirPath;

		// The volume catalog file is opened from the dataset root. Every other catalog tag is
		// opened under its own directory.
		if (name.equals(XmlCatalogTag.CATALOG_VOLUME_FILE))
			fDirPath = rootDatasetDirectory;
		else
			fDirPath = new File(rootDatasetDirectory, getFilePath(name));

		return new LineNumberReader(new InputStreamReader(getFileStream(fDirPath, filename)));
	}

	public final PdsFileMetadata getCatalogTree(XmlCatalogTag name) throws Exception {
		return catalogReader.getCatalogTree(name);
	}

	public final PdsFileMetadata getCatalogTree(String name) throws Exception {
		return catalogReader.getCatalogTree(name);
	}

	public final LineNumberReader getIndexTableReader(XmlIndexTag name) throws Exception {

		String fileName = getIndexTableFileName(name);

		File fileDirPath = new File(rootDatasetDirectory, getFilePath(name));

		return new LineNumberReader(new InputStreamReader(getFileStream(fileDirPath, fileName)));
	}


	public final PdsFileMetadata getIndexLabelTree(XmlIndexTag name) throws Exception {
		return indexReader.getIndexTree(getIndexLabelFileName(name));
	}

	public final void loadTable(String tableFile, wPDSIndexTable pdsIndexTable) throws Exception {
		indexReader.readTable(pdsIndexTable, tableFile, true);
	}

	public final void loadTable(String tableFile, wPDSIndexTable pdsIndexTable, boolean storeInMemory) throws Exception {
		indexReader.readTable(pdsIndexTable, tableFile, storeInMemory);
	}

	public final File getFile(XmlCatalogTag xmlCatalogTag) {
		return new File(getRoot(), getFilePath(xmlCatalogTag) + File.separatorChar
				+ getCatalogFileName(xmlCatalogTag));
	}

	public final File getInfoFile(XmlInfoTag xmlInfoTag) {
		return new File(getRoot(), getFilePath(xmlInfoTag) + File.separatorChar
				+ getInfoFileName(xmlInfoTag));
	}

	public final int getTotalNumberOfProducts(XmlIndexTag indexTag) {
		// This counts products in the directory regardless of release. getNumberOfProducts also
		// filters by the current release and revision numbers.
		return super.numberOfProducts(indexTag.getDataDirectory());
	}

	public final int getNumberOfProducts(XmlIndexTag indexTag) {
		return super.numberOfProducts(indexTag.getDataDirectory(),
				getReleaseNumber().intValue(), getRevisionNumber().intValue());
	}

	public final PdsFileMetadata getCatalog(String filePath) throws Exception {
		return catalogReader.getTree(filePath);
	}

	/**
	 * Returns the tree structure of the product corresponding to the label.
	 * @return PdsFileMetadata with the tree structure of the product.
	 */
	public final PdsFileMetadata getProductLabel(String fileName, int fileType) throws Exception {
		log.debug("Into DataSetReader.getProductLabel()");
		return dataReader.getProductLabel(fileName, fileType);
	}

	/**
	 * Returns the tree structure of the product corresponding to the label.
	 * @return PdsFileMetadata with the tree structure of the product.
	 */
	public final PdsFileMetadata getProductLabel(LabelSet lbl) throws Exception {
		log.debug("Into DataSetReader.getProductLabel(LabelSet)");
		// The two parts are joined with no separator, so getLblFullPath must already end with one.
		return dataReader.getProductLabel(lbl.getLblFullPath() + lbl.getLblFile(), lbl.getType());
	}

	public final PdsFileMetadata getODLFileTree(String datasetRootFilePath) throws Exception {

		log.debug("Into DataSetReader.getODLFileTree(" + datasetRootFilePath + ")");

		PdsFileMetadata sTree = null;
		
		File file = new File(rootDatasetDirectory, datasetRootFilePath);
		
		// Try-with-resources closes the reader. Unlike CatalogReader, read errors here are
		// rethrown, wrapped with the file name.
		try (LineNumberReader in = new LineNumberReader(new InputStreamReader(new FileInputStream(file)))) {

			sTree = new PdsFileMetadata(datasetRootFilePath, datasetRootFilePath);

			sTree.extractMetadata(in);

			sTree.setSourceLastAccess(file.lastModified());
		}
		catch (IOException iex) {
			throw new Exception("Error reading file [" + datasetRootFilePath + "]", iex);
		}
		log.debug("End of DataSetReader.getODLFileTree(" + datasetRootFilePath + ")");
		
		return sTree;
	}

	public final boolean doesFileExist(String file) {

		log.debug("Into DataSetReader.doesFileExist(" + rootDatasetDirectory + "," + file + ")");

		boolean fileExist = true;

		// A null name counts as absent. Any exception while checking also yields false.
		if (null == file) {
			return false;
		}

		try {
			File ifile = new File(rootDatasetDirectory, file);
			fileExist = ifile.exists();
		}
		catch (Exception ex) {
			fileExist = false;
		}

		return fileExist;
	}


	/**
	 * Tests wether a catalog file exists or not.
	 * @param fileTag
	 * @return whether catalog file exists or not.
	 */
	public final boolean doesFileExist(XmlCatalogTag fileTag) {

		log.debug("Into DataSetReader.doesFileExist(" + fileTag + ")");

		return doesFileExist(getFilePath(fileTag) + File.separatorChar + getCatalogFileName(fileTag));
	}

	public final boolean doesFileExist(XmlIndexTag indexTag) {

		log.debug("Into DataSetReader.doesFileExist(" + indexTag + ")");

		// An index exists only when both its label and its table exist.
		boolean label = doesFileExist(getFilePath(indexTag) + File.separatorChar + getIndexLabelFileName(indexTag));
		boolean table = doesFileExist(getFilePath(indexTag) + File.separatorChar + getIndexTableFileName(indexTag));

		return (label && table);
	}

	public final boolean doesPointerExist(PdsFileMetadata tree, PDSPointer pdsPointer) {
                // Only the first file name of the pointer is checked. It is appended directly, so
                // getDirectoryPath must end with a separator.
                return doesFileExist(tree.getDirectoryPath() + pdsPointer.getFileNames().next().toString());
	}


	public final boolean doesDirExist(String dirName) {
		File path = new File(rootDatasetDirectory, dirName);
		return path.exists();
	}


	public final boolean isDirEmpty(String dirName) {
		File path = new File(rootDatasetDirectory, dirName);
		// list() returns null for a missing path or one that is not a directory, and both count as
		// empty.
		String files[] = path.list();

		if ((null == files) || (files.length == 0)) {
			return true;
		}
		else {
			return false;
		}
	}


	public final boolean isDirEmpty(XmlDirectoryTag dirTag) {
		String dirName = getFilePath(dirTag);
		// A tag with no configured path is reported as not empty. doesDirExist reports the same
		// case as not existing.
		if (null == dirName) {
			return false;
		}
		return (isDirEmpty(dirName));
	}


	public final boolean doesDirExist(XmlDirectoryTag dirTag) {
		String dirName = getFilePath(dirTag);
		if (null == dirName) {
			return false;
		}
		return doesDirExist(dirName);
	}


	/**
	 * Gets a file input stream of the file named <I>fileName</I> in the given directory.
	 * @param dirPath directory of the file.
	 * @param fileName name of the file.
	 * @return InputStream of the file.
	 * @throws FileNotFoundException when the file name is null or the file cannot be opened.
	 */
	public final FileInputStream getFileStream(File dirPath, String fileName) throws FileNotFoundException {
		// A null name is turned into FileNotFoundException so callers that handle IOException see
		// a missing file. new File(dir, null) would throw NullPointerException instead.
		if (fileName == null) {
			throw new FileNotFoundException("[" + dirPath + File.separator + fileName + "] (No such file or directory)");
		}

		return new FileInputStream(new File(dirPath, fileName));
	}


	/**
	 * Returns the currect metadata extraction root.
	 */
	public final File getRoot() {
		return rootDatasetDirectory;
	}

	/**
	 * Extracts and assembles the directory structure of a given directory, including its subdirectories. Also detects and record all known and unknown PDS build-in file structures.
	 * @param d directory to scan.
	 * @param knownFiles HashMap code of known files and extensions.
	 * @return map with the content of the directory.
	 */
	public final HashMap<Object, String> scanDirContent(File d, HashMap knownFiles) throws Exception {

		log.debug("Into DatasetReader.scanDirContent(" + d + "," + knownFiles + ")");

		DirectoryMapPopulator directoryMapPopulator = new DirectoryMapPopulator(this);

		// Sub-directory maps are stored as keys with the value "DIRECTORY". The directory's own
		// name is stored under "PATH".
		HashMap<Object, String> dirMap = new HashMap<Object, String>(3);

		directoryMapPopulator.populate(dirMap, d, new PDSFilesFilter(".CAT"), "CATALOG", knownFiles);
		directoryMapPopulator.populate(dirMap, d, new PDSFilesFilter(".FMT"), "FORMAT", knownFiles);
		directoryMapPopulator.populate(dirMap, d, new PDSFilesFilter(".TXT"), "TEXT", knownFiles);
		directoryMapPopulator.populate(dirMap, d, new PDSFilesFilter(".LBL"), "LABEL", knownFiles);
		directoryMapPopulator.populate(dirMap, d, new PDSFilesFilter(".TAB"), "TABLE", knownFiles);
		directoryMapPopulator.populate(dirMap, d, new UppercaseFilesFilter(), "UPPER", knownFiles);
		directoryMapPopulator.populate(dirMap, d, new LowercaseFilesFilter(), "LOWER", knownFiles);

		// The naming check runs only when no filter matched anything or the populator reported new
		// files.
		if (dirMap.isEmpty() || directoryMapPopulator.isNewFilesFound()) {

			directoryMapPopulator.checkFileNaming(d, getRoot());
		}

		dirMap.put("PATH", d.getName());

		File[] directories = d.listFiles(new DirectoryFilter());
		for (int j = 0; null != directories && j < directories.length; j++) {
			// Recursion depth follows the depth of the directory tree below d.
			HashMap subMap = scanDirContent(directories[j], knownFiles);
			if (!subMap.isEmpty()) {
				dirMap.put(subMap, "DIRECTORY");
			}
		}
		return dirMap;
	}

	public final String getDirectoryName(XmlDirectoryTag input) {

		// Only a direct child of the root element is looked up. A missing element gives null.
		Element dirElm = getXmlVolumeMapRootDocument().getRootElement().getChild(input.getXmlTagText().tagName());

		if (null == dirElm) {
			return null;
		}

		return dirElm.getAttributeValue(XmlTagText.DIR_NAME_ATTRIBUTE.tagName());
	}

	/**
	 * Returns the path of the file a pointer refers to, falling back to the default directory of the pointer type
	 * when the file is not in the original directory.
	 * @param pointerType type of the pointer.
	 * @param fileName name of the pointed file.
	 * @param originalDirectory directory of the file holding the pointer.
	 */
	public final String getPointerFilePath(int pointerType, String fileName, String originalDirectory) {

		// In simple reader mode every pointer resolves under pointerPath, ignoring the type and
		// the original directory.
		if (isSimpleReader) {
			return pointerPath.getPath() + File.separatorChar + fileName;

		} else {

			String filePath = originalDirectory + File.separatorChar + fileName;

			// A file next to the pointing label takes priority. Otherwise the type picks a
			// fallback directory, and that result is not checked for existence. For example,
			// iSTRUCTURE with "A.FMT" gives "LABEL/A.FMT", and type 0 gives "A.FMT".
			if (doesFileExist(filePath))
				return filePath;

			switch (pointerType) {

			case PDSPointer.iDESCRIPTION:
				filePath = "DOCUMENT/" + fileName;
				break;

			case PDSPointer.iSTRUCTURE:
				filePath = "LABEL/" + fileName;
				break;

			case PDSPointer.iCATALOG:
				filePath = "CATALOG/" + fileName;
				break;
			default:
				filePath = fileName;
				break;
			}
			return filePath;
		}
	}

	public final void saveScanImage() throws Exception {

		log.debug("Into DatasetReader.saveScanImage()");

		if (getFileDeleted()) {
			setFileDeleted(Boolean.FALSE);
		}

		super.serialiseImage();
	}

	public final String getRelease() {
		return StringUtils.pad(getReleaseNumber());
	}

	public final String getRevision() {
		return StringUtils.pad(getRevisionNumber());
	}


	/**
	 * Compares the given revision with the current one.
	 * @return -1, 0 or 1 if lower, equal or greater; 2 if it is not a number.
	 */
	public final int compareRevision(String revisionID) {

		int rev;
		try {
			// Text that is not a number, and null, makes parseInt throw, so the method returns 2.
			// Leading zeros are accepted: "03" compares as 3.
			rev = Integer.parseInt(revisionID);
		}
		catch (Exception ex) {
			return 2;
		}

		if (rev < getRevisionNumber().intValue()) {
			return -1;
		}
		else if (rev == getRevisionNumber().intValue()) {
			return 0;
		}
		else {
			return 1;
		}
	}


	/**
	 * Compares the given release with the current one.
	 * @return -1, 0 or 1 if lower, equal or greater; 2 if it is not a number.
	 */
	public final int compareRelease(String releaseID) {

		int rev;
		try {
			// The parsing rules are the same as in compareRevision: anything that is not a number
			// returns 2.
			rev = Integer.parseInt(releaseID);
		}
		catch (Exception ex) {
			return 2;
		}

		if (rev < getReleaseNumber().intValue()) {
			return -1;
		}
		else if (rev == getReleaseNumber().intValue()) {
			return 0;
		}
		else {
			return 1;
		}
	}

	public final boolean isRevision(String release, String revision) throws Exception {

		log.debug("Into DatasetReader.isRevision(" + release + "," + revision + ")");

		// Without a loaded image or a dataset id there is no stored status, so the answer is
		// false.
		if (!getXmlImageLoaded())
			return false;

		if (null == getDataSetId())
			return false;

		Element sts = getStatus(release, revision);

		log.debug("Retrieved status element [" + sts + "]");

		// Only the presence of the status attribute matters, not its value.
		String statusString = sts.getAttributeValue(XmlTagText.RR_STATUS_ATTRIBUTE.tagName());

		log.debug("Status string [" + statusString + "]");

		if (null == statusString) {
			return false;
		}

		return true;
	}
}
