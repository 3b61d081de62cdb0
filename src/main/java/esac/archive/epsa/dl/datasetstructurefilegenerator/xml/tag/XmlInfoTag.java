/*
 * Defines the info-file tags for ten directories. They all share the INFO_FILE tag text, so only
 * the directory tag tells them apart and comparing the text alone cannot distinguish them. There
 * is none for the data directory, and the private constructor keeps the set closed.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

public final class XmlInfoTag extends XmlTag {
    public static final XmlInfoTag CATALOG_INFO_FILE         = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.CATALOG_DIRECTORY);
    public static final XmlInfoTag INDEX_INFO_FILE           = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.INDEX_DIRECTORY);
    public static final XmlInfoTag CALIBRATION_INFO_FILE     = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.CALIBRATION_DIRECTORY);
    public static final XmlInfoTag DOCUMENTATION_INFO_FILE   = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.DOCUMENT_DIRECTORY);
    public static final XmlInfoTag EXTRAS_INFO_FILE          = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.EXTRAS_DIRECTORY);
    public static final XmlInfoTag GAZETTER_INFO_FILE        = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.GAZETTER_DIRECTORY);
    public static final XmlInfoTag GEOMETRY_INFO_FILE        = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.GEOMETRY_DIRECTORY);
    public static final XmlInfoTag LABEL_INFO_FILE           = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.LABEL_DIRECTORY);
    public static final XmlInfoTag SOFTWARE_INFO_FILE        = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.SOFTWARE_DIRECTORY);
    public static final XmlInfoTag QUICKLOOK_INFO_FILE        = new XmlInfoTag(XmlTagText.INFO_FILE, XmlDirectoryTag.QUICKLOOK_DIRECTORY);

    private XmlInfoTag(XmlTagText inputXmlTag, XmlDirectoryTag inputXmlDirectoryTag) {
        super(inputXmlTag, inputXmlDirectoryTag);
    }
}
