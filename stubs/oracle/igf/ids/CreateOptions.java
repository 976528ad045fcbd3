/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.CreateOptions): declarations only for now. */
package oracle.igf.ids;

public class CreateOptions {

    public CreateOptions() {
    }

    public void setCreateBase(String createBase, boolean isDN) {
    }
}
