package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util;

import esac.archive.epsa.dl.datasetstructurefilegenerator.XMLVolumeCreator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.XMLVolumeFactory;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This is the <code>DirectoryBuilder</code> class.
 *
 */
public class DirectoryBuilder extends ScanUtilities{

    private static Log               log                    = LogFactory
                                                                    .getLog(DirectoryBuilder.class);

    /** The <code>HashMap</code> who contains the root <XML> sub - directory text */
    private HashMap<String, String>              dirMap; // text_file -> xmlTag
    /** This directory tag */
    private String                   directoryTag;
    private boolean                  skipBuild              = false;

    /** let know this filename is referenced by a file */
    private String                   checkFlag              = "link_file: ";

    public DirectoryBuilder(DataSetReader datasetReader,
                            Document xmlDocument,
                            Document staticXml,
                            boolean partialScan,
                            String inputDirectoryTag) {
        // getChild gives null when the document has no element for this tag; parse then returns at
        // once.
        super(datasetReader, xmlDocument, staticXml, partialScan, xmlDocument.getRootElement()
                .getChild(inputDirectoryTag));

        String textFile;

        directoryTag = inputDirectoryTag;

        this.dirMap = new HashMap<String, String>();
        textFile = "unknow text file or dir. Check esa.pda.fio.xml.util.DirectoryBuilder class";

        if ( inputDirectoryTag.equals(XmlTagText.EXTRAS_DIR.tagName()) ) {
            textFile = "EXTRINFO.TXT";
            // For the extras directory, unmapped products are copied as pds_file entries instead
            // of being skipped. The loop does not stop when dirMap empties, and no label sets are
            // built.
            skipBuild = true;
        } else if ( inputDirectoryTag.equals(XmlTagText.CALIBRATION_DIR.tagName()) ) {
            textFile = "CALINFO.TXT";
        } else if ( inputDirectoryTag.equals(XmlTagText.DOCUMENT_DIR.tagName()) ) {
            textFile = "DOCINFO.TXT";
        } else if ( inputDirectoryTag.equals(XmlTagText.GAZETTER_DIR.tagName()) ) {
            textFile = "GAZINFO.TXT";
            this.dirMap.put("GAZETTER.TXT", XmlTagText.GAZETTER_TEXT_FILE.tagName());
            this.dirMap.put("GAZETTER.LBL", XmlTagText.GAZETTER_LABEL_FILE.tagName());
            this.dirMap.put("GAZETTER.TAB", XmlTagText.GAZETTER_TABLE_FILE.tagName());
        } else if ( inputDirectoryTag.equals(XmlTagText.GEOMETRY_DIR.tagName()) ) {
            textFile = "GEOMINFO.TXT";
        } else if ( inputDirectoryTag.equals(XmlTagText.LABEL_DIR.tagName()) ) {
            textFile = "LABINFO.TXT";
        } else if ( inputDirectoryTag.equals(XmlTagText.SOFTWARE_DIR.tagName()) ) {
            textFile = "SOFTINFO.TXT";
        } else if ( inputDirectoryTag.equals(XmlTagText.QUICKLOOK_DIR.tagName()) ) {
            switch ( XMLVolumeFactory.getBrowseFlag() ) {

            case XMLVolumeFactory.iQUICKDIR:
                textFile = "QUICKINFO.TXT";
                break;

            case XMLVolumeFactory.iBROWSEDIR:
                textFile = "BROWINFO.TXT";
                break;

            default:
                break;
            }
        }
        // The info-file entry is always added. If the tag matches no branch, or the browse flag is
        // neither iQUICKDIR nor iBROWSEDIR, the key stays the placeholder text, and the
        // missing-file error below names it.
        this.dirMap.put(textFile, XmlTagText.INFO_FILE.tagName());
    }

    /**
     * adds a <file> to dirMap
     * 
     * @param fileName
     * @param reference
     */
    public final void addFileCheck(String fileName,
                                   String reference) {
        log.debug("Into DirectoryBuilder.addFileCheck(" + fileName + "," + reference + ")");
        // The prefix marks the value as a cross-reference rather than a tag name, and parse tests
        // it with startsWith. Adding the same file again keeps only the last reference.
        this.dirMap.put(fileName, this.checkFlag + "Referenced in " + reference);
    }

