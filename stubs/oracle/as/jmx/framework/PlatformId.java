/* Stand-in for Oracle's portable JMX framework (oracle.as.jmx.framework.PlatformId): the application-server platforms the framework tells apart. */
package oracle.as.jmx.framework;

public enum PlatformId {
    WEBLOGIC, WEBSPHERE
}
