/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.CreateOptions): where an entity is created. */
package oracle.igf.ids;

public class CreateOptions {

    private String createBase;

    public CreateOptions() {
    }

    /**
     * @param createBase the container DN the entity is created under
     * @param isDN       whether createBase is a DN; the stand-in takes only DNs
     */
    public void setCreateBase(String createBase, boolean isDN) {
        this.createBase = createBase;
    }

    String getCreateBase() {
        return createBase;
    }
}
