/*
 * Receives indexed items of type T, a finish signal and an ApiException result.
 */
package com.ixravex.app1.parser;

public interface Callback<T>{
	public void onFinish();
	public void onItem(int index, T item);
	public void onResult(ApiException ex);
}
