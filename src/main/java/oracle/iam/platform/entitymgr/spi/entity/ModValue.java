package oracle.iam.platform.entitymgr.spi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A 'value' that can be associated with a 'mod'ification operation.
 */
public class ModValue {
    /**
     * Supported modification operations
     */
    public static enum Operation {
        ADD,
        DELETE,
        REPLACE
    }

    /*---------------------- Private Members ----------------------*/
    private Operation m_operation;
    private String m_type;
    private List<Object> m_values;

    /*---------------------- Constructors ----------------------*/
    /**
     * Creates a 'value' that has <code>ModValue.Operation REPLACE</code> as its
     * operation. Use this constructor in the place where you want to replace
     * the existing value of a property.
     * 
     * @param value
     *            The property value
     */
    public ModValue(Object value) {
        List<Object> toPush = new ArrayList<Object>();
        toPush.add(value);
        initialize(Operation.REPLACE, null, toPush);
    }

    /**
     * Creates a 'value' that has <code>ModValue.Operation REPLACE</code> as its
     * operation. Use this constructor in the place where you want to replace
     * the existing value of a property. Use this method for multi-valued
     * properties
     * 
     * @param values
     *            The property values
     */
    public ModValue(List<Object> values) {
        initialize(Operation.REPLACE, null, values);
    }

    /**
     * Creates a <code>ModValue</code> instance
     * 
     * @param operation
     *            The operation <code>ModValue</code> instance represents
     * @param type
     *            Property name to whom the modification operation is performed
     * @param object
     *            The property value
     */
    public ModValue(Operation operation, String type, Object object) {
        List<Object> toPush = new ArrayList<Object>();
        toPush.add(object);
        initialize(operation, type, toPush);
    }

    /**
     * Creates a <code>ModValue</code> instance. Use this constructor if you
     * want to <code>ADD</code> multiple values to a property
     * 
     * @param operation
     *            The operation <code>ModValue</code> instance represents.
     *            Value for this argument can be
     *            Operation.DELETE or Operation.ADD
     * @param type
     *            Property name to whom the modification operation is performed
     * @param values
     *            Value of the property that needs to added/removed
     */
    public ModValue(Operation operation, String type, List<Object> values) {
        initialize(operation, type, values);
    }

    private void initialize(Operation operation, String type, List<Object> values) {
        m_operation = operation;
        m_type = type;
        m_values = values;
    }

    /**
     * Modification operation that needs to be performed on repository.
     * 
     * @return the modification operation
     */
    public Operation getOperation() {
        return m_operation;
    }

    public void setOperation(Operation operation) {
        this.m_operation = operation;
    }

    /**
     * Type of property for which modification operation is performed
     * 
     * @return the property name
     */
    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    /**
     * Value of the property for which the modification operation is performed.
     * This method returns Object[] if property is a multi-valued property and
     * returns a single object for single-valued property
     * 
     * @return the single value, an Object[] of the values, or <code>null</code>
     *         if no values are set
     */
    public Object getValues() {
        if (m_values == null) {
            return null;
        }

        if (m_values.size() == 1) {
            return m_values.get(0);
        } else {
            Object[] toReturn = m_values.toArray(new Object[m_values.size()]);
            return toReturn;
        }

    }

    public void setValues(List<Object> values) {
        this.m_values = values;
    }

    public void addValue(Object value) {
        this.m_values.add(value);
    }

    @Override
    public String toString() {
        String val = "Op:" + m_operation + " Type:" + m_type + " Values:" + m_values;
        return val;
    }

}
