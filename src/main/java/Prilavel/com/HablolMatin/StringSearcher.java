/*
 * Finds successive case-insensitive occurrences of a string, using String.indexOf from a cursor
 * that reset sets to sIndex and that each match moves past the needle. find returns the match
 * start and end, so the needle bc in abcabc gives {1, 2} and then {4, 5}. A match that starts
 * after eIndex counts as no match.
 */
package Prilavel.com.HablolMatin;

public final class StringSearcher
{
    private String haystack = null, needle = null;  
    private int sIndex, eIndex;
    private int mIndex = -1;
    private int startIndex = 0;       
    private int needleLE;

    public final int[] find()
    {      
        mIndex = -1;
        int startLoc;
        final int[] emptyIndexs =
        {
            mIndex, mIndex
        };
        // Trivial checks
        if (haystack == null || needle == null || haystack.length() == 0 || needle.length() == 0)
        {           
            return emptyIndexs;                        
        }

        mIndex=haystack.indexOf(needle,startIndex);

        if(mIndex!= -1)
        {
           if(mIndex>eIndex)
           {
             mIndex=-1;
           }
           else
           {
            startIndex=mIndex+needleLE;
           }
        }
        // When nothing is found, the second element is still startIndex - 1 from the previous
        // match, and only the first element is -1.
        startLoc=startIndex-1;

        final int[] out =
        {
            mIndex, startLoc
        };
        return out;
        
                

    }

    public final void setPattern(String p)
    {     
      
        needle = p.toLowerCase();
        needleLE=needle.length();
    }

    public final void setText(String s, int end)
    {
        haystack = s.toLowerCase();
        setRange(0, end);

    }

    public final void setRange(int sIndex, int eIndex)
    {
        this.sIndex = sIndex;
        this.eIndex = eIndex;
    }

    public final void reset()
    {
        startIndex = sIndex;
        mIndex = -1;
    }
}