    /**
     * This method parse the input <XML>
     * 
     * @param xmlScanner -
     *            <code>XmlScanner</code>
     * 
     * @throws Exception
     */
    public final void parse(XMLVolumeCreator xmlScanner) throws Exception {

        log.debug("Into DirectoryBuilder.parse()");

        // The old directory element is removed before anything else, so an empty directory (the
        // return just below) leaves no element for this tag in the document. The builder keeps
        // working on the detached element it got in the constructor.
        getXmlDocument().getRootElement().removeChild(directoryTag);

        if ( null == getElementData() ) {
            // Directory [./BROWSE] is empty
            return;
        }
        // Get the branch who represent the directory products, i.e., files.
        List lLabels = getElementData().getChildren(XmlTagText.LABEL_FILE.tagName());
        // JDOM returns a live list, so removals from lProducts below also change the element's
        // children. Its entries are Elements, as the cast below relies on.
        List<String> lProducts = getElementData().getChildren();

        if ( isPartialScan() && lProducts.isEmpty() ) {
            // If is a partial scan and there are no elements, stop building this directory.
            // Nothing new.
            return;
        }

        // The excepted size is two (platform and directory_name)
        if ( lProducts.size() < 2 && !isPartialScan() ) {
            log.error("Directory [./" + getDirectoryName() + "] is empty");
        }

        // maximun size of vector
        Vector dirElements = new Vector(lLabels.size() + 1);
        Vector<Element> extLinkFiles = new Vector<Element>();
        if ( !dirMap.isEmpty() ) {
            log.debug("this.dirMap has [" + this.dirMap.size() + "] elements");
            log.debug("Number of lProducts [" + lProducts.size() + "]");
            Iterator iProducts = lProducts.iterator();
            Element eProduct;
            String tag;
            while (iProducts.hasNext()) {
                eProduct = (Element) iProducts.next();
                tag = dirMap.get(eProduct.getText());

                log.debug("if dirMap.isEmpty(" + this.dirMap.isEmpty() + ") && !this.skipBuild("
                        + this.skipBuild + ")-> break...");
                // Once every expected file has been matched, the remaining products are left to
                // the label-set passes, except in the extras directory.
                if ( dirMap.isEmpty() && !skipBuild ) {
                    break;
                }
                log.debug("if null==tag(" + tag + ")...");
                if ( null == tag ) {
                    log.debug("continue? !(" + this.skipBuild + ")...");
                    if ( !skipBuild ) {
                        continue;
                    }
                    Element eNew;
                    log.debug("if product.getname(" + eProduct.getName() + ")...");
                    // For non-indexed XML sub - directory
                    if ( eProduct.getName().equals(XmlTagText.PDS_FILE.tagName()) ) {
                        eNew = (Element) eProduct.clone();
                    } else {
                        log.debug("else product.getname(" + eProduct.getName() + ")...");
                        eNew = new Element(XmlTagText.PDS_FILE.tagName());
                        eNew.setText(eProduct.getText());
                        Iterator atts = eProduct.getAttributes().iterator();
                        while (atts.hasNext()) {
                            eNew.setAttribute((Attribute) ((Attribute) atts.next()).clone());
                        }
                    }
                    // These overwrite any release or revision copied from the original element.
                    eNew.setAttribute(XmlTagText.RELEASE_ATTRIBUTE.tagName(), getDatasetReader()
                            .getRelease());
                    eNew.setAttribute(XmlTagText.REVISION_ATTRIBUTE.tagName(), getDatasetReader()
                            .getRevision());
                    // pds_file needs a file path; default to the current directory
                    log.debug("Null? [" + eNew.getAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName()) + "]");
                    if ( null == eNew.getAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName()) ) {
                        // A pds_file needs a file path, so "./" (the directory itself) is set when
                        // none was copied.
                        eNew.setAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName(), "./");
                    }
                    dirElements.add(eNew);
                    log.debug("Adding [" + eNew + "]");
                    // The path is built from the original product, so the files map entry for it
                    // is dropped later.
                    getDeletedFiles().add(getFilePath(getDirectoryName(), eProduct));
                    continue;
                }
                // References some file
                if ( tag.startsWith(this.checkFlag) ) {
                    // A referenced file leaves dirMap but is not recorded as deleted. Only format
                    // files among these are added below; others stay in the files map for the
                    // later passes or the unreferenced report.
                    log.debug("Removing file [" + eProduct.getText() + "] from dirmap...");
                    this.dirMap.remove(eProduct.getText());
                    // This file is referenced by a previous header file, is mandatory.
                    extLinkFiles.add(eProduct);
                    continue;
                }

