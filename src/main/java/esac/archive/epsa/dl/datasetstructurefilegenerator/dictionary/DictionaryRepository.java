package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index.wPDSIndexTable;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.PDSKeyword;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.MetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.wODLFile;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;

/**
 * <p>Title: DictionaryRepository</p>
 * <p>Description: This class is the interface with the dictionary (backend).
 * This class, and its subclasses, are intended to cache meta data so queries
 * are not executed redundantly.</p>
 */
abstract public class DictionaryRepository
{
    /** Log for debug. */
    private static Log log = LogFactory.getLog(DictionaryRepository.class);
	
    /** <p>Access to the class templates by table.</p>*/
    private final static String wODLFileClass =
        "esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.wODLFile";
    private final static String wODLObjectClass =
        "esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLObject";
    private final static String wIndexClass =
        "esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index.wPDSIndexTable";

    /**
     * These two ingestion classes are loaded only by setIngestable(true), so they need to be on
     * the class path only when that is called.
     */
    private final static String iODLFileClass =
        "esac.archive.npsa.ingestion.oldingestion.iLabel";
    private final static String iODLObjectClass =
        "esac.archive.npsa.ingestion.oldingestion.iCatalogObject";

    /**
     * The backend uses these through reflection. odlFileClass needs a public static
     * getODLFile(String, ODLType, Vector, MetaObject, DictionaryRepository), odlObjClass a public
     * static getODL(String, MetaObject), and idxClass a public constructor taking the index tag's
     * runtime class and a DictionaryRepository.
     */
    protected Class odlFileClass; //pointer to the class with
    protected Class odlObjClass;  //the code to convert
    protected Class idxClass;     //odl's into classes
    //usually wODLFile, wODLObject and wPDSIndexTable. When using the different
    //libraries it is possible to set it to iLabel and iCatalogObject. This
    //setIngestable will load a different library in this case.

    /** <p>Constructor. To get the object.</p>*/
    public DictionaryRepository(
    ) throws Exception
    {
        // A missing class is only logged. The field stays null and the constructor still returns
        // normally.
        try
        {
            odlFileClass = this.getClass().getClassLoader().loadClass(wODLFileClass);
            odlObjClass = this.getClass().getClassLoader().loadClass(wODLObjectClass);
            idxClass = this.getClass().getClassLoader().loadClass(wIndexClass);
        }
        catch (ClassNotFoundException cex)
        {
            log.error("Dictionary classes missing", cex);
        }
    }

    /**
     * Obtains the dictionary for a data product from the dictionary.
     * @param dataSetId String Dataset ID.
     * @param productId String Product name or identification.
     * @param mission String Mission producing the product.
     * @param instrument String Product intrument.
     * @param sensor String Product sensor.
     * @param type ODLType Label or header of a product.
     * @return wODLFile Dictionary for the product.
     */
    public final wODLFile getODLFile
        (
            String  dataSetId,
            String  productId,
            String  mission,
            String  instrument,
            String  sensor,
            ODLType type
        ) throws Exception
    {
        log.debug("Into " +
            "DictionaryRepository.getODLFile(" + 
                dataSetId + "," +
                productId + "," +
                mission + ","   +
                instrument + "," +
                sensor + "," +
                type + ")");
        
        wODLFile label = null;
        Document xmlObject = null;
        String labelName = "ODL-File";
        MetaObject objDefn = new MetaObject();

        // Only LABEL and COMBINED_LABEL look up a label definition. CATALOG, INDEX and STRUCTURE,
        // and any unknown type after logging, reach the backend with labelName "ODL-File" and an
        // empty MetaObject.
        switch (type.getType())
        {
            case ODLType.iLABEL:
            case ODLType.iCOMBINED_LABEL:
            {
                // The cache key is also the query argument. Parts are appended in the fixed order
                // sensor, instrument, mission, and null parts are left out. Each whitespace
                // character becomes '-'. Sensor "a b", instrument "c", mission null gives
                // "PSA_LABEL&sensor=a-b&instrument=c".
                String tagName = "PSA_LABEL";
                if (sensor != null)
                {
                    tagName += "&sensor="+sensor.replaceAll("\\s", "-");
                }
                if (instrument != null)
                {
                    tagName += "&instrument="+instrument.replaceAll("\\s", "-");
                }
                if (mission != null)
                {
                    tagName += "&mission="+mission.replaceAll("\\s", "-");
                }

                if (repositoryBackEnd.objectInStore(tagName))
                {
                    objDefn = repositoryBackEnd.getMetaObject(tagName);
                    // storeMetaObject took the object name from the same root "name" attribute
                    // that is read below on a miss, so both paths give the same labelName.
                    labelName = objDefn.getObjectName();
                }
                else
                {
                    // A "noSuchObject" answer is not cached, so the next call with the same key
                    // queries the dictionary again.
                    xmlObject = getDocument("labelName", tagName);
                    if (xmlObject.getRootElement().getName().equals("noSuchObject"))
                    {
                        return null;
                    }
                    labelName = xmlObject.getRootElement().getAttributeValue("name");
                    objDefn = repositoryBackEnd.storeMetaObject(tagName, xmlObject);
                }   
                break;
            }
            case ODLType.iCATALOG:
            case ODLType.iINDEX:
            case ODLType.iSTRUCTURE:
            {
                //no dictionary lookup for these types
                break;
            }
            default:
            {
                log.error("Unknown product label ["+type.getTypeName()+"]");
                break;
            }
        }
        label = repositoryBackEnd.getODLFile(
            dataSetId, productId, labelName, objDefn, odlFileClass, type, this);

        return label;
    }

	
		
