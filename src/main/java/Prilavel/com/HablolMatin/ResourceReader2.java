/*
 * Loads data from resources in the application package. The constructor reads the info table
 * through loadOffsets and then the whole PAL resource into palette, while readSegment pulls one
 * item out of an indexed resource on demand.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

//---- ResourceReader2 Class -----
public final class ResourceReader2 {
	private InputStream resourceStream;
	int offsets[];
	int cursor;
	byte palette[];

	public ResourceReader2() {
		resourceStream = null;
		cursor = 0;
		palette = null;
		loadOffsets();
		String path = "/mth.da/1/PAL";
		try {
			resourceStream = getClass().getResourceAsStream(path);
			if (resourceStream == null) {
				palette = null;
			} else {
				palette = new byte[resourceStream.available()];
				resourceStream.read(palette);
				resourceStream.close();
				resourceStream = null;
			}
		} catch (Exception e) {
			resourceStream = null;
		}
	}

	private void loadOffsets() {
		String path = "/mth.da/1/info";
		try {
			resourceStream = getClass().getResourceAsStream(path);
			// Wrapping a null stream is allowed, so the null check below still runs.
			DataInputStream di = new DataInputStream(resourceStream);
			if (resourceStream == null) {
				offsets = null;
				return;
			}
			offsets = new int[di.available() / 4];
			int totalSize = 0;
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = di.readInt();
				totalSize += offsets[i];
			}

			resourceStream.close();
			resourceStream = null;
			AppConfig.totalSize = totalSize;
		} catch (Exception e) {
			resourceStream = null;
		}
	}

	/**
	 * Layout: an int count, count boundary ints, then data measured from the end of that table; a
	 * valid index is 1..count-1. Example: count 5 with index 2 skips 4 bytes, reads boundaries 1
	 * and 2, then skips 8 bytes plus the start. A missing resource gives an empty array; a bad
	 * index or an error gives the one-byte array.
	 */
	public final byte[] readSegment(int index, String path) {
		byte bytes[] = new byte[0];
		byte err[] = { -33 };
		try {
			resourceStream = getClass().getResourceAsStream(path);
			DataInputStream di = new DataInputStream(resourceStream);
			if (resourceStream == null) {
				return bytes;
			}
			int count = di.readInt();
			if (index > count - 1 || index <= 0) {
				closeStream();
				return err;
			}

			di.skip((index - 1) << 2);

			int startOff = di.readInt();
			int endOff = di.readInt();

			int len = endOff - startOff;
			int off = (count - (index + 1)) << 2;

			di.skip(off + startOff);

			bytes = new byte[len];
			di.readFully(bytes);

			closeStream();

			return bytes;
		} catch (Exception e) {
			closeStream();
		}
		return err;
	}

	private void closeStream() {
		try {
			if (resourceStream != null) {
				resourceStream.close();
				resourceStream = null;
			}
		} catch (Exception e) {
			return;
		}
		return;
	}
}
