/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.AttributeDefn): one side of an attribute rule. */
package oracle.iam.management.ovd.config.jaxb.mapper;

public class AttributeDefn {

    private String name;
    private String objectclass;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getObjectclass() {
        return objectclass;
    }

    public void setObjectclass(String value) {
        objectclass = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }
}
