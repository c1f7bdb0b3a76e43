package de.prineza.yas.viewport.im;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * provides methods to highlight (color change of background) components if some property of the corresponding data model
 * item has changed and to highlight a component to indicate that the corresponding entry is not valid.
 * <p>
 * <ul>
 * <li>valid, unchanged -> black on white</li>
 * <li>valid, changed -> blue on white</li>
 * <li>invalid, unchanged -> red on light red</li>
 * <li>invalid, changed -> blue on light red</li>
 * </ul>
 */
@SuppressWarnings("serial")
abstract class HighlightablePanel extends JPanel {
	/** minimum property highlighter ID */
	static final byte HIGHLIGHT_MIN = 0;

	/** default */
	static final byte HIGHLIGHT_DEFAULT = 0;

	/** not valid */
	static final byte HIGHLIGHT_ERROR = 1;

	/** valid but changed */
	static final byte HIGHLIGHT_CHANGED = 2;

	/** not valid and changed */
	static final byte HIGHLIGHT_ERROR_CHANGED = 3;

	/** maximum property highlighter ID */
	static final byte HIGHLIGHT_MAX = 3;

	// color constants
	/** black foreground */
	public static final Color BLACK = Color.black;

	/** white background */
	public static final Color WHITE = Color.white;

	/** red foreground, indicating that some value is not valid */
	public static final Color RED = Color.red;

	/** light red background, indicating that some value is not valid */
	public static final Color LIGHT_RED = new Color(255, 220, 220);

	/** blue font, indicating that some value has changed */
	public static final Color BLUE = Color.blue;

	/** light blue, indicating that some value has changed */
	public static final Color LIGHT_BLUE = new Color(220, 220, 255);

	/** color of disabled components */
	private static Color DISABLED = null;

	/** property background colors */
	static Color[] s_background_property_color = { WHITE, LIGHT_RED, WHITE, LIGHT_RED };

	/** property color for fonts */
	static Color[] s_foreground_property_color = { BLACK, RED, BLUE, BLUE };

	/** label color dependent on state */
	static Color[] s_label_color = { BLACK, RED, BLACK, RED };

	/**
	 * Highlights the specified {@code component} according to the specified {@code property} state.
	 *
	 * @param state property state is one of
	 *        <ul>
	 *        <li>{@link #HIGHLIGHT_DEFAULT} to reset to standard rendering</li>
	 *        <li>{@link #HIGHLIGHT_CHANGED} if the corresponding model property has changed and contains valid content</li>
	 *        <li>{@link #HIGHLIGHT_ERROR} if the content of the highlighted component is not valid</li>
	 *        <li>{@link #HIGHLIGHT_ERROR_CHANGED} if the content of the highlighted component is not valid and the corresponding model
	 *        property has been changed</li>
	 *        </ul>
	 * @param component not {@code null}
	 */
	void highlightProperty(final byte state, final JComponent component) {
		// This call uses no label and requests no focus.
		highlightProperty(state, component, null, false);
	}

	/**
	 * Highlights the specified {@code component} according to the specified {@code property} state, also requesting the
	 * focus if {@code request_focus} is set.
	 *
	 * @param state see {@link #highlightProperty(byte, JComponent)}
	 * @param component not {@code null}
	 * @param request_focus {@code true} indicates that the "request focus" method should be invoked
	 */
	void highlightProperty(final byte state, final JComponent component, final boolean request_focus) {
		highlightProperty(state, component, null, request_focus);
	}

	/**
	 * Highlights the specified {@code component} according to the specified {@code property} state. The
	 * <code>label</code> (if not null) will be colored according to the state.
	 *
	 * @param state see {@link #highlightProperty(byte, JComponent)}
	 * @param component not {@code null}
	 * @param label may be {@code null}
	 */
	void highlightProperty(final byte state, final JComponent component, final JLabel label) {
		highlightProperty(state, component, label, false);
	}

	/**
	 * Highlights the specified {@code component} according to the specified {@code property} state, also requesting the
	 * focus if {@code request_focus} is set.
	 *
	 * @param state see {@link #highlightProperty(byte, JComponent)}
	 * @param component not {@code null}
	 * @param label may be {@code null}
	 * @param request_focus {@code true} indicates that the "request focus" method should be invoked
	 */
	void highlightProperty(final byte state, final JComponent component, final JLabel label, final boolean request_focus) {

		// DISABLED is static and is taken once, from the first panel that highlights anything.
		// Every later panel uses that same color, whatever its own background.
		if (DISABLED == null) {
			DISABLED = getBackground();
		}
		// fall back to default rendering on an invalid state
		if (state < HIGHLIGHT_MIN || state > HIGHLIGHT_MAX) {
			// HIGHLIGHT_DEFAULT is in range, so this recursion ends after one step. For example,
			// state 7 renders like state 0.
			highlightProperty(HIGHLIGHT_DEFAULT, component, label, request_focus);
			return;
		}

		// A null component is tolerated; the label is still recolored.
		if (component != null) {
			// Components other than text components and combo boxes count as non-editable. A check
			// box in HIGHLIGHT_ERROR keeps the panel background, and only its text turns red.
			boolean is_editable = false;
			if (component instanceof JTextComponent) {
				final JTextComponent textfield = (JTextComponent) component;
				is_editable = textfield.isEditable();
			} else if (component instanceof JComboBox) {
				final JComboBox<?> combobox = (JComboBox<?>) component;
				// A combo box with setEditable(false) therefore also gets the panel background,
				// not the state background.
				is_editable = combobox.isEditable();
			}

			// set background color
			component.setBackground(is_editable ? s_background_property_color[state] : DISABLED);
			// set foreground color
			component.setForeground(s_foreground_property_color[state]);
			if (request_focus) {
				component.requestFocusInWindow();
			}
		}

		if (label != null) {
			// All three color arrays are indexed by state, so they must keep the order of the
			// HIGHLIGHT_ constants 0 to 3. Both changed states leave the label black.
			label.setForeground(s_label_color[state]);
		}
	}

} // end of HighlightablePanel
