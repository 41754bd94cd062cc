/*
 * Has a single method, so a lambda can implement it.
 */
package com.obreza.youyuan.widget;

/**
 * Told by YouYuanLetterListView which index letter is under the finger.
 */
public interface LetterIndexListener {
	void onLetterChanged(String letter);
}
