package oracle.iam.platform.entitymgr.provider.ids;

import java.util.List;

/**
 * Constants of the IDS data provider.
 */
public final class IDSConstants {

    /**
     * The logical user attributes IPF derives the user state from; they are read along with the requested
     * attributes and dropped again when they were not requested ("Status" always stays).
     */
    public static final List<String> IPF_LOGICAL_ATTRS_NAME =
        List.of("Status", "Start Date", "End Date", "Locked On", "Manually Locked", "Login Attempts Counter");

    private IDSConstants() {
    }
}
