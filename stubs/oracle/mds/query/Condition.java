/* Stand-in for Oracle MDS (oracle.mds.query.Condition): a condition on the documents of the folder-backed store. */
package oracle.mds.query;

public abstract class Condition {

    Condition() {
    }

    public Condition and(final Condition other) {
        return new Condition() {
            @Override
            boolean matches(DocumentQuery.Candidate doc) {
                return Condition.this.matches(doc) && other.matches(doc);
            }
        };
    }

    public Condition or(final Condition other) {
        return new Condition() {
            @Override
            boolean matches(DocumentQuery.Candidate doc) {
                return Condition.this.matches(doc) || other.matches(doc);
            }
        };
    }

    abstract boolean matches(DocumentQuery.Candidate doc);
}
