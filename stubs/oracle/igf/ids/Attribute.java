/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.Attribute): declarations only for now. */
package oracle.igf.ids;

import java.util.Iterator;
import java.util.List;

public class Attribute {

    public Attribute(String name, Object value) {
    }

    public String getName() {
        return null;
    }

    public void add(Object value) {
        throw new UnsupportedOperationException();
    }

    public Object get(int index) {
        return null;
    }

    public int size() {
        return 0;
    }

    public boolean isEmpty() {
        return false;
    }

    public Iterator<Object> iterator() {
        return null;
    }

    public List<String> getStringValues() {
        return null;
    }
}
