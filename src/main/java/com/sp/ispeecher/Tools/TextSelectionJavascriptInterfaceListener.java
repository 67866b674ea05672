/*
 * Callbacks from a text-selection JavaScript bridge: content width, selection-mode start and end,
 * script errors and selection changes.
 */
package com.sp.ispeecher.Tools;

public interface TextSelectionJavascriptInterfaceListener {

	void tsjiSetContentWidth(float width);
	void tsjiStartSelectionMode();
	void tsjiEndSelectionMode();
	void tsjiJSError(String message);
	void tsjiSelectionChanged(String word, String left, String top, String selectedText);
	
}
