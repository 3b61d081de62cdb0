/*
 * A read-only view of one node of an ODL label: it looks up keywords and child objects by name and
 * lists pointers, children, text and the source file.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLMetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.PDSKeyword;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public interface ODLObject extends ODLMetaObject{
	
	/**
	 * These are the status codes that setters in implementing classes return. wODLFile takes
	 * FAILED from the base setter as the cue to store the keyword or object among its own extras.
	 */
	int SAVED=0;
	int UPDATED=1;
	int FAILED=-1;
	
	Vector getKeywordValue(String name);
	ODLObject[] getObjectValue(String name);
	Vector getKeywordNames();
	Vector getReqObjNames();
	Vector getOptObjNames();
	Iterator getAllObjects();
	Iterator getPointers();
	String getName();
	boolean equals(Object obj);
	Object[] getODLContent(String fileName);
	PDSKeyword getKeyword(String name);
	Iterator getPDSKeywords();
	String getODLSourceFile();
	HashMap getKeyAddresses();
	Enumeration children();
	String getFirstKeywordValueAsString(String name);
	String[] getText();
}
