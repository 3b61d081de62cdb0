import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;

import java.io.File;

/**
 * Example: writes (or reuses) the dataset structure file of a volume folder.
 * Usage: GenerateStructureFile VOLUME_FOLDER [true|false]
 */
public class GenerateStructureFile {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        Boolean regenerate = Boolean.valueOf(args.length > 1 ? args[1] : "false");
        File xmlFile = new DatasetStructureFileGenerator(folder).retrieveDatasetStructureXmlFile(regenerate);
        System.out.println(xmlFile.getAbsolutePath());
    }
}
