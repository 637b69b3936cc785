package unnamed;

/**
 * Multi-tap keypad entry for the focused TextInputField. BlinkTimer shares the state: it commits
 * the pending char once no key came for 700 ms, and then ends a one-char shift.
 */
final class InputState {
	/** Field that receives the keys, null while no field is focused. */
	static TextInputField activeField;
	/** Time of the last key, in milliseconds. */
	static long lastKeyTime;
	/** Whether the field holds a provisional char that a repeat of the same key replaces. */
	static boolean keyPending;
	/** 0 lower case, 1 upper case for one char, 2 upper case until '#' again. */
	static int shiftMode;
	/** Whether shiftMode is not 0. */
	static boolean shiftActive;

	/** Chars per keypad key (ITU-T E.161 letter groups), each ending with the digit itself. */
	private static final String[] keyChars = {
		" 0", ".,?!'\"1-()@/:", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
	};
	/** Longest pause, in milliseconds, after which the same key still cycles the pending char. */
	private static final int cycleTime = 700;

	private static final BlinkTimer blinker = new BlinkTimer();
	private static CharPickerScreen charPicker;
	/** Key whose char is pending, 0 if none. */
	private static int pendingKey;
	/** Position of the pending char in its key's group. */
	private static int charIndex;

	private InputState() {
	}

	/**
	 * Builds the symbol picker, which needs Widget.canvas set, and starts the blink timer. Later
	 * calls do nothing.
	 */
	static void init() {
		if (charPicker == null) {
			charPicker = new CharPickerScreen();
			blinker.start();
		}
	}

	/**
	 * Commits the previous field's pending char and makes the given field, or none, the target.
	 */
	static void setField(TextInputField field) {
		commitPending();
		activeField = field;
		blinker.reset();
	}

	/**
	 * Ends the tap sequence without committing; the field commits its pending char itself.
	 */
	static void cancel() {
		if (keyPending)
			endOneCharShift();
		keyPending = false;
		pendingKey = 0;
		blinker.reset();
	}

	/**
	 * Digits cycle their key's chars while the same key comes again within 700 ms; another key
	 * commits the pending char first. '#' steps the shift mode, '*' opens the symbol picker, and any
	 * other printable code is inserted and committed at once. Other keys are ignored.
	 */
	static void keyPressed(int key) {
		TextInputField field = activeField;
		if (field == null)
			return;

		long now = System.currentTimeMillis();
		if (key >= '0' && key <= '9') {
			String chars = keyChars[key - '0'];
			if (key == pendingKey && keyPending && field.pendingChar != 0 && now - lastKeyTime <= cycleTime) {
				charIndex = (charIndex + 1) % chars.length();
			} else {
				commitPending();
				charIndex = 0;
			}
			char c = chars.charAt(charIndex);
			if (shiftActive)
				c = Character.toUpperCase(c);
			field.insertChar(c);
			pendingKey = key;
			keyPending = true;
		} else if (key == '#') {
			commitPending();
			shiftMode = (shiftMode + 1) % 3;
			shiftActive = shiftMode != 0;
		} else if (key == '*') {
			commitPending();
			lastKeyTime = now;
			// Pushing the picker takes the dirty flag from the field, which calls setField(null):
			// activeField is null from here on, until the picker closes.
			charPicker.setTarget(field);
			return;
		} else if (key >= ' ') {
			commitPending();
			char c = (char) key;
			if (shiftActive)
				c = Character.toUpperCase(c);
			field.insertChar(c);
			field.commitChar();
			endOneCharShift();
		} else {
			return;
		}
		lastKeyTime = now;
		blinker.reset();
	}

	private static void commitPending() {
		if (keyPending) {
			if (activeField != null)
				activeField.commitChar();
			endOneCharShift();
		}
		keyPending = false;
		pendingKey = 0;
	}

	private static void endOneCharShift() {
		if (shiftMode == 1) {
			shiftMode = 0;
			shiftActive = false;
		}
	}
}
