/*
 * Parses an XML file into a JDOM document through the Xerces SAX driver, either with schema
 * validation (parseXML) or without schema checking (loadXmlDocument). The names of the validation
 * features and properties come from configuration keys, and both methods turn off external general
 * entities. The class is used only through its static methods, since its constructor throws.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.util.ConfigProperties;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 *  Parser class that parses PDS archive directories.
 */
public final class PDSDirParser {
    private static Log log = LogFactory.getLog(PDSDirParser.class);
    private static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

    protected PDSDirParser() {
        throw new UnsupportedOperationException();
    }

    public static Document parseXML(File inputDirectory) throws Exception {
        log.debug("Into PdsDirParser.parseXml("+inputDirectory+")");
        // The second argument makes the builder validating. The schema location set below is the
        // folder and the file name concatenated with nothing between them.
        SAXBuilder saxBuilder = new SAXBuilder(DEFAULT_SAX_DRIVER_CLASS,true);
        saxBuilder.setFeature(ConfigProperties.getProperty("epsa.dl.datasetfilemanager.sax.validationfeature"),true);
        saxBuilder.setFeature(ConfigProperties.getProperty("epsa.dl.datasetfilemanager.sax.schemafeature"),true);
        // do not resolve external general entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities",false);
        saxBuilder.setProperty(ConfigProperties.getProperty("epsa.dl.datasetfilemanager.sax.schemaproperty"),DatasetStructureFileGenerator.XSD_FILE_FOLDER+DatasetStructureFileGenerator.XSD_FILE_NAME);
        ParserErrorChecker errorChecker = new ParserErrorChecker();
        // The handler only logs recoverable errors such as validation failures, so an invalid file
        // still yields a document. Fatal errors keep DefaultHandler's behaviour and abort build
        // with an exception.
        saxBuilder.setErrorHandler(errorChecker);
        Document doc = null;
        doc = saxBuilder.build(inputDirectory);
        return doc;
    }

    public static Document loadXmlDocument(File inputDirectory) throws Exception {
        log.debug("Into PdsDirParser.loadXmlDocument("+inputDirectory+")");
        Document xml = null;
        SAXBuilder saxBuilder = new SAXBuilder(DEFAULT_SAX_DRIVER_CLASS);
        saxBuilder.setFeature(ConfigProperties.getProperty("epsa.dl.datasetfilemanager.sax.validationfeature"),true);
        // The schema feature is off here and no error handler is installed, so no schema location
        // is set.
        saxBuilder.setFeature(ConfigProperties.getProperty("epsa.dl.datasetfilemanager.sax.schemafeature"),false);
        // do not resolve external general entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities",false);
        xml = saxBuilder.build(inputDirectory);
        return xml;
    }

}
