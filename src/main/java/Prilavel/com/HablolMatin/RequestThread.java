package Prilavel.com.HablolMatin;

final class RequestThread extends Thread
{
    private String[] keys;
    private String key;
    private final MultipartUploader owner;

    public RequestThread(MultipartUploader owner, String[] keys, String key)
    {
        this.owner = owner;
        this.keys = keys;
        this.key = key;
    }


    /**
     * Posts on this thread, then hands the status and response to the payload according to state.
     * The payload must be a MenuScreen for state 1 and a QuranCanvas for state 3. State 2 and
     * other states drop the result.
     */
    public final void run()
    {
        byte[] responseData = this.owner.postMultipart(this.keys, this.key);
        switch (owner.state)
        {
            case 1:
            {
                ((MainCanvas3) this.owner.context).handleMessage(this.owner.status, responseData);
                return;
            }
            case 2:
            {
                return;
            }
            case 3:
            {
                ((QuranCanvas)this.owner.context).SubCodeFun(this.owner.status, responseData);
                break;
            }
        }
    }
}
