/* Stand-in for Oracle Dynamic Monitoring Service (oracle.dms.instrument.PhaseEvent): a timed event of a noun; nothing is monitored. */
package oracle.dms.instrument;

public class PhaseEvent {

    private PhaseEvent() {
    }

    public static PhaseEvent create(Noun parent, String name, String description) {
        return new PhaseEvent();
    }

    public void deriveMetric(int metrics) {
    }
}
