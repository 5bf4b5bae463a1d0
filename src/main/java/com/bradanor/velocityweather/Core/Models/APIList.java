/*
 * Wraps an ArrayList so that a list of models is itself a model. Nearly every List method forwards
 * straight to the inner list, so order, bounds checks and exceptions are those of ArrayList. On
 * top of that it adds getCount, which prefers a stored count over the live size, and search, which
 * keeps the items whose toString text matches a query.
 */
package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

/**
 * Contains a list of models.
 *
 * @param <T> APIModel
 */
public class APIList<T extends APIModel> extends APIModel implements List<T> {
  /**
   * Every List call reads or writes this one list, and iterator, listIterator and subList hand out
   * views of it, so writes through those views change this object.
   */
  private ArrayList<T> items = new ArrayList<>();

  /**
   * -1 marks that no count is stored, and getCount then reports size().
   */
  private int cachedCount = -1;

  public APIList() {
  }

  public APIList(@NonNull final List<? extends T> items) {
    assert items != null;
    // Copies the given list, so later changes to the caller's list do not show up here, and
    // changes here do not reach the caller's list.
    this.items = new ArrayList<>(items);
  }

  @Override
  public void add(final int location, @NonNull final T object) {
    items.add(location, object);
  }

  @Override
  public boolean add(@NonNull final T object) {
    return items.add(object);
  }

  @Override
  public boolean addAll(final int location, @NonNull final Collection<? extends T> collection) {
    return items.addAll(location, collection);
  }

  @Override
  public boolean addAll(@NonNull final Collection<? extends T> collection) {
    return items.addAll(collection);
  }

  @Override
  public void clear() {
    items.clear();
  }

  @Override
  public boolean contains(@NonNull final Object object) {
    return items.contains(object);
  }

  @Override
  public boolean containsAll(@NonNull final Collection<?> collection) {
    return items.containsAll(collection);
  }

  @Override
  @NonNull
  public T get(final int location) {
    return items.get(location);
  }

  @Override
  public boolean equals(Object o) {
    // Equal only to an object of the very same class whose items match in the same order, compared
    // element by element under the List contract.
    return o != null && getClass().equals(o.getClass()) && items.equals(o);
  }

  @Override
  public int hashCode() {
    return items.hashCode();
  }

  /**
   * @return the stored count if one was set, otherwise the number of items in the list
   */
  public int getCount() {
    return cachedCount == -1 ? size() : cachedCount;
  }

  @Override
  public int indexOf(@NonNull final Object object) {
    return items.indexOf(object);
  }

  @Override
  public boolean isEmpty() {
    return items.isEmpty();
  }

  @NonNull
  @Override
  public Iterator<T> iterator() {
    return items.iterator();
  }

  @Override
  public int lastIndexOf(@NonNull final Object object) {
    return items.lastIndexOf(object);
  }

  @NonNull
  @Override
  public ListIterator<T> listIterator() {
    return items.listIterator();
  }

  @NonNull
  @Override
  public ListIterator<T> listIterator(final int location) {
    return items.listIterator(location);
  }

  @Override
  public T remove(final int location) {
    return items.remove(location);
  }

  @Override
  public boolean remove(@NonNull final Object object) {
    return items.remove(object);
  }

  @Override
  public boolean removeAll(@NonNull final Collection<?> collection) {
    return items.removeAll(collection);
  }

  @Override
  public boolean retainAll(@NonNull final Collection<?> collection) {
    return items.retainAll(collection);
  }

  /**
   * Returns a list of all the items in the list that match the search query.
   *
   * @param query The desired keywords to match against.
   * @return A list of all items that match the query.
   */
  public APIList<T> search(final String query) {
    final APIList<T> result = new APIList<>();

    // (?i) makes the match case-insensitive, Pattern.quote keeps regex characters in the query
    // literal, and \b requires the query to start at a word boundary. So "rise" matches "Moon
    // Rise" and "RISE" but not "Sunrise", where the r follows an n with no boundary between them.
    final Pattern pattern = Pattern.compile("(?i).*\\b" + Pattern.quote(query) + ".*");

    for (final APIModel object : this) {
      if (pattern.matcher(object.toString()).find()) {
        // The cast holds because every element was taken from this list of T. Matches keep their
        // original order, and a query that matches nothing gives an empty list.
        result.add((T) object);
      }
    }

    return result;
  }

  @Override
  public T set(final int location, @NonNull final T object) {
    return items.set(location, object);
  }

  @Override
  public int size() {
    return items.size();
  }

  @NonNull
  @Override
  public List<T> subList(final int start, final int end) {
    return items.subList(start, end);
  }

  @NonNull
  @Override
  public Object[] toArray() {
    return items.toArray();
  }

  @NonNull
  @Override
  public <T1> T1[] toArray(@NonNull final T1[] array) {
    return items.toArray(array);
  }
}
