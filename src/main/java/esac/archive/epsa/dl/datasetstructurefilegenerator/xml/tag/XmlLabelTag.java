/*
 * Provides tags for label files and the files they point to, one pair for the data directory and
 * one for the quicklook directory. Its constructor is public, so further label tags can be made
 * for other directories.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

public class XmlLabelTag extends XmlTag {
    public static final XmlLabelTag PRODUCTS_LABEL_FILE   = new XmlLabelTag(XmlTagText.LABEL_FILE  , XmlDirectoryTag.DATA_DIRECTORY);
    public static final XmlLabelTag PRODUCTS_POINTER_FILE = new XmlLabelTag(XmlTagText.POINTER_FILE, XmlDirectoryTag.DATA_DIRECTORY);

    public static final XmlLabelTag BROWSE_LABEL_FILE   = new XmlLabelTag(XmlTagText.LABEL_FILE  , XmlDirectoryTag.QUICKLOOK_DIRECTORY);
    public static final XmlLabelTag BROWSE_POINTER_FILE = new XmlLabelTag(XmlTagText.POINTER_FILE, XmlDirectoryTag.QUICKLOOK_DIRECTORY);
    
    public XmlLabelTag(XmlTagText inputXmlTag, XmlDirectoryTag inputXmlDirectoryTag) {
        super(inputXmlTag, inputXmlDirectoryTag);
    }
}
