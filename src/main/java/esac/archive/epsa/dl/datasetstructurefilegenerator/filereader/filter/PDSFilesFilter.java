/*
 * Accepts only non-directory files whose name ends with the given suffix in upper case, so ".lbl"
 * matches "A.LBL" but not "a.lbl".
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter;

import java.io.File;
import java.io.FileFilter;

public class PDSFilesFilter implements FileFilter {
    
    private String fileExtension;
    
    
    public PDSFilesFilter(final String suffix) {
        // Matching stays case-sensitive against the upper-cased suffix. A null suffix throws
        // NullPointerException here.
        this.fileExtension = suffix.toUpperCase();
    }
    
    @Override
    public final boolean accept (final File pathname) {
        if (pathname.isDirectory()) {
            return false;
        }
        
        if (pathname.getName().endsWith(this.fileExtension)) {
            return true;
        } else {
            return false;
        }
    }
    
}
