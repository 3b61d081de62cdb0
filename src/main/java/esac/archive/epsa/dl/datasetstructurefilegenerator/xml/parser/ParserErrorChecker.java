/*
 * SAX error handler that logs recoverable parse errors with their line number instead of throwing,
 * so parsing goes on; warnings and fatal errors keep DefaultHandler's behaviour.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserErrorChecker extends DefaultHandler {
    private static Log log = LogFactory.getLog(ParserErrorChecker.class);

    @Override
    public final void error(SAXParseException exception) throws SAXException {
        log.error("ParserErrorChecker.error(), line["+exception.getLineNumber()+"]",exception);
    }

}
