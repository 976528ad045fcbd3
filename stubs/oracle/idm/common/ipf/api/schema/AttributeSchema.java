/* Stand-in for Oracle Identity Platform Framework (IPF) API (oracle.idm.common.ipf.api.schema.AttributeSchema): the type of IPF's lock reasons, which the pass-through IpfApi never gives. */
package oracle.idm.common.ipf.api.schema;

public interface AttributeSchema {

    enum LockedReason {
    }
}
