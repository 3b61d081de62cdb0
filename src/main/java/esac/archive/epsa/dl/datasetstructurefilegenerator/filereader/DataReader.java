/*
 * Turns product label files of a dataset into PdsFileMetadata trees. getProductLabel resolves the
 * name against the dataset root and asks getReader for a StreamReader. getReader skips binary
 * files and, for a negative file type, also drops content that StreamReader does not accept as a
 * label. It then runs the StreamReader on its own thread before handing it back for metadata
 * extraction. Any failure is logged and produces null instead of an exception.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader;

import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.util.FileUtils;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataReader {

	private static Log log = LogFactory.getLog(DataReader.class);

	public static final int ATT_VARIABLE = 1;
	public static final int ATT_FIXED = 2;
	public static final int ATT_DELIMITED = 3;
	public static final int DEFAULT = 0;
    
	private DataSetReader reader;

	/**
	 * @param inputReader DataSetReader object with info about the file dataset.
	 */
	public DataReader(DataSetReader inputReader) {
		this.reader = inputReader;
	}

	public final int getNumberOfProducts() {
		return reader.numberOfProducts(XmlDirectoryTag.DATA_DIRECTORY);
	}

	public final PdsFileMetadata getProductLabel(String fileName, int fileType) throws Exception {

		log.debug("Into DataReader.getProductLabel(" + fileName + "," + fileType + ")");
	
		PdsFileMetadata sTree = null;
		
		File productLabelFile = new File(reader.getRoot(), fileName);
		
		StreamReader in = null;
		
		try {
			
			in = getReader(productLabelFile, fileType, fileName);

			// Null means the file was binary, was not a label, or could not be opened, so no
			// metadata object is built.
			if (null == in)
				return null;

			sTree = new PdsFileMetadata(fileName, fileName);

			sTree.extractMetadata(in);

			sTree.setSourceLastAccess(productLabelFile.lastModified());
		}
		catch (Exception ex) {
			log.error("Exception while reading [" + fileName + "]", ex);
			sTree = null;
		}		
		finally {		
			try {
				if (null != in)
					in.close();
			}
			catch (IOException iex) {
				log.warn("IOException in DataReader.getProductLabel()", iex);
			}
		}

		log.debug("End of DataReader.getProductLabel(" + fileName + "," + fileType + ")");
		
		return sTree;
	}


	
	private static StreamReader getReader(File inputFile, int labelFileType, String file) throws Exception {
		
		log.debug("Into DataReader.getReader(" + labelFileType + ")");

		InputStream in = null;

		try {

			in = new FileInputStream(inputFile);

			if (FileUtils.isBinaryFile(inputFile.toString())) {
				log.debug("File is a binary file? -> [true] -> Skipping");
				in.close();
				return null;
			} else {
				log.debug("File is a binary file? -> [false] -> Continue");
			}
			
			StreamReader rs = new StreamReader(new PipedReader(), in, labelFileType, file);

			// Only a negative type triggers the label check. Zero and the positive ATT_ values go
			// straight to reading.
			if (labelFileType < 0) {					
				if (!rs.isLabel()) {
	
					rs.close();
					return null;
				}
			}

			// The thread is started before returning, so it runs while the caller's
			// extractMetadata reads from the same StreamReader.
			Thread read = new Thread(rs);
			read.start();

			return rs;
		}
		catch (Exception e) {
			log.error("Exception in DataReader.getReader(" + file + ")", e);
			if (null != in)
				in.close();
			return null;
		}
	}

}
