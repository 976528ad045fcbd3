/*
 * Keeps a mapping configuration model in step with a mapping context exposed by a remote MBean.
 * When built from an object name, the constructor makes an MXBean proxy and calls load, which
 * reads domain rules, attribute rules and both exclusion lists from the MBean and appends them to
 * the inherited model lists. commit goes the other way: it finds or creates the context, clears
 * its four rule sets, then adds back every entry held in the model. The connection, object name
 * and proxy fields are shared by both directions, and the object name and proxy are always
 * assigned together.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

import oracle.iam.management.ovd.config.jaxb.mapper.AttributeDefn;
import oracle.iam.management.ovd.config.jaxb.mapper.AttributeList;
import oracle.iam.management.ovd.config.jaxb.mapper.AttributeRuleInfo;
import oracle.iam.management.ovd.config.jaxb.mapper.AttributeRuleList;
import oracle.iam.management.ovd.config.jaxb.mapper.DomainList;
import oracle.iam.management.ovd.config.jaxb.mapper.DomainRuleInfo;
import oracle.iam.management.ovd.config.jaxb.mapper.DomainRuleList;
import oracle.iam.management.ovd.config.jaxb.mapper.MappingConfig;
import oracle.iam.management.ovd.config.mbeans.mapper.AttributeRuleJO;
import oracle.iam.management.ovd.config.mbeans.mapper.DomainRuleJO;
import oracle.iam.management.ovd.config.mbeans.mapper.MappingContextMXBean;
import oracle.iam.management.ovd.config.mbeans.mapper.MappingsMXBean;
import oracle.ods.virtualization.config.impl.jmx.JMXConfigUtility;

/**
 * The inherited id and rule lists are the local copy; the fields below locate the remote context
 * they are read from and written to.
 */
public class JMXMappingConfig extends MappingConfig {

    /**
     * Used both to build MXBean proxies and for the raw getAttribute reads in the rule loaders.
     */
    protected MBeanServerConnection         m_mbeanConn = null;

    /**
     * Stays null until the context is known; while null, load does nothing and commit looks the
     * context up or creates it.
     */
    protected ObjectName                    m_mappingCtxtObjName = null;

    protected MappingContextMXBean          m_mappingCtxtMBean = null;

    /**
     * Needed only to find the Mappings MBean or an existing context by id; it stays null under the
     * object-name constructor.
     */
    protected String                        m_appName = null;

    /**
     * Does not load anything; the remote context is found or created only when commit runs, keyed
     * by this id and application name.
     */
    public JMXMappingConfig(MBeanServerConnection connection, String appName, String mappingContextId) {

        m_mbeanConn = connection;
        m_appName = appName;                
        setId(mappingContextId);
    }


    /**
     * Loads at once, so JMX or I/O failures while reading rules surface from this constructor as
     * IllegalStateException.
     */
    public JMXMappingConfig(MBeanServerConnection connection, ObjectName mappingContextObjectName) {
        
        m_mbeanConn = connection;
        m_mappingCtxtObjName = mappingContextObjectName;
        m_mappingCtxtMBean = 
            JMX.newMBeanProxy(connection, m_mappingCtxtObjName, MappingContextMXBean.class, true);

        load();
    }
    
    /**
     * Entries are appended to any lists already present in the model rather than replacing them.
     */
    public void load() {

        // Returns quietly for an instance built by the id constructor until commit has resolved
        // the context.
        if (m_mappingCtxtObjName == null) {
            return;
        }
        
        // retrieve id of mapping context        
        setId(m_mappingCtxtObjName.getKeyProperty("name"));        
        
        // load domain rules
        loadDomainRules();
        
        // load attribute rules now
        loadAttributeRules();
        
        // A null array leaves the exclusion list untouched, while an empty array still creates an
        // empty AttributeList.
        String[] attrExclList = m_mappingCtxtMBean.getAttributeExclusionList();
        if (attrExclList != null) {
            AttributeList attrList = getAttributeExclusionList();
            if (attrList == null) {
                attrList = new AttributeList();
                setAttributeExclusionList(attrList);
            }
            
            for (String attr : attrExclList) {
                attrList.getAttribute().add(attr);
            }
        }
        
        String[] domainExclList = m_mappingCtxtMBean.getDomainExclusionList();
        if (domainExclList != null) {
            DomainList domainList = getDomainExclusionList();
            if (domainList == null) {
                domainList = new DomainList();
                setDomainExclusionList(domainList);
            }
            
            for (String domain : domainExclList) {
                domainList.getDomain().add(domain);
            }
        }
    }
    
