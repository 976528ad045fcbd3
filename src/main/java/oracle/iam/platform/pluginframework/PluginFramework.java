/*
 * Loads a plug-in class by name and returns a new instance of it, after checking that it is a
 * subtype of the plug-in point's type. All callers share the one registry returned by
 * getPluginRegistry.
 */
package oracle.iam.platform.pluginframework;

/**
 * The platform's plug-in framework: its registry creates the plug-in class
 * named for a plug-in point.
 */
public final class PluginFramework {

    /**
     * Creates instances of plug-in classes.
     */
    public static final class PluginRegistry {

        private PluginRegistry() {
        }

        public Object getPluginInstance(String pluginPoint, String className) throws Exception {
            // The thread's context loader is tried first, and the framework's own loader is used
            // when none is set.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = PluginFramework.class.getClassLoader();
            }
            // This initializes the plug-in class, running its static initializers, before the type
            // check; the point type is loaded without initializing.
            Class<?> pluginClass = Class.forName(className, true, loader);
            if (!Class.forName(pluginPoint, false, loader).isAssignableFrom(pluginClass)) {
                throw new ClassCastException(className + " : " + pluginPoint);
            }
            // Needs a public no-argument constructor, and a new instance is made on each call.
            return pluginClass.getDeclaredConstructor().newInstance();
        }
    }

    private static final PluginRegistry REGISTRY = new PluginRegistry();

    private PluginFramework() {
    }

    public static PluginRegistry getPluginRegistry() {
        return REGISTRY;
    }
}
