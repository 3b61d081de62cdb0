/*
 * Accepts non-directory files whose whole name is unchanged by upper-casing. Names ending in .CAT,
 * .LBL, .FMT, .TAB or .TXT are rejected before that check.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter;

import java.io.File;
import java.io.FileFilter;

public class UppercaseFilesFilter implements FileFilter {

    @Override
    public final boolean accept (final File pathname) {
        if (pathname.isDirectory()) {
            return false;
        }
        
        if (pathname.getName().endsWith(".CAT")) {
            return false;
        }
       
        if (pathname.getName().endsWith(".LBL")) {
            return false;
        }
       
        if (pathname.getName().endsWith(".FMT")) {
            return false;
        }
       
        if (pathname.getName().endsWith(".TAB")) {
            return false;
        }
       
        if (pathname.getName().endsWith(".TXT")) {
            return false;
        }
        
        String upper = pathname.getName().toUpperCase();
        // A name passes only if upper-casing changes nothing, so "DATA.DAT" and "F_01" pass while
        // "Data.dat" fails. Digits and punctuation never change.
        if (pathname.getName().equals(upper)) {
            return true;
        } else {
            return false;
        }
    }
    
}
