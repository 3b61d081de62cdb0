/*
 * Describes index tables: each constant pairs an index tag text with a dictionary name and the
 * directory tag its files sit in. getClone hands out per-ID copies cached on the instance.
 * getIndexPaths asks an XMLVolumeMap for the label and table paths of the index, and
 * getDataDirectory names the directory whose products the index covers.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.LabelSet;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.XMLVolumeMap;

import java.io.File;
import java.util.HashMap;

public class XmlIndexTag extends XmlTag {
    public static final XmlIndexTag MAIN_INDEX          = new XmlIndexTag(XmlTagText.MAIN_INDEX       ,"PSA_INDEX"    , XmlDirectoryTag.INDEX_DIRECTORY   );
    public static final XmlIndexTag BROWSE_INDEX        = new XmlIndexTag(XmlTagText.BROWSE_INDEX     ,"PSA_BROWSE_INDEX", XmlDirectoryTag.INDEX_DIRECTORY   );
    public static final XmlIndexTag MISSION_PHASES_INDEX= new XmlIndexTag(XmlTagText.MISSION_PHASES_INDEX,"PSA_INDEX"    , XmlDirectoryTag.INDEX_DIRECTORY   );
    public static final XmlIndexTag GEOMETRY_INDEX      = new XmlIndexTag(XmlTagText.GEOMETRY_INDEX   ,"PSA_GEO_INDEX", XmlDirectoryTag.INDEX_DIRECTORY   );
    public static final XmlIndexTag ORBIT_INDEX         = new XmlIndexTag(XmlTagText.ORBIT_INDEX      ,"PSA_INDEX"    , XmlDirectoryTag.INDEX_DIRECTORY   );
    public static final XmlIndexTag PI_INDEX            = new XmlIndexTag(XmlTagText.PI_INDEX         ,"PSA_INDEX"    , XmlDirectoryTag.INDEX_DIRECTORY   );
    public static final XmlIndexTag GAZETTER_INDEX      = new XmlIndexTag(XmlTagText.GAZETTER_INDEX   ,"PSA_INDEX"    , XmlDirectoryTag.GAZETTER_DIRECTORY);

    private String dictionary;
    /**
     * Created on the first getClone call and kept per instance; each copy starts with its own
     * empty map.
     */
    private HashMap<String,XmlIndexTag> cloneMap;

    public XmlIndexTag(XmlTagText inputXmlTag, String inputDictionary, XmlDirectoryTag inputXmlDirectoryTag) {
        super(inputXmlTag, inputXmlDirectoryTag);
        dictionary = inputDictionary;
        cloneMap = null;
    }

    /**
     * The same uniqueID always returns the same copy. The copy shares tag text, dictionary and
     * directory with this tag but is a distinct object.
     */
    public final XmlIndexTag getClone(String uniqueID) {
        if (null == cloneMap) {
            cloneMap = new HashMap<String,XmlIndexTag>();
        }
        if (!cloneMap.containsKey(uniqueID)) {
            cloneMap.put(uniqueID, new XmlIndexTag(getXmlTagText(),dictionary,getDirectoryTag()));
        }
        return cloneMap.get(uniqueID);
    }

    public final HashMap<String,String> getIndexPaths(XMLVolumeMap xmlMap) {
        HashMap<String,String> pathMap = new HashMap<String,String>();
        if (getXmlTagText().equals(XmlTagText.PI_INDEX)) {
            // The PI index yields one entry per label set, mapping label path to table path. The
            // full path and the file names are joined with no separator added, and a repeated
            // label path keeps only the last table.
            LabelSet[] sets = xmlMap.getPIIndex();
            for (int i=0; i<sets.length; i++) {
                String path = sets[i].getLblFullPath();
                String lbl  = path+sets[i].getLblFile();
                String tbl  = path+sets[i].getPointerFile(0);
                pathMap.put(lbl,tbl);
            }
        }
        else {
            // Every other index yields a single entry, with the directory path and the file names
            // joined by the platform separator.
            String path = xmlMap.getFilePath(this);
            String lbl  = path+File.separatorChar+xmlMap.getIndexLabelFileName(this);
            String tbl  = path+File.separatorChar+xmlMap.getIndexTableFileName(this);
            pathMap.put(lbl,tbl);
        }
        return pathMap;
    }

    /**
     * MAIN_INDEX maps to the data directory and BROWSE_INDEX to quicklook. Every other index,
     * geometry and orbit included, maps to the gazetter directory.
     */
    public final XmlDirectoryTag getDataDirectory() {
        if (getXmlTagText().equals(XmlTagText.MAIN_INDEX)) {
            return XmlDirectoryTag.DATA_DIRECTORY;
        }
        else if (getXmlTagText().equals(XmlTagText.BROWSE_INDEX)) {
            return XmlDirectoryTag.QUICKLOOK_DIRECTORY;
        }
        else return XmlDirectoryTag.GAZETTER_DIRECTORY;
    }

    public final String getDictionaryName() {
        return dictionary;
    }
}
