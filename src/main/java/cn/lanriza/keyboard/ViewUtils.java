package cn.lanriza.keyboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility helpers for working with the Android view tree and button lists.
 */
public class ViewUtils {

	/**
	 * Depth-first list of every descendant, each parent before its children, without the root. A
	 * view that is not a ViewGroup gives an empty list.
	 */
	public static List<View> getAllChildViews(View view) {
		List<View> children = new ArrayList<>();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				children.add(child);
				children.addAll(getAllChildViews(child));
			}
		}
		return children;
	}

	/**
	 * Shuffles the text of a list of buttons in place.
	 */
	public static void shuffleButtonTexts(List<Button> buttons) {
		// Only the texts move; ids and listeners stay with their buttons. Every element must be
		// non-null.
		int size = buttons.size();
		List<CharSequence> texts = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			texts.add(buttons.get(i).getText());
		}

		Collections.shuffle(texts);

		for (int i = 0; i < size; i++) {
			buttons.get(i).setText(texts.get(i));
		}
	}
}
