/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.Attribute): an attribute of an entity and its values. */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Attribute {

    private final String name;
    private final List<Object> values = new ArrayList<Object>();

    /**
     * @param value the first value; null gives an attribute without values
     */
    public Attribute(String name, Object value) {
        this.name = name;
        add(value);
    }

    public String getName() {
        return name;
    }

    public void add(Object value) {
        if (value != null) {
            values.add(value);
        }
    }

    public Object get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Iterator<Object> iterator() {
        return values.iterator();
    }

    public List<String> getStringValues() {
        List<String> strings = new ArrayList<String>(values.size());
        for (Object value : values) {
            strings.add(String.valueOf(value));
        }
        return strings;
    }

    @Override
    public String toString() {
        return name + "=" + values;
    }
}
