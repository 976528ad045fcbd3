/*
 * Lists the static, dynamic and both relation kinds, each returning a capitalised label from
 * value().
 */
package oracle.iam.platform.entitymgr.provider.ids;

public enum RelationType
{
    STATIC("Static"), DYNAMIC("Dynamic"), BOTH("Both");

    private String relationType;

    RelationType(String relationType)
    {
        this.relationType = relationType;
    }

    public String value() {
        return relationType;
    }
}
