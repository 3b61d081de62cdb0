/*
 * Defines the readme and errata tags, built with a null directory tag and closed to new instances.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

public final class XmlRootFileTag extends XmlTag {
    public static final XmlRootFileTag ROOT_README_FILE  = new XmlRootFileTag(XmlTagText.ROOT_README_FILE);
    public static final XmlRootFileTag ROOT_ERRATA_FILE  = new XmlRootFileTag(XmlTagText.ROOT_ERRATA_FILE);

    private XmlRootFileTag(XmlTagText inputXmlTag) {
        super(inputXmlTag,null);
    }
}
