package oracle.iam.platform.entitymgr.impl;

import java.util.HashMap;

/**
 * A repository type: its name, the class that implements it and the
 * parameters its instances take.
 */
class RepositoryDefinition {
	String name ;
	String className ;
	HashMap<String, ParameterDefinition> paramDefs = new HashMap<String, ParameterDefinition>();
}
