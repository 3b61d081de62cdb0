/*
 * Reads a data set's index files through a DataSetReader. getIndexTree opens a file in the index
 * directory as a stream, lets PdsFileMetadata extract its metadata and stamps it with the file's
 * modification time. readTable passes each line of a root-relative file to a wPDSIndexTable,
 * together with the reader's release and revision. An IOException while reading is logged rather
 * than thrown, and the reader is closed in a finally block.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index.wPDSIndexTable;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndexReader {
	/**
	 * Log object.
	 */
	private static Log log = LogFactory.getLog( IndexReader.class );
	/**
	 * DataSetReader object.
	 */
	private DataSetReader reader;
	/**
	 * Constructor.
	 * 
	 * @param inputReader  DataSetReader object
	 */
	public IndexReader( DataSetReader inputReader ) {
		this.reader = inputReader;
	}
	/**
	 * Retrieves an index table tree structure.
	 * 
	 * @param fileName  Index file name in the index directory
	 * @return  Index table tree structure
	 */
	public final PdsFileMetadata getIndexTree( String fileName ) throws Exception {
		log.debug( "Into IndexReader.getIndexTree(" + fileName + ")" );
		// Stays null if opening the stream throws an IOException; a failure inside extractMetadata
		// instead returns a partly filled object, so callers must handle both.
		PdsFileMetadata sTree = null;
		//
		String dirName = reader.getFilePath( XmlDirectoryTag.INDEX_DIRECTORY );
		// The index directory is resolved under the data set root, while dirName alone forms the
		// relative path given to the metadata.
		File dirPath = new File( reader.getRoot(), dirName );
		//
		LineNumberReader in = null;
		try {
			in = new LineNumberReader(new InputStreamReader(
					this.reader.getFileStream( dirPath, fileName ) ) );
			//
			sTree = new PdsFileMetadata( dirName + File.separator + fileName,
					dirName + File.separator + fileName );
			sTree.extractMetadata( in );
			// The modification time of the same index file is stored as the source's last access
			// value.
			sTree.setSourceLastAccess( 
					new File( dirPath, fileName ).lastModified() );
		} catch ( IOException iex ) {
			log.error( "Exception in IndexReader.readTable()" );
			log.error( "Error reading file [" + dirName + File.separatorChar
					+ fileName + "]", iex );
		} finally {
			try {
				if ( null!=in ) { in.close(); }
			} catch ( IOException iex ) {
				log.warn( "Exception in IndexReader.getIndexTree()", iex );
			}
		}
		//
		log.debug( "End of IndexReader.getIndexTree(" + fileName + ")" );
		return sTree;
	}
	/**
	 * Extracts an index table into the {@link wPDSIndexTable} object
	 * passed from external class.
	 * 
	 * @param idx  {@link wPDSIndexTable} object
	 * @param file  Index table file to read
	 * @throws Exception
	 */
	public final void readTable( wPDSIndexTable idx, String file ) 
	throws Exception {
		// The two-argument form always passes true for storeInMemory.
		this.readTable( idx, file, true );
	}
	public final void readTable( wPDSIndexTable idx, String file,
			 boolean storeInMemory ) 
	throws Exception {
		// The path is relative to the data set root, not the index directory. It is opened outside
		// the try, so a missing file throws out of the method before the source file is set.
		File tableFile = new File( reader.getRoot(), file );
		BufferedReader in = new BufferedReader( new FileReader( tableFile ) );
		idx.setTableSourceFile( file );
		try {
			String line;
			String rel = reader.getRelease();
			String rev = reader.getRevision();
			while ( null!=(line=in.readLine()) ) {
				// Release and revision are read once and applied to every line.
				idx.buildTable( line, rel, rev, storeInMemory );
			}
		} catch ( IOException iex ) {
			log.error( "Exception in IndexReader.readTable(): Error reading file [" 
					+ file + "]", iex );
		} finally {
			try {
				if ( null!=in ) { in.close(); }
			} catch ( IOException iex ) {
				log.warn( "Exception in IndexReader.readTable()", iex );
			}
		}
	}
}
