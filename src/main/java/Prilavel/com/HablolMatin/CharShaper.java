/*
 * Rewrites a buffer of one-byte character codes in place so each letter takes the variant code
 * that fits its neighbours. transform walks the letters, passing over codes in -23..-1, and for
 * each letter decides whether the letter before connects to it and whether the letter after does.
 * If both connect, the inline switch is used; if only the after one does, shiftForward; if only
 * the before one does, shiftBack. Each switch first passes the byte through mapChar, which turns a
 * variant back into its group code, so a letter already rewritten selects the same case again.
 */
package Prilavel.com.HablolMatin;

//---- CharShaper Class -----

public final class CharShaper {
	/**
	 * Codes 0..118 index charMap, and -31..-24 index extraCharMap shifted by 31; any other code
	 * comes back unchanged and so matches no case. Example: 5, 6 and 41 all map to 4.
	 */
	private byte mapChar(byte arg) {
		byte v = arg;
		if (v >= 0 && v < 119)
			v = (byte) this.charMap[v];
		else if (v >= -31 && v <= -24)
			v = (byte) this.extraCharMap[v + 31];
		return v;
	}

	/**
	 * Codes after which the next letter counts as not connected. The list holds both a group code
	 * and its rewritten code, such as 0 and 1 or 10 and 11, because transform tests the previous
	 * byte after it has already been rewritten.
	 */
	private static boolean isSkippable(byte digit) {
		byte ch;

		byte ignores[] = { 34, 0, 1, 10, 11, 59, 60,
				12, 13, 61, 62, 63, 64, 26, 27, 115, -31, -30, -27, -26, -25,
				-24 };
		for (ch = 0; ch < ignores.length; ch++) {
			if (ignores[ch] == digit)
				return true;
		}

		return false;
	}

	/**
	 * Code 115 is the only code that stops the letter before it from connecting forward.
	 */
	private static boolean isTerminator(byte digit) {
		byte ch;
		byte terms[] = { 115 };
		for (ch = 0; ch < terms.length; ch++) {
			if (terms[ch] == digit)
				return true;
		}

		return false;
	}

	/**
	 * Used when only the following letter connects. No code listed in isSkippable has a case here,
	 * so those letters keep their code in this position.
	 */
	private void shiftForward(int index) {
		switch (mapChar(workBuf[index])) {
		case 35:
			workBuf[index] = 2;
			break;

		case 38:
			workBuf[index] = 3;
			break;

		case 4:
			workBuf[index] = 5;
			break;

		case 7:
			workBuf[index] = 8;
			break;

		case 56:
			workBuf[index] = 9;
			break;

		case 65:
			workBuf[index] = 15;
			break;

		case 93:
			workBuf[index] = 18;
			break;

		case 108:
			workBuf[index] = 19;
			break;

		case 20:
			workBuf[index] = 21;
			break;

		case 23:
			workBuf[index] = 24;
			break;

		case 28:
			workBuf[index] = 29;
			break;

		case 30:
			workBuf[index] = 32;
			break;

		case 116:
			workBuf[index] = 117;
			break;

		case 42:
			workBuf[index] = 44;
			break;

		case 48:
			workBuf[index] = 50;
			break;

		case 52:
			workBuf[index] = 54;
			break;

		case 67:
			workBuf[index] = 68;
			break;

		case 70:
			workBuf[index] = 72;
			break;

		case 74:
			workBuf[index] = 76;
			break;

		case 78:
			workBuf[index] = 80;
			break;

		case 82:
			workBuf[index] = 84;
			break;

		case 85:
			workBuf[index] = 87;
			break;

		case 89:
			workBuf[index] = 91;
			break;

		case 96:
			workBuf[index] = 98;
			break;

		case 100:
			workBuf[index] = 102;
			break;

		case 104:
			workBuf[index] = 106;
			break;
		}
	}

