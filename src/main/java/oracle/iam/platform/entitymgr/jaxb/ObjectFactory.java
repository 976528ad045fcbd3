package oracle.iam.platform.entitymgr.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the oracle.iam.platform.entitymgr.jaxb package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _EntityDefinition_QNAME = new QName("http://www.oracle.com/schema/oim/entity", "entity-definition");
    private static final QName _RepositoryDefinition_QNAME = new QName("http://www.oracle.com/schema/oim/entity", "repository-definition");
    private static final QName _DerivedDatatypeDefinition_QNAME = new QName("http://www.oracle.com/schema/oim/entity", "derived-datatype-definition");
    private static final QName _ProviderDefinition_QNAME = new QName("http://www.oracle.com/schema/oim/entity", "provider-definition");
    private static final QName _RelationDefinition_QNAME = new QName("http://www.oracle.com/schema/oim/entity", "relation-definition");
    private static final QName _DatatypeDefinition_QNAME = new QName("http://www.oracle.com/schema/oim/entity", "datatype-definition");

    
    /**
     * Default constructor
     */
    public ObjectFactory() {
    }

    /**
     * Create a new AttributeDefinitionType.MetadataAttachment object.
     * 
     * @return AttributeDefinitionType.MetadataAttachment
     */
    public AttributeDefinitionType.MetadataAttachment createAttributeDefinitionTypeMetadataAttachment() {
        return new AttributeDefinitionType.MetadataAttachment();
    }

    /**
     * Create a new ProviderInstanceType.Parameters object.
     * 
     * @return ProviderInstanceType.Parameters
     */
    public ProviderInstanceType.Parameters createProviderInstanceTypeParameters() {
        return new ProviderInstanceType.Parameters();
    }

    /**
     * Create a new RelationDefinitionType object.
     * 
     * @return RelationDefinitionType
     */
    public RelationDefinitionType createRelationDefinitionType() {
        return new RelationDefinitionType();
    }

    /**
     * Create a new EntityDefinitionType object.
     * 
     * @return EntityDefinitionType
     */
    public EntityDefinitionType createEntityDefinitionType() {
        return new EntityDefinitionType();
    }

    /**
     * Create a new DatatypeDefinitionType object.
     * 
     * @return DatatypeDefinitionType
     */
    public DatatypeDefinitionType createDatatypeDefinitionType() {
        return new DatatypeDefinitionType();
    }

    /**
     * Create a new RepositoryInstance.Parameters object.
     * 
     * @return RepositoryInstance.Parameters
     */
    public RepositoryInstance.Parameters createRepositoryInstanceParameters() {
        return new RepositoryInstance.Parameters();
    }

    /**
     * Create a new EntityDefinitionType.EntityAttributes object.
     * 
     * @return EntityDefinitionType.EntityAttributes
     */
    public EntityDefinitionType.EntityAttributes createEntityDefinitionTypeEntityAttributes() {
        return new EntityDefinitionType.EntityAttributes();
    }

    /**
     * Create a new ProviderInstanceType.Parameters.Parameter object.
     * 
     * @return ProviderInstanceType.Parameters.Parameter
     */
    public ProviderInstanceType.Parameters.Parameter createProviderInstanceTypeParametersParameter() {
        return new ProviderInstanceType.Parameters.Parameter();
    }

    /**
     * Create a new ContainerDefinitionType object.
     * 
     * @return ContainerDefinitionType
     */
    public ContainerDefinitionType createContainerDefinitionType() {
        return new ContainerDefinitionType();
    }

    /**
     * Create a new RepositoryInstance object.
     * 
     * @return RepositoryInstance
     */
    public RepositoryInstance createRepositoryInstance() {
        return new RepositoryInstance();
    }

    /**
     * Create a new RelationDefinitionType.AttributeMaps object.
     * 
     * @return RelationDefinitionType.AttributeMaps
     */
    public RelationDefinitionType.AttributeMaps createRelationDefinitionTypeAttributeMaps() {
        return new RelationDefinitionType.AttributeMaps();
    }

    /**
     * Create a new RelationDefinitionType.TargetFields object.
     * 
     * @return RelationDefinitionType.TargetFields
     */
    public RelationDefinitionType.TargetFields createRelationDefinitionTypeTargetFields() {
        return new RelationDefinitionType.TargetFields();
    }

    /**
     * Create a new ParameterDefinitionType object.
     * 
     * @return ParameterDefinitionType
     */
    public ParameterDefinitionType createParameterDefinitionType() {
        return new ParameterDefinitionType();
    }

    /**
     * Create a new ProviderDefinitionType.Parameters object.
     * 
     * @return ProviderDefinitionType.Parameters
     */
    public ProviderDefinitionType.Parameters createProviderDefinitionTypeParameters() {
        return new ProviderDefinitionType.Parameters();
    }

    /**
     * Create a new EntityDefinitionType.EntityType object.
     * 
     * @return EntityDefinitionType.EntityType
     */
    public EntityDefinitionType.EntityType createEntityDefinitionTypeEntityType() {
        return new EntityDefinitionType.EntityType();
    }

    /**
     * Create a new ProviderDefinitionType.Type object.
     * 
     * @return ProviderDefinitionType.Type
     */
    public ProviderDefinitionType.Type createProviderDefinitionTypeType() {
        return new ProviderDefinitionType.Type();
    }

    /**
     * Create a new EntityDefinitionType.AttributeMaps object.
     * 
     * @return EntityDefinitionType.AttributeMaps
     */
    public EntityDefinitionType.AttributeMaps createEntityDefinitionTypeAttributeMaps() {
        return new EntityDefinitionType.AttributeMaps();
    }

    /**
     * Create a new RepositoryInstance.Parameters.Parameter object.
     * 
     * @return RepositoryInstance.Parameters.Parameter
     */
    public RepositoryInstance.Parameters.Parameter createRepositoryInstanceParametersParameter() {
        return new RepositoryInstance.Parameters.Parameter();
    }

    /**
     * Create a new EntityDefinitionType.ChildEntities object.
     * 
     * @return EntityDefinitionType.ChildEntities
     */
    public EntityDefinitionType.ChildEntities createEntityDefinitionTypeChildEntities() {
        return new EntityDefinitionType.ChildEntities();
    }

    /**
     * Create a new RepositoryDefinitionType.Parameters object.
     * 
     * @return RepositoryDefinitionType.Parameters
     */
    public RepositoryDefinitionType.Parameters createRepositoryDefinitionTypeParameters() {
        return new RepositoryDefinitionType.Parameters();
    }

    /**
     * Create a new AttributeMapDefinitionType object.
     * 
     * @return AttributeMapDefinitionType
     */
    public AttributeMapDefinitionType createAttributeMapDefinitionType() {
        return new AttributeMapDefinitionType();
    }

    /**
     * Create a new EntityDefinitionType.ControlAttributes object.
     * 
     * @return EntityDefinitionType.ControlAttributes
     */
    public EntityDefinitionType.ControlAttributes createEntityDefinitionTypeControlAttributes() {
        return new EntityDefinitionType.ControlAttributes();
    }

    /**
     * Create a new FieldDefinitionType object.
     * 
     * @return FieldDefinitionType
     */
    public FieldDefinitionType createFieldDefinitionType() {
        return new FieldDefinitionType();
    }

    /**
     * Create a new EntityDefinitionType.ControlAttributes.Attribute object.
     * 
     * @return EntityDefinitionType.ControlAttributes.Attribute
     */
    public EntityDefinitionType.ControlAttributes.Attribute createEntityDefinitionTypeControlAttributesAttribute() {
        return new EntityDefinitionType.ControlAttributes.Attribute();
    }

    /**
     * Create a new AttributeDefinitionType object.
     * 
     * @return AttributeDefinitionType
     */
    public AttributeDefinitionType createAttributeDefinitionType() {
        return new AttributeDefinitionType();
    }

    /**
     * Create a new DerivedDatatypeDefinitionType.Parameters.Parameter object.
     * 
     * @return DerivedDatatypeDefinitionType.Parameters.Parameter
     */
    public DerivedDatatypeDefinitionType.Parameters.Parameter createDerivedDatatypeDefinitionTypeParametersParameter() {
        return new DerivedDatatypeDefinitionType.Parameters.Parameter();
    }

    /**
     * Create a new DerivedDatatypeDefinitionType.Parameters object.
     * 
     * @return DerivedDatatypeDefinitionType.Parameters
     */
    public DerivedDatatypeDefinitionType.Parameters createDerivedDatatypeDefinitionTypeParameters() {
        return new DerivedDatatypeDefinitionType.Parameters();
    }

    /**
     * Create a new RepositoryDefinitionType object.
     * 
     * @return RepositoryDefinitionType
     */
    public RepositoryDefinitionType createRepositoryDefinitionType() {
        return new RepositoryDefinitionType();
    }

    /**
     * Create a new MetadataAttachmentType object.
     * 
     * @return MetadataAttachmentType
     */
    public MetadataAttachmentType createMetadataAttachmentType() {
        return new MetadataAttachmentType();
    }

    /**
     * Create a new EntityDefinitionType.MetadataAttachment object.
     * 
     * @return EntityDefinitionType.MetadataAttachment
     */
    public EntityDefinitionType.MetadataAttachment createEntityDefinitionTypeMetadataAttachment() {
        return new EntityDefinitionType.MetadataAttachment();
    }

    /**
     * Create a new EntityDefinitionType.TargetFields object.
     * 
     * @return EntityDefinitionType.TargetFields
     */
    public EntityDefinitionType.TargetFields createEntityDefinitionTypeTargetFields() {
        return new EntityDefinitionType.TargetFields();
    }

    /**
     * Create a new RelationEntityType object.
     * 
     * @return RelationEntityType
     */
    public RelationEntityType createRelationEntityType() {
        return new RelationEntityType();
    }

    /**
     * Create a new ProviderDefinitionType object.
     * 
     * @return ProviderDefinitionType
     */
    public ProviderDefinitionType createProviderDefinitionType() {
        return new ProviderDefinitionType();
    }

    /**
     * Create a new ProviderInstanceType object.
     * 
     * @return ProviderInstanceType
     */
    public ProviderInstanceType createProviderInstanceType() {
        return new ProviderInstanceType();
    }

    /**
     * Create a new DerivedDatatypeDefinitionType object.
     * 
     * @return DerivedDatatypeDefinitionType
     */
    public DerivedDatatypeDefinitionType createDerivedDatatypeDefinitionType() {
        return new DerivedDatatypeDefinitionType();
    }

    /**
     * Create a new RelationDefinitionType.RelationAttributes object.
     * 
     * @return RelationDefinitionType.RelationAttributes
     */
    public RelationDefinitionType.RelationAttributes createRelationDefinitionTypeRelationAttributes() {
        return new RelationDefinitionType.RelationAttributes();
    }

    /**
     * Create a new JAXBElement EntityDefinitionType object.
     * 
     * @param value
     * @return JAXBElement[EntityDefinitionType]
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/schema/oim/entity", name = "entity-definition")
    public JAXBElement<EntityDefinitionType> createEntityDefinition(EntityDefinitionType value) {
        return new JAXBElement<EntityDefinitionType>(_EntityDefinition_QNAME, EntityDefinitionType.class, null, value);
    }

    /**
     * Create a new JAXBElement RepositoryDefinitionType object.
     * 
     * @param value
     * @return JAXBElement[RepositoryDefinitionType]
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/schema/oim/entity", name = "repository-definition")
    public JAXBElement<RepositoryDefinitionType> createRepositoryDefinition(RepositoryDefinitionType value) {
        return new JAXBElement<RepositoryDefinitionType>(_RepositoryDefinition_QNAME, RepositoryDefinitionType.class, null, value);
    }

    /**
     * Create a new JAXBElement DerivedDatatypeDefinitionType object.
     * 
     * @param value
     * @return JAXBElement[DerivedDatatypeDefinitionType]
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/schema/oim/entity", name = "derived-datatype-definition")
    public JAXBElement<DerivedDatatypeDefinitionType> createDerivedDatatypeDefinition(DerivedDatatypeDefinitionType value) {
        return new JAXBElement<DerivedDatatypeDefinitionType>(_DerivedDatatypeDefinition_QNAME, DerivedDatatypeDefinitionType.class, null, value);
    }

    /**
     * Create a new JAXBElement ProviderDefinitionType object.
     * 
     * @param value
     * @return JAXBElement[ProviderDefinitionType]
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/schema/oim/entity", name = "provider-definition")
    public JAXBElement<ProviderDefinitionType> createProviderDefinition(ProviderDefinitionType value) {
        return new JAXBElement<ProviderDefinitionType>(_ProviderDefinition_QNAME, ProviderDefinitionType.class, null, value);
    }

    /**
     * Create a new JAXBElement RelationDefinitionType object.
     * 
     * @param value
     * @return JAXBElement[RelationDefinitionType]
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/schema/oim/entity", name = "relation-definition")
    public JAXBElement<RelationDefinitionType> createRelationDefinition(RelationDefinitionType value) {
        return new JAXBElement<RelationDefinitionType>(_RelationDefinition_QNAME, RelationDefinitionType.class, null, value);
    }

    /**
     * Create a new JAXBElement DatatypeDefinitionType object.
     * 
     * @param value
     * @return JAXBElement[DatatypeDefinitionType]
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/schema/oim/entity", name = "datatype-definition")
    public JAXBElement<DatatypeDefinitionType> createDatatypeDefinition(DatatypeDefinitionType value) {
        return new JAXBElement<DatatypeDefinitionType>(_DatatypeDefinition_QNAME, DatatypeDefinitionType.class, null, value);
    }

}
