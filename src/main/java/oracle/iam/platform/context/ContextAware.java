package oracle.iam.platform.context;

/**
 * A value kept in the platform context.
 */
public interface ContextAware {

    public Object getObjectValue();
}
