/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ResultSet): the entities a search found, read page by page. */
package oracle.igf.ids;

public interface ResultSet<T extends Entity> {

    boolean hasMore() throws IDSException;

    T getNext() throws IDSException;
}