    /**
     * Reads the DomainRules attribute as a CompositeData array through the plain connection and
     * turns each element into a DomainRuleJO before copying it into the model.
     */
    private void loadDomainRules() {

        // The list is attached before the fetch, so the model gets a non-null, possibly empty,
        // DomainRuleList even when the MBean returns nothing.
        DomainRuleList domainRuleList = getDomainRules();
        if (domainRuleList == null) {
            domainRuleList = new DomainRuleList();
            setDomainRules(domainRuleList);
        }
        
        CompositeData[] compDataArr = null;
        try {
            System.out.println("Invoked");
            try {
                // A missing attribute is only printed and leaves the array null, so the method
                // returns with no rules; other JMX and I/O failures are rethrown as
                // IllegalStateException.
                compDataArr = (CompositeData[]) m_mbeanConn.getAttribute(m_mappingCtxtObjName,
                                                            "DomainRules");
                System.out.println("Invocation successful");
            } catch (AttributeNotFoundException e) {
                e.printStackTrace();
            }
        } catch (InstanceNotFoundException e1) {
            throw new IllegalStateException(e1);
        } catch (MBeanException e1) {
            throw new IllegalStateException(e1);
        } catch (ReflectionException e1) {
            throw new IllegalStateException(e1);
        } catch (IOException e1) {
            throw new IllegalStateException(e1);
        }

        if (compDataArr == null) {
            return;
        }
        
        List<DomainRuleJO> domainRuleJOList = new ArrayList<DomainRuleJO>();
        // An element that fails conversion is printed and skipped; for example, three elements
        // where the second fails yield two domain rules.
        for (CompositeData compData : compDataArr) {
            try {
                domainRuleJOList.add(DomainRuleJO.from(compData));
            } catch (OpenDataException e) {
                e.printStackTrace();
            }
        }
        
        if (domainRuleJOList != null) { 
            for (DomainRuleJO domainRuleJO : domainRuleJOList) {
                // add to domain rule list
                DomainRuleInfo domainRuleInfo = new DomainRuleInfo();
                // Each rule copies its source domain, destination domain and mapping rule into a
                // new DomainRuleInfo.
                domainRuleInfo.setSourceDomain(domainRuleJO.getSourceDomain());
                domainRuleInfo.setDestinationDomain(domainRuleJO.getDestinationDomain());
                domainRuleInfo.setDomainMappingRule(domainRuleJO.getDomainMappingRule());
                domainRuleList.getDomainRule().add(domainRuleInfo);
            }
        }
    }

    /**
     * Same fetch and conversion steps as loadDomainRules, except that the AttributeRuleList is
     * created only after a non-null array arrives, so a null result leaves the model's attribute
     * rules as they were.
     */
    private void loadAttributeRules() {

        CompositeData[] compDataArr = null;
        try {
            System.out.println("Invoked");
            try {
                compDataArr = (CompositeData[]) m_mbeanConn.getAttribute(m_mappingCtxtObjName,
                                                            "AttributeRules");
                System.out.println("Invocation successful");
            } catch (AttributeNotFoundException e) {
                e.printStackTrace();
            }
        } catch (InstanceNotFoundException e1) {
            throw new IllegalStateException(e1);
        } catch (MBeanException e1) {
            throw new IllegalStateException(e1);
        } catch (ReflectionException e1) {
            throw new IllegalStateException(e1);
        } catch (IOException e1) {
            throw new IllegalStateException(e1);
        }

        if (compDataArr == null) {
            return;
        }
        
        List<AttributeRuleJO> attrRuleJOList = new ArrayList<AttributeRuleJO>();
        for (CompositeData compData : compDataArr) {
            try {
                attrRuleJOList.add(AttributeRuleJO.from(compData));
            } catch (OpenDataException e) {
                e.printStackTrace();
            }
        }
        
        AttributeRuleList attributeRuleList = getAttributeRules();
        if (attributeRuleList == null) {
            attributeRuleList = new AttributeRuleList();
            setAttributeRules(attributeRuleList);
        }
        
        if (attrRuleJOList != null) { 
            for (AttributeRuleJO attrRuleJO : attrRuleJOList) {                
                // Each rule is split into a source and a destination AttributeDefn, each with
                // name, object class and type, plus the rule's mapping expression and direction.
                AttributeRuleInfo attrRuleInfo = new AttributeRuleInfo();
                
                AttributeDefn srcAttrDefn = new AttributeDefn();
                // commit later splits this source name on commas before sending it back.
                srcAttrDefn.setName(attrRuleJO.getSourceAttrName());                
                srcAttrDefn.setObjectclass(attrRuleJO.getSourceAttrObjectClass());
                srcAttrDefn.setType(attrRuleJO.getSourceAttrType());
                attrRuleInfo.setSourceAttribute(srcAttrDefn);

                AttributeDefn dstAttrDefn = new AttributeDefn();
                dstAttrDefn.setName(attrRuleJO.getDestinationAttrName());                
                dstAttrDefn.setObjectclass(attrRuleJO.getDestinationAttrObjectClass());
                dstAttrDefn.setType(attrRuleJO.getDestinationAttrType());
                attrRuleInfo.setDestinationAttribute(dstAttrDefn);
                
                
                attrRuleInfo.setMappingExpression(attrRuleJO.getMappingExpression());
                attrRuleInfo.setDirection(attrRuleJO.getDirection());
                
                attributeRuleList.getAttributeRule().add(attrRuleInfo);
            }
        }
    }
    
