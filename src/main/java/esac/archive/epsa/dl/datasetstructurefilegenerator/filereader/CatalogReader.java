/*
 * Parses catalog and other ODL label files of a dataset into PdsFileMetadata trees, using the
 * owning DataSetReader to resolve directories, file names and streams. A catalog can be addressed
 * by a file name inside the catalog directory, which is forwarded to getTree, or by an
 * XmlCatalogTag, which opens its reader through the DataSetReader. Each path opens a line reader,
 * lets the new PdsFileMetadata extract the content, records the file's modification time and
 * closes the reader. An IOException is logged and yields null, while other exceptions reach the
 * caller.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader;

import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlCatalogTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains methods for reading an specific file (Cataloge) according the given tag (catalog).
 */
public class CatalogReader {

	private static Log log = LogFactory.getLog(CatalogReader.class);

	/**
	 * Every path, stream and file below is resolved through this reader.
	 */
	private DataSetReader reader;

	/**
	 * @param inputReader DataSetReader object with info about the file dataset.
	 */
	public CatalogReader(DataSetReader inputReader) {
		this.reader = inputReader;
	}

	/**
	 * @param caFileName Specifies of a file contained in the catalog path.
	 */
	public final PdsFileMetadata getCatalogTree(String caFileName) throws Exception {

		log.debug("Into CatalogReader.getCatalogTree(" + caFileName + ")");

		// The name is taken as relative to the configured catalog directory. For example,
		// directory "CATALOG" and "MISSION.CAT" give "CATALOG/MISSION.CAT" on Unix, which getTree
		// then resolves under the dataset root.
		String catalogDir = reader.getFilePath(XmlDirectoryTag.CATALOG_DIRECTORY);
		
		return getTree(catalogDir + File.separatorChar + caFileName);
	}

	/**
	 * @param name XmlCatalogTag of the catalog file to read.
	 */
	public final PdsFileMetadata getCatalogTree(XmlCatalogTag name) throws Exception {

		log.debug("Into CatalogReader.getCatalogTree()");

		PdsFileMetadata simplePdsObjectTree = null;

		// This string is only used as the metadata's name and in log messages. The stream comes
		// from getReader, which opens the volume catalog from the dataset root rather than from
		// the tag's directory.
		String path = reader.getFilePath(name) + File.separatorChar + reader.getCatalogFileName(name);

		LineNumberReader in = null;
		
		try {
			
			in = reader.getReader(name);
			
			simplePdsObjectTree = new PdsFileMetadata(path, path);
			
			simplePdsObjectTree.extractMetadata(in);

			File file = reader.getFile(name);

			simplePdsObjectTree.setSourceLastAccess(file.lastModified());

		}
		catch (IOException iex) {			
			log.error("Exception in CatalogReader.getCatalogTree(). Error reading file [" + path + "]", iex);
			simplePdsObjectTree = null;
		}
		finally {
			try {
				if (null != in)
					in.close();
			}
			catch (IOException iex) {
				log.warn("Exception in CatalogReader.getCatalogTree()", iex);
			}
		}

		log.debug("End of CatalogReader.getCatalogTree()");
		
		return simplePdsObjectTree;
	}
	
	/**
	 * Returns the tree structure of the corresponding file.
	 * 
	 * @param filePath path of the file relative to the dataset root.
	 */
	public final PdsFileMetadata getTree(String filePath) throws Exception {

		PdsFileMetadata simplePdsObjectTree = null;

		LineNumberReader lineNumberReader = null;

		try {
			
			FileInputStream fileInputStream = reader.getFileStream(reader.getRoot(), filePath);

			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);

			lineNumberReader = new LineNumberReader(inputStreamReader);

			simplePdsObjectTree = new PdsFileMetadata(filePath, filePath);

			simplePdsObjectTree.extractMetadata(lineNumberReader);

			File file = new File(reader.getRoot(), filePath);

			simplePdsObjectTree.setSourceLastAccess(file.lastModified());
		}
		catch (IOException iex) {
			log.error("Exception in CatalogReader.getTree(): Error reading file [" + filePath + "]", iex);
			simplePdsObjectTree = null;
		}
		finally {
			try {
				if (null != lineNumberReader)
					lineNumberReader.close();
			}
			catch (IOException iex) {
				log.warn("Exception in CatalogReader.getTree()", iex);
			}
		}

		return simplePdsObjectTree;
	}
}
