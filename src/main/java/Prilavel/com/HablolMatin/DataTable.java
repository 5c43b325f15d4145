/*
 * Groups six public arrays of ints, byte rows and strings, each null until something assigns it.
 */
package Prilavel.com.HablolMatin;

public final class DataTable {

	public int[] indices = null;

	public int[] values = null;

	public int[] offsets = null;

	public int[] lengths = null;

	public byte[][] byteRows = null;

	public String[] texts = null;
}
