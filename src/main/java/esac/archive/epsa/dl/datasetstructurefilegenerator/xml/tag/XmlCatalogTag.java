/*
 * Defines the fixed set of catalog tags, all placed in the catalog directory, each carrying the
 * pointer names that refer to it. Building each constant registers its pointer names in a static
 * map. checkPointerAlias and getCatalogTag then read that map to go from a pointer name back to a
 * tag or to its short catalog name. The map is filled during class initialization, so every lookup
 * sees every constant that was given pointer names.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class XmlCatalogTag extends XmlTag {
    private static Log log = LogFactory.getLog(XmlCatalogTag.class);
    private static final String[] pArrDATASET_COLLECTION_CATALOG = new String[]{"DATASET_COLLECTION_CATALOG"};
    private static final String[] pArrDATA_SET_CATALOG           = new String[]{"DATA_SET_CATALOG"          };
    private static final String[] pArrINSTRUMENT_CATALOG         = new String[]{"INSTRUMENT_CATALOG"        };
    private static final String[] pArrINSTRUMENT_HOST_CATALOG    = new String[]{"INSTRUMENT_HOST_CATALOG"   };
    private static final String[] pArrMISSION_CATALOG            = new String[]{"MISSION_CATALOG"           };
    private static final String[] pArrPERSONNEL_CATALOG          = new String[]{"PERSONNEL_CATALOG"         };
    private static final String[] pArrREFERENCE_CATALOG          = new String[]{"REFERENCE_CATALOG"         };
    private static final String[] pArrTARGET_CATALOG             = new String[]{"TARGET_CATALOG"            };
    private static final String[] pArrSOFTWARE_CATALOG           = new String[]{"SOFTWARE_CATALOG"          };
    private static final String[] pArrRELEASE_CATALOG            = new String[]{"DATA_SET_RELEASE_CATALOG"  };
    private static final String[] pArrDATA_SET_MAP_PROJECTION_CATALOG = new String[]{"DATA_SET_MAP_PROJECTION_CATALOG"  };

    /**
     * The volume catalog gets no pointer names, so it has an empty pointer array and cannot be
     * found through getCatalogTag.
     */
    public static final XmlCatalogTag CATALOG_VOLUME_FILE               = new XmlCatalogTag(XmlTagText.VOLUME_CATALOG,null);
    public static final XmlCatalogTag CATALOG_DATA_SET_FILE             = new XmlCatalogTag(XmlTagText.DATASET_CATALOG,pArrDATA_SET_CATALOG);
    public static final XmlCatalogTag CATALOG_INSTRUMENT_FILE           = new XmlCatalogTag(XmlTagText.INSTRUMENT_CATALOG,pArrINSTRUMENT_CATALOG);
    public static final XmlCatalogTag CATALOG_INSTRUMENT_HOST_FILE      = new XmlCatalogTag(XmlTagText.INSTRUMENT_HOST_CATALOG,pArrINSTRUMENT_HOST_CATALOG);
    public static final XmlCatalogTag CATALOG_MISSION_FILE              = new XmlCatalogTag(XmlTagText.MISSION_CATALOG,pArrMISSION_CATALOG);
    public static final XmlCatalogTag CATALOG_DATA_SET_COLLECTION_FILE  = new XmlCatalogTag(XmlTagText.DATASET_COLLECTION_CATALOG,pArrDATASET_COLLECTION_CATALOG);
    public static final XmlCatalogTag CATALOG_PERSONNEL_FILE            = new XmlCatalogTag(XmlTagText.PERSONNEL_CATALOG,pArrPERSONNEL_CATALOG);
    public static final XmlCatalogTag CATALOG_REFERENCE_FILE            = new XmlCatalogTag(XmlTagText.REFERENCE_CATALOG,pArrREFERENCE_CATALOG);
    public static final XmlCatalogTag CATALOG_TARGET_FILE               = new XmlCatalogTag(XmlTagText.TARGET_CATALOG,pArrTARGET_CATALOG);
    public static final XmlCatalogTag CATALOG_SOFTWARE_FILE             = new XmlCatalogTag(XmlTagText.SOFTWARE_CATALOG,pArrSOFTWARE_CATALOG);
    /**
     * Its pointer name, DATA_SET_RELEASE_CATALOG, differs from the constant's name, and map
     * lookups use the pointer name.
     */
    public static final XmlCatalogTag CATALOG_RELEASE_FILE              = new XmlCatalogTag(XmlTagText.RELEASE_CATALOG,pArrRELEASE_CATALOG);
    public static final XmlCatalogTag CATALOG_DATA_SET_MAP_PROJECTION_FILE              = new XmlCatalogTag(XmlTagText.DATA_SET_MAP_PROJECTION_CATALOG,pArrDATA_SET_MAP_PROJECTION_CATALOG);

    private String[] pointers;
    // created lazily by the constructor, since the instances above are built before this line runs
    private static HashMap<String,XmlCatalogTag> pointerMap;

    private XmlCatalogTag(XmlTagText inputXmlTag, String[] inputPointers) {
        super(inputXmlTag,XmlDirectoryTag.CATALOG_DIRECTORY);
        if (null == inputPointers) {
            // Tags without pointer names get an empty array, so getPointerArray never returns
            // null, and they are not registered in the map.
            pointers = new String[0];
        }
        else {
            pointers = inputPointers;
            if(pointerMap==null)pointerMap=new HashMap<String,XmlCatalogTag>();
            // A pointer name given twice would map to the tag registered last; the current names
            // are all distinct.
            for(String pointer:inputPointers) {
            	pointerMap.put(pointer, this);
            }
        }
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this tag.
     */
    public String[] getPointerArray() {
        return pointers;
    }

    /**
     * Strips one leading caret. A registered name is replaced by its tag's first pointer name, and
     * any other name is kept as it is. It then keeps the text before the first _CATALOG, so
     * ^MISSION_CATALOG gives MISSION and an unregistered ^FOO_CATALOG gives FOO. A name without
     * _CATALOG makes substring throw StringIndexOutOfBoundsException, since indexOf returns -1.
     */
    public static String checkPointerAlias(String inputPointer) throws Exception {
    	String pointer=inputPointer;
    	if(pointer.startsWith("^"))pointer=pointer.substring(1);
    	XmlCatalogTag inst=pointerMap.get(pointer);
    	String realPointer=null;
    	if(null!=inst)realPointer=inst.getPointerArray()[0];
    	else realPointer=pointer;
    	return realPointer.substring(0,realPointer.indexOf("_CATALOG"));
    }
    
    /**
     * Looks up by the full pointer name without a caret, for example TARGET_CATALOG; an unknown
     * name throws.
     */
    public static XmlCatalogTag getCatalogTag(String catalogName) throws Exception {
    	XmlCatalogTag tag=pointerMap.get(catalogName);
    	if(null==tag)throw new Exception("XmlCatalogTag for catalogue name ["+catalogName+"] missing");
    	return tag;
    }
}
