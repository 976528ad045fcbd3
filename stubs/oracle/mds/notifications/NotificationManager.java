/* Stand-in for Oracle MDS (oracle.mds.notifications.NotificationManager): the change listeners of a folder-backed store. */
package oracle.mds.notifications;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;

public class NotificationManager {

    private static final Map<MDSInstance, NotificationManager> MANAGERS = new ConcurrentHashMap<MDSInstance, NotificationManager>();

    private final MDSInstance instance;
    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    private NotificationManager(MDSInstance instance) {
        this.instance = instance;
    }

    public static NotificationManager get(MDSInstance instance) {
        return MANAGERS.computeIfAbsent(instance, NotificationManager::new);
    }

    /**
     * The listener is told of changes to the documents below the path whose
     * root element (before or after the change) is namespace:localName.
     */
    public void registerListener(String path, String namespace, String localName, MOChangeListener listener) {
        String folder = path.endsWith("/") ? path : path + "/";
        registrations.add(new Registration(folder, new QName(namespace, localName), listener));
    }

    /**
     * Called by the store after the document at the path was written or
     * removed; a root is null when there was (or is) no well-formed document.
     * Every matching listener is called; the first failure is then thrown.
     */
    public void fireChange(String path, QName rootBefore, QName rootAfter) throws MDSException {
        MOChangeEvent event = new MOChangeEvent(path);
        MDSException failure = null;
        for (Registration r : registrations) {
            if (path.startsWith(r.folder) && (r.root.equals(rootBefore) || r.root.equals(rootAfter))) {
                try {
                    r.listener.metadataObjectChanged(event, instance);
                } catch (MDSException e) {
                    if (failure == null) {
                        failure = e;
                    } else {
                        failure.addSuppressed(e);
                    }
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private static final class Registration {

        private final String folder;
        private final QName root;
        private final MOChangeListener listener;

        Registration(String folder, QName root, MOChangeListener listener) {
            this.folder = folder;
            this.root = root;
            this.listener = listener;
        }
    }
}
