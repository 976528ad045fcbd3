/**
 * Assigns one XML namespace to JAXB mappings of this package's classes.
 */
@XmlSchema(namespace = "http://www.oracle.com/schema/oim/entity")
package oracle.iam.platform.entitymgr.jaxb;

import javax.xml.bind.annotation.XmlSchema;
