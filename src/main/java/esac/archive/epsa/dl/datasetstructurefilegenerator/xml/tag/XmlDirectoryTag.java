/*
 * Defines the fixed set of directory tags; the private constructor means no others can be made.
 * Each one's directory tag is the tag itself, and the other tag classes point at these constants
 * to say where their files live.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

public final class XmlDirectoryTag extends XmlTag {
    public static final XmlDirectoryTag SOFTWARE_DIRECTORY    = new XmlDirectoryTag(XmlTagText.SOFTWARE_DIR);
    public static final XmlDirectoryTag CALIBRATION_DIRECTORY = new XmlDirectoryTag(XmlTagText.CALIBRATION_DIR);
    public static final XmlDirectoryTag CATALOG_DIRECTORY     = new XmlDirectoryTag(XmlTagText.CATALOG_DIR);
    public static final XmlDirectoryTag DATA_DIRECTORY        = new XmlDirectoryTag(XmlTagText.DATA_DIR);
    public static final XmlDirectoryTag DOCUMENT_DIRECTORY    = new XmlDirectoryTag(XmlTagText.DOCUMENT_DIR);
    public static final XmlDirectoryTag EXTRAS_DIRECTORY      = new XmlDirectoryTag(XmlTagText.EXTRAS_DIR);
    public static final XmlDirectoryTag GAZETTER_DIRECTORY    = new XmlDirectoryTag(XmlTagText.GAZETTER_DIR);
    public static final XmlDirectoryTag GEOMETRY_DIRECTORY    = new XmlDirectoryTag(XmlTagText.GEOMETRY_DIR);
    public static final XmlDirectoryTag INDEX_DIRECTORY       = new XmlDirectoryTag(XmlTagText.INDEX_DIR);
    public static final XmlDirectoryTag LABEL_DIRECTORY       = new XmlDirectoryTag(XmlTagText.LABEL_DIR);
    public static final XmlDirectoryTag QUICKLOOK_DIRECTORY   = new XmlDirectoryTag(XmlTagText.QUICKLOOK_DIR);

    private XmlDirectoryTag(XmlTagText inputXmlTag) {
        // this cannot be passed as an argument to the superclass constructor, so null goes in
        // first and the self-reference is set right after.
        super(inputXmlTag,null);
        setXmlDirectoryTag(this);
    }
}
