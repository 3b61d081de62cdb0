/*
 * Writes an in-memory JDOM document to a file as pretty-printed XML, and can first reorder the
 * children of the document's index-directory element. The constructor only stores the document,
 * the target file and the overwrite flag, and both public methods then work on that shared
 * document. orderXMLimage changes the document in place, so it must run before
 * dumpXmlDocumentToFilesystemFile for the new order to reach the file.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.dump;

import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util.PointerComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlDumper {
    private static Log log = LogFactory.getLog(XmlDumper.class);
    private Document xmlRoot;
    private File filesystemFile;
    private Boolean overwrite;

    public XmlDumper(Document inputXmlRoot, File inputFilesystemFile, Boolean inputOverwrite) {
        xmlRoot = inputXmlRoot;
        filesystemFile = inputFilesystemFile;
        overwrite = inputOverwrite;
    }

    public final File dumpXmlDocumentToFilesystemFile() throws Exception {
        log.debug("Into XmlDumper.dumpXmlDocumentToFilesystemFile(xmlDocument," + filesystemFile + ")");
        // overwrite is unboxed here whenever the file exists, so it must not be null then. When it
        // is true the existing file is deleted; when it is false the method throws before anything
        // is written.
        if (filesystemFile.exists() && overwrite) {
            log.warn("XmlDumper.dumpXmlFileToFilesystemFile(); File [" + filesystemFile + "] already exists!");
            filesystemFile.delete();
        }
        else if (filesystemFile.exists() && !overwrite) {
            throw new Exception("Exception in XmlDumper.dumpXmlFileToFilesystemFile(); File [" + filesystemFile + "] already exists!");
        }

        XMLOutputter xmlOutputter = new XMLOutputter();
        xmlOutputter.setFormat(Format.getPrettyFormat());
        // Opening the stream creates or truncates the file. The finally block closes it even when
        // output fails, which can leave a partly written file behind.
        FileOutputStream fileOutputStream = new FileOutputStream(filesystemFile);
        try {
            xmlOutputter.output(xmlRoot,fileOutputStream);
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }

        log.debug("End of XmlDumper.dumpXmlDocumentToFilesystemFile(xmlDocument," + filesystemFile + ")");
        return filesystemFile;
    }

    public final void orderXMLimage() {
        log.debug("Into XmlDumper.orderXMLImage()");
        // Rearrange the elements in the Index_Directory (if present)
        Element indexDirectoryElement = xmlRoot.getRootElement().getChild(XmlTagText.INDEX_DIR.tagName());
        log.debug("Retrieved Index Element from Root [" + indexDirectoryElement + "]");

        if (indexDirectoryElement == null) {
            log.warn("Root Index Element is null!! - No xmlDocument in the memory image?");
        }
        else {
            log.debug("Reordering element [" + indexDirectoryElement + "] and adding it again...");
            // removeChild detaches only the first child with this name. After sorting, the element
            // goes back at content index 2, which counts text nodes too and throws if the root has
            // fewer than two content nodes left.
            xmlRoot.getRootElement().removeChild(XmlTagText.INDEX_DIR.tagName());
            // The children are copied first because getChildren is a live view that removeContent
            // would empty. removeContent also detaches them, so they can be added again without an
            // already-has-parent error.
            Vector<Element> vElements = new Vector<Element>(indexDirectoryElement.getChildren());
            indexDirectoryElement.removeContent();
            // The index order is used. Collections.sort is stable, so equal elements keep their
            // order.
            Collections.sort(vElements,new PointerComparator(PointerComparator.iINDEXES));
            indexDirectoryElement.addContent(vElements);
            xmlRoot.getRootElement().addContent(2,indexDirectoryElement);
        }
        log.debug("End of XmlDumper.orderXMLImage()");
    }
}
