/*
 * Keeps column names in seven sorted pools, one for each combination of string, number or date
 * with searchable or not, plus one for blobs. The add methods put a name into its pool, and the
 * remove methods take a name out of both pools of its kind. The getNext methods hand out the first
 * name in sort order and drop it from its pool. isEmpty checks all seven pools through the pools
 * list.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The flex columns of an entity's table that are not mapped to an attribute
 * yet, pooled by kind. A column handed out by a getNext... method leaves its
 * pool; an empty pool hands out "".
 */
public class EntityDynamicSchema
{
	/**
	 * TreeSet keeps names sorted and ignores duplicates, so adding the same column twice leaves
	 * one entry.
	 */
	private final TreeSet<String> m_searchableVC = new TreeSet<String>();
	private final TreeSet<String> m_nonSearchableVC = new TreeSet<String>();
	private final TreeSet<String> m_searchableNumber = new TreeSet<String>();
	private final TreeSet<String> m_nonSearchableNumber = new TreeSet<String>();
	private final TreeSet<String> m_searchableDate = new TreeSet<String>();
	private final TreeSet<String> m_nonSearchableDate = new TreeSet<String>();
	private final TreeSet<String> m_blob = new TreeSet<String>();

	/**
	 * Returns true only when every one of the seven pools is empty.
	 */
	public boolean isEmpty()
	{
		for (TreeSet<String> pool : pools())
		{
			if (!pool.isEmpty())
				return false;
		}
		return true;
	}

	public void addUnusedSearchableVCAttribute(String name) { m_searchableVC.add(name); }
	public void addUnusedNonSearchableVCAttribute(String name) { m_nonSearchableVC.add(name); }
	public void addUnusedSearchableNumberAttribute(String name) { m_searchableNumber.add(name); }
	public void addUnusedNonSearchableNumberAttribute(String name) { m_nonSearchableNumber.add(name); }
	public void addUnusedSearchableDateAttribute(String name) { m_searchableDate.add(name); }
	public void addUnusedNonSearchableDateAttribute(String name) { m_nonSearchableDate.add(name); }
	public void addUnusedBlobAttribute(String name) { m_blob.add(name); }

	/**
	 * Removes the name from both string pools, so the caller need not know which one holds it.
	 */
	public void removeUnusedVCAttribute(String name)
	{
		m_searchableVC.remove(name);
		m_nonSearchableVC.remove(name);
	}

	public void removeUnusedNumberAttribute(String name)
	{
		m_searchableNumber.remove(name);
		m_nonSearchableNumber.remove(name);
	}

	public void removeUnusedDateAttribute(String name)
	{
		m_searchableDate.remove(name);
		m_nonSearchableDate.remove(name);
	}

	public void removeUnusedBlobAttribute(String name)
	{
		m_blob.remove(name);
	}

	public String getNextUnusedSearchableVCAttribute() { return next(m_searchableVC); }
	public String getNextUnusedNonSearchableVCAttribute() { return next(m_nonSearchableVC); }
	public String getNextUnusedSearchableNumberAttribute() { return next(m_searchableNumber); }
	public String getNextUnusedNonSearchableNumberAttribute() { return next(m_nonSearchableNumber); }
	public String getNextUnusedSearchableDateAttribute() { return next(m_searchableDate); }
	public String getNextUnusedNonSearchableDateAttribute() { return next(m_nonSearchableDate); }
	public String getNextUnusedBlobAttribute() { return next(m_blob); }

	/**
	 * pollFirst takes the smallest name by string order, so for a pool holding COL10 and COL2,
	 * COL10 comes out first because '1' sorts before '2'.
	 */
	private static String next(TreeSet<String> pool)
	{
		String name = pool.pollFirst();
		// An empty pool yields "" rather than null, so callers must test for the empty string.
		return name == null ? "" : name;
	}

	/**
	 * Fixed-size list view over the seven pool fields, used by isEmpty.
	 */
	private List<TreeSet<String>> pools()
	{
		return Arrays.asList(m_searchableVC, m_nonSearchableVC, m_searchableNumber,
				m_nonSearchableNumber, m_searchableDate, m_nonSearchableDate, m_blob);
	}
}
