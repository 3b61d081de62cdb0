package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index.wPDSIndexTable;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.MetaKeyword;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.PDSKeyword;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type.PDSType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.MetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.wODLFile;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>Title: RepositoryBackEnd</p>
 * <p>Description: Backend where the information is stored so it is not repeated
 *  when queried.</p>
 */
public final class RepositoryBackEnd
{
    /** Log for debug. */
    private static Log log = LogFactory.getLog(RepositoryBackEnd.class);

    /**
     * Stores meta keywords into a HashTable for the RepositoryBackEnd keywords
     *  from the object xml definition related to a certain objectName.
     * @param name String Name od the object.
     * @param xmlObject org.jdom.Document Object to be stored.
     * @return MetaObject Dictionary information
     */
    public MetaObject storeMetaObject(String name, Document xmlObject)
    {
        // The root element must have "optionalObjects", "requiredObjects", "requiredKeywords" and
        // "optionalKeywords" children. A missing one makes getChild return null and the following
        // getChildren call fails. Reading the keywords also fills the keyword cache as a side
        // effect.
        String desc = xmlObject.getRootElement().getChildText("description");
        Vector<String> optObj = strip(xmlObject, "optionalObjects");
        Vector<String> reqObj = strip(xmlObject, "requiredObjects");
        Vector<PDSKeyword> keys = getKeywords(xmlObject);
    
        MetaObject objDefn = new MetaObject();
        objDefn.setKeywords(keys);
        objDefn.setOptionalObjectsNames(optObj);
        objDefn.setRequiredObjectsNames(reqObj);
        objDefn.setDescription(desc);
        objDefn.setObjectName(xmlObject.getRootElement().getAttributeValue("name"));
        
        // The entry is stored under the caller's key, such as a "PSA_LABEL&..." key, not under the
        // name attribute. Storing again with the same key replaces the earlier definition.
        repositoryBackEndObjects.put(name, objDefn);
        return objDefn;
    }

    /**
     * Generates the ODLFile object with the given information.
     * @param dataSetId String Dataset ID
     * @param productId String Product identificator/name.
     * @param tagName String Name of the label object.
     * @param objDefn MetaObject Dictionary object definition.
     * @param odlClassType Class Object instantiation class (wODLFile)
     * @param type ODLType Type of object.
     * @param dictionary DictionaryRepository Object that does the querys.
     * @return wODLFile Object in the ODL library format with the file data.
     */
    public wODLFile getODLFile
    (
        String                   dataSetId,
        String                   productId,
        String                   tagName,
        MetaObject               objDefn,
        Class<?>                 odlClassType,
        ODLType                  type,
        DictionaryRepository     dictionary
    ) throws Exception
    {
        log.debug("Into " +
            "RepositoryBackEnd.getODLFile(" + 
                dataSetId + "," +
                productId + "," +
                tagName + ","   +
                objDefn + "," +
                odlClassType + "," + 
                type + "," + 
                dictionary + ")");
        
        
        wODLFile label = null;
        // Must match the static method's parameter types exactly for getMethod to find it.
        // Invoking with a null target requires the method to be static.
        Class<?>[] argType =  
        {
            String.class,
            ODLType.class,
            Vector.class,
            MetaObject.class,
            DictionaryRepository.class
        };
        
        try
        {
            log.debug("Looking for method [getODLFile] in class [" + odlClassType + "]");
            Method mth = odlClassType.getMethod("getODLFile", argType);

            // A new empty Vector is passed on each call.
            label = (wODLFile)mth.invoke(null, new Object[]
            {
                tagName,
                type,
                new Vector<String>(),
                objDefn,
                dictionary
            });
        }
        catch(Exception e)
        {
            log.error("Unknown label class ["+odlClassType+"]", e);
            throw e;
        }
                                                                                                
        label.setDatasetID(dataSetId);
        label.setProductID(productId);
        
        log.debug("End of RepositoryBackEnd.getODLFile() -> [" + label + "]");    
        return label;
    }

    /**
     * Generates the ODLObject object with the given information.
     * @param name String Object Defn name
     * @param odlClassType Class Object instantiation class (wODLObject)
     * @param type ODLType Type of object.
     * @param objDefn MetaObject Dictionary object definition.
     * @return wODLObject Object in the ODLLibrary format of the object data.
     */
     
    public static wODLObject getODLObject(
        String     name,
        Class      odlClassType,
        ODLType    type,
        MetaObject objDefn) throws Exception
    {
      log.debug("Into " +
            "RepositoryBackEnd.getODLObject(" +
                name          + "," +
                odlClassType  + "," +
                type          + "," +
                objDefn           +")");
      
        wODLObject odl = null;
        
        try
        {
            log.debug("Looking for method [getODL] in class [" + odlClassType + "]");

            // The name parameter is used only for logging. The definition's own object name is
            // passed to getODL.
            Method mth = odlClassType.getMethod("getODL", new Class<?>[]
            {
                String.class,
                MetaObject.class,
          });

            odl = (wODLObject)mth.invoke(null, new Object[]
            {
                objDefn.getObjectName(),
                objDefn
            });
        }
        catch(Exception e)
        {
            // The method then returns null.
            log.error("Catalog class instance exception ["+odlClassType+"]", e);
        }
        log.debug("End of RepositoryBackEnd.getODLObject() -> [" + odl + "]");    
        return odl;
    }

