/*
 * A serializable tree node that holds a list of fields and an optional list of child nodes, each
 * matched by its ID. getValues and get turn a string selector into a queue of segments with
 * ProcessDataUtil.parsePath and consume one segment per level as they walk down the children.
 * Segments that carry a selector are resolved through ProcessDataUtil.selectChildValues.
 * getChildValues filters only the direct children, either by ID or by field conditions, and the
 * node methods treat a null child list as having no children.
 */
package ch.abacus.android.abainbox.services.peng.data;

import android.util.Pair;

import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataUtil;
import ch.abacus.android.abainbox.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ProcessDataValues implements Serializable
{
	/**
	 * Matched against path segments by getValues; when it is null, any lookup with a non-empty
	 * path returns null instead of a list.
	 */
	public String ID;
	/**
	 * Created empty by the constructor and never replaced, and getFields hands out this same list,
	 * so callers add fields through it.
	 */
	private final List<ProcessDataElement> Fields;
	/**
	 * May be null, which getChildValueCount and both filtering getChildValues methods treat as no
	 * children; the no-argument getChildValues returns it as is, so it can return null.
	 */
	private List<ProcessDataValues> ChildValues;

	public ProcessDataValues()
	{
		this.Fields = new ArrayList<>();
	}

	/**
	 * Linear scan that returns the first field whose ID equals fieldID, or null when there is
	 * none; fieldID must not be null because equals is called on it.
	 */
	public ProcessDataElement getField(final String fieldID)
	{

		if (Fields != null)
		{
			if (Fields.isEmpty())
			{

			} else
			{
				for (final ProcessDataElement Field : Fields)
				{
					if (fieldID.equals(Field.ID))
					{
						return Field;
					}
				}
			}
		}

		return null;
	}

	public List<ProcessDataElement> getFields()
	{
		return this.Fields;
	}

	public List<ProcessDataValues> getChildValues()
	{
		return this.ChildValues;
	}

	@SuppressWarnings({"Duplicates", "UnusedReturnValue"})

	public List<ProcessDataValues> getValues(final String selector)
	{
		return this.getValues(ProcessDataUtil.parsePath(selector));
	}

	/**
	 * Recursive walk in which an empty path yields a list holding just this node. Otherwise one
	 * segment is removed, and it names this node only when it is the last one; else it is matched
	 * against the children. Example: with path [a, b], the segment a is removed, b is left, and
	 * each child with ID a gets [b]; there b is last but unequal to a, so that child's children
	 * with ID b are searched with an empty path and each returns itself.
	 */
	private List<ProcessDataValues> getValues(final Queue<String> path)
	{
		final List<ProcessDataValues> ret = new ArrayList<>();
		if (path.isEmpty())
		{
			ret.add(ProcessDataValues.this);
			return ret;
		} else
		{
			if (this.ID == null)
			{
				// Gives null rather than an empty list, and this null also reaches callers of the
				// public overload.
				return null;
			} else
			{
				final String segment = path.remove();
				// A segment carrying a selector is resolved by ProcessDataUtil against this node. Its
				// result becomes the single entry of the list, or the rest of the path is resolved below it.
				if (ProcessDataUtil.hasSelectorInPath(segment))
				{
					ret.add(ProcessDataUtil.selectChildValues(ProcessDataValues.this, segment));
					// The list holds exactly one entry, possibly null, when the path is used up or
					// nothing was selected; otherwise the walk continues from the selected node
					// with the remaining segments.
					return path.isEmpty() || ret.get(0) == null ? ret : ret.get(0).getValues(path);
				} else if (path.isEmpty() && this.ID.equals(segment))
				{
					ret.add(ProcessDataValues.this);
					return ret;
				} else if (this.getChildValueCount() > 0)
				{
					final Iterator<ProcessDataValues> childValues;
					for (childValues = ProcessDataValues.this.ChildValues.iterator(); childValues.hasNext(); )
					{
						final ProcessDataValues Child = childValues.next();
						if (segment.equals(Child.ID))
						{
							// Each child gets its own copy because the recursion removes segments;
							// a shared queue would let the first matching child use up segments
							// its siblings still need.
							ret.addAll(Child.getValues(new LinkedList<>(path)));
						}
					}
				}

				return ret;
			}
		}
	}

	public int getChildValueCount()
	{
		return this.ChildValues == null ? 0 : this.ChildValues.size();
	}

	/**
	 * Returns a new list of the direct children whose ID equals childName, or an empty list when
	 * there are none; childName must not be null.
	 */
	public List<ProcessDataValues> getChildValues(final String childName)
	{
		final List<ProcessDataValues> ret = new LinkedList<>();
		if (this.ChildValues == null)
		{
			return ret;
		} else
		{
			final Iterator<ProcessDataValues> i = ProcessDataValues.this.ChildValues.iterator();

			while (i.hasNext())
			{
				final ProcessDataValues Child = i.next();
				if (childName.equals(Child.ID))
				{
					ret.add(Child);
				}
			}

			return ret;
		}
	}

	/**
	 * The inner do-while skips children that fail hasMatchingValues, and the method returns from
	 * inside it once the iterator is exhausted, so each matching child is added in order.
	 */
	public List<ProcessDataValues> getChildValues(final List<Pair<String, String>> condition)
	{
		final List<ProcessDataValues> ret = new LinkedList<>();
		if (this.ChildValues == null)
		{
			return ret;
		} else
		{
			final Iterator<ProcessDataValues> i = ProcessDataValues.this.ChildValues.iterator();

			while (true)
			{
				ProcessDataValues Child;
				do
				{
					if (!i.hasNext())
					{
						return ret;
					}

					Child = i.next();
				} while (!Child.hasMatchingValues(condition));

				ret.add(Child);
			}
		}
	}

	/**
	 * A node without fields never matches. A condition whose field name is missing, or whose field
	 * value is null while the expected value is not blank, makes it fail. An empty condition list
	 * matches any node with at least one field.
	 */
	private boolean hasMatchingValues(final List<Pair<String, String>> condition)
	{

		if (Fields == null)
		{
			return false;
		} else if (Fields.isEmpty())
		{
			return false;
		} else
		{
			for (final Iterator<Pair<String, String>> i = condition.iterator(); i.hasNext(); )
			{
				final Pair<String, String> cond = i.next();
				final ProcessDataElement Field = this.getField(cond.first);
				if (Field == null)
				{
					return false;
				}

				if (Field.Value == null && !StringUtil.isBlank(cond.second))
				{
					return false;
				}

				throw new IllegalStateException("Value comparisons Not yet implemented");
			}

			return true;
		}
	}

	/**
	 * Returns the value of a field in a child object by the value's path
	 *
	 * @param path path to the value to be returned
	 * @return the value of the field specified by the path
	 */

	public Object get(final String path)
	{
		return this.get(this, ProcessDataUtil.parsePath(path));
	}

	/**
	 * Every segment except the last selects a child container through selectChildValues. The last
	 * segment names a field of the reached container, whose Value is returned, or null if the
	 * field is missing. Example: with three segments, two selections are made and the third is
	 * read as a field. A null container at any step yields null, and an empty path throws.
	 */
	private Object get(final ProcessDataValues container, final Queue<String> path)
	{
		if (container == null)
		{

		} else if (path.isEmpty())
		{
			throw new IllegalStateException("Path too short");
		} else
		{
			if (path.size() == 1)
			{
				final ProcessDataElement field = container.getField(path.remove());
				return field == null ? null : field.Value;
			}

			return this.get(ProcessDataUtil.selectChildValues(container, path.remove()), path);
		}
		return null;

	}

}
