/*
 * Accepts any file or directory whose name contains at least one ASCII lowercase letter a to z.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter;

import java.io.File;
import java.io.FileFilter;

public class LowercaseFilesFilter implements FileFilter {

    @Override
    public final boolean accept (final File pathname) {
        StringBuffer nameBuf = new StringBuffer(pathname.getName());
        boolean hasLower = false;
        for (int i = 0; i < nameBuf.length(); i++) {
            // Each character is tested as a one-character string, and the first match ends the
            // scan. An empty name gives false.
            if (String.valueOf(nameBuf.charAt(i)).matches("[a-z]")) {
                hasLower = true;
                break;
            }
        }
        return hasLower;
    }
    
}
