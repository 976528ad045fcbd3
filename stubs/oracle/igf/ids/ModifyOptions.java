/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ModifyOptions): declarations only for now. */
package oracle.igf.ids;

public class ModifyOptions {

    public ModifyOptions() {
    }
}
