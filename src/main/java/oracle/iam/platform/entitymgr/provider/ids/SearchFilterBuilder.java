/*
 * Turns a sequence of search criteria into one IDS SearchFilter tree. A static block fills two
 * lookup maps from criteria operators to IDS operators, one for logical operators and one for
 * comparison operators. A builder instance keeps a left and a right operand. addLeafFilter fills
 * left first and then right, addLogicalOperator folds both into a new left and clears right, and
 * toFilter returns left. The call order this supports is postfix-like: leaf, leaf, operator, leaf,
 * operator, and so on.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.igf.ids.SearchFilter;

final class SearchFilterBuilder
{
  static final Map<Operator, SearchFilter.LogicalOp> LOGICAL_OPS = new HashMap<Operator, SearchFilter.LogicalOp>();
  static final Map<Operator, SearchFilter.Operator> REGULAR_OPS = new HashMap<Operator, SearchFilter.Operator>();

  //Maps the search criteria operators to the operators that IDS expects
  static {
    // Any operator with no case below falls to default and gets no entry in either map, so
    // mapOperator and mapLogicalOperator return null for it.
    for (Operator operator : Operator.values()) {
      switch (operator) {
        case AND:
          LOGICAL_OPS.put(operator, SearchFilter.LogicalOp.AND);
          break;
    		    	
        case OR:
          LOGICAL_OPS.put(operator, SearchFilter.LogicalOp.OR);
          break;
    		  
        case BEGINS_WITH:
          REGULAR_OPS.put(operator, SearchFilter.Operator.BEGINS_WITH);
          break;
    		    	
        case DOES_NOT_BEGIN_WITH:
          REGULAR_OPS.put(operator, SearchFilter.Operator.BEGINS_WITH);
          break;
    		    	
        case ENDS_WITH:
          REGULAR_OPS.put(operator, SearchFilter.Operator.ENDS_WITH);
          break;
    		    	
        case DOES_NOT_END_WITH:
          REGULAR_OPS.put(operator, SearchFilter.Operator.ENDS_WITH);
          break;
    		  
        case CONTAINS:
          REGULAR_OPS.put(operator, SearchFilter.Operator.CONTAINS);
          break;
    		    	
        case DOES_NOT_CONTAIN:
          REGULAR_OPS.put(operator, SearchFilter.Operator.CONTAINS);
          break;
    		  
        case GREATER_THAN:
          REGULAR_OPS.put(operator, SearchFilter.Operator.GREATER_THAN);
          break;
    		    	
        case GREATER_EQUAL:
          REGULAR_OPS.put(operator, SearchFilter.Operator.GREATER_EQUAL);
          break;
    		  
        case LESS_THAN:
          REGULAR_OPS.put(operator, SearchFilter.Operator.LESS_THAN);
          break;
    		    	
        case LESS_EQUAL:
          REGULAR_OPS.put(operator, SearchFilter.Operator.LESS_EQUAL);
          break;
    		  
        default:
          break;
      }
    }
  }
    
  private static SearchFilter.LogicalOp mapLogicalOperator(Operator op) {
    return LOGICAL_OPS.get(op);
  }
    
  private static SearchFilter.Operator mapOperator(Operator op) {
    return REGULAR_OPS.get(op);
  }
    
  /**
   * Left holds the first leaf or the tree built so far; right holds the pending second operand
   * until a logical operator consumes it.
   */
  private SearchFilter left;
  private SearchFilter right;
	   
  void addLeafFilter(SearchCriteria criteria) {
    // Both arguments are cast to String, so a non-String argument throws ClassCastException here.
    SearchFilter filter = new SearchFilter((String)criteria.getFirstArgument(), 
                                           mapOperator(criteria.getOperator()), 
                                           (String)criteria.getSecondArgument());
    
    // negated operators share the positive IDS operator, so the filter is negated here
    if (criteria.getOperator().name().startsWith("DOES_NOT")) {
      filter.negate();    	  
    }
    
    // A further leaf added before a logical operator overwrites right.
    if (left == null) {
      left = filter;
    } else {
      right = filter;
    }
  }
    
  void addLogicalOperator(Operator op) {
    // Example: leaves a and b then AND gives AND(a,b) in left; leaf c then goes to right, and OR
    // gives OR(AND(a,b),c).
    SearchFilter[] filters = { left, right };
    left = new SearchFilter(mapLogicalOperator(op), filters);
    right = null;
  }
    
  /**
   * Returns null if no leaf was ever added.
   */
  SearchFilter toFilter() {
    return left;
  }
}
