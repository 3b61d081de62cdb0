/*
 * Enum constants that hold the element and attribute names of the XML volume description. Each
 * constant keeps its string in tagName and returns it from tagName(), so code such as
 * CatalogBuilder and DataBuilder finds or renames elements through these constants. Several
 * constants share one string, so a name cannot be mapped back to a single constant.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

public enum XmlTagText {

	/**
	 * ROOT names the document root, and the *_DIR names are looked up as children of it.
	 * DataBuilder reads dataDir and CatalogBuilder reads catalogDir.
	 */
	ROOT("pdsVolume"),
	CATALOG_DIR("catalogDir"),
	INDEX_DIR("indexDir"),
	DATA_DIR("dataDir"),
	CALIBRATION_DIR("calibDir"),
	SOFTWARE_DIR("softwareDir"),
	DOCUMENT_DIR("documentDir"),
	EXTRAS_DIR("extrasDir"),
	GAZETTER_DIR("gazetterDir"),
	GEOMETRY_DIR("geometryDir"),
	QUICKLOOK_DIR("quickLookDir"),
	LABEL_DIR("labelDir"),
	UNKNOWN_DIR("unknownDir"),
	PVV_STATUS("pvvStatus"),			

	/**
	 * RELEASE_ELEMENT and RELEASE_ATTRIBUTE both give "release", and REVISION_ELEMENT and
	 * REVISION_ATTRIBUTE both give "revision". RR_ID_ATTRIBUTE and CATALOG_ID also share "id".
	 */
	RELEASE_ELEMENT("release"),
	REVISION_ELEMENT("revision"),
	RR_ID_ATTRIBUTE("id"),
	RR_DATE_ATTRIBUTE("date"),
	RR_STATUS_ATTRIBUTE("status"),
	MISSION_NAME("missionName"),
	MISSION_ID("missionID"),
	CATALOG_ID("id"),
	DATASET_ID("datasetID"),
	INSTRUMENT_ID("instrumentID"),

	DICTIONARY_DATE_ATTRIBUTE("dictionaryDate"),
	PVV_VERSION("pvv-vn"),
	RELEASE_ID("releaseID"),
	REVISION_ID("revisionID"),
	DATASET_SIZE("datasetSize"),
	
	// root attributes.
	ROOT_README_FILE("readmeFile"),
	ROOT_ERRATA_FILE("errataFile"),
	
	// attributes.
	DIR_NAME_ATTRIBUTE("name"),
	/**
	 * DataBuilder inserts this attribute's value between the directory name and the element text
	 * when it builds a file path.
	 */
	FILE_PATH_ATTRIBUTE("path"),
	RELEASE_ATTRIBUTE("release"),
	REVISION_ATTRIBUTE("revision"),
	
	DATA_SET_ID_ATTRIBUTE("dataSetId"),

	// tags for catalog.
	CATALOG_FILE("pdsCatalogFile"),
	TEXT_FILE("pdsTextFile"),
	FORMAT_FILE("pdsFormatFile"),
	FORMAT_POINTER("pdsFormatPointer"),
	FORMAT_LINK("pdsFormatPointerLink"),
	TABLE_FILE("pdsTableFile"),

	// cat/index files.
	PDS_FILE("pdsFile"),
	LABEL_FILE("pdsLabelFile"),
	POINTER_FILE("pdsDataFile"),
	INFO_FILE("pdsInfoFile"),

	DESC_POINTER("pdsDescriptionPointer"),
	DESC_LINK("pdsDescriptionPointerLink"),
	MAP_POINTER("pdsMapProjectionPointer"),
	MAP_LINK("pdsMapProjectionPointerLink"),
	/**
	 * JDOM matches names case-sensitively, so "ID" here is a different attribute from the
	 * lowercase "id" used by RR_ID_ATTRIBUTE.
	 */
	PRODUCT_ID_ATTRIBUTE("ID"),
	STATUS_ATTRIBUTE("status"),
	SOURCE_PRODUCT_ID_ATTRIBUTE("SID"),
	PRODUCT_CREATION_ATTRIBUTE("creation"),

	LABEL_FILE_TYPE_ATTRIBUTE("format"),
	LABEL_FILE_ATTACHED_FIXED("attached-fixed"),
	LABEL_FILE_ATTACHED_DELIMITED("attached-delimited"),
	LABEL_FILE_ATTACHED_VARIABLE("attached-variable"),
	LABEL_FILE_SEPERATE_DEFAULT("seperate-default"),
	LABEL_FILE_SET("pdsFileSet"),

	POINTER_OFFSET_ATTRIBUTE("offset"),
	POINTER_TYPE_ATTRIBUTE("type"),
	POINTER_NAME_ATTRIBUTE("name"),

	// names for catalog files.
	VOLUME_CATALOG("volumeFile"),
	DATASET_CATALOG("dataSetCatalog"),
	INSTRUMENT_CATALOG("instrumentCatalog"),
	INSTRUMENT_HOST_CATALOG("instrumentHostCatalog"),
	MISSION_CATALOG("missionCatalog"),
	DATASET_COLLECTION_CATALOG("dataSetCollectionCatalog"),
	PERSONNEL_CATALOG("personnelCatalog"),
	REFERENCE_CATALOG("referenceCatalog"),
	TARGET_CATALOG("targetCatalog"),
	SOFTWARE_CATALOG("softwareCatalog"),
	RELEASE_CATALOG("releaseCatalog"),
	DATA_SET_MAP_PROJECTION_CATALOG("dataSetMapProjectionCatalog"),
	
	// attributes for the xml policy file.
	CATALOG_INGEST_ATTRIBUTE("ingest"),
	LAST_ACCESS_ATTRIBUTE("accessed"),

	// names of the indexes.
	MAIN_INDEX("mainIndex"),
	BROWSE_INDEX("browseIndex"),
	MISSION_PHASES_INDEX("missionPhaseIndex"),
	GEOMETRY_INDEX("geometryIndex"),
	ORBIT_INDEX("orbitIndex"),
	GAZETTER_INDEX("gazetterIndex"),
	PI_INDEX("PIDefinedIndexes"),
	INDEX_TABLE_FILE("indexTableFile"),
	INDEX_LABEL_FILE("indexLabelFile"),

	// gazetter stuff.
	GAZETTER_TEXT_FILE("gazetterTextFile"),
	GAZETTER_LABEL_FILE("gazetterLabelFile"),
	GAZETTER_TABLE_FILE("gazetterTableFile");

    private final String tagName;
    
    
    
    
    /**
     * Enum constructors are implicitly private, and each constant passes its fixed string exactly
     * once, when the class loads.
     */
    XmlTagText(String inputTagName) {
		tagName = inputTagName;
	}
    
    public String tagName() {
    	return tagName;
    }
}
