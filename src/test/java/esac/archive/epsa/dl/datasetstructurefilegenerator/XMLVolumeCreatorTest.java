/*
 * Checks how the structure scan maps unusual volume contents to XML elements: gazetteer files,
 * several folders that fall under one element kind, catalogs named through a pointer in
 * VOLDESC.CAT, and an incremental rescan. Most tests add files to a fresh sample copy, regenerate
 * the structure file and read its root element. The last test saves a scan image and then drives
 * XMLVolumeCreator directly.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlDirectoryTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLVolumeCreatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A minimal text label, used for files that only need to exist with a readable PDS header.
     */
    private static final String TEXT = "PDS_VERSION_ID = PDS3\nOBJECT = TEXT\nEND_OBJECT = TEXT\nEND\n";

    private File volume() throws Exception {
        return SampleVolume.copyTo(tmp.newFolder());
    }

    private static void write(File root, String path, String text) throws Exception {
        SampleVolume.write(new File(root, path), text);
    }

    /**
     * Always regenerates, so each call reflects the files written just before it.
     */
    private static Element scan(File root) throws Exception {
        File xml = new DatasetStructureFileGenerator(root).retrieveDatasetStructureXmlFile(true);
        return new org.jdom.input.SAXBuilder().build(xml).getRootElement();
    }

    private static List<String> texts(Element parent, String name) {
        List<String> texts = new ArrayList<String>();
        for (Object child : parent.getChildren(name)) {
            texts.add(((Element) child).getTextTrim());
        }
        return texts;
    }

    @Test
    public void gazetteerDirectoryKeepsItsOtherProducts() throws Exception {
        File root = volume();
        write(root, "GAZETTER/GAZINFO.TXT", TEXT);
        write(root, "GAZETTER/GAZETTER.TXT", TEXT);
        // This label has no PRODUCT_ID and is expected under gazetterIndex. CRATERS has a
        // PRODUCT_ID and must stay a pdsFileSet in the same directory.
        write(root, "GAZETTER/GAZETTER.LBL", SampleVolume.label(null, "TABLE", "GAZETTER.TAB"));
        write(root, "GAZETTER/GAZETTER.TAB", "1\r\n");
        write(root, "GAZETTER/CRATERS.LBL", SampleVolume.label("CRATERS", "TABLE", "CRATERS.TAB"));
        write(root, "GAZETTER/CRATERS.TAB", "1\r\n");

        Element gazetteer = scan(root).getChild("gazetterDir");

        assertEquals("GAZINFO.TXT", gazetteer.getChildText("pdsInfoFile"));
        assertEquals("GAZETTER.TXT", gazetteer.getChildText("gazetterTextFile"));
        assertEquals("GAZETTER.LBL", gazetteer.getChild("gazetterIndex").getChildText("gazetterLabelFile"));
        Element set = gazetteer.getChild("pdsFileSet");
        assertEquals("CRATERS", set.getAttributeValue("ID"));
        assertEquals("CRATERS.TAB", set.getChildText("pdsDataFile"));
    }

    @Test
    public void twoDirectoriesOfOneKindShareTheirElement() throws Exception {
        File root = volume();
        // BROWSE and QUICKLOOK are both expected under one quickLookDir, and MISC and OTHER under
        // one unknownDir, rather than one element per folder.
        write(root, "BROWSE/B1.TXT", TEXT);
        write(root, "QUICKLOOK/Q1.TXT", TEXT);
        write(root, "MISC/M1.TXT", TEXT);
        write(root, "OTHER/O1.TXT", TEXT);

        Element vol = scan(root);

        assertEquals(1, vol.getChildren("quickLookDir").size());
        assertEquals(1, vol.getChildren("unknownDir").size());
    }

    @Test
    public void everyFileOfACatalogPointerGetsTheCatalogTag() throws Exception {
        File root = volume();
        String target = "PDS_VERSION_ID = PDS3\nRELEASE_ID = 0001\nREVISION_ID = 0000\n"
                + "OBJECT = TARGET\nTARGET_NAME = %s\nEND_OBJECT = TARGET\nEND\n";
        write(root, "CATALOG/MARS.CAT", String.format(target, "MARS"));
        write(root, "CATALOG/PHOBOS.CAT", String.format(target, "PHOBOS"));
        File voldesc = new File(root, "VOLDESC.CAT");
        // Adds a TARGET_CATALOG pointer that lists both files just before the CATALOG object
        // closes in VOLDESC.CAT. The replace only matches if the spacing of that END_OBJECT line
        // in the sample is exactly as written here.
        write(root, "VOLDESC.CAT", SampleVolume.read(voldesc).replace("END_OBJECT                  = CATALOG",
                "^TARGET_CATALOG = (\"MARS.CAT\", \"PHOBOS.CAT\")\nEND_OBJECT = CATALOG"));

        Element catalogs = scan(root).getChild("catalogDir");

        List<String> targets = texts(catalogs, "targetCatalog");
        assertEquals(2, targets.size());
        assertEquals(true, targets.contains("MARS.CAT") && targets.contains("PHOBOS.CAT"));
        // Files named by the pointer take the pointer's tag instead of the generic pdsCatalogFile
        // tag.
        assertEquals(0, catalogs.getChildren("pdsCatalogFile").size());
    }

    @Test
    public void rescanListsChangedCatalogsAndNewProducts() throws Exception {
        File root = volume();
        scan(root);
        // Records access times for the three directories and saves them; this is the baseline that
        // the later rescan compares against.
        DataSetReader reader = new DataSetReader(root, true, true, 1, 0);
        reader.setLastAccess(XmlDirectoryTag.CATALOG_DIRECTORY);
        reader.setLastAccess(XmlDirectoryTag.DATA_DIRECTORY);
        reader.setLastAccess(XmlDirectoryTag.INDEX_DIRECTORY);
        reader.saveScanImage();
        // The changed catalog is dated ten seconds ahead, so its modification time falls after the
        // saved access time even on a file system with a coarse clock.
        long later = System.currentTimeMillis() + 10000;
        File dataset = new File(root, "CATALOG/DATASET.CAT");
        // The content changes as well: a space and a newline are inserted after the first
        // occurrence of V1.0 followed by a quote.
        write(root, "CATALOG/DATASET.CAT", SampleVolume.read(dataset).replace("V1.0\"", "V1.0\" \n"));
        dataset.setLastModified(later);
        write(root, "DATA/PROD_003.LBL", SampleVolume.label("PROD_003", "TABLE", "PROD_003.TAB"));
        write(root, "DATA/PROD_003.TAB", "1\r\n");

        // The argument 3 is passed as given. The expectations below show that only the changed
        // DATASET.CAT and the new PROD_003 set appear, while the untouched mission catalog and the
        // earlier products are left out.
        Element vol = new XMLVolumeCreator(new DataSetReader(root, true, true, 1, 0), true)
                .buildXMLDocumentFromDatasetFolder(3).getRootElement();

        assertEquals("DATASET.CAT", vol.getChild("catalogDir").getChildText("dataSetCatalog"));
        assertEquals(null, vol.getChild("catalogDir").getChild("missionCatalog"));
        List<?> sets = vol.getChild("dataDir").getChildren("pdsFileSet");
        assertEquals(1, sets.size());
        Element set = (Element) sets.get(0);
        assertEquals("PROD_003", set.getAttributeValue("ID"));
        assertNotNull(set.getChild("pdsDataFile"));
    }
}