    /**
     * Generates the index table with the given information and the definition
     *  given by the index metadata.
     * @param idx XmlIndexTag Index and xml file for the index definition.
     * @param key String Dictionary name of the index.
     * @param dataSetId String Dataset ID
     * @param objDefn MetaObject Dictionary index definition.
     * @param idxClassType Class Object instantiation class (wPDSIndexTable)
     * @param dictionary DictionaryRepository Object that does the querys.
     * @return wPDSIndexTable Table with the data given.
     */
    public wPDSIndexTable getIndex
    (
        XmlIndexTag               idx,
        String                    key,
        String                    dataSetId,
        MetaObject                objDefn,
        Class<?>                  idxClassType,
        DictionaryRepository dictionary
    ) throws Exception
    {
        wPDSIndexTable index = null;

        try 
        {        
            // The constructor is looked up by idx's runtime class, so its first parameter type
            // must be exactly that class, not a supertype of it.
            Constructor<?> cid =
                idxClassType.getConstructor(
                    new Class[]
                    {
                        idx.getClass(),
                        DictionaryRepository.class
                    }
                );
            index = (wPDSIndexTable)cid.newInstance(
                new Object[]
                {
                    idx,
                    dictionary
                }
            );
        }
        catch(Exception e)
        {
            log.error("Unknown index class ["+idxClassType+"]", e);
            throw e;
        }
        
        // A fresh empty Vector is passed on each call. The dataset ID is set only when non-null,
        // otherwise it is left as the index class initialises it.
        index.initialize(key, new Vector(), objDefn);

        if (dataSetId != null) index.setDatasetID(dataSetId);
        return index;
    }

    /**
     * Obtains the keywords from the keywords xml definition.
     * @param xml Document Xml object defining it.
     * @return Vector Vector (as it is needed to pass to the ODLLibrary) with 
     * keywords.
     */
    private Vector<PDSKeyword> getKeywords(Document xml)
    {
        Element kwElem = null;
        Vector<PDSKeyword> keywords = new Vector<PDSKeyword>();

        // Required keywords come first, then optional ones, each in document order. All of them
        // get the object's name attribute as parent.
        ListIterator<?> reqKw = xml.getRootElement().
            getChild("requiredKeywords").getChildren().listIterator();
        String parent= xml.getRootElement().getAttributeValue("name");
        while (reqKw.hasNext() == true)
        {
            kwElem = (Element)reqKw.next();
            PDSKeyword pdsKeyword = stripKeyword(kwElem);
            
            pdsKeyword.setParentName(parent);
            pdsKeyword.setRequired(true);
            
            keywords.addElement(pdsKeyword);
        }

        ListIterator<?> optKw = xml.getRootElement().
            getChild("optionalKeywords").getChildren().listIterator();
        while (optKw.hasNext() == true)
        {
            kwElem = (Element)optKw.next();
            PDSKeyword pdsKeyword = stripKeyword(kwElem);
            
            pdsKeyword.setParentName(parent);
            pdsKeyword.setRequired(false);
            
            keywords.addElement(pdsKeyword);
        }

        return keywords;
    }
    
