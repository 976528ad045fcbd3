/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.mbeans.mapper.MappingsMXBean): the mappings of an OVD application, one MBean per mapping context. */
package oracle.iam.management.ovd.config.mbeans.mapper;

import javax.management.ObjectName;

public interface MappingsMXBean {

    String[] getMappingContextIds();

    /**
     * Creates an empty mapping context and registers its MBean.
     * @return the name of the mapping context's MBean
     */
    ObjectName createMappingContext(String mappingContextId);

    void deleteMappingContext(String mappingContextId);
}
