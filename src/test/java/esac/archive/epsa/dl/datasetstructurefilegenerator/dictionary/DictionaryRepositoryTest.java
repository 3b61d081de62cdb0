/*
 * Exercises the DictionaryRepository layer through TestDictionary, which answers from a local
 * dictionary.xml and counts its queries. The tests cover keyword caching and value typing, filling
 * a wODLFile from a label tree read by DataSetReader and checking it against the dictionary, and
 * required or defaulted label keywords. They also load an index table into a wPDSIndexTable for a
 * chosen release. Each test works on its own scanned copy of the sample volume, or on a label file
 * in a temporary folder.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.SampleVolume;
import esac.archive.epsa.dl.datasetstructurefilegenerator.SevereLog;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index.wPDSIndexTable;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.PDSKeyword;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.ODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.wODLFile;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.LabelSet;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionaryRepositoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new test instance for each test method, so the query counts start from zero
     * in every test.
     */
    private final TestDictionary dictionary;

    public DictionaryRepositoryTest() throws Exception {
        dictionary = new TestDictionary();
    }

    /**
     * Scans first, so that the reader has a structure file to load; the reader uses the same
     * arguments as the other tests.
     */
    private DataSetReader reader() throws Exception {
        File root = SampleVolume.copyTo(tmp.newFolder());
        new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        return new DataSetReader(root, true, true, 1, 0);
    }

    private wODLFile label(PdsFileMetadata tree) throws Exception {
        // Requests a LABEL-type object with the sample's data set, product and instrument ids, and
        // null for the two other parameters.
        wODLFile label = dictionary.getODLFile("SMP-X-TST-2-EDR-V1.0", "PROD_001", null, "TST", null, ODLType.LABEL);
        dictionary.fill(label, tree);
        return label;
    }

    @Test
    public void keywordsAreCachedAndTyped() throws Exception {
        PDSKeyword bytes = dictionary.getKeyword("RECORD_BYTES");
        dictionary.getKeyword("RECORD_BYTES");
        // Two lookups but only one query: the second lookup must be served from the repository's
        // cache.
        assertEquals(Integer.valueOf(1), dictionary.queries.get("RECORD_BYTES"));
        // An unknown name gives null rather than an exception; TestDictionary answers such a name
        // with a noSuchKeyword document.
        assertNull(dictionary.getKeyword("NO_SUCH_KEYWORD"));

        // 16#FF# is a based integer of radix 16 with digits FF, so its first value is 255.
        bytes.setValue("16#FF#");
        assertEquals(255, bytes.getFirstValue());
        PDSKeyword time = dictionary.getKeyword("START_TIME");
        time.setValue("2020-01-01T01:00:00");
        assertTrue(time.getFirstValue() instanceof Timestamp);
        PDSKeyword matrix = dictionary.getKeyword("ROWS");
        // A nested set of values followed by a unit is flattened into one list in order, and the
        // unit is left out of getValue.
        matrix.setValue("((1,2), (3,4)) <B>");
        assertEquals("[1, 2, 3, 4]", matrix.getValue().toString());

        // Registered just before the two setValue calls, so only their errors are counted. It is
        // closed in finally so the handler is detached even when an assertion fails.
        SevereLog errors = new SevereLog(PDSKeyword.class);
        try {
            dictionary.getKeyword("INTERCHANGE_FORMAT").setValue("ASCII");
            assertTrue(errors.messages.isEmpty());
            // ASCII must pass silently, while TEXT must be rejected with exactly one SEVERE
            // message that names the value.
            dictionary.getKeyword("INTERCHANGE_FORMAT").setValue("TEXT");
            assertEquals(1, errors.messages.size());
            assertTrue(errors.messages.get(0).contains("TEXT"));
        } finally {
            errors.close();
        }
    }

    @Test
    public void aProductLabelIsCheckedAgainstTheDictionary() throws Exception {
        DataSetReader reader = reader();
        // The first label set of the scanned DATA directory; the false argument is passed as
        // given.
        LabelSet set = reader.getLabels(XmlDirectoryTag.DATA_DIRECTORY, false)[0];
        PdsFileMetadata tree = reader.getProductLabel(set);

        wODLFile label = label(tree);
        label.checkLabel(dictionary);

        // PRODUCT_ID must come through from the label tree unchanged.
        assertEquals(set.getLblID(), label.getFirstKeywordValueAsString("PRODUCT_ID"));
        assertEquals("0001", label.getFirstKeywordValueAsString("RELEASE_ID"));
        assertTrue(label.getKeyword("RELEASE_ID").isRequired());
        // RELEASE_ID is a defined keyword, so it must not appear among the extra keywords.
        for (Object extra : label.getExtraKeywords()) {
            assertFalse("RELEASE_ID".equals(((PDSKeyword) extra).getName()));
        }
        ODLObject table = label.getObjectValue("TABLE")[0];
        assertEquals(2, table.getObjectValue("COLUMN").length);
        // The TABLE object holds two COLUMN objects, and both count as its children.
        assertEquals(2, ((wODLObject) table).getChildCount());
        // Two labels filled from the same tree must compare equal.
        assertTrue(label.equals(label(tree)));

        // reading a keyword before it is set does not make it look set
        wODLFile unread = dictionary.getODLFile("SMP-X-TST-2-EDR-V1.0", "PROD_001", null, "TST", null, ODLType.LABEL);
        // Reading the keyword first yields a list whose first entry is null. The later fill and
        // check must still treat PRODUCT_ID as unset and take the label's value.
        assertNull(unread.getKeywordValue("PRODUCT_ID").get(0));
        dictionary.fill(unread, tree);
        unread.checkLabel(dictionary);
        assertEquals(set.getLblID(), unread.getFirstKeywordValueAsString("PRODUCT_ID"));
    }

    private wODLFile label(String text) throws Exception {
        File file = new File(tmp.newFolder(), "A.LBL");
        SampleVolume.write(file, text);
        // Both constructor arguments are the same path; extractMetadata then parses the file
        // through the line reader.
        PdsFileMetadata tree = new PdsFileMetadata(file.getPath(), file.getPath());
        tree.extractMetadata(new LineNumberReader(new FileReader(file)));
        return label(tree);
    }

    @Test
    public void requiredKeywordsOfALabel() throws Exception {
        // A STREAM label without PRODUCT_ID; checkLabel must throw, with a message that names the
        // missing keyword.
        wODLFile missing = label("PDS_VERSION_ID = PDS3\nRECORD_TYPE = STREAM\nEND\n");
        try {
            missing.checkLabel(dictionary);
            fail("label without PRODUCT_ID accepted");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("PRODUCT_ID"));
        }

        wODLFile unreleased = label("PDS_VERSION_ID = PDS3\nRECORD_TYPE = STREAM\nPRODUCT_ID = \"A\"\nEND\n");
        // The text has no RELEASE_ID or REVISION_ID, yet after the check they read 0001 and 0000,
        // so checkLabel supplies these defaults.
        unreleased.checkLabel(dictionary);
        assertEquals("0001", unreleased.getFirstKeywordValueAsString("RELEASE_ID"));
        assertEquals("0000", unreleased.getFirstKeywordValueAsString("REVISION_ID"));
    }

    @Test
    public void anIndexTableIsLoadedFromTheVolume() throws Exception {
        DataSetReader reader = reader();
        File table = new File(reader.getRoot(), "INDEX/INDEX.TAB");
        // Appends a row for release 0002 in the table's quoted, CRLF-ended layout; the reader, set
        // to release 1, must skip it.
        SampleVolume.write(table, SampleVolume.read(table) + "\"DATA/PROD_009.LBL\",\"PROD_009\",\"0002\",\"0000\"\r\n");
        wPDSIndexTable index = dictionary.getIndex(XmlIndexTag.MAIN_INDEX, reader.getDataSetId());
        dictionary.fill(index, reader.getIndexLabelTree(XmlIndexTag.MAIN_INDEX));
        // Set before loadTable; getLabelSourceFile returns it unchanged afterwards.
        index.setSourceFile("INDEX/INDEX.LBL");

        reader.loadTable("INDEX/INDEX.TAB", index);

        assertEquals("INDEX/INDEX.LBL", index.getLabelSourceFile());
        assertEquals("INDEX/INDEX.TAB", index.getTableSourceFile());
        // Four columns per row and two rows, i.e. the two sample rows of release 0001 without the
        // appended one.
        assertEquals(4, index.getNumberOfColumns());
        assertEquals(2, index.numberOfRows());
        // Rewinds the row cursor before iterating. The inner loop reads cells of the current row
        // until hasMoreColumns turns false; for example, row 1 gives DATA/PRODUCT_001.LBL,
        // PROD_001, 0001, 0000.
        index.resetRowCount();
        for (int row = 1; index.hasMoreRows(); row++) {
            List<Object> cells = new ArrayList<Object>();
            while (index.hasMoreColumns()) {
                cells.add(index.nextCell());
            }
            assertEquals("[DATA/PROD_00" + row + ".LBL, PROD_00" + row + ", 0001, 0000]", cells.toString());
        }

        // a release that no row of the table belongs to
        wPDSIndexTable empty = dictionary.getIndex(XmlIndexTag.MAIN_INDEX, reader.getDataSetId());
        dictionary.fill(empty, reader.getIndexLabelTree(XmlIndexTag.MAIN_INDEX));
        // Release 3 matches no row, so the table stays empty and even its first column holds no
        // values.
        new DataSetReader(reader.getRoot(), true, true, 3, 0).loadTable("INDEX/INDEX.TAB", empty);
        empty.resetRowCount();
        assertFalse(empty.hasMoreRows());
        assertFalse(empty.getColumn(0).hasNext());
    }
}
