package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.ODLFile;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

/**
 * PDSIndex:  Contains an index label and the xml tag that descibes the index
**/
public interface PDSIndex extends ODLFile {

	/**
	 * Column positions are zero-based; a column name that is not found gives -1.
	 */
	String getColumnName(int index) throws Exception;
	int getColumnIndex(String name) throws Exception;
	int getNumberOfColumns();
	XmlIndexTag getIndex();

}
