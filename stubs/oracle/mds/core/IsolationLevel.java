/* Stand-in for Oracle MDS (oracle.mds.core.IsolationLevel): a folder-backed store always reads what is committed. */
package oracle.mds.core;

public enum IsolationLevel {
    READ_COMMITTED
}
