package oracle.iam.platform.entitymgr.spi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the result of any searchable request made to a data provider. See
 * {@link Searchable#search}.
 * 
 */
public class DataProviderSearchResult extends DataProviderResult {
    /*---------------------- Private Members ----------------------*/
    private List<DataProviderResult> m_resultSet;

    /*---------------------- Constructors ----------------------*/
    /**
     * Constructs a search result.
     * 
     * @param status
     *            Status of the search operation.
     */
    public DataProviderSearchResult(Status status) {
        this(status, new ArrayList<DataProviderResult>());
    }

    /**
     * Constructs a search result with the given result set.
     * 
     * @param status
     *            Status of the search operation.
     * @param resultSet
     *            Result set. Can be <code>null</code>. The individual results
     *            in this list do not maintain any status information, as the
     *            status information applies to all the items in the result
     *            set.
     */
    public DataProviderSearchResult(Status status,
            List<DataProviderResult> resultSet) {
        super(status);
        m_resultSet = resultSet;
    }

    /**
     * Constructs a search result with the result set, but with the specified
     * error indication.
     * 
     * @param status
     *            Status of the search operation.
     * @param resultSet
     *            Result set. Can be <code>null</code>. The individual results
     *            in this list do not maintain any status information, as the
     *            status information applies to all the items in the result
     *            set.
     * @param throwable
     *            Error that occurred while processing this result.
     */
    public DataProviderSearchResult(Status status,
            List<DataProviderResult> resultSet, Throwable throwable) {
        super(status, throwable);
        m_resultSet = resultSet;
    }

    /*---------------------- Public Methods ----------------------*/
    /**
     * Add the result to this object
     * 
     * @param result
     *            the result to add.
     */
    public void addResult(DataProviderResult result) {
        m_resultSet.add(result);
    }

    /**
     * Gets the result set, if any.
     * 
     * @return Result set; can return <code>null</code>.
     */
    public List<DataProviderResult> getResultSet() {
        return m_resultSet;
    }
}
