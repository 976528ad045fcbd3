/*
 * Declares a serializable collection of values that also carries one of three operations, add,
 * remove or replace all, through getMode. Beside the Collection methods it redeclares, it offers
 * varargs forms of addAll and removeAll, plus replaceAll taking a collection or varargs.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.Collection;

public interface IMultiValueDeltaData<E> extends Collection<E>, Serializable
{

  public static enum Operation
  {
    ADD, 
    REMOVE, 
    REPLACEALL;
  }

  public abstract Operation getMode();

  @Override
  public boolean add(E element);

  @Override
  public boolean addAll(Collection<? extends E> from);

  public boolean addAll(E... elements);

  @Override
  public boolean remove(Object o);

  @Override
  public boolean removeAll(Collection<?> elements);

  public boolean removeAll(E... elements);

  public boolean replaceAll(Collection<E> elements);

  public boolean replaceAll(E... elements);

  @Override
  public boolean retainAll(Collection<?> elements);

  @Override
  public void clear();
}
