/* Stand-in for Oracle Identity Platform Framework IPF API (oracle.idm.common.ipf.api.schema.AttributeSchema): declarations only for now. */
package oracle.idm.common.ipf.api.schema;

public interface AttributeSchema {

    enum LockedReason {
    }
}