                log.debug("Remove product [" + eProduct.getText() + "]");
                Element eNew = new Element(tag);
                eNew.setText(eProduct.getText());
                // Mapped files are inserted at the front, so they come before pds_file entries and
                // label sets. Each match goes ahead of the previous one, so their order is
                // reversed.
                dirElements.add(0, eNew);
                getDeletedFiles().add(getFilePath(getDirectoryName(), eProduct));
                this.dirMap.remove(eProduct.getText());
            }

            // There is information about some file
            // This is an error.
            log.debug("If ! dirMap.isEmpty(" + this.dirMap.isEmpty() + ")");
            // Leftover entries are files that were expected but not seen. Missing cross-references
            // are always logged, and a missing info file only on a full scan. Missing gazetter
            // files are not logged.
            if ( !this.dirMap.isEmpty() ) {
                iProducts = this.dirMap.keySet().iterator();
                while (iProducts.hasNext()) {
                    tag = iProducts.next().toString();
                    String val = this.dirMap.get(tag).toString();
                    // Missing cross - reference file but not files in this sub - directory.
                    if ( val.startsWith(this.checkFlag) ) {
                        // File referenced but not found
                        log.error("Cross referenced file missing [" + getDirectoryName() + "/"
                                + tag + "]" + " [" + val + "]");
                    } else if ( val.equals(XmlTagText.INFO_FILE.tagName()) ) {
                        if ( !isPartialScan() ) {
                            // Missing Info file
                            log.error("Missing file [" + getDirectoryName() + "/" + tag + "]");
                        }
                    }
                }
            }
        } // End If (this.dirMap.isEmpty())

        // ******************
        // This part add to XML all values listed in Folder attribute
        // ******************
        Attribute pathAtt = null;
        Vector vLabelSets = null;
        int i = 0;
        // should add the other link files, i.e., label, tables, or whatever...
        for (i = 0; i < extLinkFiles.size(); i++) {
            if ( extLinkFiles.get(i).getName().equals(XmlTagText.FORMAT_FILE.tagName()) ) {
                dirElements.add(extLinkFiles.get(i).clone());
                this.getDeletedFiles()
                        .add(this.getFilePath(this.getDirectoryName(), extLinkFiles.get(i)));
            }
        }
        // Move products.
        Iterator iLabels = lLabels.iterator();
        // The extras directory gets no label sets.
        while (!skipBuild && iLabels.hasNext()) {
            // Get the label
            Element eLabel = (Element) iLabels.next();
            // Create sets of label-product
            vLabelSets = super.buildLabelSet(xmlScanner, eLabel, 0);
            if ( null != vLabelSets ) {
                dirElements.addAll(vLabelSets);
            }
        }

        // build new document_dir, gazetter_dir, ... tree....
        Element eNewDir = new Element(directoryTag);
        eNewDir.setAttribute(XmlTagText.DIR_NAME_ATTRIBUTE.tagName(), getDirectoryName());

        // Add all the elements from vector
        // This elements include PLATFORM, DIRECTORY_NAME, PDS_FILEs, and the LABEL_SETs
        for (i = 0; i < dirElements.size(); i++) {
            eNewDir.addContent((Element) dirElements.get(i));
        }
        // GAZETTER DIRECTORY: group label and table into the gazetter index.
        if ( directoryTag.equals(XmlTagText.GAZETTER_DIR.tagName()) ) {
            // build index_dir
            Element eLabelSet = new Element(XmlTagText.GAZETTER_INDEX.tagName());
            Element eLabel = eNewDir.getChild(XmlTagText.GAZETTER_LABEL_FILE.tagName());
            if ( null != eLabel ) {
                eNewDir.removeContent(eLabel);
                eLabelSet.addContent(eLabel);
            }
            eLabel = eNewDir.getChild(XmlTagText.GAZETTER_TABLE_FILE.tagName());
            if ( null != eLabel ) {
                eNewDir.removeContent(eLabel);
                eLabelSet.addContent(eLabel);
            }
            // the pointer ......
            // FIXME let ssume there only one
            eLabel = eNewDir.getChild(XmlTagText.INFO_FILE.tagName());
            // Only the first info file is moved, matching the getChild above.
            eNewDir.removeChild(XmlTagText.INFO_FILE.tagName());
            Element ePointer = eNewDir.getChild(XmlTagText.GAZETTER_TEXT_FILE.tagName());
            eNewDir.removeChild(XmlTagText.GAZETTER_TEXT_FILE.tagName());
            List eList = new Vector(eNewDir.getChildren());
            eNewDir.removeContent();
            Vector newList = new Vector(3);
            // info file and pointer first, then the index, then the rest
            if ( null != eLabel ) {
                newList.add(eLabel);
            }
            if ( null != ePointer ) {
                newList.add(ePointer);
            }
            // Resulting order: info file, gazetter text file, gazetter index (label then table),
            // then all other children.
            newList.add(eLabelSet);
            newList.addAll(eList);
            eNewDir.setContent(newList);
        }

        // Remove the already handled files from the products and files map
        dirElements = new Vector();
        // Drop every handled file from the files map, and the element it mapped to from the
        // product list, so later passes see only unclaimed files.
        for (i = 0; i < getDeletedFiles().size(); i++) {
            // remove deleted element1
            lProducts.remove(this.getFilesMap().remove(getDeletedFiles().get(i)));
        }
        // clean memory
        this.getDeletedFiles().removeAllElements();
        // Look again if there is any LABEL not in label_dir (SEVM)
        Iterator iProducts = this.getFilesMap().values().iterator();
        while (iProducts.hasNext()) {
            Element eProduct = (Element) iProducts.next();
            // For non-indexed XML sub - directory
            vLabelSets = super.buildLabelSet(xmlScanner, eProduct, -1);
            if ( null != vLabelSets ) {
                dirElements.addAll(vLabelSets);
            }
        }
        // add the new label sets to the directory
        for (i = 0; i < dirElements.size(); i++) {
            eNewDir.addContent((Element) dirElements.get(i));
        }
        // Files recorded as handled since the clear above are dropped as well, so the report below
        // lists only files nobody claimed.
        for (i = 0; i < getDeletedFiles().size(); i++) {
            // remove deleted element1
            lProducts.remove(this.getFilesMap().remove(getDeletedFiles().get(i)));
        }

        // Any remaining file is not referenced
        iProducts = this.getFilesMap().values().iterator();
        log.debug("Number of iProducts [" + this.getFilesMap().values().size() + "]");
        String path;
        while (iProducts.hasNext()) {
            Element eProduct = (Element) iProducts.next();
            pathAtt = eProduct.getAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName());
            // Example: dir "DOCUMENT", file_path "./", text "A.TXT" gives "DOCUMENT/./A.TXT".
            // Without file_path it gives "DOCUMENT/A.TXT".
            path = getDirectoryName() + "/";
            if ( null != pathAtt ) {
                path += pathAtt.getValue();
            }
            path += eProduct.getText();
            log.error("Unreferenced file [" + path + "]");
        }

        // We have finished building the new directory XML-tag (ex. document_dir).
        // Add the new element on the document.
        getXmlDocument().getRootElement().addContent(eNewDir);

        log.debug("End of DirectoryBuilder.parse()");
    }
}
