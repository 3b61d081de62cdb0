package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader;

import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.keyword.DatasetKeyword;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Producer side of a pipe: run() copies label lines from the input stream into the writer
 * connected to the PipedReader this reader wraps. run() must therefore execute on a different
 * thread from the one reading lines, or the pipe can block.
 */
public class StreamReader extends LineNumberReader implements Runnable {

	/**
	 * Log object.
	 */
	private static Log log = LogFactory.getLog( StreamReader.class );

	
	/**
	 * BufferedInputStream object.
	 */
	private BufferedInputStream biStream = null;
	/**
	 * PipedWriter object.
	 */
	private PipedWriter pout;
	/**
	 * Label file type.
	 */
	private int type = 0;
	/**
	 * Label file name.
	 */
	private String sourceFile;
	
	/**
	 * Constructor. Creates a pipe.
	 * 
	 * @param pin  PipedReader object
	 * @param in  InputStream object
	 * @param inputType  Label file type
	 * @param inFile  Label file name
	 */
	protected StreamReader( PipedReader pin, InputStream in, int inputType, 
			String inFile ) throws IOException {
		
		super( pin );
		this.biStream = new BufferedInputStream( in );
		this.type = inputType;
		this. pout = new PipedWriter( pin );
		this.sourceFile = inFile;
	} 
	/**
	 * Run method.
	 */
	@Override
	public final void run() {
		log.debug( "Into StreamReader.run()" );
		try {
			boolean isEnd = false;
			boolean hasEndStmt = false;
			LineNumberReader read =
					new LineNumberReader( new InputStreamReader( biStream ) );
			String line;
			while ( ! isEnd ) {
				if ( null==(line=this.readLine( type, read )) ) {
					if ( ! hasEndStmt ) {
						log.error( "End of label file [" + sourceFile
								+ "] reached, missing END statement" );
					}
					isEnd = true;
				} else {
					// A newline is appended because type 1 records carry no terminator and the
					// consumer reads whole lines.
					pout.write( line + "\n" );
					// Stops at the first line that is exactly END after trimming. Anything after
					// it is never written to the pipe.
					if ( line.trim().equals( "END" ) ) {
						isEnd = true;
						hasEndStmt = true;
					}
				}
			}
			pout.flush();
			pout.close();
		} catch ( Exception ex ) {
			//
			log.error( "Error reading label file [" + sourceFile
					+ "]: Probably due to missing END statement "
					+ "in label file or wrong format.", ex );
			return;
		}
	    log.debug( "End of StreamReader.run()" );
	}
	
	/**
	 * Closes the BufferedInputStream.
	 */
	@Override
	public final void close() throws IOException {
		
		// Closes only the byte stream; the pipe reader is left open.
		biStream.close();
	}
	/**
	 * Reads a line from a label, depending on its format.<br>
	 * - Type 1: a two byte length (low byte first), then that many
	 * bytes, are read from the underlying input stream, not from
	 * <code>lnr</code>.<p>
	 * - Any other type: standard readLine.<p>
	 * 
	 * @param inputType  Input label type
	 * @param lnr  Reader to read from
	 * @return  Read line
	 * @throws IOException
	 */
	public final String readLine( int inputType, BufferedReader lnr ) throws IOException {
		String line = null;
		switch	( inputType ) {
			case DataReader.ATT_VARIABLE:
				int iLo;
				if ( -1 == ( iLo=biStream.read() ) ) {
					line = null;
				} else {
					int iHi;
					if ( -1 == ( iHi=biStream.read() ) ) {
						line = null;
					} else {
						// Two bytes, low first: 0x4E then 0x00 give a 78-byte record. A zero
						// length yields an empty string rather than null. A record cut short by the
						// end of the file keeps the bytes read.
						int rs = ( iHi << 8 ) | iLo;
						byte[] buf = new byte[ rs ];
						int read = biStream.read( buf );
						if ( -1 == read ) {
							line = null;
						} else {
							line = new String( buf, 0, read, "US-ASCII" );
						}
					}
				}
				break;
			default:
				line = lnr.readLine();
				break;
		}
		return line;
	}
	/**
	 * Retrieves the file type.
	 * 
	 * @return  File type
	 */
	public final int getType() {
		
		return type;
	}
	/**
	 * Decides if the file is a label.
	 * 
	 * @return  True if it is a label, false otherwise
	 * @throws Exception  Exception if the file is not found
	 */
	public final boolean isLabel() throws Exception {
		log.debug( "Into StreamReader.isLabel(" + sourceFile + ")" );
		boolean isALabel = false;
		try {
			// A .LBL suffix is accepted without reading the content, and plain-line type 0 is
			// used.
			if ( sourceFile.endsWith( ".LBL" ) ) {
				type = DataReader.DEFAULT;
				log.debug( "File ends with .LBL" );
				log.debug( "End of StreamReader.isLabel("
						+ sourceFile + ") -> [true]" );
				return true;
			}
			//
			byte[] buf = new byte[ 8000 ];
			// The mark limit is above the 8000-byte peek, so the later reset() rewinds to the
			// start for run().
			biStream.mark( 8001 );
			int rs = biStream.read( buf );
			if ( rs < 1 ) {
				log.debug( "File is empty" );
				log.debug( "End of StreamReader.isLabel("
						+ sourceFile + ") -> [false]" );
				return false;
			}
			// Inspect the first line of the buffered content
			BufferedReader read = new BufferedReader( 
					new StringReader( new String( buf, "US-ASCII" ) ) );
			String line = this.readLine( DataReader.DEFAULT, read );
			biStream.reset();
			for ( int i=0; i<DatasetKeyword.LABEL_FIRST_CHARS.length; i++ ) {
				if ( line.startsWith( DatasetKeyword.LABEL_FIRST_CHARS[ i ] ) ) {
					log.debug( "File starts with one of ["
							+ DatasetKeyword.LABEL_FIRST_CHARS[ i ] + "]" );
					isALabel = true;
					break;
				}
			}
			if ( ! isALabel && line.startsWith( "PDS_VERSION_ID" ) ) {
				log.debug( "File starts with PDS_VERSION_ID" );
				isALabel = true;
			}
			// Label type is derived from the length of the first line
			if ( isALabel ) {
				if ( line.length()==78 ) {
					type = DataReader.ATT_FIXED;
				} else {
					if ( line.length()<80 ) {
						type = DataReader.ATT_DELIMITED;
					} else {
						type = DataReader.ATT_VARIABLE;
					}
				}
			}
		} catch ( Exception ex ) {
			//
			log.error( "Error reading label file ["
					+ sourceFile + "], line [?]", ex );
			log.error( "Error reading file while attempting "
					+ "to acertain if it is a label", ex );
		}
		log.debug( "End of StreamReader.isLabel(" + sourceFile + ") -> [" + isALabel + "]" );
		return isALabel;
	}
}
