/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ModifyOptions): options of a modify or rename; the stand-in has none to set. */
package oracle.igf.ids;

public class ModifyOptions {

    public ModifyOptions() {
    }
}
