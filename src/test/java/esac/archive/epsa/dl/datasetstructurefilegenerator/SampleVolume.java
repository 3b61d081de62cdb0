package esac.archive.epsa.dl.datasetstructurefilegenerator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Test helper: copies the sample volume of the test resources to a working folder.
 */
public final class SampleVolume {

    private SampleVolume() {
    }

    /** Folder name of the sample volume: it starts with its data set id, as the reader requires. */
    public static final String NAME = "SMP-X-TST-2-EDR-V1.0";

    /** Copies the sample volume into the given folder and returns the copy's root. */
    public static File copyTo(File parent) throws Exception {
        File target = new File(parent, NAME);
        Path source = Paths.get(SampleVolume.class.getResource("/" + NAME).toURI());
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = target.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy);
                }
            }
        }
        return target;
    }

    /** A detached label of release 0001/0000 whose pointer names a file; no PRODUCT_ID when id is null. */
    public static String label(String id, String pointer, String file) {
        return "PDS_VERSION_ID = PDS3\nRELEASE_ID = 0001\nREVISION_ID = 0000\n"
                + (id == null ? "" : "PRODUCT_ID = \"" + id + "\"\nSOURCE_PRODUCT_ID = \"PROD_001\"\n")
                + "^" + pointer + " = \"" + file + "\"\nEND\n";
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
