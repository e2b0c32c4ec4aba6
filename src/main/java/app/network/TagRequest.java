/*
 * Lists stores carrying a tag by giving the inherited request the query "?tag=" plus the tag.
 */
package app.network;

public final class TagRequest extends LojasConnection
{
    public String tag;

    public TagRequest(ConnectionListener listener, String tag, String cookie)
    {
        super(listener, false, "", cookie);
        this.tag = tag;
    }

    @Override
    public final String buildQuery() {return "?tag=" + this.tag;}
}
