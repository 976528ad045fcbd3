package oracle.iam.platform.pluginframework;

/**
 * An entity that the plug-ins of the platform are handed.
 */
public interface ResolvedEntity {
}
