package oracle.iam.platform.entitymgr;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import oracle.iam.platform.Platform;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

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
        // Works only while the "mds" resource is a folder on disk.
        Path shipped = Paths.get(TestPlatform.class.getClassLoader().getResource("mds").toURI());
        try (Stream<Path> files = Files.walk(shipped)) {
            // Files.walk yields a folder before its contents, so each target folder exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Resolved by string, because the two paths may belong to different file systems.
                Path to = target.resolve(shipped.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    // Without options the copy fails if the file already exists, so the target
                    // must not yet hold these documents.
                    Files.copy(p, to);
                }
            }
        }
    }

    /**
     * Points the operational database at a stand-in database of the test's own,
     * creates the shipped schema in it and starts the platform's Entity Manager.
     */
    public static EntityManager startOnDatabase(String name) {
        // Each name gives its own database, and the URL is set before the data source is used.
        System.setProperty(Platform.OPERATIONAL_DB_URL, "jdbc:oracle:thin:@//localhost:1521/" + name);
        // The shipped schema script runs on every start.
        new ResourceDatabasePopulator(new ClassPathResource("META-INF/EntityMgr_Schema.sql"))
                .execute(Platform.getOperationalDS());
        return Platform.getService(EntityManager.class);
    }
}