	/**
	 * Used when only the preceding letter connects, which includes the last letter of the buffer.
	 */
	private void shiftBack(int index) {
		switch (mapChar(workBuf[index])) {

		case -31:
			workBuf[index] = -30;
			break;

		case -29:
			workBuf[index] = -28;
			break;

		case -27:
			workBuf[index] = -26;
			break;

		case -25:
			workBuf[index] = -24;
			break;

		case 0:
			workBuf[index] = 1;
			break;

		case 4:
			workBuf[index] = 41;
			break;

		case 7:
			workBuf[index] = 46;
			break;

		case 10:
			workBuf[index] = 11;
			break;

		case 12:
			workBuf[index] = 13;
			break;

		case 20:
			workBuf[index] = 111;
			break;

		case 23:
			workBuf[index] = 112;
			break;

		case 26:
			workBuf[index] = 27;
			break;

		case 28:
			workBuf[index] = 113;
			break;

		case 30:
			workBuf[index] = 31;
			break;

		case 35:
			workBuf[index] = 36;
			break;

		case 38:
			workBuf[index] = 39;
			break;

		case 42:
			workBuf[index] = 43;
			break;

		case 48:
			workBuf[index] = 49;
			break;

		case 52:
			workBuf[index] = 53;
			break;

		case 56:
			workBuf[index] = 57;
			break;

		case 59:
			workBuf[index] = 60;
			break;

		case 61:
			workBuf[index] = 62;
			break;

		case 63:
			workBuf[index] = 64;
			break;

		case 65:
			workBuf[index] = 14;
			break;

		case 67:
			workBuf[index] = 16;
			break;

		case 70:
			workBuf[index] = 71;
			break;

		case 74:
			workBuf[index] = 75;
			break;

		case 78:
			workBuf[index] = 79;
			break;

		case 82:
			workBuf[index] = 83;
			break;

		case 85:
			workBuf[index] = 86;
			break;

		case 89:
			workBuf[index] = 90;
			break;

		case 93:
			workBuf[index] = 94;
			break;

		case 96:
			workBuf[index] = 97;
			break;

		case 100:
			workBuf[index] = 101;
			break;

		case 104:
			workBuf[index] = 105;
			break;

		case 108:
			workBuf[index] = 109;
			break;
		}
	}

