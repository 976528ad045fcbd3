/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.DeleteOptions): options of a delete; the stand-in has none to set. */
package oracle.igf.ids;

public class DeleteOptions {

    public DeleteOptions() {
    }
}
