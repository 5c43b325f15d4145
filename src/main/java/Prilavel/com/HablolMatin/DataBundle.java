/*
 * Bundles the four arrays of one loaded index for DataLoadTask2 to copy.
 */
package Prilavel.com.HablolMatin;

final class DataBundle
{

    String texts[];
    byte verses[][];
    byte index[];
    byte extra[];

    private DataBundle()
    {
    }

    DataBundle(byte byte0)
    {
        this();
    }
}
