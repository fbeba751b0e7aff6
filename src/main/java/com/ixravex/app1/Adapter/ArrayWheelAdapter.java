/*
 * Exposes a fixed array as a SectionSource in which each element is its own section, titled by its
 * toString.
 */
package com.ixravex.app1.Adapter;

public class ArrayWheelAdapter<T> implements SectionSource{
	private T[] items;
	private int currentIndex;

	public ArrayWheelAdapter(T[] items) {
		this(items, -1);
	}
	public ArrayWheelAdapter(T[] items, int currentIndex){
		this.items=items;
		this.currentIndex=currentIndex;
		
	}

	@Override
	public int getSectionCount() {
		return items.length;
	}

	@Override
	public String getSectionTitle(int indexInSection) {
		// Indexes outside 0 to length-1 return null instead of throwing.
		if (indexInSection>=0&&indexInSection<items.length) {
			return items[indexInSection].toString();
		}
		return null;
	}

	@Override
	public int getTotalCount() {
		return items.length;
	}
}
