/*
 * Sorts the children of the document's index_dir element into index groups and reports index files
 * that are expected but not found. The constructor fills two maps from fixed file names: indexMap
 * tells which index tag a file belongs to, and fileMap lists the files still expected. parse walks
 * index_dir once, removing each seen name from fileMap and wrapping files into one element per
 * index tag, or into label_file_set groups under a pi_index for labels and tables that match no
 * index. It then clears index_dir and re-adds the grouped elements. Names left in fileMap are
 * logged as missing unless the scan is partial.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util;

import esac.archive.epsa.dl.datasetstructurefilegenerator.XMLVolumeCreator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.XMLVolumeFactory;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

public final class IndexBuilder {

    private static Log               log     = LogFactory.getLog(IndexBuilder.class);

    /** index_dir */
    private HashMap<String, Object>              indexMap;
    /**
     * Maps each expected file name to a message key. parse removes every name it meets and adds
     * partner names for newly seen unpaired files, so whatever remains at the end is reported
     * missing. Because parse consumes this map, a second parse on the same instance starts from
     * what the first one left.
     */
    private HashMap<String, String>              fileMap;

    /**
     * Constructor
     */
    public IndexBuilder() {

        log.debug("Into IndexBuilder()");

        indexMap = new HashMap<String, Object>();
        fileMap = new HashMap<String, String>();
        // INDEX.LBL and INDEX.TAB share one tag, so in parse both land inside the same main index
        // element.
        indexMap.put("INDEX.LBL", XmlIndexTag.MAIN_INDEX);
        fileMap.put("INDEX.LBL","xmlDocument.index.incomplete");
        indexMap.put("INDEX.TAB", XmlIndexTag.MAIN_INDEX);
        fileMap.put("INDEX.TAB","xmlDocument.index.incomplete");
        // Geometry case is different 
        indexMap.put("GEO_", XmlIndexTag.GEOMETRY_INDEX);
 
        // The browse flag is read only here, so it must be set before construction. The quicklook
        // flag makes the quicklook names expected, the browse flag the browse names, and any other
        // value maps and expects neither.
        switch ( XMLVolumeFactory.getBrowseFlag() ) {
        case XMLVolumeFactory.iQUICKDIR: {
            indexMap.put("QUICKLOOK_INDEX.LBL", XmlIndexTag.BROWSE_INDEX);
            fileMap.put("QUICKLOOK_INDEX.LBL","xmlDocument.quicklook.index.incomplete");
            indexMap.put("QUICKLOOK_INDEX.TAB", XmlIndexTag.BROWSE_INDEX);
            fileMap.put("QUICKLOOK_INDEX.TAB","xmlDocument.quicklook.index.incomplete");
            break;
        }
        case XMLVolumeFactory.iBROWSEDIR: {
            indexMap.put("BROWSE_INDEX.LBL", XmlIndexTag.BROWSE_INDEX);
            fileMap.put("BROWSE_INDEX.LBL","xmlDocument.browse.index.incomplete");
            indexMap.put("BROWSE_INDEX.TAB", XmlIndexTag.BROWSE_INDEX);
            fileMap.put("BROWSE_INDEX.TAB","xmlDocument.browse.index.incomplete");
            break;
        }
        default:
            break;
        }
        // Common to browse index - quicklook index
        indexMap.put("INDXINFO.TXT", new XmlIndexTag(XmlTagText.INFO_FILE, "PSA_INDEX",
                XmlDirectoryTag.INDEX_DIRECTORY));
        // The info file gets its own tag built on INFO_FILE, which makes parse emit it as an
        // info_file element holding just the file name.
        fileMap.put("INDXINFO.TXT","xmlDocument.index.info.file.missing");
        
        log.debug("End of IndexBuilder()");
    } // end public constructor .................................................

    /**
     * This method parses the input volume and classies and organices its files inside the INDEX_DIR directory
     * 
     * @param xmlDocument
     * @param datasetReader
     * @param scanner
     * @param partialScan
     * @throws Exception
     */
    public void parse(Document xmlDocument,
                      DataSetReader datasetReader,
                      XMLVolumeCreator scanner,
                      boolean partialScan) throws Exception {

        log.debug("Into IndexBuilder.parse()");

        Element elementIndexDirectory = xmlDocument.getRootElement().getChild(
                XmlTagText.INDEX_DIR.tagName());

        // If there is no index_dir directory, there is nothing to do
        if ( null == elementIndexDirectory ) {
            return;
        }

        // The dir_name attribute is the directory prefix used when label files are read through
        // the dataset reader.
        String dirName = elementIndexDirectory.getAttribute(
                XmlTagText.DIR_NAME_ATTRIBUTE.tagName()).getValue();

        // Output groups are keyed by an XmlIndexTag for known indexes, or by a String for files
        // kept under their own name and for the combined pi_index. Lookups by tag rely on
        // XmlIndexTag equality.
        HashMap<Object, Element> tagMap = new HashMap<Object, Element>(); // key is a String or an XmlIndexTag

        // Temporal <pi_index> support
        List<Element> indexDirectoryChildrenList = elementIndexDirectory.getChildren();
        
        // On a partial scan an empty index_dir brings nothing new, so the element is dropped and
        // no missing-file checks run.
        if ( indexDirectoryChildrenList.isEmpty() && partialScan ) {
            // remove index_dir
            xmlDocument.getRootElement().removeContent(elementIndexDirectory);
            return;
        }
        
        
        // Groups label and table files that match no index by base name, e.g. ABC.LBL and ABC.TAB
        // both go into the label_file_set stored under key ABC.
        HashMap<String, Element> piIndx = new HashMap<String, Element>();

        Iterator<Element> indexDirectoryChildrenListIterator = indexDirectoryChildrenList.iterator();
        
        String pid;
        boolean firstOccurence = true;
        boolean knownIndex = true;
        while (indexDirectoryChildrenListIterator.hasNext()) {

            Element element = indexDirectoryChildrenListIterator.next();

            log.debug("Parsing Element [" + element + "] -> [" + element.getText() + "]");

            // Remove LBL, TAB or TXT
            pid = fileMap.remove(element.getText());
            // A file counts as a known index only when the constructor registered it. Names added
            // during the loop carry the "other" key and stay unknown, so they never register a
            // further partner.
            knownIndex = false;
            if ( (null!=pid) && (! pid.equals("xmlDocument.other.index.incomplete")) ) {
                // The file belongs to a known index
                knownIndex = true;
            }
            
            // GEO_ files are not in indexMap by their full name
            Object obj = indexMap.get(element.getText());
            // get product identifier without .tab or .lbl; a name without a dot is kept whole
            String fileName = element.getText().indexOf(".") < 0 ? element.getText()
                    : element.getText().substring(0, element.getText().indexOf("."));

            // GEO_ files never match by full name, so each gets a clone of the geometry tag built
            // from its base name. For GEO_A.LBL and GEO_A.TAB that base is GEO_A, so the pair
            // shares one geometry index element.
            if ( null == obj && element.getText().startsWith("GEO_") ) {
                obj = XmlIndexTag.GEOMETRY_INDEX.getClone(fileName);
            }

            // Reset for each file and set to true only when this file creates its index element.
            firstOccurence = false;
            if ( obj instanceof XmlIndexTag ) {
                // Xml_Index element reference by objet class.
                XmlIndexTag xmlIndexTag = (XmlIndexTag) obj;

                Element indexElement;

                log.debug("Obj is XmlIndexTag, [" + xmlIndexTag.getXmlTagText().tagName() + "]");
                indexElement = tagMap.get(xmlIndexTag);
                log.debug("IndexElement [" + indexElement + "]");
                if ( null == indexElement ) {
                    indexElement = new Element(xmlIndexTag.getXmlTagText().tagName());
                    // Append to the tagMap -> indexElement list
                    tagMap.put(xmlIndexTag, indexElement);
                    log.debug("Adding to [tagMap] <- [" + indexElement + "]");
                    firstOccurence = true;
                }
                // Label files set the release and revision of the index
                if ( element.getName().equals(XmlTagText.LABEL_FILE.tagName()) ) {

                    element.setName(XmlTagText.INDEX_LABEL_FILE.tagName());

                    // The label is read from dirName/name. If it cannot be read, continue skips
                    // adding the element to the index, yet its name is already gone from fileMap,
                    // so it is not reported missing either.
                    PdsFileMetadata labelTree = datasetReader.getProductLabel(dirName + File.separatorChar
                            + element.getText(), 0);

                    if ( null == labelTree ) {
                        continue;
                    }

                    String relKey = labelTree.getReleaseString();
                    String revKey = labelTree.getRevisionString();

                    // Each readable label overwrites release and revision, so with several labels
                    // in one group the last one read wins.
                    indexElement.setAttribute(XmlTagText.RELEASE_ATTRIBUTE.tagName(), relKey);
                    indexElement.setAttribute(XmlTagText.REVISION_ATTRIBUTE.tagName(), revKey);

                    // A first unknown label demands its table. E.g. GEO_A.LBL seen first adds
                    // GEO_A.TAB to fileMap; when GEO_A.TAB arrives it is removed again, and if it
                    // never arrives it is logged as missing.
                    if ( firstOccurence && !knownIndex ) {
                        fileMap.put(fileName+".TAB","xmlDocument.other.index.incomplete");
                    }

                }
                if ( element.getName().equals(XmlTagText.TABLE_FILE.tagName()) ) {
                    element.setName(XmlTagText.INDEX_TABLE_FILE.tagName());
                    // The mirror case: a first unknown table demands its label.
                    if ( firstOccurence && !knownIndex ) {
                        fileMap.put(fileName+".LBL","xmlDocument.other.index.incomplete");
                    }
                }

                // The case of INDXINFO.TXT
                log.debug("Adding to IndexElement [" + indexElement + "] <- [" + element + "]");
                // For the info file only the content is copied, so the result is the info element
                // holding the name directly, not a nested element.
                if ( element.getText().equals("INDXINFO.TXT") ) {
                    // to jump element
                    indexElement.addContent(element.cloneContent());
                } else {
                    indexElement.addContent((Element) element.clone());
                }

            } else if ( obj instanceof String ) {
                // A String value renames the element and keeps a clone under that name; a later
                // file with the same value replaces it in tagMap.
                element.setName(obj.toString());
                tagMap.put((String) obj, (Element) element.clone());
            } else {
                // Files matching no index: labels and tables are paired by base name into pi_index
                // groups, and anything else is kept alone and reported as not permitted.
                if ( element.getName().equals(XmlTagText.LABEL_FILE.tagName()) ) {
                    // 1st get the file name
                    fileName = element.getText();
                    String path = dirName + File.separatorChar + fileName;
                    // 2nd create a <label_file>
                    Element subElm = new Element(XmlTagText.LABEL_FILE.tagName());
                    // Duplicates are allowed
                    subElm.setText(fileName);

                    // fileName without extension
                    fileName = fileName.substring(0, fileName.indexOf("."));

                    // The first file of a base name creates the set and demands the other half.
                    // E.g. X.LBL seen first puts X.TAB into fileMap; when X.TAB comes later its
                    // fileMap entry is removed and it joins this same set as a pointer.
                    Element indexElement = piIndx.get(fileName);
                    if ( null == indexElement ) {
                        indexElement = new Element(XmlTagText.LABEL_FILE_SET.tagName());
                        // To TabMap
                        piIndx.put(fileName, indexElement);
                        // Missing tab
                        fileMap.put(fileName+".TAB","xmlDocument.other.index.incomplete");
                    }
                    indexElement.addContent(subElm);

                    PdsFileMetadata labelTree = datasetReader.getProductLabel(path, 0);

                    // The label_file entry is already in the set even when the label cannot be
                    // read; only the attributes below are then skipped.
                    if ( null == labelTree ) {
                        continue;
                    }

                    // this should not happen at all. The id is mandatory
                    pid = (String) labelTree.searchValue("PRODUCT_ID");
                    String relKey = labelTree.getReleaseString();
                    String revKey = labelTree.getRevisionString();

                    // A missing PRODUCT_ID falls back to the base name, so the set still gets a
                    // product_id attribute.
                    if ( null == pid ) {
                        pid = fileName;
                        log.error("PRODUCT_ID keyword in label file [" + path + "] missing");
                    }
                    // file_path
                    indexElement.setAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName(), "./");
                    // get the product_id
                    indexElement.setAttribute(XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName(), pid);
                    // release, and revision
                    indexElement.setAttribute(XmlTagText.RELEASE_ATTRIBUTE.tagName(), relKey);
                    indexElement.setAttribute(XmlTagText.REVISION_ATTRIBUTE.tagName(), revKey);

                } else if ( element.getName().equals(XmlTagText.TABLE_FILE.tagName()) ) {
                    // Tables are allowed
                    // 1st get the file name
                    fileName = element.getText();
                    // 2nd create a <pointer>
                    Element subElm = new Element(XmlTagText.POINTER_FILE.tagName());
                    subElm.setText(fileName);

                    // fileName without extension
                    fileName = fileName.substring(0, fileName.indexOf("."));

                    Element indexElement = piIndx.get(fileName);
                    if ( null == indexElement ) {
                        indexElement = new Element(XmlTagText.LABEL_FILE_SET.tagName());
                        // To TabMap
                        piIndx.put(fileName, indexElement);
                        // Missing LBL
                        fileMap.put(fileName+".LBL","xmlDocument.other.index.incomplete");
                    }

                    indexElement.addContent(subElm);

                } else {
                    log.debug("Inserting into tagMap [" + element.getText() + "] -> [" + element + "]");
                    // Kept under its file name, so it still appears in the rebuilt index_dir while
                    // the error flags it.
                    tagMap.put(element.getText(), (Element) element.clone());
                    log.error("File [" + element.getText() + "] not permited in INDEX/ directory");
                }

            }

        } // ............................................................................
        log.debug("IndexReader.parse(): End of loop");

        // clean XML tree inside index only drop
        elementIndexDirectory.removeContent();

        // The children were cloned into tagMap, so clearing index_dir before this loses nothing.
        // All pi_index sets are wrapped in one pi_index element.
        if ( !piIndx.isEmpty() ) {
            Element indexElement = new Element(XmlTagText.PI_INDEX.tagName());
            Iterator<Element> newElms = piIndx.values().iterator();
            while (newElms.hasNext())
                indexElement.addContent(newElms.next());
            tagMap.put("PI_INDEX", indexElement);
        }

        // Reinsert into the index_dir XML-tree
        Vector<Element> vElements = new Vector<Element>(tagMap.values());
        // Elements are re-added in HashMap iteration order, so the order of groups in index_dir
        // does not follow the input order.
        Iterator<Element> newElms = vElements.iterator();
        while (newElms.hasNext()) {
            Element elementToBeInserted = newElms.next();
            log.debug("Adding to XML [" + elementToBeInserted + "]");
            elementIndexDirectory.addContent(elementToBeInserted);
        }

        // If missing checks.
        if ( partialScan ) {
            // A partial scan sees only part of the volume, so files not found are not reported.
            return;
        }
        
        // Error handling
        Iterator<String> keySetIterator = this.fileMap.keySet().iterator();
        String fileName;
        // Only the file names are logged; the message keys stored as values are not used here.
        while (keySetIterator.hasNext()) {
            // Remaining LBL, TAB or TXT files were not found
            fileName = keySetIterator.next();
            log.error("Missing file [" + fileName + "]" );
        }

        log.debug("End of IndexBuilder.parse()");
    }

} // end public final class IndexBuilder...................................................
