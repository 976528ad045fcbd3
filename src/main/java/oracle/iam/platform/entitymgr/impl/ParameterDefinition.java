package oracle.iam.platform.entitymgr.impl;

/**
 * A parameter of a repository definition.
 */
class ParameterDefinition {
	String name ;
	String type ;
	boolean requried ;
}
