/* Stand-in for Oracle MDS (oracle.mds.notifications.MOChangeListener): told when a document of the folder-backed store changes. */
package oracle.mds.notifications;

import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;

public interface MOChangeListener {

    void metadataObjectChanged(MOChangeEvent event, MDSInstance mdsInstance) throws MDSException;
}
