package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.aux;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

public class DirectoryMapPopulator {

	/**
	 * Log object.
	 */
	private static Log log = LogFactory.getLog(
			DirectoryMapPopulator.class );
	/**
	 * Data set reader object.
	 */
	private DataSetReader datasetReader;
	/**
	 * Flag set when new files are found.
	 */
	private boolean newFilesFound;
	
	/**
	 * Constructor.
	 * 
	 * @param inputDatasetReader  {@link DataSetReader} object
	 */
	public DirectoryMapPopulator( DataSetReader inputDatasetReader ) {
		datasetReader = inputDatasetReader;
	}
	/**
	 * Checks if the path of <code>directory</code> relative to
	 * <code>rootFile</code> complies with PDS naming standards.
	 * 
	 * @param directory  File-folder to check
	 * @param rootFile  Data set root directory
	 * @throws Exception  Directory/File naming exception
	 */
	public final void checkFileNaming( File directory, 
			File rootFile ) throws Exception {
		log.debug( "Into DirectoryMapPopulator.checkFileNaming("
				+ directory + ","  + rootFile + ")" );
		// The root itself has no relative path to check.
		if ( directory.equals( rootFile ) ) {
			return;
		}
		
		// Root file path
		String prefix = rootFile.getAbsolutePath();
		// Full path
		String fullPath = directory.getAbsolutePath();
		// As we're using the key 'filePath' to write this to the path
		// field in our directory structure objects, we will use '/' file
		// separators.
		if ( prefix.indexOf( "\\" ) != -1 ) {
			// We're running on a Windows PC, file separator is '\' 
			prefix = prefix.replace( '\\', '/' );
			// Both paths are normalised so the prefix still matches the full path.
			fullPath = fullPath.replace( '\\', '/' );
		}
		// File path without root path prefix
		String filePath = fullPath.replace( prefix
				+ '/', "" ) + '/';
		//
		// Regular expression:
		// allowed characters: UPPERCASE, digits and "_"
		// 1 to 31 characters per directory, 1 to 8 directory levels
		if ( ! filePath.matches( 
				"\\A([0-9A-Z_]{1,31}/){1,8}\\z" ) ) {
			// Reached for lowercase letters, other punctuation, names over 31 characters or more
			// than 8 levels. A directory outside the root also ends here, because its path keeps
			// its leading slash.
			throw new Exception( "Directory nane [" + filePath
					+ "] not valid." );
		}
	}
	/**
	 * Populates a HashMap object with the files in a given
	 * directory, if not already loaded.
	 * 
	 * @param map  HashMap object to populate/update
	 * @param directory  File-folder in which files are found
	 * @param filter  FileFilter object
	 * @param tag  Value stored in the map for each added file
	 * @param knownFiles  Already known files, keyed by absolute path
	 * @throws Exception  Exception AST filter file not found
	 */
	public final void populate( HashMap<Object, String> map, File directory, 
			FileFilter filter, String tag, HashMap knownFiles ) 
			throws Exception {
		log.debug( "Into DirectoryMapPopulator.populate()" );
		long time = 0;
		// listFiles returns null for a directory that is missing or cannot be read, which then
		// adds nothing.
		File[] list = directory.listFiles( filter );
		for ( int i=0; null != list && i<list.length; i++ ) {
			File foundFile = list[ i ];
			String file = foundFile.getAbsolutePath();
			String fileName = foundFile.getName();
			// knownFiles holds JDOM elements keyed by absolute path, while map is keyed by bare
			// file name. Equal names from different directories therefore share one map entry.
			if ( knownFiles.containsKey( file ) ) {
				// Check if file is newer than index, label or data file
				// in the collection to amend.
				Element elm = 
						(Element) knownFiles.get( file );
				String release = 
						elm.getAttributeValue( XmlTagText.RELEASE_ATTRIBUTE.tagName() );
				if ( null == release ) {
					// No Data set file attributes found
					knownFiles.remove( file );
				} else {
					String revision = 
							elm.getAttributeValue( XmlTagText.REVISION_ATTRIBUTE.tagName() );
					if ( datasetReader.isRevision( release, revision ) ) {
						if ( elm.getName().equals(
								XmlTagText.LABEL_FILE_SET.tagName() ) ) {
							// Label file
							elm = elm.getChild( XmlTagText.LABEL_FILE.tagName() );
							// For a label file set, the timestamp checked is that of the label
							// file named in the LABEL_FILE child, in the same directory.
							foundFile = 
									new File( foundFile.getParentFile(), elm.getText() );
						} else {
							if ( elm.getName().endsWith( "Index" ) ) {
								// Index table
								elm = elm.getChild( XmlTagText.INDEX_LABEL_FILE.tagName() );
								foundFile = 
										new File( foundFile.getParentFile(), elm.getText() );
							}
						}
						try {
							time = Long.parseLong( 
									elm.getAttributeValue( 
											XmlTagText.LAST_ACCESS_ATTRIBUTE.tagName() ) );
						} catch ( Exception ex ) {
							// A missing or unparsable last-access value counts as 0, so any
							// existing file is re-added.
							time = 0;
						}
						// Modified since last access: add it again
						if ( foundFile.lastModified() > time ) {
							log.debug( "Adding [" + list[ i ].getName() + "],["
									+ tag + "]" );
							// The listed name is used, not the label file substituted above.
							map.put( list[ i ].getName(), tag );
						} else {
							// Unchanged files are dropped from knownFiles, while re-added ones
							// stay in it.
							knownFiles.remove( file );
						}
					} else {
						// Same release/revision, regenerate necessary entries
						if ( release.equals( datasetReader.getRelease() ) &&
								revision.equals( datasetReader.getRevision() ) ) {
							log.debug( "Adding [" + list[ i ].getName() + "],["
									+ tag + "]" );
							map.put( list[ i ].getName(), tag );
						}					
					}
				}
			} else {
				// Skip old and current data set XML files
				if ( fileName.equalsIgnoreCase(
						DatasetStructureFileGenerator.OLD_XML_FILE_NAME ) ) {
					log.debug( "Skipping [" + fileName + "]" );
				} else if ( fileName.contains(
						DatasetStructureFileGenerator.XML_FILE_NAME ) ) {
					// This is a case-sensitive substring match, unlike the exact case-insensitive
					// check above.
					log.debug( "Skipping [" + fileName + "]" );
				} else {
					log.debug( "Adding [" + fileName + "],["
							+ tag + "]" );
					map.put( fileName, tag );
					// Only files absent from knownFiles raise the flag. populate never clears it,
					// so it accumulates across calls until setNewFilesFound.
					if ( ! newFilesFound ) {
						newFilesFound = true;
					}
				}
			}
		}
	}
	/**
	 * Flag new files to be added to the collection.
	 * 
	 * @return  {@code true} if this collection is up to be amended.
	 */
	public final boolean isNewFilesFound() {
		return newFilesFound;
	}
	/**
	 * Set is new files flag.
	 * 
	 * @param inputNewFilesFound  Flag if new files are found
	 */
	public final void setNewFilesFound( boolean inputNewFilesFound ) {
		this.newFilesFound = inputNewFilesFound;
	}
}
