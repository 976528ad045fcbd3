/*
 * A HashSet that refuses null elements and null collections, with varargs forms of add, remove and
 * replace-all and a comma-separated toString. Every single-value or collection mutator checks for
 * null before delegating to HashSet.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
public class MultiValueSet<E> extends HashSet<E> implements IMultiValueData<E> {
	
	public MultiValueSet() {
	}
	
	public MultiValueSet(Collection<E> c) {
		super(c);
	}
	
	/**
	 * Goes through the overridden addAll, so a null entry in the array throws
	 * CannotAcceptNullValueException.
	 */
	public MultiValueSet(Object[] arrayOfValues) {
		addArray(arrayOfValues);
	}
	
	public MultiValueSet(int initialCapacity) {
		super(initialCapacity);
	}
	
	@Override
	public boolean add(E e) {
		checkNull(e);
		return super.add(e);
	}
	
	@Override
	public boolean addAll(Collection<? extends E> c) {
		checkNull(c);
		return super.addAll(c);
	}
	
	@Override
	public boolean addAll(E...c) {
		return addAll(Arrays.asList(c));
	}
	
	
	@Override
	public boolean remove(Object e) {
		checkNull(e);
		// A null argument throws instead of returning false.
		return super.remove(e);
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		checkNull(c);
		return super.removeAll(c);
	}
	
	@Override
	public boolean removeAll(E...c) {
		return removeAll(Arrays.asList(c));
	}
	
	
	@Override
	public boolean replaceAll(E...c) {
		return replaceAll(Arrays.asList(c));
	}
		

	@Override
	public boolean replaceAll(Collection<E> c) {
		// The null check runs before clear, so a rejected collection leaves the current contents
		// intact.
		checkNull(c);
		clear();
		// After the clear this returns true exactly when c has at least one element: replacing {x}
		// with (a, b) gives {a, b} and true, while an empty c empties the set and returns false.
		return addAll(c);
	}
	

	@Override
	public String toString() {
	    Iterator<E> i = iterator();
	    // An empty set prints as an empty string; otherwise values appear in hash order, e.g. "a,
	    // b".
	    if (!i.hasNext())
	        return "";

	    StringBuilder sb = new StringBuilder();
	    for (;;) {
	        E e = i.next();
	        sb.append(e.toString());
	        if (!i.hasNext())
	            return sb.toString();
	        sb.append(", ");
	    }
	}
			
	
	private void addArray(Object[] arrayOfValues) {
		List list = Arrays.asList(arrayOfValues);
		addAll(list);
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
