/*
 * A whole ODL label that also exposes keywords not attached to any object.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl;

import java.util.Iterator;
import java.util.Vector;

public interface ODLFile extends ODLObject{
	
	Vector getExtraKeywords();
	Iterator getAllObjects();
	Iterator getPDSKeywords();
		
}
