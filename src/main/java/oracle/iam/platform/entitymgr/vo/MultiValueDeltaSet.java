/*
 * A HashSet that records one pending change to a multi-valued attribute: a mode (add, remove or
 * replace-all) plus the values it applies to. Each mutator compares its own mode with the stored
 * one, clears the set if they differ, sets the mode and then stores the values through HashSet's
 * own add, so remove stores a value rather than deleting it. Mixing kinds keeps only the last
 * kind: add(a), add(b), remove(c) leaves {c} with mode REMOVE. Null values and null collections
 * are rejected, and clear resets the mode to null.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

@SuppressWarnings("serial")
public class MultiValueDeltaSet<E> extends HashSet<E> implements IMultiValueDeltaData<E> {
	
	/**
	 * Null until the first mutator call and again after clear; getMode exposes it unchanged.
	 */
	private Operation mode = null;
		
	public MultiValueDeltaSet() {
	}

	@Override
	public String toString() {
	    Iterator<E> i = iterator();
	    if (!i.hasNext())
	        return "";

	    StringBuilder sb = new StringBuilder();
	    // The set only gains elements through mutators that assign a mode first, so mode is set
	    // whenever this line is reached.
	    sb.append(mode.toString() + " : ");
	    for (;;) {
	        E e = i.next();
	        sb.append(e.toString());
	        if (!i.hasNext())
	            return sb.toString();
	        sb.append(", ");
	    }
	}
	
	@Override
	public boolean add(E e) {
		checkNull(e);
		// Switching kind discards values recorded under the previous mode; repeated adds
		// accumulate.
		if(!Operation.ADD.equals(mode))
			super.clear();
		mode = Operation.ADD;
		return super.add(e);
	}
	
	@Override
	public boolean addAll(Collection<? extends E> c) {
		checkNull(c);
		if(!Operation.ADD.equals(mode))
			super.clear();
		mode = Operation.ADD;
		return addAllValues(c);
	}
	
	@Override
	public boolean addAll(E...c) {
		return addAll(Arrays.asList(c));
	}
		
	
	@Override
	public boolean remove(Object o) {
		checkNull(o);
		if(!Operation.REMOVE.equals(mode))
			super.clear();
		mode = Operation.REMOVE;
		
		// Unchecked cast: the argument is stored as a value to remove, not removed from the set.
		E value = (E)o;
		return super.add(value);
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		checkNull(c);
		if(!Operation.REMOVE.equals(mode))
			super.clear();
		mode = Operation.REMOVE;
		return addAllValues((Collection<? extends E>)c);
	}
	
	@Override
	public boolean removeAll(E...c) {
		return removeAll(Arrays.asList(c));
	}
		
	
	@Override
	public boolean replaceAll(Collection<E> c) {
		checkNull(c);
		if(!Operation.REPLACEALL.equals(mode))
			super.clear();
		mode = Operation.REPLACEALL;
		return addAllValues(c);
	}
	
	@Override
	public boolean replaceAll(E...c) {
		return replaceAll(Arrays.asList(c));
	}

	/**
	 * Always fails with UnsupportedOperationException.
	 */
	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void clear() {
		super.clear();
		// getMode returns null afterwards, and the next mutator of any kind starts from an empty
		// set.
		mode = null;
	}
	
	@Override
	public Operation getMode() {
		return this.mode;
	}
		
	/**
	 * Uses super.add rather than the overridden add, which would reset the mode to ADD and clear
	 * values recorded by removeAll or replaceAll.
	 */
	private boolean addAllValues(Collection<? extends E> c) {
	    boolean modified = false;
	    Iterator<? extends E> e = c.iterator();
	    while (e.hasNext()) {
	        if (super.add(e.next()))
	            modified = true;
	    }
	    return modified;
	}
	
	
	private void checkNull(Object e) {
		if (e == null)
			throw new CannotAcceptNullValueException();
	}
	
	
	private void checkNull(Collection<?> c) {
		if (c == null || c.contains(null))
			throw new CannotAcceptNullValueException();
	}
}
