package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.SampleVolume;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.LabelSet;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser.PDSDirParser;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser.ParserErrorChecker;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlCatalogTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.io.File;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSetReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Validation errors reported through ParserErrorChecker. */
    private int validationErrors;

    private final Logger checkerLog = Logger.getLogger(ParserErrorChecker.class.getName());

    private final Handler counter = new Handler() {
        @Override
        public void publish(LogRecord record) {
            if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
                validationErrors++;
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void countValidationErrors() {
        checkerLog.addHandler(counter);
    }

    @After
    public void stopCounting() {
        checkerLog.removeHandler(counter);
    }

    private File scannedVolume() throws Exception {
        File root = SampleVolume.copyTo(tmp.newFolder());
        new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        return root;
    }

    @Test
    public void loadsAndQueriesAScannedVolume() throws Exception {
        DataSetReader reader = new DataSetReader(scannedVolume(), true, true, 1, 0);

        assertEquals(0, validationErrors);
        assertEquals("SMP-X-TST-2-EDR-V1.0", reader.getDataSetId());
        assertEquals("TST", reader.getInstrumentId());
        assertEquals("SAMPLEsMISSION", reader.getMissionId());
        assertEquals("SAMPLE MISSION", reader.getMissionName());
        assertEquals("VOLDESC.CAT", reader.getCatalogFileName(XmlCatalogTag.CATALOG_VOLUME_FILE));
        assertEquals("DATASET.CAT", reader.getCatalogFileName(XmlCatalogTag.CATALOG_DATA_SET_FILE));
        PdsFileMetadata instrument = reader.getCatalogTree(XmlCatalogTag.CATALOG_INSTRUMENT_FILE);
        assertEquals("TST", instrument.searchChildObjectByKey("INSTRUMENT").searchValue("INSTRUMENT_ID"));

        assertEquals("INDEX.LBL", reader.getIndexLabelFileName(XmlIndexTag.MAIN_INDEX));
        assertEquals("INDEX.TAB", reader.getIndexTableFileName(XmlIndexTag.MAIN_INDEX));
        assertEquals("FIXED_LENGTH", reader.getIndexLabelTree(XmlIndexTag.MAIN_INDEX).searchValue("RECORD_TYPE"));

        LabelSet[] sets = reader.getLabels(XmlDirectoryTag.DATA_DIRECTORY, false);
        assertEquals(2, sets.length);
        for (LabelSet set : sets) {
            assertEquals(set.getLblID(), reader.getProductLabel(set).searchValue("PRODUCT_ID"));
        }
        assertEquals(2, reader.getTotalNumberOfProducts(XmlIndexTag.MAIN_INDEX));
        assertEquals(2, reader.getNumberOfProducts(XmlIndexTag.MAIN_INDEX));
    }

    @Test
    public void validationRejectsAnElementOutsideTheFormat() throws Exception {
        File root = scannedVolume();
        File xml = new File(root, DatasetStructureFileGenerator.XML_FILE_NAME);
        SampleVolume.write(xml, SampleVolume.read(xml).replace("<readmeFile>", "<bogus/><readmeFile>"));

        PDSDirParser.parseXML(xml);

        assertTrue(validationErrors > 0);
    }

    @Test
    public void updatesAreSavedAndReloadValid() throws Exception {
        File root = scannedVolume();
        DataSetReader reader = new DataSetReader(root, true, true, 1, 0);
        reader.fixDictionaryDate();
        reader.setLastAccess(XmlDirectoryTag.CATALOG_DIRECTORY);
        reader.setLastAccess(XmlDirectoryTag.INDEX_DIRECTORY);
        reader.setLastAccess(XmlDirectoryTag.DATA_DIRECTORY);
        reader.recordIndex(XmlIndexTag.MAIN_INDEX, "DATA");
        Vector<String> ids = new Vector<String>();
        ids.add("PROD_001");
        reader.updateProductStatus(ids, XmlDirectoryTag.DATA_DIRECTORY, "INGESTED");
        reader.saveScanImage();

        Element vol = new DataSetReader(root, true, true, 1, 0).getXmlVolumeMapRootDocument().getRootElement();

        assertEquals(0, validationErrors);
        Element revision = vol.getChild("pvvStatus").getChild("release").getChild("revision");
        assertEquals("0000", revision.getAttributeValue("id"));
        assertEquals(revision.getAttributeValue("date"), vol.getAttributeValue("dictionaryDate"));
        assertNotNull(vol.getChild("catalogDir").getChild("missionCatalog").getAttributeValue("accessed"));
        assertNotNull(vol.getChild("indexDir").getChild("mainIndex").getChild("indexLabelFile")
                .getAttributeValue("accessed"));
        for (Object o : vol.getChild("dataDir").getChildren("pdsFileSet")) {
            Element set = (Element) o;
            assertNotNull(set.getChild("pdsLabelFile").getAttributeValue("accessed"));
            assertEquals("PROD_001".equals(set.getAttributeValue("ID")) ? "INGESTED" : null,
                    set.getAttributeValue("status"));
        }
    }
}
