/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.DeleteOptions): declarations only for now. */
package oracle.igf.ids;

public class DeleteOptions {

    public DeleteOptions() {
    }
}
