/*
 * Keeps only entries that are directories; a path that does not exist is rejected too, because
 * isDirectory then returns false.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories only.
 */
public class DirectoryFilter implements FileFilter {

    @Override
    public final boolean accept (final File pathname) {
        return pathname.isDirectory();
    }
    
}
