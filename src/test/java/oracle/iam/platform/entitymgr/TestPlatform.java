package oracle.iam.platform.entitymgr;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * What the tests set up before they start the platform.
 */
public final class TestPlatform {

    private TestPlatform() {
    }

    /**
     * Copies the shipped MDS documents into a folder of the test's own, so that
     * what a test writes to MDS stays there.
     */
    public static void copyShippedMetadata(Path target) throws IOException, URISyntaxException {
        Path shipped = Paths.get(TestPlatform.class.getClassLoader().getResource("mds").toURI());
        try (Stream<Path> files = Files.walk(shipped)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = target.resolve(shipped.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
    }
}
