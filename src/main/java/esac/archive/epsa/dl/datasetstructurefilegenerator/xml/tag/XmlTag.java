/*
 * Base for all tag kinds, holding a tag text and the directory tag its file sits in. The directory
 * may be null, as for the root file tags. The protected final setters let subclasses and this
 * package change either value but not override how it is stored.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlTag {
    private static Log log = LogFactory.getLog(XmlTag.class);
    private XmlTagText           xmlTagText;
    private XmlDirectoryTag xmlDirectoryTag;

    public XmlTag(XmlTagText inputXmlTag, XmlDirectoryTag inputXmlDirectoryTag) {
        setXmlTagText(inputXmlTag);
        setXmlDirectoryTag(inputXmlDirectoryTag);
    }

    public final XmlTagText getXmlTagText() {
        return xmlTagText;
    }

    protected final void setXmlTagText(XmlTagText inputXmlTag) {
        xmlTagText=inputXmlTag;
    }

    protected final void setXmlDirectoryTag(XmlDirectoryTag inputXmlDirectoryTag) {
        xmlDirectoryTag=inputXmlDirectoryTag;
    }

    public final XmlDirectoryTag getDirectoryTag() {
        return xmlDirectoryTag;
    }
}
