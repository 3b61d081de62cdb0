/*
 * Tests the public entry point end to end. Each test copies the sample volume into a temporary
 * folder, runs DatasetStructureFileGenerator on it and reads the XML it writes with JDOM. The
 * tests cover the content of a fresh structure file and the reuse of an existing file when
 * regeneration is not asked for. They also cover how a regeneration moves the earlier file aside
 * under a date-stamped name, and the errors for a missing root folder or readme.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatasetStructureFileGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test gets its own copy, so files written or deleted by one test never reach another;
     * TemporaryFolder removes the copy afterwards.
     */
    private File volume() throws Exception {
        return SampleVolume.copyTo(tmp.newFolder());
    }

    @Test
    public void generatesTheStructureFileOfAVolume() throws Exception {
        File root = volume();
        File xml = new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);

        // The structure file is written into the volume root itself, under a fixed name.
        assertEquals(new File(root, "DATASET_STRUCTURE.XML"), xml);
        Element vol = new SAXBuilder().build(xml).getRootElement();
        assertEquals("pdsVolume", vol.getName());
        assertEquals("SAMPLE MISSION", vol.getAttributeValue("missionName"));
        assertEquals("SAMPLEsMISSION", vol.getAttributeValue("missionID"));
        assertEquals("SMP-X-TST-2-EDR-V1.0", vol.getAttributeValue("datasetID"));
        assertEquals("TST", vol.getAttributeValue("instrumentID"));
        assertEquals("0001", vol.getAttributeValue("releaseID"));
        assertEquals("0000", vol.getAttributeValue("revisionID"));
        assertEquals("0", vol.getAttributeValue("datasetSize"));
        assertEquals("AAREADME.TXT", vol.getChildText("readmeFile"));
        assertEquals("VOLDESC.CAT", vol.getChildText("volumeFile"));

        Element catalogs = vol.getChild("catalogDir");
        assertEquals("CATALOG", catalogs.getAttributeValue("name"));
        // Pairs of element name and expected catalog file; every one of these elements must also
        // carry release 0001 and revision 0000 attributes.
        String[][] expected = {{"missionCatalog", "MISSION.CAT"}, {"dataSetCatalog", "DATASET.CAT"},
            {"instrumentCatalog", "INST.CAT"}, {"instrumentHostCatalog", "INSTHOST.CAT"}};
        for (String[] catalog : expected) {
            Element elm = catalogs.getChild(catalog[0]);
            assertEquals(catalog[1], elm.getText());
            assertEquals("0001", elm.getAttributeValue("release"));
            assertEquals("0000", elm.getAttributeValue("revision"));
        }
        assertEquals("CATINFO.TXT", catalogs.getChildText("pdsInfoFile"));

        Element index = vol.getChild("indexDir").getChild("mainIndex");
        assertEquals("INDEX.LBL", index.getChildText("indexLabelFile"));
        assertEquals("INDEX.TAB", index.getChildText("indexTableFile"));

        // The sample DATA folder yields two file sets; the ID of each set is the base name shared
        // by its label and data file, e.g. ID PROD_001 gives PROD_001.LBL and PROD_001.TAB.
        List<?> sets = vol.getChild("dataDir").getChildren("pdsFileSet");
        assertEquals(2, sets.size());
        for (Object o : sets) {
            Element set = (Element) o;
            String id = set.getAttributeValue("ID");
            assertEquals(id + ".LBL", set.getChildText("pdsLabelFile"));
            assertEquals(id + ".TAB", set.getChildText("pdsDataFile"));
        }
        assertNotNull(vol.getChild("documentDir"));
    }

    @Test
    public void reusesAnExistingFileWhenNotAskedToRegenerate() throws Exception {
        File root = volume();
        File first = new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        String content = SampleVolume.read(first);
        // A new label is added after the first run; because the second call passes false, the new
        // label must be ignored and the file content must stay exactly the same.
        SampleVolume.write(new File(root, "DATA/PROD_003.LBL"), "PDS_VERSION_ID = PDS3\nEND\n");

        File second = new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(false);

        assertEquals(first, second);
        assertEquals(content, SampleVolume.read(second));
    }

    @Test
    public void regenerationMovesTheOldFileAsideAndScansWithoutEither() throws Exception {
        File root = volume();
        // Planted so the final checks can show that this file, like the structure file itself, is
        // left out of the scanned content.
        SampleVolume.write(new File(root, "VOLUME_STRUCTURE.XML"), "<old/>");
        new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        String first = SampleVolume.read(new File(root, "DATASET_STRUCTURE.XML"));

        // Dates are taken on both sides of the call, so the check on the moved file's name still
        // holds if the call runs across midnight.
        LocalDate before = LocalDate.now();
        File xml = new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        LocalDate after = LocalDate.now();

        assertEquals(new File(root, "DATASET_STRUCTURE.XML"), xml);
        // Exactly one moved file is expected, because the first run had no earlier structure file
        // to move and only the second run did.
        File[] moved = root.listFiles((dir, name) -> name.startsWith("DATASET_STRUCTURE.XML."));
        assertEquals(1, moved.length);
        String name = moved[0].getName();
        assertTrue(name, name.startsWith(stamp(before)) || name.startsWith(stamp(after)));
        // The moved file keeps the content written by the first run.
        assertEquals(first, SampleVolume.read(moved[0]));
        String content = SampleVolume.read(xml);
        assertTrue(content.contains("PROD_001"));
        // The structure file that sits in the root during the second run is not listed as a volume
        // file.
        assertFalse(content.contains("DATASET_STRUCTURE.XML"));
        assertFalse(content.contains("VOLUME_STRUCTURE.XML"));
    }

    /**
     * Builds the expected name prefix from the unpadded month and day; for example, year Y, month
     * 3 and day 5 give DATASET_STRUCTURE.XML.Y-3-5_. The part after the underscore is not checked.
     */
    private static String stamp(LocalDate date) {
        return "DATASET_STRUCTURE.XML." + date.getYear() + "-" + date.getMonthValue() + "-"
            + date.getDayOfMonth() + "_";
    }

    @Test
    public void failsOnAMissingRootOrReadme() throws Exception {
        // A path inside the temporary root that is never created.
        File missing = new File(tmp.getRoot(), "NOWHERE");
        try {
            new DatasetStructureFileGenerator(missing).retrieveDatasetStructureXmlFile(true);
            fail("missing root accepted");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("does not exist"));
        }
        // The failed call must not create the missing root folder as a side effect.
        assertFalse(missing.exists());

        File root = volume();
        // The delete must succeed, which proves the sample volume had a readme to remove.
        assertTrue(new File(root, "AAREADME.TXT").delete());
        try {
            new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
            fail("volume without readme accepted");
        } catch (Exception expected) {
            // Only the start of the message is fixed; the rest of it is not checked.
            assertTrue(expected.getMessage().startsWith("Missing AA"));
        }
    }
}
