/* Stand-in for Oracle Dynamic Monitoring Service (oracle.dms.instrument.Noun): a node of the metric tree; nothing is monitored. */
package oracle.dms.instrument;

public class Noun {

    private Noun() {
    }

    public static Noun create(String name, String type) {
        return new Noun();
    }
}
