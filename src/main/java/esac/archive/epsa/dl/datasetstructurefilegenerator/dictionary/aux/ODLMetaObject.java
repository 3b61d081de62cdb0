package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux;

/**
 * ODLMetaObject: Interface of class that hold the generic meta-data of a ODL
 *                initializer statement.
 **/

public interface ODLMetaObject {

	// get the actual file in which the object is described
	String getODLSourceFile();

	// get the line at which the opening delimiter is defined
	int getLineNumber();

	// a serialization
	String toString(String indent);

	// get data object name
	String getObjectName();

	// get data Parent name
	String getParentObjecName();

	// Get the object type
	ODLType getObjectType();

	// get the RELEASE_ID of tihs object
	int getRelease();

	// get the REVISION_ID
	int getRevision();

}