    /**
     * Strips the information from the XML given for a keyword.
     * @param kwElem Element Keyword element node in the xml document.
     * @return PDSKeyword Keyword odl metadata.
     */
    public PDSKeyword stripKeyword(Element kwElem)
    {
        // Each call returns a new PDSKeyword. The MetaKeyword for a name is built only once, so
        // later elements with the same name share it and their own child values are ignored.
        String kwName = kwElem.getAttributeValue("name");
        PDSKeyword key = new PDSKeyword();
        key.setName(kwName);

        //See if the keyword is in the repository backend already since the same
        //keyword could appear for a different object.
        if (repositoryBackEndKeywords.containsKey(kwName))
        {//obtain from hashtable addresed by name
            key.setMetaKeyword(repositoryBackEndKeywords.get(kwName));
            return key;
        }
        else
        {//it is the first time that this keyword is obtained : strip & save
            String stdType = null;
            String unit = null;
            String valType = null;
            String valSet = null;
            String desc = null;
            PDSType pdsType = null;
            
            stdType = kwElem.getChildText("standardValueType");
            unit = kwElem.getChildText("unitID");
            valType = kwElem.getChildText("valueType");
            valSet = kwElem.getChildText("standardValueSet");
            // Reported on standard output, not through the log.
            if (null == valSet)
                System.out.println("val set null:"+kwName);

            // A value set holding "NONE" anywhere is emptied.
            if (valSet != null && valSet.indexOf("NONE") >=0 ) valSet = "";
            String maxLength = kwElem.getChildText("maximumLength");
            String minLength = kwElem.getChildText("minimumLength");
            String max = kwElem.getChildText("maximum");
            String min = kwElem.getChildText("minimum");
            desc = kwElem.getChildText("description");
            String status = kwElem.getChildText("statusType");
            String genType = kwElem.getChildText("generalDataType");
        
            // "generalDataType" must be present, or trim fails on null. The trimmed text is
            // compared ignoring case, but the untrimmed text is what is stored below.
            String kwType = genType.trim();
            if (kwType.equalsIgnoreCase("Unknown"))
            {
                pdsType = PDSType.getTypeFromString(null);
            }
            else
            {
                pdsType = PDSType.getTypeFromString(kwType);
            }

            MetaKeyword pdsKeyword = new MetaKeyword(pdsType);

            pdsKeyword.setDescription(desc, status);
            pdsKeyword.setStdType(stdType);
            pdsKeyword.setUnit(unit);
            pdsKeyword.setValueType(valType);
           
            pdsKeyword.setValidValues(valSet);
            pdsKeyword.setMaximum(max);
            pdsKeyword.setMinimum(min);
            pdsKeyword.setMaximumLength(maxLength);
            pdsKeyword.setMinimumLength(minLength);
            pdsKeyword.setGenDataType(genType);

            Element aliasesElm = kwElem.getChild("aliases");
            Vector<String> aliasesVector = null;
            // A missing "aliases" element gives an empty vector, never null. Alias texts are
            // trimmed.
            if (aliasesElm == null) aliasesVector = new Vector<String>();
            else
            {
                ListIterator<?> aliases = aliasesElm.getChildren().listIterator();
                aliasesVector = new Vector<String>();
                while (aliases.hasNext() == true)
                {
                    aliasesVector.add(((Element)aliases.next()).getTextTrim());
                }
            }
            pdsKeyword.setAliases(aliasesVector);
            
            //Store the keyword in the hashtable.
            repositoryBackEndKeywords.put(kwName, pdsKeyword);
            key.setMetaKeyword(pdsKeyword); 
        }
        
        return key;
    }

    /**
     * Removes the information from the XML document given for the strings in 
     *  the defined object structure (optional and required keywords or 
     *  objects).
     * @param xml Document Xml object definition.
     * @param elem String Name of keyword or element.
     * @return Vector Vector with the removed keywords names or objects names.
     */
    private Vector<String> strip(Document xml, String elem)
    {
        Vector<String> v = new Vector<String>();
        ListIterator<?> elems = xml.getRootElement().getChild(elem).getChildren().listIterator();
        while(elems.hasNext() == true) {
          v.add(((Element)elems.next()).getAttributeValue("name"));
        }
        return v;
    }

    /**
     * Checks whether the information regarding the keyword is in the store or
     *  not.
     * @param name String Keyword name
     * @return boolean Wether it is in the store or not.
     */    
    public boolean keyInStore(String name)
    {
        if (repositoryBackEndKeywords.containsKey(name)) return true;
        else return false;
    }

    /**
     * Checks whether the information regarding the object is in the store or
     *  not.
     * @param name String Object name
     * @return boolean Whether it is in the store or not.
     */
    public boolean objectInStore(String name)
    {
        if (repositoryBackEndObjects.containsKey(name)) return true;
        else return false;
    }

    /**
     * Returns the keyword definition adecuate for building an object.
     * @param name String Keyword name.
     * @return PDSKeyword Dictionary object information for a certain keyword.
     */
    public PDSKeyword getKeyword(String name)
    {
        // Returns null when the keyword is not cached. Otherwise it returns a new wrapper around
        // the shared cached MetaKeyword.
        PDSKeyword key = null;
        if (keyInStore(name))
        {
            key = new PDSKeyword();
            key.setName(name);
            key.setMetaKeyword(repositoryBackEndKeywords.get(name));
        }
        return key;
    }

   /**
    * Returns the object information adequate for building an object.
    * @param name String Object name
    * @return MetaObject Dictionary object information for a certain object.
    */
    public MetaObject getMetaObject(String name)
    {
        // Returns the cached instance itself, so changes made by callers are seen by later
        // lookups. Returns null when absent.
        MetaObject obj = null;
        if (objectInStore(name))
        {
            obj = repositoryBackEndObjects.get(name);
        }
        return obj;
    }
   
    
    /** <p>Store of the dictionary keywords already read from the dictionary.</p> */
    private HashMap<String, MetaKeyword> repositoryBackEndKeywords = new HashMap<String, MetaKeyword>();
    
    /** <p>Store of the dictionary objects (XML) already read from the dictionary.</p> */
    private HashMap<String, MetaObject> repositoryBackEndObjects  = new HashMap<String, MetaObject>();
}