    /**
     * Replaces the whole remote context with the model's contents; if no context exists and no
     * Mappings MBean is found for the application, it returns without writing anything.
     */
    public void commit() throws Exception {
        
        // This lookup also builds the proxy as a side effect when the context already exists.
        if (getMappingCtxtObjName() == null) {
            ObjectName mappingsObjName = JMXConfigUtility.getMappingsObjectName(m_mbeanConn, m_appName);
            if (mappingsObjName == null) {
                return;
            }
                       
            MappingsMXBean mappingsMBean = JMX.newMBeanProxy(m_mbeanConn, mappingsObjName, MappingsMXBean.class, true);
            try {
                // The returned object name becomes the cached context name, so later commits reuse
                // it instead of creating another context.
                m_mappingCtxtObjName = mappingsMBean.createMappingContext(getId());
                m_mappingCtxtMBean =
                    JMX.newMBeanProxy(m_mbeanConn, m_mappingCtxtObjName, MappingContextMXBean.class, true);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        
        // Clearing all four sets first makes the remote context end up holding exactly the model's
        // entries; if an add below throws, the context keeps only the rules added before that
        // point.
        m_mappingCtxtMBean.removeAllAttributeRules();
        m_mappingCtxtMBean.removeAllDomainRules();
        m_mappingCtxtMBean.removeAllAttributeExclusionRules();
        m_mappingCtxtMBean.removeAllDomainExclusionRules();

        AttributeRuleList attrRuleList = getAttributeRules();
        if (attrRuleList != null) { 
            List<AttributeRuleInfo> attrRules = attrRuleList.getAttributeRule();
            for (AttributeRuleInfo attrRule : attrRules) {     
                
                AttributeDefn srcAttrDefn = attrRule.getSourceAttribute();
                AttributeDefn dstAttrDefn = attrRule.getDestinationAttribute();
                
                // Empty tokens are dropped, so "cn,sn" and "cn,,sn" both give ["cn","sn"]; the
                // destination name is sent unsplit.
                StringTokenizer strTokenizer = new StringTokenizer(srcAttrDefn.getName(), ",", false);
                List<String> srcAttrList = new ArrayList<String>();
                while (strTokenizer.hasMoreTokens()) {
                    srcAttrList.add(strTokenizer.nextToken());
                }
                
                m_mappingCtxtMBean.addAttributeRule(srcAttrList.toArray(new String[0]),
                        				            srcAttrDefn.getObjectclass(), srcAttrDefn.getType(),
        				                            dstAttrDefn.getName(),
                                                    dstAttrDefn.getObjectclass(), dstAttrDefn.getType(),
                                                    attrRule.getMappingExpression(),
                                                    attrRule.getDirection());
            }
        }        
        
        // commit domain rules
        DomainRuleList domainRuleList = getDomainRules();
        // Each domain rule is sent with the same three fields that loadDomainRules reads back.
        if (domainRuleList != null) {
            List<DomainRuleInfo> domainRules = domainRuleList.getDomainRule();
            for (DomainRuleInfo domainRule : domainRules) {
                m_mappingCtxtMBean.addDomainRule(domainRule.getSourceDomain(),
                                                    domainRule.getDestinationDomain(),
                                                    domainRule.getDomainMappingRule());
            }
        }
        
        // Exclusions are added one call per entry; a null list in the model leaves the remote
        // exclusions empty after the clear above.
        AttributeList attrList = getAttributeExclusionList();
        if (attrList != null) {
            List<String> attrExclList = attrList.getAttribute();
            for (String attrExcl : attrExclList) {
                m_mappingCtxtMBean.addAttributeExclusionRule(attrExcl);
            }
        }
        
        DomainList domainList = getDomainExclusionList();
        if (domainList != null) {
            List<String> domainExclList = domainList.getDomain();
            for (String dmnExcl : domainExclList) {
                m_mappingCtxtMBean.addDomainExclusionRule(dmnExcl);
            }
        }
    }

    /**
     * Looks up an existing context by application name and id only while the cached name is null;
     * any exception from the lookup is swallowed and leaves null, which commit treats as meaning
     * the context does not exist yet.
     */
    private ObjectName getMappingCtxtObjName() {
        
        if (m_mappingCtxtObjName == null) {

            try {
                m_mappingCtxtObjName = JMXConfigUtility.getMappingContextObjectName(m_mbeanConn, m_appName, getId());
            } catch (Exception e) {
            }
            
            if (m_mappingCtxtObjName != null) {
                // The proxy is rebuilt only when the lookup found a name, keeping proxy and object
                // name in step.
                m_mappingCtxtMBean =
                    JMX.newMBeanProxy(m_mbeanConn, m_mappingCtxtObjName, MappingContextMXBean.class, true);
            }
        }
        
        // Later calls return the cached name without querying the server again.
        return m_mappingCtxtObjName;
    }
}
