/*
 * A HashMap that lowercases String keys in put, putAll, get, containsKey and remove, so these
 * lookups match regardless of case. Non-String keys and null pass through unchanged.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CaseInsensitiveKeysMap<K, V> extends HashMap<K, V> {
	
	private static final long serialVersionUID = -6013352554324183308L;

	private Object toLowerCase(Object obj) {
	  
		if (obj != null && obj instanceof String) {
			// Uses the default locale's lowercase rules.
			obj = ((String) obj).toLowerCase();
		}

		return obj;
	}

	@Override
	public V get(final Object key) {
		return super.get(toLowerCase(key));
	}

	@Override
	public boolean containsKey(final Object key) {
		return super.containsKey(toLowerCase(key));
	}

	@Override
	@SuppressWarnings("unchecked")
	public V put(final K key, final V value) {
		// Keys differing only in case collide: putting "CN" and then "cn" leaves one entry holding
		// the later value.
		return super.put((K) toLowerCase(key), value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void putAll(final Map<? extends K, ? extends V> map) {
		Iterator<? extends java.util.Map.Entry<? extends K, ? extends V>> iterator = 
				map.entrySet().iterator();
		
		while (iterator.hasNext()) {
			java.util.Map.Entry<? extends K, ? extends V> entry = 
					iterator.next();
		
			// The key is lowercased here and again inside put; the second pass changes nothing.
			put((K) toLowerCase(entry.getKey()), entry.getValue());
		}
	}

	@Override
  public V remove(Object key) {
    return super.remove(toLowerCase(key));
  }
}