    /**
     * Gets the keyword with the given name from the dictionary. It is cached so
     *  next queries are readed from the repository.
     * @param name String Name of the keyword to look for in the dictionary.
     * @return pdsKeyword Metadata for the keyword with the given name.
     */
    public final PDSKeyword getKeyword(
        String name
    ) throws Exception
    {
        PDSKeyword keyword = null;
        // The keyword cache is also filled by every object definition read, and entries are keyed
        // by each element's "name" attribute. A request under another name, such as an alias, is
        // never served from the cache.
        if (repositoryBackEnd.keyInStore(name))
        {//obtain from hashtable addressed by name
            keyword = repositoryBackEnd.getKeyword(name);
        }
        else
        {
            Document xmlKeyword = getDocument("keywordName", name);
            if (xmlKeyword.getRootElement().getName().equals("noSuchKeyword"))
            {//there is not such a keyword defined (alias?)
                // Returns null when the dictionary has no such keyword.
                return keyword;
            }
            keyword = repositoryBackEnd.stripKeyword(xmlKeyword.getRootElement());
        }
        return keyword;
    }

    /**
     * Obtains the dictionary for an object (GROUP, OBJECT, etc...) 
     *  from the dictionary. 
     * @param name String Group, object, etc... to look for in the dictionary.
     * @param type ODLType Type of object (GROUP, OBJECT, etc...).
     * @return wODLObject Metadata for the given object (if found).
     */
    public final wODLObject getODLObject(
        String  name,
        ODLType type
    ) throws Exception
    {
        wODLObject catalog = null;
        Document xmlObject = null;
        MetaObject objDefn = null;
        if (repositoryBackEnd.objectInStore(name))
        {//obtain from metaObjects hashtable addressed by name
            objDefn = repositoryBackEnd.getMetaObject(name);
        }
        else
        {
            xmlObject = getDocument("objectName", name);
            if (xmlObject.getRootElement().getName().equals("noSuchObject"))
            {
                return null;
            }
            objDefn = repositoryBackEnd.storeMetaObject(name, xmlObject);
        }
        // The backend builds the object under the definition's "name" attribute, not under the
        // requested name.
        catalog = RepositoryBackEnd.getODLObject(name, odlObjClass, type, objDefn);

        return catalog;
    }

    /**
     * Obtains an index from the dictionary. If it has alredy been obtained the
     *  access is done from the repository backend.
     * @param idx XmlIndexTag Index metadata for the document in the dictionary.
     * @param dataSetId String Dataset ID.
     * @return wPDSIndexTable Index object
     */
    public final wPDSIndexTable getIndex
        (
            XmlIndexTag idx,
            String dataSetId
        ) throws Exception
    {
        wPDSIndexTable index = null;
        // The dictionary name is both the cache key and the query argument. Indexes share the
        // object cache with getODLObject, so an index and an object with the same name get the
        // same definition.
        String name = idx.getDictionaryName();
        Document xmlObject = null;
		
        MetaObject objDefn = null;
		
        if (repositoryBackEnd.objectInStore(name))
        {//obtain from hashtable addressed by name
            objDefn = repositoryBackEnd.getMetaObject(name);
        }
        else
        {
            xmlObject = getDocument("objectName", name);
            if (xmlObject.getRootElement().getName().equals("noSuchObject"))
            {
                //there is no object defined named like this in the dictionary
                return null;
            }
            objDefn = repositoryBackEnd.storeMetaObject(name, xmlObject);
        }
		
        index = repositoryBackEnd.getIndex(
            idx, name, dataSetId, objDefn, idxClass, this);
        // The tag is set again after construction, although the constructor also received it.
        index.setIndex(idx);
 
        return index;
    }

    /**
     * Changes to considering the wODLFile and wODLObject as iLabel and iCatalogObject
     *  to be ingested. When ingesting it is important to access to the metadata
     *  of the product, in the case of the labels it is also important to access
     *  all the keywords of the product and know were they are inside the label.
     * @param ingestable boolean If it's for ingestion or not.
     * @throws ClassNotFoundException If the ingestion classes are not included.
     * in the class path.
     */
    public final void setIngestable(
        boolean ingestable
    ) throws ClassNotFoundException
    {
        // Only the file and object classes are swapped, and idxClass is kept. Passing false leaves
        // the current classes as they are; it does not switch back. Unlike in the constructor, a
        // missing class is thrown to the caller here.
        if (ingestable)
        {
            odlFileClass = this.getClass().getClassLoader().
                loadClass(iODLFileClass);
            odlObjClass = this.getClass().getClassLoader().
                loadClass(iODLObjectClass);
        }
    }

    /**
     * Gets the document from the dictionary. It depends on the query type.
     *  Note: abstract method.
     * @param queryType String Querys overloadings.
     * @param passed String Name of the keyword or object to look for.
     * @return Document XML generated as a result of the query.
     */
    public abstract Document getDocument
        (
            String queryType,
            String passed
        ) throws Exception;

    
    /**
     * Obtains the product label for the given productID, in the given dataset.
     * @param dataSetId String Dataset ID
     * @param productId String Product name or identification.
     * @return wODLObject ODL with the product label information.
     */
    public final wODLObject getProductLabel(String dataSetId, String productId) throws Exception {
        // Mission, instrument and sensor are all null. If LABEL goes through the dictionary
        // lookup, its cache key is the bare "PSA_LABEL".
        return getODLFile(dataSetId, productId, null, null, null, ODLType.LABEL);
    }
    
    
    /** <p>Repository backend used to save the dictionary information.</p>*/
    private RepositoryBackEnd repositoryBackEnd = new RepositoryBackEnd();

}