	/**
	 * len is the number of bytes to shape from index 0; with 0 or 1 nothing changes. Example: {4,
	 * 4, 4} with len 3 becomes {5, 6, 41}. The first letter has only a follower and goes through
	 * shiftForward, the middle letter has both neighbours, and the last letter goes through the
	 * shiftBack after the loop.
	 */
	public final void transform(byte data[], int len) {
		int pos = 0;
		if (len <= 1) {
			return;
		}

		workBuf = data;
		int idx = 0;
		int next = 1;
		boolean prevJoins = false;
		boolean nextJoins = true;
		// This first lookahead skips codes in -23..-1, as the loop does.
		while (next < len && workBuf[next] >= -23 && workBuf[next] < 0) {
			next++;
		}
		// When every byte after the first is in -23..-1 there is no neighbour, so the buffer is
		// left as it was.
		if (next >= len) {
			return;
		}
		// Codes at or above 119, at or below -32, or the terminator code do not connect to the
		// letter before them.
		if (workBuf[next] >= 119 || workBuf[next] <= -32
				|| isTerminator(workBuf[next]))
			nextJoins = false;

		while (idx < (len - 1)) {
			if (prevJoins || nextJoins) {
				if (prevJoins && nextJoins) {
					/* Char shaping */
					int i = idx;
					switch (mapChar(workBuf[i])) {
					case 35:
							workBuf[i] = 37;
						break;

					case 38:
							workBuf[i] = 40;
						break;

					case 4:
						workBuf[i] = 6;
						break;

					case 7:
							workBuf[i] = 47;
						break;

					case 56:
							workBuf[i] = 58;
						break;

					case 65:
							workBuf[i] = 66;
						break;

					case 93:
							workBuf[i] = 95;
						break;

					case 108:
							workBuf[i] = 110;
						break;

					case 20:
							workBuf[i] = 22;
						break;

					case 23:
							workBuf[i] = 25;
						break;

					case 26:
							workBuf[i] = 27;
						break;

					case 28:
							workBuf[i] = 114;
						break;

					case 30:
							workBuf[i] = 33;
						break;

					case 116:
							workBuf[i] = 118;
						break;

					case 10:
						workBuf[i] = 11;
						break;

					case 12:
						workBuf[i] = 13;
						break;

					case -31:
						workBuf[i] = -30;
						break;

					case -29:
						workBuf[i] = -28;
						break;

					case -27:
						workBuf[i] = -26;
						break;

					case -25:
						workBuf[i] = -24;
						break;

					case 0:
						workBuf[i] = 1;
						break;

					case 42:
							workBuf[i] = 45;
						break;

					case 48:
							workBuf[i] = 51;
						break;

					case 52:
							workBuf[i] = 55;
						break;

					case 59:
							workBuf[i] = 60;
						break;

					case 61:
							workBuf[i] = 62;
						break;

					case 63:
							workBuf[i] = 64;
						break;

					case 67:
							workBuf[i] = 69;
						break;

					case 70:
							workBuf[i] = 73;
						break;

					case 74:
							workBuf[i] = 77;
						break;

					case 78:
							workBuf[i] = 81;
						break;

					case 82:
							workBuf[i] = 17;
						break;

					case 85:
							workBuf[i] = 88;
						break;

					case 89:
							workBuf[i] = 92;
						break;

					case 96:
							workBuf[i] = 99;
						break;

					case 100:
							workBuf[i] = 103;
						break;

					case 104:
							workBuf[i] = 107;
						break;

					}
				} else if (!prevJoins && nextJoins) {
					shiftForward(idx);
				} else if (prevJoins && !nextJoins) {
					shiftBack(idx);
				}

			}

			// pos keeps the letter just handled so the next round can test it as the preceding
			// neighbour. The loop ends only through one of these breaks, with idx on the last
			// letter.
			pos = idx;
			idx = next;
			if (++next >= len) {
				break;
			}

			// the next letter is found past codes in -23..-1
			while (next < len && workBuf[next] >= -23 && workBuf[next] < 0) {
				next++;
			}
			if (next >= len) {
				break;
			}

			// This tests the byte at pos after its rewrite, which is why isSkippable lists
			// rewritten codes too.
			prevJoins = !(workBuf[pos] >= 119 || workBuf[pos] <= -32
					|| isSkippable(workBuf[pos]));
			nextJoins = workBuf[next] < 119 && workBuf[next] > -32
					&& !isTerminator(workBuf[next]);
		}

		// The last letter has no follower, so it can only take the form from shiftBack, and only
		// when the letter at pos connects.
		boolean lastJoins = !(workBuf[pos] >= 119 || workBuf[pos] <= -32
				|| isSkippable(workBuf[pos]));
		if (lastJoins) {
			shiftBack(idx);
		}

	}

	/**
	 * Holds the caller's array during transform; the helpers read and write through it, so every
	 * change lands in the caller's buffer.
	 */
	private byte workBuf[] = null;

	private final byte charMap[] = { 0, 0, 35, 38, 4, 4, 4, 7, 7, 56, 10, 10,
			12, 12, 65, 65, 67, 82, 93, 108, 20, 20, 20, 23, 23, 23, 26, 26, 28,
			28, 30, 30, 30, 30, 34, 35, 35, 35, 38, 38, 38, 4, 42, 42, 42, 42,
			7, 7, 48, 48, 48, 48, 52, 52, 52, 52, 56, 56, 56, 59, 59, 61, 61,
			63, 63, 65, 65, 67, 67, 67, 70, 70, 70, 70, 74, 74, 74, 74, 78, 78,
			78, 78, 82, 82, 82, 85, 85, 85, 85, 89, 89, 89, 89, 93, 93, 93, 96,
			96, 96, 96, 100, 100, 100, 100, 104, 104, 104, 104, 108, 108, 108,
			20, 23, 28, 28, 115, 116, 116, 116 };
	private final byte extraCharMap[] = { -31, -31, -29, -29, -27, -27, -25,
			-25 };

}
