package esac.archive.epsa.dl.datasetstructurefilegenerator.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Utility class.
 *  Contains file helper methods.
 */
public class FileUtils {
    
    private static Log log = LogFactory.getLog(FileUtils.class);

    /**
     * Utility class, cannot be created.
     */
    protected FileUtils() {
        // Even a subclass cannot be instantiated, since this always throws.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Checks whether the input string is considered a binary file (TXT
     * file and thus not binary file if false).
     * 
     * @param inputFile Input file String.
     * 
     * @return <code>true</code> if considered a binary file,
     * <code>false</code> for unsure. 
     */
    public static final boolean isBinaryFile(String inputFile) {
        log.debug("Into FileUtils.isBinaryFile(" + inputFile + ")");
        
        try {
            // The stream is closed by the overload it is passed to. A missing file raises
            // FileNotFoundException, which is an IOException, so the result is false.
            boolean isBinaryFile = isBinaryFile(new  FileInputStream(inputFile));
            
            log.debug("End of FileUtils.isBinaryFile(" + inputFile + ") -> [" +
                    isBinaryFile + "]");
            
            return isBinaryFile;
        } catch (IOException exc) {
            log.debug("IOException in FileUtils.isBinaryFile(" + inputFile +
                    ") -> Returning false", exc);
            
            return false;
        }
    }
    
    /**
     * Checks whether the input stream is considered a binary file (TXT
     * file and thus not binary file if false).
     * 
     * 
     * @param inputStream  Input stream.
     * 
     * @return <code>true</code> if considered a binary file,
     * <code>false</code> for unsure. 
     */
    public static final boolean isBinaryFile(InputStream inputStream) {
    	
    	boolean isBinaryFile = false;
   	 
		try {
			
			// Characters are decoded with the platform default charset, so the test weighs decoded
			// characters rather than raw bytes.
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

			char cc[] = new char[255];
			// A single read of at most 255 characters. It may return fewer, and it returns -1 on
			// an empty stream.
			int read = r.read(cc, 0, 255);
			double probBin = 0;
			// Only the characters actually read are weighed
			for (int i = 0; i < read; i++) {
				int j = (int) cc[i];
				// Tab, LF and CR are below 32, so they also count toward the binary share.
				if( j < 32 || j > 127 ) {
					probBin = probBin + 1;					
				}                    
			}
			// An empty stream gives 0, and so false. With 100 characters read, 51 outside 32..127
			// gives 0.51, which is binary; exactly 50 is not.
			double pb = read > 0 ? probBin / read : 0;
			if(pb > 0.5) {
				isBinaryFile = true;
			}

            
        } catch (Exception e) {
            
            log.warn("Couldn't find isBinaryFile() content [" + inputStream
                    + "]", e);
            
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e1) {
                 log.debug("Exception in FileUtils.isBinaryFile("
                        + inputStream + ") -> Returning false", e1);
                
                // Returning from finally replaces any earlier result, so a failed close yields
                // false.
                return false;
            }
        }
        
        return isBinaryFile;
    }


    /**
     * Appends the current date and time to the given file name.
     * 
     * @param oldFileName The original file name.
     * @return The file name followed by a timestamp.
     * @throws Exception Declared for callers.
     */
    public static final String buildFileNameWithTimestamp(String oldFileName) throws Exception {
    	
    	Calendar calendar = Calendar.getInstance();
    	StringBuffer newFileName = new StringBuffer(oldFileName);
    	newFileName.append(".");
    	newFileName.append(calendar.get(Calendar.YEAR));
    	newFileName.append("-");
    	// Calendar.MONTH is zero-based, so one is added. No field is zero-padded, so five
    	// minutes past the hour appends 5.
    	newFileName.append(calendar.get(Calendar.MONTH) + 1);
    	newFileName.append("-");
    	newFileName.append(calendar.get(Calendar.DAY_OF_MONTH));
    	newFileName.append("_");
    	newFileName.append(calendar.get(Calendar.HOUR_OF_DAY));
    	newFileName.append(":");
    	newFileName.append(calendar.get(Calendar.MINUTE));
    	newFileName.append(":");
    	newFileName.append(calendar.get(Calendar.SECOND));
    	
    	return newFileName.toString();
    }
}
