/*
 * Static factories for HashMap, HashSet and LinkedList whose type arguments are inferred from the
 * assignment target, so callers need not repeat them.
 */
package de.cynezo.maren.furnishing.client2.android.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/** Collection factories that infer their type arguments. */
public class Generics {

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> HashMap<K, V> newHashMap(int pCapacity) {
		return new HashMap<K, V>(pCapacity);
	}

	public static <E> HashSet<E> newHashSet(int pCapacity) {
		return new HashSet<E>(pCapacity);
	}

	/**
	 * Copies the given elements, and duplicates among them collapse into one.
	 */
	public static <E> HashSet<E> newHashSet(Collection<? extends E> pElements) {
		return new HashSet<E>(pElements);
	}

	public static <E> LinkedList<E> newLinkedList() {
		return new LinkedList<E>();
	}
}
