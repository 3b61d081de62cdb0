/*
 * Integration tests for DataSetReader over a scanned copy of the sample volume. They cover
 * identifiers, catalog and index names and label trees, label syntax, validation of the structure
 * file against its schema, and saving updates back to that file. A SevereLog on ParserErrorChecker
 * surrounds every test, so each assertion of zero messages also shows that the structure file
 * produced no validation error. Most tests scan the volume and build a reader with the same
 * arguments; several then save a scan image and reload it with a second reader.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader;

import static esac.archive.epsa.dl.datasetstructurefilegenerator.SampleVolume.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.SampleVolume;
import esac.archive.epsa.dl.datasetstructurefilegenerator.SevereLog;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.LabelSet;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser.PDSDirParser;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.parser.ParserErrorChecker;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlCatalogTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.TimeZone;
import java.util.Vector;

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
    private SevereLog validationErrors;

    @Before
    public void countValidationErrors() {
        validationErrors = new SevereLog(ParserErrorChecker.class);
    }

    @After
    public void stopCounting() {
        validationErrors.close();
    }

    /**
     * Writes the structure file before any reader is built on the folder.
     */
    private File scannedVolume() throws Exception {
        File root = SampleVolume.copyTo(tmp.newFolder());
        new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        return root;
    }

    @Test
    public void loadsAndQueriesAScannedVolume() throws Exception {
        File root = scannedVolume();
        DataSetReader reader = new DataSetReader(root, true, true, 1, 0);

        // Loading the freshly scanned file must log no validation error.
        assertEquals(0, validationErrors.messages.size());
        assertEquals("SMP-X-TST-2-EDR-V1.0", reader.getDataSetId());
        assertEquals("TST", reader.getInstrumentId());
        assertFalse(reader.hasMultipleInstruments());
        assertEquals("SAMPLEsMISSION", reader.getMissionId());
        assertEquals("SAMPLE MISSION", reader.getMissionName());
        assertEquals("VOLDESC.CAT", reader.getCatalogFileName(XmlCatalogTag.CATALOG_VOLUME_FILE));
        assertEquals("DATASET.CAT", reader.getCatalogFileName(XmlCatalogTag.CATALOG_DATA_SET_FILE));
        PdsFileMetadata instrument = reader.getCatalogTree(XmlCatalogTag.CATALOG_INSTRUMENT_FILE);
        assertEquals("TST", instrument.searchChildObjectByKey("INSTRUMENT").searchValue("INSTRUMENT_ID"));

        assertEquals("INDEX.LBL", reader.getIndexLabelFileName(XmlIndexTag.MAIN_INDEX));
        assertEquals("INDEX.TAB", reader.getIndexTableFileName(XmlIndexTag.MAIN_INDEX));
        assertEquals("FIXED_LENGTH", reader.getIndexLabelTree(XmlIndexTag.MAIN_INDEX).searchValue("RECORD_TYPE"));
        // The sample has no gazetteer index, so the list of its names is null rather than empty.
        assertNull(reader.getIndexLabelFileNames(XmlIndexTag.GAZETTER_INDEX));

        LabelSet[] sets = reader.getLabels(XmlDirectoryTag.DATA_DIRECTORY, false);
        assertEquals(2, sets.length);
        for (LabelSet set : sets) {
            assertEquals(set.getLblID(), reader.getProductLabel(set).searchValue("PRODUCT_ID"));
        }
        // Both product counts must equal 2, the number of data sets found above.
        assertEquals(2, reader.getTotalNumberOfProducts(XmlIndexTag.MAIN_INDEX));
        assertEquals(2, reader.getNumberOfProducts(XmlIndexTag.MAIN_INDEX));

        // a label of records that each start with their length, low byte first
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (String record : new String[] {"PDS_VERSION_ID = PDS3", "PRODUCT_ID = \"V1\"", "END"}) {
            // The length is written as two bytes, low byte first; the 21-character first record is
            // preceded by 21 and 0, so this layout only holds for records shorter than 256
            // characters.
            records.write(record.length());
            records.write(0);
            records.write(record.getBytes("US-ASCII"));
        }
        Files.write(new File(root, "DATA/V1.LBL").toPath(), records.toByteArray());
        // Passes 1 for this length-prefixed file, whereas the plain text label of the next test is
        // read with 0.
        assertEquals("V1", reader.getProductLabel("DATA/V1.LBL", 1).searchValue("PRODUCT_ID"));
    }

    @Test
    public void readsTheStatementsOfALabel() throws Exception {
        File root = scannedVolume();
        // The PRODUCT_ID string holds a comment opener that is never closed and runs over two
        // lines. NOTE has its value on the following line, and each of the two objects points to
        // its own structure file.
        SampleVolume.write(new File(root, "DATA/S.LBL"), "PDS_VERSION_ID = PDS3\n"
                + "PRODUCT_ID = \"S /* a comment closed on no line\n  of the value\"\n"
                + "NOTE =\n          \"A B\"\n"
                + "OBJECT = TABLE\n^STRUCTURE = \"A.FMT\"\nEND_OBJECT = TABLE\n"
                + "OBJECT = IMAGE\n^STRUCTURE = \"B.FMT\"\nEND_OBJECT = IMAGE\nEND\n");

        PdsFileMetadata label = new DataSetReader(root, true, true, 1, 0).getProductLabel("DATA/S.LBL", 0);

        // Only S is kept: the text from the comment opener up to the closing quote is dropped,
        // across the line break.
        assertEquals("S", label.searchValue("PRODUCT_ID"));
        // A value that starts on the line after the equals sign is still joined to its keyword,
        // with the quotes removed.
        assertEquals("A B", label.searchValue("NOTE"));
        assertEquals(1, label.searchChildObjectByKey("TABLE").getAllPointers().size());
        // The root's pointer list holds both STRUCTURE pointers, one from each object, while the
        // TABLE child holds only its own.
        assertEquals(2, label.getAllPointers().size());
    }

    @Test
    public void theSchemaAcceptsEveryKindOfDirectory() throws Exception {
        File root = SampleVolume.copyTo(tmp.newFolder());
        String text = "PDS_VERSION_ID = PDS3\nEND\n";
        // Pairs of path and content that add files for the directory kinds, index kinds and root
        // text files checked below; SampleVolume.label supplies each label that points to a
        // product.
        String[][] files = {{"ERRATA.TXT", text}, {"ROOT.TXT", text},
            {"CALIB/CALINFO.TXT", text}, {"CALIB/CAL1.LBL", label("CAL1", "TABLE", "CAL1.TAB")}, {"CALIB/CAL1.TAB", "1"},
            {"BROWSE/BROWINFO.TXT", text}, {"BROWSE/BR1.LBL", label("BR1", "IMAGE", "BR1.IMG")}, {"BROWSE/BR1.IMG", "1"},
            {"INDEX/BROWSE_INDEX.LBL", label(null, "INDEX_TABLE", "BROWSE_INDEX.TAB")}, {"INDEX/BROWSE_INDEX.TAB", "1"},
            {"INDEX/GEO_MARS.LBL", label(null, "INDEX_TABLE", "GEO_MARS.TAB")}, {"INDEX/GEO_MARS.TAB", "1"},
            {"INDEX/MYINDEX.LBL", label("MYINDEX", "INDEX_TABLE", "MYINDEX.TAB")}, {"INDEX/MYINDEX.TAB", "1"},
            {"INDEX/NOTES", "1"},
            {"GEOMETRY/GEOMINFO.TXT", text}, {"GEOMETRY/G1.LBL", label("G1", "TABLE", "G1.TAB")}, {"GEOMETRY/G1.TAB", "1"},
            {"GAZETTER/GAZINFO.TXT", text}, {"GAZETTER/GAZETTER.TXT", text},
            {"GAZETTER/GAZETTER.LBL", label(null, "TABLE", "GAZETTER.TAB")}, {"GAZETTER/GAZETTER.TAB", "1"},
            {"EXTRAS/EXTRINFO.TXT", text}, {"EXTRAS/SUB/X.DAT", "1"},
            {"LABEL/LABINFO.TXT", text}, {"LABEL/COLS.FMT", "END\n"},
            {"DATA/ORB1/PROD_004.LBL", label("PROD_004", "TABLE", "PROD_004.TAB") + "^STRUCTURE = \"COLS.FMT\"\n"},
            {"DATA/ORB1/PROD_004.TAB", "1"}, {"SOFTWARE/SOFTINFO.TXT", text}, {"SOFTWARE/READ.C", "1"},
            {"MISC/NOTE.TXT", text}};
        // All files are written before the scan, so the structure file describes every one of
        // them.
        for (String[] file : files) {
            SampleVolume.write(new File(root, file[0]), file[1]);
        }
        new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        DataSetReader reader = new DataSetReader(root, true, true, 1, 0);
        XmlDirectoryTag[] directories = {XmlDirectoryTag.CATALOG_DIRECTORY, XmlDirectoryTag.INDEX_DIRECTORY,
            XmlDirectoryTag.DATA_DIRECTORY, XmlDirectoryTag.CALIBRATION_DIRECTORY, XmlDirectoryTag.QUICKLOOK_DIRECTORY,
            XmlDirectoryTag.GEOMETRY_DIRECTORY, XmlDirectoryTag.GAZETTER_DIRECTORY, XmlDirectoryTag.EXTRAS_DIRECTORY,
            XmlDirectoryTag.LABEL_DIRECTORY, XmlDirectoryTag.SOFTWARE_DIRECTORY, XmlDirectoryTag.DOCUMENT_DIRECTORY};
        // Marking every directory as accessed puts accessed attributes throughout the file, so the
        // saved file also exercises those parts of the schema.
        for (XmlDirectoryTag directory : directories) {
            reader.setLastAccess(directory);
        }
        reader.saveScanImage();

        // A fresh reader reloads the saved file, so the zero-error check below covers validation
        // of the saved version.
        Element vol = new DataSetReader(root, true, true, 1, 0).getXmlVolumeMapRootDocument().getRootElement();

        assertEquals(0, validationErrors.messages.size());
        for (String name : new String[] {"calibDir", "quickLookDir", "geometryDir", "gazetterDir", "extrasDir",
            "labelDir", "softwareDir", "unknownDir", "errataFile", "pdsTextFile"}) {
            assertNotNull(name, vol.getChild(name));
        }
        Element index = vol.getChild("indexDir");
        // BROWSE_INDEX, GEO_MARS and MYINDEX are expected to map to browseIndex, geometryIndex and
        // PIDefinedIndexes.
        for (String name : new String[] {"browseIndex", "geometryIndex", "PIDefinedIndexes"}) {
            assertNotNull(name, index.getChild(name));
        }
    }

    @Test
    public void validationRejectsAnElementOutsideTheFormat() throws Exception {
        File root = scannedVolume();
        File xml = new File(root, DatasetStructureFileGenerator.XML_FILE_NAME);
        // Inserts an element that the format does not define, just before readmeFile.
        SampleVolume.write(xml, SampleVolume.read(xml).replace("<readmeFile>", "<bogus/><readmeFile>"));

        // Schema errors must be reported through the ParserErrorChecker logger rather than thrown,
        // since the test counts logged messages.
        PDSDirParser.parseXML(xml);

        assertTrue(validationErrors.messages.size() > 0);
    }

    @Test
    public void updatesAreSavedAndReloadValid() throws Exception {
        File root = scannedVolume();
        TimeZone zone = TimeZone.getDefault();
        // The reader is built under a default zone other than GMT, and the zone is restored in
        // finally before anything else runs. The saved revision date must still parse as an ISO
        // instant close to the current time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05"));
        DataSetReader reader;
        try {
            reader = new DataSetReader(root, true, true, 1, 0);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Expected to make the volume's dictionaryDate equal to the revision date checked below.
        reader.fixDictionaryDate();
        reader.setLastAccess(XmlDirectoryTag.CATALOG_DIRECTORY);
        reader.setLastAccess(XmlDirectoryTag.INDEX_DIRECTORY);
        reader.setLastAccess(XmlDirectoryTag.DATA_DIRECTORY);
        // Records the main index against the DATA directory before the save.
        reader.recordIndex(XmlIndexTag.MAIN_INDEX, "DATA");
        Vector<String> ids = new Vector<String>();
        ids.add("PROD_001");
        // Only PROD_001 is given a status; the other set must keep none.
        reader.updateProductStatus(ids, XmlDirectoryTag.DATA_DIRECTORY, "INGESTED");
        reader.saveScanImage();

        Element vol = new DataSetReader(root, true, true, 1, 0).getXmlVolumeMapRootDocument().getRootElement();

        assertEquals(0, validationErrors.messages.size());
        Element revision = vol.getChild("pvvStatus").getChild("release").getChild("revision");
        assertEquals("0000", revision.getAttributeValue("id"));
        assertEquals(revision.getAttributeValue("date"), vol.getAttributeValue("dictionaryDate"));
        long stamped = Instant.parse(revision.getAttributeValue("date")).toEpochMilli();
        // Allows one minute: a stamp written in local time but read as UTC would be five hours off
        // and fail this check.
        assertTrue(Math.abs(System.currentTimeMillis() - stamped) < 60000);
        assertNotNull(vol.getChild("catalogDir").getChild("missionCatalog").getAttributeValue("accessed"));
        assertNotNull(vol.getChild("indexDir").getChild("mainIndex").getChild("indexLabelFile")
                .getAttributeValue("accessed"));
        for (Object o : vol.getChild("dataDir").getChildren("pdsFileSet")) {
            Element set = (Element) o;
            assertNotNull(set.getChild("pdsLabelFile").getAttributeValue("accessed"));
            // Every data set was accessed, but only the set named in the update carries a status.
            assertEquals("PROD_001".equals(set.getAttributeValue("ID")) ? "INGESTED" : null,
                    set.getAttributeValue("status"));
        }
    }
}
